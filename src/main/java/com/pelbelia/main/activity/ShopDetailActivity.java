/*
 * Shows the detail page of one shop, read from the launching Intent, by filling header views,
 * running a banner of door images and videos, and fetching week and room-type options from the
 * server. Selecting a room type, the first one automatically, starts a second request that fills
 * the same list. Tapping a same entry checks the shop's close and open flags and opens
 * ShopSameTimeDialogFragment, whose onFilter callback forwards to OrderSubmitActivity.
 * shopItemBean is the shared state: the week, house and same choices are written into it, so the
 * dialog and order page receive every selection in one object.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.qqtheme.framework.util.ConvertUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.bean.LabelBean;
import com.pelbelia.common.bean.ShopItemBean;
import com.pelbelia.common.custom.RatingBarOld;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.interfaces.OnItemClickListener;
import com.pelbelia.common.utils.ListUtils;
import com.pelbelia.common.utils.StringUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.dynamic.dialog.DynamicLookImgDialogFragment;
import com.pelbelia.dynamic.dialog.VideoPlayFragment;
import com.pelbelia.main.R;
import com.pelbelia.main.adapter.ShopDetailHouseAdapter;
import com.pelbelia.main.adapter.ShopDetailSameAdapter;
import com.pelbelia.main.adapter.ShopDetailWeekAdapter;
import com.pelbelia.main.dialog.ShopSameTimeDialogFragment;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.main.views.EvaluateViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import razerdp.basepopup.QuickPopupBuilder;
import razerdp.basepopup.QuickPopupConfig;

/**
 * The activity is its own click listener for the phone, navigation and more buttons, and the
 * ActionListener that receives the booking dialog's result.
 */
public class ShopDetailActivity extends AbsActivity implements View.OnClickListener, ShopSameTimeDialogFragment.ActionListener {

    private RecyclerView rv_week;
    private RecyclerView rv_house;
    private RecyclerView rv_same;
    /**
     * Deserialized from the "data" extra in main, then changed in place with the selected week,
     * house and same beans, and passed whole to the dialog and the order page.
     */
    private ShopItemBean shopItemBean;
    /**
     * Owned by sameAdapter; getSameList clears and refills this same instance rather than
     * replacing it, so the adapter keeps pointing at the current data.
     */
    private List<ShopItemBean.SameBean> sameBeanList;
    private Banner mBanner;
    private TextView tv_name;
    private TextView tv_position;
    private LinearLayout llLabel;
    private RatingBarOld ratingBar;
    private TextView tv_star;
    private TextView tv_rank;
    private TextView tv_type;
    private TextView tv_open_date;
    private TextView tv_is_open;
    private ImageView iv_tel;
    private ImageView iv_nav;
    private TextView tv_order_num;
    private TextView tv_refund;
    private ShopDetailSameAdapter sameAdapter;
    private ImageView btn_more;
    /**
     * Door image and video URLs; the click handler indexes into it by banner position, so it must
     * be the same list handed to mBanner.update.
     */
    private List<String> mBannerList;
    private LinearLayout container;
    private EvaluateViewHolder evaluateViewHolder;


    /**
     * The bean goes under the "data" key, which main reads back with getSerializableExtra and
     * casts to ShopItemBean.
     */
    public static void forward(Context context, ShopItemBean shopItemBean) {
        Intent intent = new Intent(context, ShopDetailActivity.class);
        intent.putExtra("data", shopItemBean);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_detail;
    }

