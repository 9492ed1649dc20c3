// Stand-in for the io.ganguo utils: the main thread's Handler.
package io.ganguo.utils.util;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtil {

    public static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
