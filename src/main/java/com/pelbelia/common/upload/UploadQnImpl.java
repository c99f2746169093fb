package com.pelbelia.common.upload;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.http.HttpClient;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

/**
 * Uploads the pictures one after another to the picture storage (qiniu) and fills in each bean's
 * remote name and address; the callback says whether all of them went up.
 */
public class UploadQnImpl implements UploadStrategy {

    private static final String TAG = "upload";

    @Override
    public void upload(List<UploadBean> list, boolean compress, UploadCallback callback) {
        uploadNext(list, 0, callback);
    }

    private void uploadNext(List<UploadBean> list, int index, UploadCallback callback) {
        if (index >= list.size()) {
            callback.onFinish(list, true);
            return;
        }
        UploadBean bean = list.get(index);
        byte[] bytes;
        try (DataInputStream in = new DataInputStream(new FileInputStream(bean.getOriginFile()))) {
            bytes = new byte[(int) bean.getOriginFile().length()];
            in.readFully(bytes);
        } catch (IOException | RuntimeException e) {
            callback.onFinish(list, false);
            return;
        }
        String fileName = UUID.randomUUID().toString().replace("-", "") + extension(bean.getOriginFile());
        HttpClient.getInstance().upload(fileName, TAG).body(bytes).execute(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0 && info.length > 0) {
                    bean.setRemoteFileName(fileName);
                    bean.setRemoteAccessUrl(JSON.parseObject(info[0]).getString("url"));
                    uploadNext(list, index + 1, callback);
                } else {
                    callback.onFinish(list, false);
                }
            }

            @Override
            public void onError() {
                callback.onFinish(list, false);
            }
        });
    }

    /**
     * The file's three-letter picture extension, ".jpg" unless it is a png.
     */
    private static String extension(File file) {
        return file.getName().toLowerCase().endsWith(".png") ? ".png" : ".jpg";
    }
}
