/*
 * Builds a shop's review section from one comment-list request: the constructor inflates the
 * layout and immediately fetches page 1 for the current category, and showData rebuilds both the
 * category row and the comment list from the reply. A category tap changes mCommentCate and
 * fetches again, so the same two containers are cleared and refilled each time. The caller
 * attaches the view with addToParent and may call subscribeActivityLifeCycle so that a pending
 * request under the merch_comment_list tag is cancelled when the screen is destroyed.
 */
package com.pelbelia.main.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.bean.CommentListItem;
import com.pelbelia.common.bean.EnvCommentCount;
import com.pelbelia.common.bean.EvaluateBean;
import com.pelbelia.common.bean.TopServiceCommentCount;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.custom.RatingBarOld;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.StringUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.http.MainHttpUtil;

/**
 * The shop's reviews: user count, category counts (a tap filters by that category) and comments.
 */
public class EvaluateViewHolder {

    private final Context mContext;
    private final ViewGroup mParent;
    private final String mMerchId;
    private final View mContentView;
    private final TextView mTitle;
    private final LinearLayout mCateGroup;
    private final LinearLayout mCommentGroup;
    /**
     * Category sent with every fetch; it starts at 0, the unfiltered list, and is compared with
     * each label's id to pick that label's text color.
     */
    private int mCommentCate;

    public EvaluateViewHolder(Context context, ViewGroup parent, String merchId) {
        mContext = context;
        mParent = parent;
        mMerchId = merchId;
        // Inflated with attachToRoot false, so the view appears only after addToParent, while the
        // fetch below may already be running; showData can therefore fill views that are not yet
        // on screen.
        mContentView = LayoutInflater.from(context).inflate(R.layout.view_evaluate, parent, false);
        mTitle = mContentView.findViewById(R.id.tv_evaluate_title);
        mCateGroup = mContentView.findViewById(R.id.ll_comment_cate);
        mCommentGroup = mContentView.findViewById(R.id.ll_comment);
        loadData();
    }

    public void addToParent() {
        mParent.addView(mContentView);
    }

    /**
     * mContext must be a LifecycleOwner, such as an AndroidX activity, or this cast throws
     * ClassCastException; the cancel goes by tag, so it drops every comment-list request in
     * flight, not only this holder's.
     */
    public void subscribeActivityLifeCycle() {
        ((LifecycleOwner) mContext).getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                MainHttpUtil.cancel("merch_comment_list");
            }
        });
    }

    private void loadData() {
        MainHttpUtil.getCommentList(mMerchId, mCommentCate, 1, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // A code of 0 with an empty info array also takes the toast branch, and the
                // categories and comments already shown stay on screen.
                if (code == 0 && info.length > 0) {
                    showData(JSON.parseObject(info[0], EvaluateBean.class));
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }

    private void showData(EvaluateBean bean) {
        mTitle.setText("评价(" + bean.getCommentUserCount() + "人)");
        // Both containers are cleared before refilling; otherwise each refetch after a tap would
        // append a second row of labels.
        mCateGroup.removeAllViews();
        TopServiceCommentCount top = bean.getTopServiceCommentCount();
        if (top != null) {
            // Six fixed slots in display order; a null slot is skipped, so the row may show fewer
            // than six labels.
            for (EnvCommentCount c : new EnvCommentCount[]{top.getEnvCommentCount(), top.getSoundCommentCount(),
                    top.getServiceCommentCount(), top.getCostComment(), top.getWholeCommentCount(), top.getNotCommentCount()}) {
                if (c == null) {
                    continue;
                }
                TextView tv = new TextView(mContext);
                tv.setPadding(20, 10, 20, 10);
                tv.setText(c.getLabel() + "(" + c.getCount() + ")");
                // Only the label whose id equals mCommentCate gets the first color; when no
                // label's id matches, none is highlighted.
                tv.setTextColor(c.getCommentCate() == mCommentCate ? 0xFFFC3B97 : 0xFF666666);
                // The listener reads mCommentCate when tapped, not when built: with mCommentCate
                // 0, tapping the label with id 3 sets it to 3, and a second tap on that label sets
                // it back to 0.
                tv.setOnClickListener(v -> {
                    //再点已选的一项即看全部
                    mCommentCate = c.getCommentCate() == mCommentCate ? 0 : c.getCommentCate();
                    // loadData always asks for page 1, and the fresh reply redraws the row with
                    // the new highlight.
                    loadData();
                });
                mCateGroup.addView(tv);
            }
        }
        mCommentGroup.removeAllViews();
        if (bean.getCommentList() == null) {
            return;
        }
        // 60dp converted to pixels, for example 180 px at density 3 (xxhdpi), used for both width
        // and height of each picture.
        int size = (int) (60 * mContext.getResources().getDisplayMetrics().density);
        for (CommentListItem item : bean.getCommentList()) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_comment, mCommentGroup, false);
            UserBean user = item.getUserInfo();
            TextView name = v.findViewById(R.id.tv_comment_name);
            // The nickname is used only when the user object exists and the nickname is non-empty;
            // otherwise the item's own user name is shown.
            name.setText(user != null && StringUtil.notEmpty(user.getUserNiceName()) ? user.getUserNiceName() : item.getUserName());
            if (user != null) {
                ImgLoader.display(mContext, user.getAvatar(), (ImageView) v.findViewById(R.id.iv_comment_avatar));
            }
            // Math.round rounds half up, so 3.5 shows four stars and 3.49 shows three; a null star
            // leaves the rating bar untouched.
            if (item.getUserStar() != null) {
                ((RatingBarOld) v.findViewById(R.id.rb_comment_star)).setStar((int) Math.round(item.getUserStar()));
            }
            ((TextView) v.findViewById(R.id.tv_comment_content)).setText(item.getContent());
            ((TextView) v.findViewById(R.id.tv_comment_time)).setText(item.getAddTime());
            // Each picture URL gets a new square ImageView added to this comment's own picture row
            // and is loaded through ImgLoader.
            if (item.getImgs() != null) {
                LinearLayout imgs = v.findViewById(R.id.ll_comment_imgs);
                for (String url : item.getImgs()) {
                    ImageView iv = new ImageView(mContext);
                    imgs.addView(iv, new LinearLayout.LayoutParams(size, size));
                    ImgLoader.display(mContext, url, iv);
                }
            }
            mCommentGroup.addView(v);
        }
    }
}
