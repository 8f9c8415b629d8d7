package com.pelranix.sdmv2.utils.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.pelranix.sdmv2.utils.dialog.CreateDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmap helpers: loading from bytes, base64, a URL, a content Uri or the SD card, scaling and
 * encoding.
 */
public class ImageUtil {

    private static final int MAX_BYTES = 500000;

    public static Bitmap getFromByteArray(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap base64ToBitmap(String base64) {
        return getFromByteArray(Base64.decode(base64, Base64.DEFAULT));
    }

    /**
     * PNG bytes of the bitmap.
     */
    public static byte[] getByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Scales the image down in proportion to its size over 500000 bytes and re-encodes it as JPEG.
     */
    public static byte[] resize(byte[] bytes) {
        Bitmap bitmap = getFromByteArray(bytes);
        if (bitmap == null) {
            return bytes;
        }
        double factor = Math.min(1.0, Math.sqrt((double) MAX_BYTES / bytes.length));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * factor)), Math.max(1, (int) (bitmap.getHeight() * factor)), true);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        return stream.toByteArray();
    }

    /**
     * Keeps the aspect ratio; a null bitmap gives null.
     */
    public static Bitmap scaleImageToWidth(Bitmap bitmap, int width) {
        if (bitmap == null) {
            return null;
        }
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Blocking download (call it off the main thread); null when the image cannot be fetched.
     */
    public static Bitmap GetImageFromUrl(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream stream = connection.getInputStream()) {
                return BitmapFactory.decodeStream(stream);
            }
        } catch (Exception ex) {
            Log.e("ImageUtil", "GetImageFromUrl " + url + ": " + ex);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static Bitmap uriToBitmap(Context context, Uri uri) {
        try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(stream);
        } catch (Exception ex) {
            Log.e("ImageUtil", "uriToBitmap " + uri + ": " + ex);
            return null;
        }
    }

    /**
     * Reads external storage folder/name with a jpg, png or jpeg extension (either case); null when
     * there is no such file.
     */
    public static Bitmap getImageFromSD(String folder, String name) {
        File directory = new File(Environment.getExternalStorageDirectory(), folder);
        for (String extension : new String[]{".jpg", ".png", ".jpeg", ".JPG", ".PNG", ".JPEG"}) {
            File file = new File(directory, name + extension);
            if (file.exists()) {
                return BitmapFactory.decodeFile(file.getPath());
            }
        }
        return null;
    }

    /**
     * Shows the image file directory + name in a dialog.
     */
    public static void show(Activity activity, String directory, String name) {
        Bitmap bitmap = BitmapFactory.decodeFile(new File(directory, name).getPath());
        if (bitmap != null) {
            CreateDialog.showImage(activity, bitmap);
        } else {
            CreateDialog.MessageAlert(activity, "Imagen", "No se encontró la imagen " + name + ".");
        }
    }
}