    @Override
    protected void main() {
        // Read before anything else because initData, getBanner, getWeekAndHouseData and the
        // evaluation holder all read shopItemBean.
        shopItemBean = (ShopItemBean) getIntent().getSerializableExtra("data");
        container = findViewById(R.id.container);
        mBanner = findViewById(R.id.banner);
        btn_more = findViewById(R.id.btn_more);
        btn_more.setOnClickListener(this);
        tv_name = findViewById(R.id.tv_name);
        tv_position = findViewById(R.id.tv_position);
        llLabel = findViewById(R.id.label_layout);

        ratingBar = findViewById(R.id.ratingBar);
        tv_star = findViewById(R.id.tv_star);
        tv_rank = findViewById(R.id.tv_rank);
        tv_type = findViewById(R.id.tv_type);
        tv_open_date = findViewById(R.id.tv_open_date);
        tv_is_open = findViewById(R.id.tv_is_open);

        iv_tel = findViewById(R.id.iv_tel);
        iv_nav = findViewById(R.id.iv_nav);
        tv_order_num = findViewById(R.id.tv_order_num);
        tv_refund = findViewById(R.id.tv_refund);
        rv_week = findViewById(R.id.rv_week);
        rv_house = findViewById(R.id.rv_house);
        rv_same = findViewById(R.id.rv_same);
        // Week and room-type choices scroll sideways, while the same list scrolls vertically.
        rv_week.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        rv_house.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        rv_same.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        sameBeanList = new ArrayList<>();
        // The adapter starts empty and is filled later by getSameList once a room type is
        // selected.
        sameAdapter = new ShopDetailSameAdapter(mContext, sameBeanList);
        sameAdapter.setOnItemClickListener((bean, position) -> onBookClick(bean));
        rv_same.setAdapter(sameAdapter);
        // initData fills the fixed fields at once, getBanner starts the banner, and
        // getWeekAndHouseData begins the network chain that ends in getSameList.
        initData();
        getBanner();
        getWeekAndHouseData();
        evaluateViewHolder = new EvaluateViewHolder(mContext, container, shopItemBean.getId());
        evaluateViewHolder.addToParent();
        evaluateViewHolder.subscribeActivityLifeCycle();
    }

