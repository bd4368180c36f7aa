/*
 * Static bitmap helpers: decode from bytes or a file path, downscale to the screen or to a fixed
 * box, save as JPEG, and rotate by a stored orientation. Decoding and scaling catch
 * OutOfMemoryError, log it and return null. Rotation returns the source unchanged on that error.
 * rotationForImage reads an angle in degrees from a content or file Uri, and that angle is
 * suitable for rotateBitmap. The two-argument scaleBitmap backs getThumbnail (256 pixels) and
 * getPreview (1024 pixels).
 */
package com.bradavex.securesnaps.image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.bradavex.securesnaps.storage.FileManager;
import com.bradavex.securesnaps.storage.LogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Load Bitmap into memory and create previews. 
 */
public class BitmapHelper {
    
    private static final String TAG = "SecureSnaps:" + BitmapHelper.class.getSimpleName();    

    /**
     * Bytes take priority over the path. If both are null, or decoding fails, the result is null.
     */
    public static Bitmap loadBitmap(Context context, byte[] resourceData, String resourcePath) {
        Bitmap bitmap = null;
        BitmapFactory.Options options;
        
        if (resourceData != null) {
            try {
                options = new BitmapFactory.Options();
                options.inPurgeable = true;
                bitmap = BitmapFactory.decodeByteArray(resourceData, 0, resourceData.length, options);
            } catch (Exception e) {
            } catch(OutOfMemoryError e) {
                LogManager.add(TAG, "Create bitmap: Out of memory", null, false, null);
            }
        } else if (resourcePath != null) {
            try {
                bitmap = BitmapFactory.decodeFile(resourcePath);  
            } catch(OutOfMemoryError e) {
                LogManager.add(TAG, "Create bitmap: Out of memory", null, false, null);
            }
        } 

        return bitmap;
    }
  
    /**
     * Downscales to fit the display while keeping the aspect ratio, and returns the same bitmap
     * when it already fits. For example, a 1080x1920 screen and a 2160x1440 bitmap give scaleH =
     * 1920/1440 ≈ 1.33 and scaleW = 1080/2160 = 0.5, so the scale is 0.5 and the result is
     * 1080x720.
     */
    public static Bitmap scaleBitmap (Context context, Bitmap bitmap) {
        float scale = 1;
        if (bitmap != null) {
            // Fit screen height and width
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);

            float scaleH = ((float) metrics.heightPixels) / bitmap.getHeight(); 
            float scaleW = ((float) metrics.widthPixels) / bitmap.getWidth(); 

            // It only ever shrinks; the smaller factor keeps both sides inside the bounds.
            if (scaleH < 1 || scaleW < 1)
                scale = scaleH < scaleW ? scaleH : scaleW;

            if (scale == 1)
                return bitmap;
            else {  // Scale bitmap to screen size 
                int sclW = (int) (bitmap.getWidth() * scale);
                int sclH = (int) (bitmap.getHeight() * scale);

                try {
                    bitmap = Bitmap.createScaledBitmap(bitmap, sclW, sclH, false);
                } catch(OutOfMemoryError e) {
                    LogManager.add(TAG, "Create bitmap: Out of memory", null, false, null);
                    bitmap = null;
                }
            }
        }
        return bitmap;
    }
    
    /*
     * Scale created bitmap for use as a thumbnail.
     */
    public static Bitmap getThumbnail(Bitmap bitmap) {
        return scaleBitmap(bitmap, 256, 256);
    }
    
    public static Bitmap getPreview(Bitmap bitmap) {
        return scaleBitmap(bitmap, 1024, 1024);
    }
    
    /**
     * Returns a bitmap no larger than maxW by maxH, or null if bmp is null, scaling fails or the
     * result still exceeds the box. For example, with a 256 box, a 1000x500 bitmap gives scaleW =
     * 0.256 and scaleH = 0.512, so the scale is 0.256 and the result is 256x128. A bitmap that
     * already fits is returned as is.
     */
    public static Bitmap scaleBitmap(Bitmap bmp, int maxW, int maxH) {
        Bitmap newBitmap = null;
        
        if (bmp != null) {
            float scale = 1;
            float scaleH = ((float) maxH) / bmp.getHeight(); 
            float scaleW = ((float) maxW) / bmp.getWidth(); 

            if (scaleH < 1 || scaleW < 1)
                scale = scaleH < scaleW ? scaleH : scaleW;

            LogManager.add(TAG, "Bitmap scale:" + scale + " H:" + bmp.getHeight() + " W:" + bmp.getWidth() , null, false, null);
            
            // Scale bitmap to max width and max height 
            if (scale < 1) { 
                int sclW = (int) (bmp.getWidth() * scale);
                int sclH = (int) (bmp.getHeight() * scale);

                try {
                    newBitmap = Bitmap.createScaledBitmap(bmp, sclW, sclH, false); 
                } catch(OutOfMemoryError e) {
                    LogManager.add(TAG, "Create bitmap: Out of memory", null, false, null);
                }
            } else {
                newBitmap = bmp;
            }
            
            if (newBitmap != null) {
                LogManager.add(TAG, "Bitmap scaled: H:" + newBitmap.getHeight() + " W:" + newBitmap.getWidth() , null, false, null);
                // The int casts truncate, so the sizes normally end up within bounds, but this
                // final check still enforces the limit.
                if (newBitmap.getHeight() <= maxH && newBitmap.getWidth() <= maxW) {
                    return newBitmap;
                }

            }
        }
        return null;
    }
    
    /**
     * Writes to the path FileManager supplies, replacing any existing file, as JPEG at quality 90.
     * Any exception while opening or writing gives false, and the stream is closed in finally even
     * when compress fails.
     */
    public static boolean saveBitmap(Context context, Bitmap bmp) {
        File previewFile = FileManager.getOutputMediaFile(context, FileManager.MEDIA_TYPE_IMAGE);
        if (previewFile.exists()) 
            previewFile.delete();
        
        FileOutputStream out;
        try { 
            out = new FileOutputStream(previewFile);
            try {
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            // Rotates about the origin of the whole source; createBitmap returns a new bitmap
            // sized to the rotated bounds.
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
        } catch(OutOfMemoryError e) {
            LogManager.add(TAG, "Create bitmap: Out of memory", null, false, null);
        }
        // On OutOfMemoryError the caller gets the unrotated source rather than null.
        return source;
    }
    
    /**
     * For "content" Uris the MediaStore orientation column is read, which already holds degrees.
     * For "file" Uris the EXIF orientation tag is read and converted. Other schemes, an empty
     * cursor or an EXIF read error give 0.
     */
    public static int rotationForImage(Context context, Uri uri) {
        if (uri.getScheme().equals("content")) {
            String[] projection = { Images.ImageColumns.ORIENTATION };
            
            Cursor c = context.getContentResolver().query(uri, projection, null, null, null);              
            try {
                if (c.moveToFirst()) {
                    return c.getInt(0);
                }
            } finally {
                c.close();
            }
        } else if (uri.getScheme().equals("file")) {
            try {
                ExifInterface exif = new ExifInterface(uri.getPath());
                int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                return exifOrientationToDegrees(rotation);
            } catch (IOException e) {
                LogManager.add(TAG, "Error checking exif", e, false, null);
            }
        }
        return 0;
    }
    
    /**
     * Only the three pure rotations map to degrees; normal, flipped, transposed and unknown values
     * all give 0.
     */
    private static int exifOrientationToDegrees(int exifOrientation) {        
        int rotation = 0;
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            rotation = 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            rotation = 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            rotation = 270;
        }
        return rotation;
    }
}
