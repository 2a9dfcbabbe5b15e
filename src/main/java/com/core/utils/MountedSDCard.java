package com.core.utils;

import android.os.Environment;

/**
 * Finds the root of the mounted external storage.
 */
public class MountedSDCard {
    private static final MountedSDCard sInstance = new MountedSDCard();

    public static MountedSDCard getInstance() {
        return sInstance;
    }

    /**
     * The primary external storage root, without a trailing slash. The flag is not looked at:
     * the app only asks with false, and there is no other card to choose.
     */
    public String getExternalSdPath(boolean removable) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
