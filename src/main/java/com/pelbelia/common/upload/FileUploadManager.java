package com.pelbelia.common.upload;

import android.content.Context;

import com.pelbelia.common.interfaces.CommonCallback;

/**
 * Hands out the upload strategy of the app's picture storage.
 */
public class FileUploadManager {

    private static final FileUploadManager sInstance = new FileUploadManager();

    public static FileUploadManager getInstance() {
        return sInstance;
    }

    public void createUploadImpl(Context context, CommonCallback<UploadStrategy> callback) {
        callback.callback(new UploadQnImpl());
    }
}
