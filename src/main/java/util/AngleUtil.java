/*
 * Static helpers for the AR browser: angle normalisation, loading bitmaps and drawables from an
 * HTTP URL or the app's assets, uploading a bitmap as a GL texture, and rotating a bitmap. The
 * loaders catch their own errors and return null, so callers must check the result. The texture
 * helper instead throws when GL hands back no texture name. prepareTextureBinding issues GLES20
 * calls, so it must run on a thread with a current GL context, such as a GLSurfaceView renderer's.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static helpers for angles, bitmaps, drawables and GL textures shared by the AR browser classes.
 */
public final class AngleUtil {

        // Converts radians to degrees shifted into the positive range
        public static double normalizeDegrees(double radians) {
            // Adding 360 before the modulo lifts negative angles into range. For example, -pi/2
            // becomes -90 + 360 = 270, and 5pi/2 becomes 450 + 360 = 810, which is 90 after the
            // modulo.
            return (Math.toDegrees(radians) + 360.0) % 360.0;
        }

        public static Bitmap loadBitmap(String url) {
            Bitmap bitmap = null;
            try {
                // Any failure here or in openUrlStream is caught, so the method returns null
                // rather than throwing.
                bitmap = BitmapFactory.decodeStream(openUrlStream(url));
            } catch (Exception e) {}
            return bitmap;
        }

        public static Bitmap loadBitmapFromAssets(Context context, String path) {
            Bitmap bitmap = null;
            try {
                InputStream stream = context.getAssets().open(path);
                bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
            } catch (IOException e) {
                // On an asset that is missing or unreadable, the error is logged and the method
                // returns null.
                Log.e("SolneDex AR Browser", "Error Message: " + e.toString());
            }
            return bitmap;
        }

        private static InputStream openUrlStream(String url) {
            InputStream stream;
            // A null URL skips the connection attempt entirely and yields a null stream.
            if (url == null) {
                stream = null;
            } else {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    // getInputStream throws for HTTP error statuses, so those responses also end
                    // in the catch and yield null.
                    stream = connection.getInputStream();
                } catch (Exception e) {
                    e.printStackTrace();
                    stream = null;
                }
            }
            return stream;
        }

        public static Drawable loadDrawableFromAssets(Context context, String path) {
            Drawable drawable = null;
            try {
                InputStream stream = context.getAssets().open(path);
                drawable = Drawable.createFromStream(stream, null);
                stream.close();
            } catch (IOException e) {
                Log.e("SolneDex AR Browser", "Error Message: " + e.toString());
            }
            return drawable;
        }

        public static int prepareTextureBinding(Bitmap bitmap) {
            int[] textureHandle = new int[1];
            GLES20.glGenTextures(1, textureHandle, 0);
            if (textureHandle[0] != 0) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
                // GL_NEAREST for both filters uses no mipmaps, so the single level 0 uploaded
                // below is enough to make the texture complete.
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
                // texImage2D takes its format and type from the bitmap. The texture is left bound
                // to GL_TEXTURE_2D when the method returns.
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            }
            // Zero is never a valid texture name, so it marks a failed generation.
            if (textureHandle[0] == 0) {
                throw new RuntimeException("Error loading texture.");
            }
            return textureHandle[0];
        }

        public static Drawable rotateDrawable(Bitmap bitmap, int degrees) {
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            matrix.postRotate(degrees);
            // The new bitmap takes the rotated bounds, so a 200x100 picture turned by 90 degrees
            // becomes 100x200. The true flag filters the pixels while they are resampled.
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            return new BitmapDrawable(rotated);
        }
}
