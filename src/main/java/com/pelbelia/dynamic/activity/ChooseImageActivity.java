/*
 * Opens the system content picker for images as soon as the activity starts. When the picker
 * returns, it collects the Uris, copies as many as still fit into local files, wraps each file in
 * an UploadBean and posts the list on EventBus before closing.
 */
package com.pelbelia.dynamic.activity;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dynamic.R;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.upload.UploadBean;
import com.pelbelia.common.utils.ProcessImageUtil;
import com.pelbelia.dynamic.event.ImgEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the device's picker choose several pictures, at most 9 together with those already chosen,
 * and posts them as an ImgEvent.
 */
public class ChooseImageActivity extends AbsActivity {

    /**
     * alreadyChosen is read back as the "chosen" extra in onActivityResult to work out how many
     * more pictures fit.
     */
    public static void forward(Context context, int alreadyChosen) {
        context.startActivity(new Intent(context, ChooseImageActivity.class).putExtra("chosen", alreadyChosen));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_image;
    }

    @Override
    protected void main() {
        // Request code 1 is never compared in onActivityResult, so any result is handled the same
        // way.
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data posts nothing, but the activity still finishes below.
        if (resultCode == RESULT_OK && data != null) {
            List<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            // A multiple pick returns its items in ClipData, while a single pick may only set
            // getData(), so both are read.
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            // For example, 3 already chosen gives max 6, and once list holds 6 files the remaining
            // Uris are skipped without being copied. A chosen count of 9 or more makes max 0 or
            // less, so an empty list is posted.
            int max = 9 - getIntent().getIntExtra("chosen", 0);
            List<UploadBean> list = new ArrayList<>();
            for (Uri uri : uris) {
                // When copy returns null the Uri is dropped and does not use up a slot.
                File file = list.size() < max ? ProcessImageUtil.copy(this, uri) : null;
                if (file != null) {
                    UploadBean bean = new UploadBean();
                    bean.setOriginFile(file);
                    bean.setType(1);
                    list.add(bean);
                }
            }
            EventBus.getDefault().post(new ImgEvent(list));
        }
        // Runs for every result, so the activity never stays on screen once the picker closes.
        finish();
    }
}
