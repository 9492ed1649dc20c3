/*
 * Layout-less activity that launches the system camera to write a timestamped jpg. It then sends
 * the file's Uri on the RxBus camera topic and finishes.
 */
package com.braderio.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.braderio.bean.Constants;
import com.lanreno.util.PaipaiUtil;

import io.ganguo.library.rx.bus.RxBus;

import java.io.File;

/**
 * Takes a photo with the system camera into the app's folder and hands its Uri on.
 */
public class CaptureActivity extends Activity {

    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PaipaiUtil.InitDir();
        photo = new File(PaipaiUtil.HOMEPATH, System.currentTimeMillis() + ".jpg");

        // With EXTRA_OUTPUT set, the camera writes to photo itself, so onActivityResult takes the
        // path from this field rather than from the result data.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo)), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            RxBus.getDefault().send(Uri.fromFile(photo).toString(), Constants.OPEN_CAMERA_SIGNAL);
        }

        // Also finishes on cancel, in which case nothing is sent on the bus.
        finish();
    }

}
