/*
 * Runs the licence-and-owner step of a shop settle-in flow: it takes a BusinessShopBean from the
 * intent, prefills owner name and phone, shows the licence image and lets the user pick a
 * replacement from camera or album. Going back returns the edited bean as an activity result,
 * while submitting checks the agreement box, the licence file and both text fields. It then
 * uploads the licence together with the shop pictures, turns the returned remote names into
 * prefixed file names, saves a JSON draft through SpUtil and sends everything to the server. The
 * licence bean is shared by the picker callback, the back action and submit, and the loading
 * dialog shown in submit is dismissed on each exit path of the upload and request callbacks.
 */
package com.pelbelia.main.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.common.bean.BusinessShopBean;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.event.SettleInSuccessEvent;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.common.interfaces.ImageResultCallback;
import com.pelbelia.common.upload.FileUploadManager;
import com.pelbelia.common.upload.UploadBean;
import com.pelbelia.common.upload.UploadCallback;
import com.pelbelia.common.upload.UploadStrategy;
import com.pelbelia.common.utils.DialogUitl;
import com.pelbelia.common.utils.L;
import com.pelbelia.common.utils.ProcessImageUtil;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.common.utils.StringUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.common.utils.WordUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.custom.UploadImageView;
import com.pelbelia.one.http.OneHttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BusinessDetailActivity extends AbsActivity implements View.OnClickListener {
    private static final String TAG = "BusinessDetailActivity";

    private TextView mSubmit;
    private EditText et_name;
    private EditText et_mobile;
    private TextView btn_prev;
    private TextView tv_shop_name;
    private UploadStrategy mUploadStrategy;
    private BusinessShopBean shopBean;
    /**
     * Rebuilt on every submit, with the licence at index 0 and the shop pictures after it; the
     * upload callback relies on that order when it splits the results.
     */
    private List<UploadBean> mUploadList;
    private List<File> backList;
    private List<UploadBean> uploadList;
    /**
     * The single licence slot: the picker writes the chosen file into it, and both the back action
     * and submit hand it to shopBean.
     */
    private UploadBean mUploadBean;
    private UploadImageView mImgUpload;
    private ProcessImageUtil mImageUtil;
    private Dialog mLoading;
    private Dialog mChooseImageDialog;
    private String status;

    /**
     * The bean travels as a Serializable extra, since main reads it with getSerializableExtra.
     * main dereferences it straight away without a null check, so callers must pass a non-null
     * bean.
     */
    public static void forward(Context context, BusinessShopBean shopBean) {
        Intent intent = new Intent(context, BusinessDetailActivity.class);
        intent.putExtra("shop_bean", shopBean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_business_detail;
    }

    public void changeText() {
    }

    private ImageView mLoginCheckBox;
    /**
     * Starts false, so submit refuses to continue until the user has tapped the box at least once.
     */
    private boolean mChecked;//是否选中了同意激活
    private Drawable mCheckedDrawable;
    private Drawable mUnCheckedDrawable;

    @Override
    protected void main() {
        status = getIntent().getStringExtra("status");
        shopBean = (BusinessShopBean) getIntent().getSerializableExtra("shop_bean");
        mSubmit = findViewById(R.id.btn_next);
        et_name = findViewById(R.id.et_name);
        et_mobile = findViewById(R.id.et_mobile);
        btn_prev = findViewById(R.id.btn_prev);
        tv_shop_name = findViewById(R.id.tv_shop_name);
        // Reusing a licence kept from an earlier visit means the image survives a round trip
        // through the previous step. Otherwise an empty bean gives the picker and submit a
        // non-null target.
        if (shopBean.getLicense() != null) {
            mUploadBean = shopBean.getLicense();
        } else {
            mUploadBean = new UploadBean();
        }
        mImgUpload = findViewById(R.id.img_upload);
        mCheckedDrawable = ContextCompat.getDrawable(mContext, R.mipmap.icon_pay_checked);
        mUnCheckedDrawable = ContextCompat.getDrawable(mContext, R.mipmap.icon_pay_unchecked);
        mLoginCheckBox = findViewById(R.id.btn_login_check);
        mLoginCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the flag and swaps the icon to match; no other state reflects the
                // agreement.
                mChecked = !mChecked;
                mLoginCheckBox.setImageDrawable(mChecked ? mCheckedDrawable : mUnCheckedDrawable);
            }
        });
        TextView tipTv = findViewById(R.id.tip);
        if (tipTv != null) {
            // The span offsets 3 to 9 cover exactly the six characters inside the angle-bracket
            // quotes, so the offsets must change whenever this text changes.
            SpannableString msp = new SpannableString("同意《商家入驻协议》并授权手机号注册酒遇商家账号");
            msp.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(0xFFFC3B97);//设置文件颜色
                    ds.setUnderlineText(false);//去掉下划线
                }

                @Override
                public void onClick(View widget) {
                    // Tapping the highlighted agreement title opens the agreement page in the
                    // in-app web view.
                    WebViewActivity.forward(mContext, "https://merchant.example/appapi/page/detail?id=15", false);//协议
                }


            }, 3, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipTv.setText(msp);
            tipTv.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件
            tipTv.setHighlightColor(0);//设置高亮为透明色，否则点击后会有背景色
        }
        mSubmit.setOnClickListener(this);
        btn_prev.setOnClickListener(this);
        // Prefills from the bean, so values the user typed before stepping back and returning
        // reappear here.
        et_name.setText(shopBean.getOwnerName());
        et_mobile.setText(shopBean.getOwnerPhone());
        // The prompt is built only when a shop name exists; the name is coloured red inside the
        // sentence.
        if (!TextUtils.isEmpty(shopBean.getShopName())) {
            String text = "请上传 " + shopBean.getShopName() + " 的最新营业执照";
            SpannableStringBuilder builder = StringUtil.createColorString(text, shopBean.getShopName(), 0xffff0000);
            tv_shop_name.setText(builder);
        }
        // Shows the current licence, which may be an empty bean with no file yet.
        mImgUpload.showImageData(mUploadBean);
        mImageUtil = new ProcessImageUtil(this);
        mImageUtil.setImageResultCallback(new ImageResultCallback() {
            @Override
            public void beforeCamera() {

            }

            @Override
            public void onSuccess(File file) {
                if (file == null) {
                    return;
                }
                if (mImgUpload != null && mUploadBean != null) {
                    mUploadBean.setOriginFile(file);
                    mImgUpload.showImageData(mUploadBean);
                }
            }

            @Override
            public void onFailure() {
            }
        });
        // Both the add button and a tap anywhere on the view open the chooser; delete clicks do
        // nothing.
        mImgUpload.setActionListener(new UploadImageView.ActionListener() {
            @Override
            public void onAddClick(UploadImageView view) {
                chooseImage();
            }

            @Override
            public void onDelClick(UploadImageView view) {

            }
        });
        mImgUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseImage();
            }
        });

        backList = new ArrayList<>();
        uploadList = new ArrayList<>();
    }

    public void chooseImage() {
        // The chooser dialog is created on first use and reused afterwards.
        if (mChooseImageDialog == null) {
            mChooseImageDialog = DialogUitl.getStringArrayDialog(mContext, new Integer[]{
                    R.string.camera, R.string.alumb}, true, new DialogUitl.StringArrayDialogCallback() {
                @Override
                public void onItemClick(String text, int tag) {
                    // The tag is the string resource id of the chosen item, so the camera entry is
                    // matched by its id and any other item means the album.
                    if (tag == R.string.camera) {
                        mImageUtil.getImageByCamera(false);
                    } else {
                        mImageUtil.getImageByAlumb(false);
                    }
                }
            });
        }
        mChooseImageDialog.show();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_next) {
            submit();
        } else if (id == R.id.btn_prev) {
            // Going back skips validation and returns whatever is in the fields along with the
            // licence bean, so the previous step keeps these edits when it reopens this screen.
            Intent intent = new Intent();
            shopBean.setOwnerName(et_name.getText().toString().trim());
            shopBean.setOwnerPhone(et_mobile.getText().toString().trim());
            shopBean.setLicense(mUploadBean);
            intent.putExtra("shop_bean", shopBean);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Checks run in order: agreement, licence bean, licence file, name, phone. Each failure shows
     * its own toast and returns before the loading dialog appears, so no cleanup is needed on
     * those paths.
     */
    private void submit() {
        if(!mChecked){
            ToastUtil.show(R.string.login_check_tip1);
            return;
        }
        mUploadList = new ArrayList<>();
        if (mUploadBean == null) {
            ToastUtil.show(R.string.check_tip1);
            return;
        }
        File file = mUploadBean.getOriginFile();
        // The file must exist and be non-empty; a licence whose origin file is missing, such as
        // one from a cleared draft, fails here.
        if (file == null || file.exists() == false || file.length() == 0) {
            ToastUtil.show(R.string.check_tip1);
            return;
        }

        String name = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(R.string.title_034);
            return;
        }
        String mobile = et_mobile.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.show(R.string.title_035);
            return;
        }

        shopBean.setOwnerName(name);
        shopBean.setOwnerPhone(mobile);
        // The bean is updated before the upload starts, so the entered values are already stored
        // on it if the upload fails.
        shopBean.setLicense(mUploadBean);

        // The licence goes first so the upload callback can read it at index 0 and treat the rest
        // as shop pictures.
        mUploadList.add(mUploadBean);
        mUploadList.addAll(shopBean.getShopPics());

        // Created once and reused; every later failure path dismisses it.
        if (mLoading == null) {
            mLoading = DialogUitl.loadingDialog(mContext);
        }
        mLoading.show();
        uploadFile();
    }

    /**
     * Gets an upload strategy asynchronously, then uploads mUploadList in order. If no strategy, a
     * failed upload or too few results comes back, the callback dismisses the loading dialog and
     * stops. Otherwise it hands the licence name and a comma-joined picture list to doSubmit.
     */
    private void uploadFile() {
        L.e(TAG, "上传图片开始--------->");
        FileUploadManager.getInstance().createUploadImpl(mContext, new CommonCallback<UploadStrategy>() {
            @Override
            public void callback(UploadStrategy impl) {
                if (impl == null) {
                    ToastUtil.show(WordUtil.getString(R.string.upload_type_error));
                    if (mLoading != null) {
                        mLoading.dismiss();
                    }
                    return;
                }
                mUploadStrategy = impl;
                mUploadStrategy.upload(mUploadList, false, new UploadCallback() {
                    @Override
                    public void onFinish(List<UploadBean> list, boolean success) {
                        if (success) {
                            L.e(TAG, "上传图片完成---------> " + success);
                            // The server request is made only when the licence plus at least one
                            // picture came back; a single-entry result just closes the dialog.
                            if (list != null && list.size() > 1) {
                                // The remote access URL is preferred over the remote file name
                                // whenever it is non-empty; the same rule applies to each picture
                                // below.
                                String licenseUrl = list.get(0).getRemoteFileName();
                                StringBuilder picUrl = new StringBuilder();
                                if (!TextUtils.isEmpty(list.get(0).getRemoteAccessUrl())) {
                                    licenseUrl = list.get(0).getRemoteAccessUrl();
                                }
                                if (!TextUtils.isEmpty(licenseUrl)) {
                                    licenseUrl = getPrefixUrl(licenseUrl);
                                }
                                int size = list.size();
                                // Pictures without any URL are skipped and each kept one gets a
                                // trailing comma. For example, two pictures named aws_a.jpg and
                                // aws_b.png give "aws_a.jpg,aws_b.png,".
                                for (int index = 1; index < size; index++) {
                                    String url = list.get(index).getRemoteFileName();
                                    if (!TextUtils.isEmpty(list.get(index).getRemoteAccessUrl())) {
                                        url = list.get(index).getRemoteAccessUrl();
                                    }
                                    if (!TextUtils.isEmpty(url)) {
                                        picUrl.append(getPrefixUrl(url));
                                        picUrl.append(",");
                                    }
                                }
                                String picUrlStr = picUrl.toString();
                                // Drops the final comma, so the example becomes
                                // "aws_a.jpg,aws_b.png"; an empty result is left as it is.
                                if (picUrlStr.length() > 1) {
                                    picUrlStr = picUrlStr.substring(0, picUrlStr.length() - 1);
                                }
                                doSubmit(licenseUrl, picUrlStr);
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

    /**
     * 远程地址为 http(s) 时，截取文件名并按存储类型加上 aws_ 或 qiniu_ 前缀
     */
    private String getPrefixUrl(String tempStr) {
        String originalRemoteUrl = tempStr;
        if (TextUtils.isEmpty(originalRemoteUrl))
            return "";
        // Both variables still hold the same text at this point, so either can be tested.
        if (originalRemoteUrl.contains("http://") || tempStr.contains("https://")) {
            // The name ends with its extension's last letter or digit, whatever the extension's
            // length.
            int index = tempStr.lastIndexOf(".") + 1;
            while (index < tempStr.length() && Character.isLetterOrDigit(tempStr.charAt(index))) {
                index++;
            }
            // The cut comes before the slash search, so query text after the extension cannot leak
            // into the file name.
            tempStr = tempStr.substring(0, index);
            index = tempStr.lastIndexOf("/");
            String fileName = tempStr.substring(index + 1);
            if (originalRemoteUrl.contains("amazonaws.com")) {
                originalRemoteUrl = "aws_" + fileName;
            } else if (originalRemoteUrl.contains("qiniu")) {
                originalRemoteUrl = "qiniu_" + fileName;
            }
            L.e(TAG, "getPrefixUrl--->tempStr-->" + tempStr + " ---fileName--->" + originalRemoteUrl);
        }
        return originalRemoteUrl;
    }

    private void doSubmit(String licenseUrl, String picUrl) {
        // Without a bean nothing can be sent, so the dialog is closed and the upload results are
        // dropped.
        if (shopBean == null) {
            if (mLoading != null) {
                mLoading.dismiss();
            }
            return;
        }
        // The draft key includes the user id, so each account on the device keeps its own draft.
        UserBean userBean = CommonAppConfig.getInstance().getUserBean();
        // Pictures and licence are cleared before caching, so the stored draft holds only the text
        // and location fields and the previous step cannot reuse those files. The pictures are put
        // back afterwards for a retry or a step back when the server refuses.
        List<UploadBean> shopPics = shopBean.getShopPics();
        shopBean.setShopPics(null);
        shopBean.setLicense(null);
        SpUtil.getInstance().setStringValue("business_settle_in" + userBean.getId(), JSON.toJSONString(shopBean));
        // Only the pictures are put back; the licence stays null on shopBean, while mUploadBean
        // still holds it for another attempt.
        shopBean.setShopPics(shopPics);
        // Arguments are positional and must follow the order of setBusinessAuth's parameters:
        // licence URL, shop name, phone, owner, type, address, pictures, city, province, district,
        // area, longitude, latitude.
        OneHttpUtil.setBusinessAuth(licenseUrl, shopBean.getShopName(), shopBean.getOwnerPhone(), shopBean.getOwnerName(), shopBean.getShopType(),
                shopBean.getAddressDetail(), picUrl, shopBean.getCity(), shopBean.getProvince(),
                shopBean.getDistrict(), shopBean.getFamousArea(), shopBean.getLon(), shopBean.getLat(), new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String[] info) {
                        // Only code 0 counts as success: it posts SettleInSuccessEvent for
                        // listening screens and closes this one. The server message is shown in
                        // both cases.
                        if (code == 0) {
                            EventBus.getDefault().post(new SettleInSuccessEvent());
                            finish();
                        }
                        ToastUtil.show(msg);
                    }

                    @Override
                    public void onFinish() {
                        // Closing the dialog here rather than in onSuccess also clears it for
                        // non-zero codes, where the screen stays open.
                        if (mLoading != null) {
                            mLoading.dismiss();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
