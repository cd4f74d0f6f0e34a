/* Stand-in for firebase-messaging's ImageDownload, which is package-private in the served library. */
package com.google.firebase.messaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageDownload {
    private final URL url;

    public ImageDownload(URL url) {
        this.url = url;
    }

    /** Fetches the image at the URL and decodes it on the calling thread. */
    public Bitmap blockingDownload() throws IOException {
        try (InputStream in = url.openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Failed to decode image from " + url);
            }
            return bitmap;
        }
    }
}
