// Stand-in for AndPermission 1.x (not served by any registry): checks and requests runtime permissions through the platform.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class AndPermission implements Rationale {

    private final Activity activity;

    private int requestCode;

    private String[] permissions;

    private RationaleListener rationaleListener;

    private AndPermission(Activity activity) {
        this.activity = activity;
    }

    public static boolean hasPermission(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static AndPermission with(Activity activity) {
        return new AndPermission(activity);
    }

    public AndPermission requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public AndPermission permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public AndPermission rationale(RationaleListener listener) {
        this.rationaleListener = listener;
        return this;
    }

    public void send() {
        // Below Android 6.0 this stub returns without any result callback, whereas AndPermission
        // reports the request as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        for (String permission : permissions) {
            if (rationaleListener != null && activity.shouldShowRequestPermissionRationale(permission)) {
                rationaleListener.showRequestPermissionRationale(requestCode, this);
                return;
            }
        }
        resume();
    }

    @Override
    public void resume() {
        // Requests every listed permission, granted ones included; AndPermission requests only
        // those still denied.
        activity.requestPermissions(permissions, requestCode);
    }

    @Override
    public void cancel() {
    }
}
