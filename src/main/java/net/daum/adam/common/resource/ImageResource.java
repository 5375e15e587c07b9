package net.daum.adam.common.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * The SDK's pictures, each a PNG kept as a Java resource beside this class.
 */
public enum ImageResource {
    CLOSE_BUTTON("close_button.png");

    private final String fileName;

    ImageResource(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Decodes the picture; null when it cannot be read. The button that shows it scales it.
     */
    public Bitmap getBitmap(Context context) {
        // The name has no leading slash, so it resolves in this class's package. A missing
        // resource gives null.
        InputStream in = ImageResource.class.getResourceAsStream(fileName);
        if (in == null) {
            return null;
        }
        try {
            // decodeStream returns null for data it cannot decode. Errors while closing are
            // ignored.
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }
}
