/*
 * Chooses, once at class load, the runtime permissions the app asks for. On Android 13 and later
 * these are media-images and notification permissions; below that they are external storage read
 * and write. The array is exposed through the getter on the static Companion object.
 */
package com.syvinor.nurseryrhymespro.utility;

import android.os.Build;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PermissionConstants {


    public final static StoragePermissions Companion = new StoragePermissions(null);
    /**
     * Computed during class initialization, so it reflects the SDK level of the running device and
     * every caller receives the same array.
     */
    private static final String[] PERMISSIONS_STORAGE = createPermissionList();

    private static String[] createPermissionList() {
        ArrayList<String> permissionList = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13 and above
            permissionList.add("android.permission.READ_MEDIA_IMAGES");
            permissionList.add("android.permission.POST_NOTIFICATIONS");
        } else {
            // Below Android 13
            permissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
            permissionList.add("android.permission.READ_EXTERNAL_STORAGE");
        }

        return permissionList.toArray(new String[0]);
    }


    public static final class StoragePermissions {
        private StoragePermissions() {
        }

        public String[] getPERMISSIONS_STORAGE() {
            return PERMISSIONS_STORAGE;
        }

        /**
         * Takes a marker argument it ignores and delegates to the private constructor.
         */
        public StoragePermissions(DefaultConstructorMarker marker) {
            this();
        }
    }
}
