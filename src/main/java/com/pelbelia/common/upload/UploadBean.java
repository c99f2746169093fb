package com.pelbelia.common.upload;

import java.io.File;
import java.io.Serializable;

/**
 * A picture to upload: the local file, and once uploaded its remote name and address.
 */
public class UploadBean implements Serializable {

    private File originFile;
    private String remoteFileName;
    private String remoteAccessUrl;
    private int type;

    public File getOriginFile() {
        return originFile;
    }

    public void setOriginFile(File originFile) {
        this.originFile = originFile;
    }

    public String getRemoteFileName() {
        return remoteFileName;
    }

    public void setRemoteFileName(String remoteFileName) {
        this.remoteFileName = remoteFileName;
    }

    public String getRemoteAccessUrl() {
        return remoteAccessUrl;
    }

    public void setRemoteAccessUrl(String remoteAccessUrl) {
        this.remoteAccessUrl = remoteAccessUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
