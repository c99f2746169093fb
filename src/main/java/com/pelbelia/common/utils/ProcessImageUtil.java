package com.pelbelia.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pelbelia.common.interfaces.ImageResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Pictures from the device's camera or picker, copied to a file of the app; results and
 * permission answers come back through a headless fragment of the activity.
 */
public class ProcessImageUtil {

    private static final int CAMERA = 1;
    private static final int ALBUM = 2;
    private final FragmentActivity mActivity;
    private final ProcessFragment mFragment;
    private ImageResultCallback mCallback;
    private File mCameraFile;
    private Runnable mPermissionRunnable;

    public ProcessImageUtil(FragmentActivity activity) {
        mActivity = activity;
        FragmentManager fm = activity.getSupportFragmentManager();
        ProcessFragment fragment = (ProcessFragment) fm.findFragmentByTag("ProcessImageUtil");
        if (fragment == null) {
            fragment = new ProcessFragment();
            fm.beginTransaction().add(fragment, "ProcessImageUtil").commitNow();
        }
        fragment.mUtil = this;
        mFragment = fragment;
    }

    public void setImageResultCallback(ImageResultCallback callback) {
        mCallback = callback;
    }

    public void getImageByCamera(boolean crop) {
        requestPermissions(new String[]{Manifest.permission.CAMERA}, () -> {
            mCameraFile = newFile(mActivity);
            if (mCameraFile == null) {
                mCallback.onFailure();
                return;
            }
            mCallback.beforeCamera();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mActivity, "com.pelbelia.main.fileprovider", mCameraFile));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            mFragment.startActivityForResult(intent, CAMERA);
        });
    }

    public void getImageByAlumb(boolean crop) {
        mFragment.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), ALBUM);
    }

    /**
     * Runs the runnable once all the permissions are granted. Reading pictures needs no
     * permission from Android 13 on, where READ_EXTERNAL_STORAGE is never granted.
     */
    public void requestPermissions(String[] permissions, Runnable runnable) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, p) != PackageManager.PERMISSION_GRANTED
                    && (Build.VERSION.SDK_INT < 33 || !p.equals(Manifest.permission.READ_EXTERNAL_STORAGE))) {
                mPermissionRunnable = runnable;
                mFragment.requestPermissions(permissions, 3);
                return;
            }
        }
        runnable.run();
    }

    private static File newFile(Context context) {
        try {
            return File.createTempFile("img", ".jpg", context.getFilesDir());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies the picture at uri to a new file of the app; null when it can't be read.
     */
    public static File copy(Context context, Uri uri) {
        File file = newFile(context);
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    public static class ProcessFragment extends Fragment {
        ProcessImageUtil mUtil;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            File file = null;
            if (resultCode == Activity.RESULT_OK) {
                file = requestCode == CAMERA ? mUtil.mCameraFile
                        : data != null && data.getData() != null ? copy(getContext(), data.getData()) : null;
            }
            if (file != null && file.length() > 0) {
                mUtil.mCallback.onSuccess(file);
            } else {
                mUtil.mCallback.onFailure();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            if (grantResults.length > 0 && mUtil.mPermissionRunnable != null) {
                mUtil.mPermissionRunnable.run();
            }
        }
    }
}