    private void initData() {
        tv_name.setText(shopItemBean.getNickname());
        tv_position.setText(shopItemBean.getAddress());
        if (StringUtil.notEmpty(shopItemBean.getStar())) {
            // Star is a decimal string, rounded to a whole star for the bar while tv_star keeps
            // the raw text; for example "4.6" gives 5 stars beside the text 4.6. Text that is not
            // a number makes parseDouble throw NumberFormatException.
            int star = (int) Math.round(Double.parseDouble(shopItemBean.getStar()));
            ratingBar.setStar(star);
            tv_star.setText(shopItemBean.getStar());
        }
        // Only the first true flag is shown, tested in the order good reviews, popularity, repeat
        // purchase; with no flag set the rank badge is hidden.
        if (shopItemBean.isNiceCommentBill()) {//好评榜
            tv_rank.setText("好评榜第一");
            tv_rank.setVisibility(View.VISIBLE);
        } else if (shopItemBean.isPopBill()) {//人气榜
            tv_rank.setText("人气榜第一");
            tv_rank.setVisibility(View.VISIBLE);
        } else if (shopItemBean.isRepayBill()) {//复购榜
            tv_rank.setText("复购榜第一");
            tv_rank.setVisibility(View.VISIBLE);
        } else {
            tv_rank.setVisibility(View.GONE);
        }
        tv_type.setText(shopItemBean.getCateName());
        // The parts are joined in this order: open-date text, two spaces, start time, a dash, end
        // time.
        tv_open_date.setText(StringUtil.contact(shopItemBean.getOpenDateText(), "  ", shopItemBean.getStartTime(), "-", shopItemBean.getEndTime()));
        tv_is_open.setText(shopItemBean.getOpenText());
        // Without a number the phone icon is GONE, so the listener attached below can't fire for
        // it.
        if (StringUtil.notEmpty(shopItemBean.getTel())) {
            iv_tel.setVisibility(View.VISIBLE);
        } else {
            iv_tel.setVisibility(View.GONE);
        }
        iv_tel.setOnClickListener(this);
        iv_nav.setOnClickListener(this);
        tv_order_num.setText(StringUtil.contact(shopItemBean.getOrderCount(), "人订过"));
        tv_refund.setText(shopItemBean.getRefundText());

        //标签布局
        llLabel.removeAllViews();
        // Labels are rebuilt from scratch after removeAllViews, so a repeated call doesn't
        // duplicate them; each label gets a right margin of 5 converted by ConvertUtils.toPx.
        if (ListUtils.notEmpty(shopItemBean.getTagJson())) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            for (LabelBean item : shopItemBean.getTagJson()) {
                // Inflated with attachToRoot false so that the explicit LayoutParams below take
                // effect when the view is added.
                TextView textView = (TextView) inflater.inflate(R.layout.layout_shop_label_item, llLabel, false);
                textView.setText(item.getLabel());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, ConvertUtils.toPx(mContext, 5), 0);
                llLabel.addView(textView, params);
            }
        }

    }

    private void getBanner() {
        // URLs containing "mp4" are loaded by Glide as a bitmap and shown with the play icon drawn
        // centred over it, while every other URL goes through ImgLoader.
        mBanner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                String url = (String) path;
                // lastIndexOf != -1 is just a contains test, so "mp4" anywhere in the URL counts
                // as video, not only at the end.
                if (StringUtil.notEmpty(url) && url.lastIndexOf("mp4") != -1) {
                    Glide.with(context.getApplicationContext())
                            .asBitmap()
                            .load(url)
                            .into(new SimpleTarget<Bitmap>() {
                                // The icon load starts only after the network bitmap is ready, so
                                // both bitmaps exist when overlayBitmaps runs.
                                @Override
                                public void onResourceReady(Bitmap networkBitmap, Transition<? super Bitmap> transition) {
                                    // 加载视频播放图标
                                    Glide.with(context)
                                            .asBitmap()
                                            .load(R.mipmap.icon_video_play1)
                                            .into(new SimpleTarget<Bitmap>() {
                                                @Override
                                                public void onResourceReady(Bitmap videoIconBitmap, Transition<? super Bitmap> transition) {
                                                    // 叠加图标和网络图片
                                                    Bitmap resultBitmap = overlayBitmaps(networkBitmap, videoIconBitmap);
                                                    imageView.setImageBitmap(resultBitmap);
                                                }
                                            });
                                }
                            });

                } else {
                    ImgLoader.display(mContext, url, imageView);
                }
            }

        });

        // 点击播放视频或查看图片
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Ignores positions outside mBannerList, including any click made before the list
                // is set.
                if (mBannerList != null && position >= 0 && position < mBannerList.size()) {
                    String url = mBannerList.get(position);
                    if (StringUtil.notEmpty(url)) {
                        if (url.lastIndexOf("mp4") != -1) {//视频才弹框
                            VideoPlayFragment dialogFragment = new VideoPlayFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("videoPath", url);
                            dialogFragment.setArguments(bundle);
                            dialogFragment.show(((AbsActivity) mContext).getSupportFragmentManager(), "VideoPlayFragment");
                        } else {
                            // The viewer gets only jpg, png or jpeg URLs, so video entries are
                            // dropped and the indexes shift. For example, clicking c.png at banner
                            // position 2 in [a.mp4, b.jpg, c.png] opens imgs [b.jpg, c.png] at
                            // index 1.
                            ArrayList<String> imgs = new ArrayList<>();
                            for (int i = 0; i < mBannerList.size(); i++) {
                                if (mBannerList.get(i).lastIndexOf("jpg") != -1
                                        || mBannerList.get(i).lastIndexOf("png") != -1
                                        || mBannerList.get(i).lastIndexOf("jpeg") != -1) {
                                    imgs.add(mBannerList.get(i));
                                }
                            }
                            // Stays 0 if the clicked URL isn't in imgs, as with an image of
                            // another extension. With duplicate URLs the last match wins because
                            // the loop doesn't break.
                            int snapPos = 0;
                            for (int i = 0; i < imgs.size(); i++) {
                                if (StringUtil.equals(url, imgs.get(i))) {
                                    snapPos = i;
                                }
                            }

                            DynamicLookImgDialogFragment dialogFragment = new DynamicLookImgDialogFragment();
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("img_list", imgs);
                            bundle.putInt("img_pos", snapPos);
                            bundle.putString("dynamicUid", "");
                            dialogFragment.setArguments(bundle);
                            dialogFragment.show(getSupportFragmentManager(), "LookDynamicImgsDialogFragment");
                        }
                    }
                }
            }
        });
        // Rounds the banner corners with an 8 px radius; setClipToOutline is what makes the
        // outline actually clip the content.
        mBanner.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 8.0f);
            }
        });
        mBanner.setClipToOutline(true);
        // Assigned before showBanner, which returns early on a null or empty list and leaves the
        // banner unstarted.
        mBannerList = shopItemBean.getDoor_img();
        showBanner();
    }

    // 叠加两个Bitmap
    public static Bitmap overlayBitmaps(Bitmap base, Bitmap overlay) {
        // The result takes base's size and config, and the overlay is centred on it. For example,
        // a 600x400 base with a 100x100 icon gives an offset of (250,150). An overlay larger than
        // base gets negative offsets and is cut off at the edges.
        int width = base.getWidth();
        int height = base.getHeight();
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, base.getConfig());
        Canvas canvas = new Canvas(resultBitmap);

        // 绘制底部Bitmap
        canvas.drawBitmap(base, 0, 0, null);

        // 计算覆盖Bitmap的位置
        int overlayX = (width - overlay.getWidth()) / 2;
        int overlayY = (height - overlay.getHeight()) / 2;

        // 绘制覆盖Bitmap
        canvas.drawBitmap(overlay, overlayX, overlayY, null);

        return resultBitmap;
    }

    /**
     * 显示Banner
     */
    private void showBanner() {
        // With nothing to show, update and start are skipped entirely.
        if (mBannerList == null || mBannerList.size() == 0) {
            return;
        }
        if (mBanner != null) {
            mBanner.update(mBannerList);
            mBanner.start();
        }
    }

    private void getWeekAndHouseData() {
        // Expects info[0] to be a JSON object with "week" and "house" arrays. The first entry of
        // each is marked checked and stored on shopItemBean as if the user had tapped it. The
        // first house also triggers getSameList, so the same list fills without any tap.
        MainHttpUtil.getWeekAndHouse(shopItemBean.getId(), new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // A nonzero code shows msg as a toast, and so does code 0 with an empty info.
                if (code == 0 && info.length > 0) {
                    JSONObject object = JSON.parseObject(info[0]);
                    if (rv_week != null) {
                        List<ShopItemBean.WeekBean> weekArray = JSON.parseArray(object.getString("week"), ShopItemBean.WeekBean.class);
                        if (ListUtils.notEmpty(weekArray)) {
                            weekArray.get(0).setChecked(true);
                            if (shopItemBean != null) {
                                shopItemBean.setWeekBean(weekArray.get(0));
                            }
                        }
                        ShopDetailWeekAdapter weekAdapter = new ShopDetailWeekAdapter(mContext, weekArray);
                        rv_week.setAdapter(weekAdapter);
                        // Week taps only record the choice; unlike house taps they send no
                        // request.
                        weekAdapter.setOnItemClickListener(new OnItemClickListener<ShopItemBean.WeekBean>() {
                            @Override
                            public void onItemClick(ShopItemBean.WeekBean weekBean, int position) {
                                if (shopItemBean != null) {
                                    shopItemBean.setWeekBean(weekBean);
                                }
                            }
                        });
                    }
                    if (rv_house != null) {
                        List<ShopItemBean.HouseBean> houseArray = JSON.parseArray(object.getString("house"), ShopItemBean.HouseBean.class);
                        if (ListUtils.notEmpty(houseArray)) {
                            houseArray.get(0).setChecked(true);
                            if (shopItemBean != null) {
                                shopItemBean.setHouseBean(houseArray.get(0));
                                getSameList(shopItemBean.getId(), houseArray.get(0).getId());
                            }
                        }
                        ShopDetailHouseAdapter houseAdapter = new ShopDetailHouseAdapter(mContext, houseArray);
                        rv_house.setAdapter(houseAdapter);
                        // Each house tap stores the new room type and reloads the same list for
                        // it.
                        houseAdapter.setOnItemClickListener(new OnItemClickListener<ShopItemBean.HouseBean>() {
                            @Override
                            public void onItemClick(ShopItemBean.HouseBean houseBean, int position) {
                                if (shopItemBean != null) {
                                    shopItemBean.setHouseBean(houseBean);
                                    getSameList(shopItemBean.getId(), houseBean.getId());
                                }
                            }
                        });
                    }
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }

    /**
     * 通过房型获取同住
     */
    private void getSameList(String merchId, String houseId) {
        MainHttpUtil.getSameList(merchId, houseId, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0) {
                    // Arrays.toString joins the info strings as "[a, b]", which parses as a JSON
                    // array when each element is a JSON object string. The parsed list then
                    // replaces the contents of sameBeanList in place.
                    List<ShopItemBean.SameBean> sameArray = JSON.parseArray(Arrays.toString(info), ShopItemBean.SameBean.class);
                    if (sameAdapter != null) {
                        sameBeanList.clear();
                        sameBeanList.addAll(sameArray);
                        sameAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }

    /**
     * 预订
     */
    public void onBookClick(ShopItemBean.SameBean sameBean) {
        // An isClose of "2" blocks booking as stopped and an isOpen of "1" blocks it as paused.
        // The close check runs first, so a shop with both flags shows only the stopped message.
        if (shopItemBean == null) {
            return;
        }
        if (StringUtil.equals("2", shopItemBean.getIsClose())) {
            ToastUtil.show("店铺已停止营业");
            return;
        }
        if (StringUtil.equals("1", shopItemBean.getIsOpen())) {
            ToastUtil.show("店铺已暂停营业");
            return;
        }
        // The chosen bean is stored before shopItemBean is serialized into the bundle, so the
        // dialog receives the week, house and same choices together.
        shopItemBean.setSameBean(sameBean);
        ShopSameTimeDialogFragment fragment = new ShopSameTimeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", shopItemBean);
        fragment.setArguments(bundle);
        // The dialog reports back through onFilter on this activity.
        fragment.setActionListener(this);
        fragment.show(((AbsActivity) mContext).getSupportFragmentManager(), "ShopSameTimeDialogFragment");
    }

    @Override
    protected void onDestroy() {
        // Pending requests with these tags are cancelled before the activity is torn down.
        EventBus.getDefault().unregister(this);
        MainHttpUtil.cancel("merch_subscribe");
        MainHttpUtil.cancel("merch_same_list");
        MainHttpUtil.cancel("merch_getbanner");
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_tel) {
            callPhone(shopItemBean.getTel());
        } else if (id == R.id.iv_nav) {
            // Builds a geo:lat,lon URI and leaves the choice of app to any handler of ACTION_VIEW;
            // startActivity throws ActivityNotFoundException if no app handles it.
            Uri gmmIntentUri = Uri.parse("geo:" + shopItemBean.getLat() + "," + shopItemBean.getLon());
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            startActivity(mapIntent);
        } else if (id == R.id.btn_more) {//点击更多
            // Shows a popup with a transparent background at the END edge. The shop entry just
            // finishes this activity, while the other two entries open the order list and the
            // report page for this shop's id.
            QuickPopupBuilder.with(mContext)
                    .contentView(R.layout.pop_shop_detail)
                    .config(new QuickPopupConfig()
                            .backgroundColor(Color.TRANSPARENT)
                            .gravity(Gravity.END)
                            .withClick(R.id.ll_shop, v -> {
                                finish();
                            }, true)
                            .withClick(R.id.ll_order, v -> {//我的订单记录
                                OrderActivity.forward(mContext);
                            }, true)
                            .withClick(R.id.ll_report, v -> {//举报
                                ReportActivity.forward(mContext, shopItemBean.getId());
                            }, true)
                    )
                    .show();
        }
    }

    private void callPhone(String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in; it places no call and needs
        // no call permission.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    @Override
    public void onFilter(ShopItemBean.SameBean sameBean) {
        OrderSubmitActivity.forward(mContext, shopItemBean, sameBean);
    }
}
