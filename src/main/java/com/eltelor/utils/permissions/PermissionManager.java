package com.eltelor.utils.permissions;

import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.eltelor.utils.interfaces.BasicResponseCallback;

/**
 * Runtime permission requests.
 */
public class PermissionManager {

    /**
     * Calls onSuccess at once when the permission is already granted. Otherwise asks the system
     * with the given request code; the activity receives the answer in
     * onRequestPermissionsResult. The rationale is not shown here.
     */
    public static void ask(FragmentActivity activity, String permission, int requestCode, String rationale, BasicResponseCallback callback) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onSuccess();
            return;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }
}
