/*
 * Collects a review for one order, made of five star scores, a text body and optional local
 * images, and sends it to the server. main reads the merchant and order ids that forward put in
 * the intent, wires the rating bars and image controls, and registers for image-selection events.
 * Images come from the camera callback or from the multi-pick screen through onSelectImg, and both
 * paths append to mUploadList. On submit, any held images are uploaded first through the strategy
 * from FileUploadManager. Their remote names are joined into one comma-separated string, and
 * doSubmit posts the review, closing the screen when the server answers with code 0.
 */
package com.pelbelia.main.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.custom.RatingBar;
import com.pelbelia.common.event.FinishOrderEvent;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.common.interfaces.ImageResultCallback;
import com.pelbelia.common.upload.FileUploadManager;
import com.pelbelia.common.upload.UploadBean;
import com.pelbelia.common.upload.UploadCallback;
import com.pelbelia.common.upload.UploadStrategy;
import com.pelbelia.common.utils.DialogUitl;
import com.pelbelia.common.utils.L;
import com.pelbelia.common.utils.ListUtils;
import com.pelbelia.common.utils.ProcessImageUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.common.utils.WordUtil;
import com.pelbelia.dynamic.activity.ChooseImageActivity;
import com.pelbelia.dynamic.dialog.DynamicLookImgDialogFragment;
import com.pelbelia.dynamic.event.ImgEvent;
import com.pelbelia.main.R;
import com.pelbelia.main.http.MainHttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderEvaluateActivity extends AbsActivity implements View.OnClickListener {
    private static final String TAG = "OrderEvaluateActivity";
    private EditText content;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private TextView tv5;
    private TextView tv_star1;
    private TextView tv_star2;
    private TextView tv_star3;
    private TextView tv_star4;
    private TextView tv_star5;
    /**
     * Each score starts at 5, so a bar the user never touches is submitted as 5; the listeners
     * below store the bar's integer rating widened to double.
     */
    private double star1 = 5;
    private double star2 = 5;
    private double star3 = 5;
    private double star4 = 5;
    private double star5 = 5;
    private String merchId;
    private String orderNum;

    private View mLlUploadType;
    private View mBtnAddImg;
    private View mLlShowImg;
    private ImageView mIvLastImg;
    private TextView mTvImgNum;
    private ProcessImageUtil mImageUtil;
    private Dialog mChooseImageDialog;
    /**
     * Local images waiting for upload, in the order they were added. Its last element is the one
     * shown in mIvLastImg, and its size drives both the count label and the nine-image limit on
     * the add button.
     */
    private List<UploadBean> mUploadList;
    private Dialog mLoading;
    private UploadStrategy mUploadStrategy;
    private int mTargetPositon;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_evaluate;
    }

    /**
     * Starts the screen with the two ids under the same extra keys that main reads back; they are
     * later passed unchanged to setEvaluate.
     */
    public static void forward(Context context, String merchId, String orderNum) {
        Intent intent = new Intent(context, OrderEvaluateActivity.class);
        intent.putExtra("merchId", merchId);
        intent.putExtra("orderNum", orderNum);
        context.startActivity(intent);
    }

    @Override
    protected void main() {
        setTitle("评价");
        merchId = getIntent().getStringExtra("merchId");
        orderNum = getIntent().getStringExtra("orderNum");
        content = findViewById(R.id.etContent);
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        tv4 = findViewById(R.id.tv4);
        tv5 = findViewById(R.id.tv5);
        tv_star1 = findViewById(R.id.tv_star1);
        tv_star2 = findViewById(R.id.tv_star2);
        tv_star3 = findViewById(R.id.tv_star3);
        tv_star4 = findViewById(R.id.tv_star4);
        tv_star5 = findViewById(R.id.tv_star5);
        RatingBar ratingBar = findViewById(R.id.ratingBar1);
        RatingBar ratingBar2 = findViewById(R.id.ratingBar2);
        RatingBar ratingBar3 = findViewById(R.id.ratingBar3);
        RatingBar ratingBar4 = findViewById(R.id.ratingBar4);
        RatingBar ratingBar5 = findViewById(R.id.ratingBar5);

        // btn_img is the first-add panel shown while no image is held. It swaps with ll_show_img
        // once the first image arrives, and swaps back when the list empties.
        mLlUploadType = findViewById(R.id.btn_img);
        mBtnAddImg = findViewById(R.id.btn_addimg);
        mLlShowImg = findViewById(R.id.ll_show_img);
        mIvLastImg = findViewById(R.id.last_img);
        mTvImgNum = findViewById(R.id.tv_img_num);
        mBtnAddImg.setOnClickListener(this);
        mIvLastImg.setOnClickListener(this);
        findViewById(R.id.btn_img).setOnClickListener(this);
        findViewById(R.id.btn_del_img).setOnClickListener(this);
        findViewById(R.id.tv_evaluate).setOnClickListener(this);

        mImageUtil = new ProcessImageUtil(this);
        mImageUtil.setImageResultCallback(new ImageResultCallback() {
            @Override
            public void beforeCamera() {
            }

            @Override
            public void onSuccess(File file) {
                // A null file from the camera changes nothing.
                if (file == null) {
                    return;
                }
                if (mLlUploadType != null) {
                    mLlUploadType.setVisibility(View.GONE);
                }
                if (mLlShowImg != null) {
                    mLlShowImg.setVisibility(View.VISIBLE);
                }
                //展示最新添加的图片
                ImgLoader.display(mContext, file, mIvLastImg);
                // A camera shot becomes one UploadBean of type 1. mUploadList is only created
                // further down in main, but this callback runs after a photo is taken, by which
                // time the list exists.
                UploadBean bean = new UploadBean();
                bean.setOriginFile(file);
                bean.setType(1);
                mUploadList.add(bean);
                // Reaching exactly nine images hides the add button; delUploadImgs and delAllImgs
                // show it again.
                if (mUploadList.size() == 9) {
                    if (mBtnAddImg != null) {
                        mBtnAddImg.setVisibility(View.GONE);
                    }
                }
                if (mTvImgNum != null) {
                    mTvImgNum.setText(String.format(WordUtil.getString(com.dynamic.R.string.img_num_tip), mUploadList.size()));
                }
            }

            @Override
            public void onFailure() {
            }
        });

        // getStarText takes an int, so the rating is a whole number. star1 + "" therefore shows
        // "4.0" for four stars, while tv1 shows the matching label.
        ratingBar.setOnRatingChangedListener((rating, numStars) -> {
            star1 = rating;
            tv1.setText(getStarText(rating));
            tv_star1.setText(star1 + "");
        });
        ratingBar2.setOnRatingChangedListener((rating, numStars) -> {
            star2 = rating;
            tv2.setText(getStarText(rating));
            tv_star2.setText(star2 + "");
        });
        ratingBar3.setOnRatingChangedListener((rating, numStars) -> {
            star3 = rating;
            tv3.setText(getStarText(rating));
            tv_star3.setText(star3 + "");
        });
        ratingBar4.setOnRatingChangedListener((rating, numStars) -> {
            star4 = rating;
            tv4.setText(getStarText(rating));
            tv_star4.setText(star4 + "");
        });
        ratingBar5.setOnRatingChangedListener((rating, numStars) -> {
            star5 = rating;
            tv5.setText(getStarText(rating));
            tv_star5.setText(star5 + "");
        });
        // The list is created before registering with EventBus because onSelectImg appends to it
        // as soon as an event arrives.
        mUploadList = new ArrayList<>();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The loading dialog is built once and reused. With images held it stays up through both
        // upload and submit; with none, the review is sent straight away with an empty image
        // string.
        if (id == R.id.tv_evaluate) {
            if (mLoading == null) {
                mLoading = DialogUitl.loadingDialog(mContext);
            }
            mLoading.show();
            if (ListUtils.notEmpty(mUploadList)) {
                uploadFile();
            } else {
                doSubmit("");
            }
        } else if (id == R.id.btn_img || id == R.id.btn_addimg) {
            chooseImage();
        } else if (id == R.id.last_img) {
            lookAllImgs();
        } else if (id == R.id.btn_del_img) {
            delAllImgs();
        }
    }

    /**
     * 显示上传图片的选择dialog
     */
    public void chooseImage() {
        if (mChooseImageDialog == null) {
            // The dialog is built on first use and then kept. The tag handed back is the string
            // resource id of the chosen item, so anything other than take_photo is treated as the
            // album.
            mChooseImageDialog = DialogUitl.getStringArrayDialog(mContext, new Integer[]{R.string.take_photo, R.string.from_album}, true, new DialogUitl.StringArrayDialogCallback() {
                @Override
                public void onItemClick(String text, int tag) {
                    if (tag == R.string.take_photo) {
                        mImageUtil.getImageByCamera(false);
                    } else {
                        // Album picking first asks for storage read permission, then opens the
                        // multi-pick screen with the number of images already held. Its result
                        // comes back as an ImgEvent to onSelectImg.
                        mImageUtil.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new Runnable() {
                            @Override
                            public void run() {
                                //多选
                                ChooseImageActivity.forward(mContext, mUploadList.size());
                            }
                        });
                    }
                }
            });
        }
        mChooseImageDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectImg(ImgEvent event) {
        // A null or empty selection leaves the panels and the list untouched.
        if (event.getImgBeanList() == null) {
            return;
        }
        if (event.getImgBeanList().size() == 0) {
            return;
        }
        if (mLlUploadType != null) {
            mLlUploadType.setVisibility(View.GONE);
        }
        if (mLlShowImg != null) {
            mLlShowImg.setVisibility(View.VISIBLE);
        }
        // New beans go to the end of the list, so the thumbnail below shows the last image picked.
        mUploadList.addAll(mUploadList.size(), event.getImgBeanList());

        ImgLoader.display(mContext, mUploadList.get(mUploadList.size() - 1).getOriginFile(), mIvLastImg);
        // Only an exact count of nine hides the add button.
        if (mUploadList.size() == 9) {
            if (mBtnAddImg != null) {
                mBtnAddImg.setVisibility(View.GONE);
            }
        }
        if (mTvImgNum != null) {
            mTvImgNum.setText(String.format(WordUtil.getString(com.dynamic.R.string.img_num_tip), mUploadList.size()));
        }
    }

    /**
     * 查看上传的全部图片
     */
    private void lookAllImgs() {
        // Opens a viewer over every held image by its local path. img_list is built in the same
        // order as mUploadList, so the position the viewer reports on delete is used directly as
        // the index into the list.
        DynamicLookImgDialogFragment fragment = new DynamicLookImgDialogFragment();
        Bundle bundle = new Bundle();
        ArrayList<String> imgs = new ArrayList<>();
        for (UploadBean uploadBean : mUploadList) {
            imgs.add(uploadBean.getOriginFile().getAbsolutePath());
        }
        bundle.putString("dynamicUid", CommonAppConfig.getInstance().getUid());
        bundle.putStringArrayList("img_list", imgs);
        fragment.setArguments(bundle);
        //删除图片的监听
        fragment.setActionListener(new DynamicLookImgDialogFragment.ActionListener() {
            @Override
            public void onDelete(int position) {
                delUploadImgs(position);
            }
        });
        fragment.show(getSupportFragmentManager(), "DynamicLookImgDialogFragment");
    }

    /***
     * 删除本地图片
     */
    public void delUploadImgs(int position) {
        // Whether the removed image is the one shown must be known before removal. With three
        // images, deleting position 2 makes index 1 the new last, so the thumbnail is reloaded.
        // Deleting position 0 leaves the thumbnail as it is.
        boolean last = false;
        if (position == mUploadList.size() - 1) {
            last = true;
        }
        mUploadList.remove(position);
        // Removing the only image swaps back to the first-add panel. Otherwise the count label is
        // refreshed and the add button returns, because the list has dropped below nine.
        if (mUploadList.size() == 0) {
            if (mLlShowImg != null) {
                mLlShowImg.setVisibility(View.GONE);
            }
            if (mLlUploadType != null) {
                mLlUploadType.setVisibility(View.VISIBLE);
            }
        } else {
            if (mTvImgNum != null) {
                mTvImgNum.setText(String.format(WordUtil.getString(com.dynamic.R.string.img_num_tip), mUploadList.size()));
            }
            if (mBtnAddImg != null) {
                if (mBtnAddImg.getVisibility() != View.VISIBLE) {
                    mBtnAddImg.setVisibility(View.VISIBLE);
                }
            }
            if (last) {
                ImgLoader.display(mContext, mUploadList.get(mUploadList.size() - 1).getOriginFile(), mIvLastImg);
            }
        }
    }

    /**
     * 弹窗二次确认删除本地所有图片
     */
    private void delAllImgs() {
        // The list is cleared and the panels reset only on confirm. The count label is not
        // rewritten here because its panel is hidden, and the next add sets it again.
        DialogUitl.showSimpleDialog3(mContext, WordUtil.getString(com.dynamic.R.string.dynamic_del_all_tip),
                WordUtil.getString(com.dynamic.R.string.delete), "", new DialogUitl.SimpleCallback() {
                    @Override
                    public void onConfirmClick(Dialog dialog, String content) {
                        if (mUploadList != null) {
                            mUploadList.clear();
                        }
                        if (mBtnAddImg != null) {
                            if (mBtnAddImg.getVisibility() != View.VISIBLE) {
                                mBtnAddImg.setVisibility(View.VISIBLE);
                            }
                        }
                        if (mLlShowImg != null) {
                            mLlShowImg.setVisibility(View.GONE);
                        }
                        if (mLlUploadType != null) {
                            mLlUploadType.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * 上传图片
     */
    private void uploadFile() {
        L.e(TAG, "上传图片开始--------->");
        // The strategy is delivered through a callback. A null strategy means no upload method is
        // available, so a toast is shown and the dialog is dismissed without submitting.
        FileUploadManager.getInstance().createUploadImpl(mContext, new CommonCallback<UploadStrategy>() {
            @Override
            public void callback(UploadStrategy uploadStrategy) {
                if (uploadStrategy == null) {
                    ToastUtil.show(WordUtil.getString(R.string.upload_type_error));
                    if (mLoading != null) {
                        mLoading.dismiss();
                    }
                    return;
                }
                // The strategy is kept in a field while it uploads the whole held list.
                mUploadStrategy = uploadStrategy;
                mUploadStrategy.upload(mUploadList, false, new UploadCallback() {
                        @Override
                        public void onFinish(List<UploadBean> list, boolean success) {
                            // Submission happens only on a successful upload that returns at least
                            // one bean; otherwise the loading dialog is dismissed.
                            if (success) {
                                L.e(TAG, "上传图片完成---------> " + success);
                                if (list != null && list.size() > 0) {
                                    StringBuilder imgs = new StringBuilder();
                                    int length = list.size();
                                    for (int i = 0; i < length; i++) {
                                        // A non-empty access URL wins over the remote file name.
                                        // Empty entries are skipped, and each kept value goes
                                        // through getPrefixUrl followed by a comma.
                                        String img = list.get(i).getRemoteFileName();
                                        if (!TextUtils.isEmpty(list.get(i).getRemoteAccessUrl())) {
                                            img = list.get(i).getRemoteAccessUrl();
                                        }
                                        if(!TextUtils.isEmpty(img)) {
                                            imgs.append(getPrefixUrl(img));
                                            imgs.append(",");
                                        }
                                    }
                                    // Drops the trailing comma: names "a.jpg" and "b.jpg" build
                                    // "a.jpg,b.jpg," and become "a.jpg,b.jpg". If every entry was
                                    // empty the string stays "" and the review is still submitted.
                                    String result = imgs.toString();
                                    if (result.length() > 1) {
                                        result = result.substring(0, result.length() - 1);
                                    }
                                    doSubmit(result);
                                } else if (mLoading != null) {
                                    mLoading.dismiss();
                                }
                            } else if (mLoading != null) {
                                mLoading.dismiss();
                            }
                        }
                    });
            }
        });
    }

    private String getPrefixUrl(String url){
        // Null or empty input gives an empty string.
        if(TextUtils.isEmpty(url)){
            return "";
        }
        String fileName = url;
        if (url.contains("http://") || url.contains("https://")) {
            // The name ends with its extension's last letter or digit, whatever the extension's
            // length.
            int end = url.lastIndexOf(".") + 1;
            while (end < url.length() && Character.isLetterOrDigit(url.charAt(end))) {
                end++;
            }
            String tempStr = url.substring(0, end);//http://file/aaa.jpg
            String tempName = tempStr.substring(tempStr.lastIndexOf("/") + 1);// aaa.jpg
            // Continuing that example, tempName is "abc.jpg" and the amazonaws.com host makes the
            // result "aws_abc.jpg". A URL whose text contains "qiniu" gets the "qiniu_" prefix
            // instead.
            if (url.contains("amazonaws.com")) {
                fileName = "aws_" + tempName;// aws_aaa.jpg
            } else if (url.contains("qiniu")) {
                fileName = "qiniu_" + tempName;//qiniu_aaa.jpg
            }
            L.e("xue", "getPrefixUrl--->tempStr-->" + tempStr + " ---fileName--->" + fileName);
        }
        return fileName;
    }

    /**
     * 提交评论
     */
    private void doSubmit(String imgs) {
        // Sends the trimmed text, the image string and the five scores. Code 0 posts
        // FinishOrderEvent and closes the screen, and the server's message is shown as a toast for
        // any code.
        MainHttpUtil.setEvaluate(merchId, orderNum, content.getText().toString().trim(), imgs,
                star1, star2, star3, star4, star5, new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String[] info) {
                        if (code == 0) {
                            EventBus.getDefault().post(new FinishOrderEvent());
                            OrderEvaluateActivity.this.finish();
                        }
                        ToastUtil.show(msg);
                    }

                    @Override
                    public void onFinish() {
                        // Dismisses the dialog that onClick showed for this submit.
                        if (mLoading != null) {
                            mLoading.dismiss();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call at the end of main, so events stop reaching a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Maps ratings 1 to 5 to their labels; any other value, including 0, gives an empty string.
     */
    private String getStarText(int num) {
        if (num == 1) {
            return "很差";
        }
        if (num == 2) {
            return "较差";
        }
        if (num == 3) {
            return "一般";
        }
        if (num == 4) {
            return "基本满意";
        }
        if (num == 5) {
            return "非常满意";
        }
        return "";
    }
}
