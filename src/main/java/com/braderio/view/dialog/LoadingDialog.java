/*
 * Non-cancellable progress dialog: back presses do not dismiss it, so callers must dismiss it
 * themselves.
 */
package com.braderio.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Shows a message while waiting.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context, String message) {
        super(context);

        setMessage(message);
        setCancelable(false);
    }

}
