package com.pelbelia.common.upload;

import java.util.List;

public interface UploadStrategy {
    void upload(List<UploadBean> list, boolean compress, UploadCallback callback);
}
