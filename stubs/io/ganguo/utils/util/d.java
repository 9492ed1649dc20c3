// Stand-in for the io.ganguo utils: the main thread's Handler.
package io.ganguo.utils.util;

import android.os.Handler;
import android.os.Looper;

public class d {

    public static Handler a() {
        return new Handler(Looper.getMainLooper());
    }
}
