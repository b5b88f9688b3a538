/*
 * Wraps runtime permission checks for fragments. requestPermissions asks the system only when some
 * permission is missing on API 23 or later. onRequestPermissionsResult then routes the result to
 * the subclass's onPermissionsGranted or onPermissionsFailed with the same request code.
 */
package com.syvinor.nurseryrhymespro.fragment;

import logging.Logger;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import java.util.Arrays;

public abstract class BasePermissionFragment extends BaseFragment2 {
    public static final String TAG = "BasePermissionFragment";
    public static final Companion Companion = new Companion();

    /**
     * Denied results are -1, so any denial makes the sum negative; an empty result array, as from
     * an interrupted request, counts as failure.
     */
    private final boolean onRequestedPermissionsSuccess(int[] grantResults) {
        boolean isEmpty;
        int resultSum = 0;
        // Granted results are 0, so the sum is 0 only when every permission was granted
        for (int result : grantResults) {
            resultSum += result;
        }
        if (grantResults.length != 0) {
            isEmpty = false;
        } else {
            isEmpty = true;
        }
        return !isEmpty && resultSum == 0;
    }

    /**
     * Below API 23 this is always true, and while no activity is attached each permission is
     * skipped and so counts as granted.
     */
    public final boolean arePermissionsGranted(String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (getActivity() != null) {
                    FragmentActivity activity = getActivity();
                    if (androidx.core.content.ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public abstract void onPermissionsFailed(int requestCode);

    public abstract void onPermissionsGranted(int requestCode);

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (onRequestedPermissionsSuccess(grantResults)) {
            onPermissionsGranted(requestCode);
            Logger.info("BasePermissionFragment", "Granted false");
            return;
        }
        onPermissionsFailed(requestCode);
    }

    public final void requestPermissions(int requestCode, String... permissions) {
        // On an early return the system is never asked, so neither onPermissionsGranted nor
        // onPermissionsFailed is called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || arePermissionsGranted(Arrays.copyOf(permissions, permissions.length))) {
            return;
        }
        // This is Fragment's two-argument requestPermissions(String[], int), not a recursive call.
        requestPermissions(permissions, requestCode);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
