package com.braderio.util;

import android.content.Context;
import android.content.Intent;

/**
 * Share: offers a page's title and URL to other apps.
 */
public class ShareUtil {

    /** The app's context, given by the launcher activity, as callers share without one. */
    public static Context context;

    public static void share(String title, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, title + " " + url);

        context.startActivity(Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

}
