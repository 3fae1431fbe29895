// Stand-in for App Inventor's MediaUtil. App Inventor's asset store is not rebuilt: a path names a
// picture file, absolute or relative to the working folder.
package com.google.appinventor.components.runtime.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.google.appinventor.components.runtime.Form;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class MediaUtil {
    private MediaUtil() {
    }

    /** Decodes the picture at the path; throws IOException where it names no readable picture. */
    public static BitmapDrawable getBitmapDrawable(Form form, String path) throws IOException {
        // An http URL fails here as a missing file, whereas App Inventor's MediaUtil downloads it.
        try (InputStream in = new FileInputStream(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            // No picture type read means no picture, whatever bitmap the decoder made.
            if (bitmap == null || options.outMimeType == null) {
                throw new IOException("Not a picture: " + path);
            }
            return new BitmapDrawable(form.getResources(), bitmap);
        }
    }
}
