// Stand-in for the io.ganguo library: closes the app on a second back press within two seconds.
package io.ganguo.library;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import io.ganguo.utils.common.ToastHelper;

public class AppManager {

    private static long lastPressed;

    public static void exitByDoublePressed(Context context) {
        long now = SystemClock.uptimeMillis();
        if (lastPressed != 0 && now - lastPressed < 2000) {
            lastPressed = 0;
            ((Activity) context).finish();
        } else {
            lastPressed = now;
            ToastHelper.showMessage(context, "再按一次退出程序");
        }
    }
}
