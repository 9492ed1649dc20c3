/*
 * Streams a ResponseBody into dir/fileName and reports the running byte count to the subclass's
 * progress hook after every chunk.
 */
package com.braderio.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;
import rx.exceptions.Exceptions;

/**
 * Writes a downloaded body to dir/fileName, telling its progress as bytes arrive.
 */
public abstract class FileCallback {

    private final String dir;

    private final String fileName;

    public FileCallback(String dir, String fileName) {
        this.dir = dir;
        this.fileName = fileName;
    }

    public void saveFile(ResponseBody body) {
        File folder = new File(dir);
        if (!folder.exists()) folder.mkdirs();

        // contentLength() is -1 when the response gives no length, so progress then receives -1 as
        // its total.
        long total = body.contentLength();
        long written = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream();
             OutputStream out = new FileOutputStream(new File(folder, fileName))) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                written += read;
                // Runs once per read with the running total. For example, a 100000-byte body read
                // through the 8192-byte buffer gives at least 13 calls, the last with progress
                // 100000.
                progress(written, total);
            }
        } catch (IOException e) {
            // Rethrows the checked IOException unchecked, so an Rx pipeline calling saveFile
            // routes it to onError. Both streams are already closed by try-with-resources.
            throw Exceptions.propagate(e);
        }
    }

    protected abstract void progress(long progress, long total);

}
