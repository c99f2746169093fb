/*
 * Shows a fullscreen pager of pictures taken from the "img_list" argument, with a counter that
 * reads the current page over the total. The adapter, the page listener and the delete button all
 * read and change the same mList, so a delete shrinks the pager and updates the counter at once.
 * The listener is told of a delete before the item leaves the list.
 */
package com.pelbelia.dynamic.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.utils.StringUtil;
import com.dynamic.R;

import java.io.File;
import java.util.List;

/**
 * Pages through pictures (addresses or absolute file paths) from "img_pos"; its owner
 * ("dynamicUid" is the signed-in uid) may delete the shown one.
 */
public class DynamicLookImgDialogFragment extends DialogFragment {

    private ActionListener mActionListener;
    /**
     * The pages being shown. A delete removes from this list in place, and the adapter and counter
     * always read its current size.
     */
    private List<String> mList;
    private ViewPager mViewPager;
    private TextView mTvCount;

    public void setActionListener(ActionListener listener) {
        mActionListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fullscreen black theme with no title bar, so the pictures fill the screen.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_look_img, container, false);
        // requireArguments throws when the fragment was created without arguments.
        Bundle args = requireArguments();
        mList = args.getStringArrayList("img_list");
        mTvCount = view.findViewById(R.id.tv_count);
        mViewPager = view.findViewById(R.id.view_pager);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mList.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View v, @NonNull Object o) {
                return v == o;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup group, int position) {
                ImageView iv = new ImageView(group.getContext());
                String path = mList.get(position);
                // A leading slash marks an absolute local path, which is loaded as a File.
                // Anything else goes to ImgLoader as an address string.
                if (path.startsWith("/")) {
                    ImgLoader.display(group.getContext(), new File(path), iv);
                } else {
                    ImgLoader.display(group.getContext(), path, iv);
                }
                group.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup group, int position, @NonNull Object o) {
                group.removeView((View) o);
            }

            @Override
            public int getItemPosition(@NonNull Object o) {
                // POSITION_NONE makes notifyDataSetChanged rebuild every page after a delete, so
                // the pages after the removed one show their new items instead of stale views.
                return POSITION_NONE;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCount();
            }
        });
        // Jumps to "img_pos" without animation. showCount runs right below because when the start
        // page is 0 the page does not change and no selection event fires.
        mViewPager.setCurrentItem(args.getInt("img_pos"), false);
        showCount();
        View btnDelete = view.findViewById(R.id.btn_delete);
        // The delete button is made visible only when "dynamicUid" equals the signed-in uid.
        // Otherwise it keeps whatever visibility the layout gives it.
        if (StringUtil.equals(args.getString("dynamicUid"), CommonAppConfig.getInstance().getUid())) {
            btnDelete.setVisibility(View.VISIBLE);
        }
        btnDelete.setOnClickListener(v -> {
            int position = mViewPager.getCurrentItem();
            if (mActionListener != null) {
                // The listener gets the index before removal, so it can drop the same index from
                // its own data.
                mActionListener.onDelete(position);
            }
            // Example: with 3 pictures and index 2 showing, removal leaves 2, the pager clamps to
            // index 1, and the counter reads 2/2.
            mList.remove(position);
            // Removing the last picture closes the dialog, since an empty pager has no page to
            // count.
            if (mList.isEmpty()) {
                dismiss();
            } else {
                mViewPager.getAdapter().notifyDataSetChanged();
                showCount();
            }
        });
        return view;
    }

    private void showCount() {
        // Shows the 1-based page over the total, so index 0 of 4 pictures reads 1/4.
        mTvCount.setText((mViewPager.getCurrentItem() + 1) + "/" + mList.size());
    }

    public interface ActionListener {
        /**
         * Receives the 0-based index of the picture about to be removed.
         */
        void onDelete(int position);
    }
}
