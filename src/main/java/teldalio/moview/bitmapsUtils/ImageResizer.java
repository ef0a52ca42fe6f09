package teldalio.moview.bitmapsUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Decodes bitmaps sampled down to about the size they are shown at.
 */
public class ImageResizer {

    /**
     * The cache a resizer hands to its decodes. It holds nothing yet: no caller stores a bitmap.
     */
    public static class ImageCache {
    }

    private final ImageCache mImageCache = new ImageCache();

    /**
     * The size is not kept: each decode is given the size it is for.
     */
    public ImageResizer(Context context, int imageWidth, int imageHeight) {
    }

    public ImageCache getImageCache() {
        return mImageCache;
    }

    /**
     * Reads the image's bounds, then decodes it with the largest power-of-two sample size that
     * keeps both sides at or above the requested size: a 1400x1000 image asked at 350x350 is
     * decoded at 700x500.
     */
    public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor, int reqWidth, int reqHeight, ImageCache cache) throws IOException {
        // Both passes decode one copy of the file: a decoder may close the descriptor it has read.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        FileInputStream in = new FileInputStream(fileDescriptor);
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        byte[] data = bytes.toByteArray();
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        // Callers scale the result to its own size and recycle it; Bitmap.createScaledBitmap only
        // returns a copy when the source is mutable, so the decoded bitmap must be.
        if (Utils.hasHoneycomb()) {
            options.inMutable = true;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
