/*
 * Decodes an image file in two passes, a bounds-only read that picks a power-of-two sample size
 * and then the real decode, before scaling the longest side down to a limit and rotating by the
 * EXIF orientation; a lazily created singleton offers an 816 and a 1632 pixel limit.
 */
package imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

/**
 * Decodes pictures for sending. compressImage fits the picture into 816 x 612 (its orientation
 * kept), loadBitmap into 1632 x 1224; both read the file's EXIF rotation and apply it.
 */
public final class BitmapLoader {
    private static BitmapLoader instance;
    private final Context context;

    private BitmapLoader(Context context) {
        // Keeping the application context means the long-lived singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so concurrent first calls create one instance; the Context passed on any later
     * call is ignored.
     */
    public static synchronized BitmapLoader getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapLoader(context);
        }
        return instance;
    }

    public Bitmap compressImage(String path) {
        return decode(path, 816);
    }

    public Bitmap loadBitmap(String path) {
        return decode(path, 1632);
    }

    private static Bitmap decode(String path, int maxSide) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        // Doubles the sample while halving again still leaves a side at or above the limit: a
        // 4000x3000 photo with limit 816 stops at 4, giving 1000x750, since 4000/8 = 500.
        while (bounds.outWidth / (sample * 2) >= maxSide || bounds.outHeight / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // Null when the file is missing or is not a decodable image.
        if (bitmap == null) {
            return null;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Sampling only gets near the limit, so 1000x750 is scaled by 0.816 to 816x612, keeping
        // the aspect ratio; Math.max keeps each side at least one pixel.
        if (longest > maxSide) {
            float scale = maxSide / (float) longest;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (Exception e) {
            degrees = 0;
        }
        // Rotation runs after scaling, so it works on the smaller bitmap; for 90 and 270 degrees
        // width and height swap.
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }
}
