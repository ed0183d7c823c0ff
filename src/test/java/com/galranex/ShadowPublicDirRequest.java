package com.galranex;

import android.app.DownloadManager;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/**
 * Host side: a device running this app (targetSdk 28, legacy storage) creates the folder under
 * external storage, where Robolectric's own shadow refuses any non-standard folder from SDK 29.
 */
@Implements(DownloadManager.Request.class)
public class ShadowPublicDirRequest extends ShadowDownloadManager.ShadowRequest {
    @RealObject DownloadManager.Request request;

    @Implementation
    @Override
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
        File dir = new File(Environment.getExternalStorageDirectory(), dirType);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("Unable to create directory: " + dir);
        }
        setDestinationFromBase(dir, subPath);
        return request;
    }
}
