/*
 * Decodes, compresses, rotates, crops and scales Android bitmaps and writes them back to files.
 * compressImage re-encodes a file in place, lowering quality and then size until it fits a
 * megabyte limit. getThumbnail builds a square preview from an image, honouring EXIF orientation
 * through createImageThumbnail, or from a video frame through cropImage, and saveThumbnail writes
 * that preview to the path Path gives. getCompressFormat picks the encoder from the path suffix
 * for every save, and calculateMaxSize with Size does the fit-in-a-box arithmetic for thumbnails
 * and resizeImage.
 */
package com.obrovio.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.obrovio.core.globals.Path;
import com.obrovio.core.managers.LanguageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageHelper {

    /**
     * Overwrites filePath with a re-encoding no larger than maxMb megabytes (maxMb times 1,048,576
     * bytes), and leaves files already within the limit untouched. Each pass lowers quality by
     * percen. Once quality falls below minCompress, it resets to 100 and the bitmap shrinks.
     * Example with percen 10 and minCompress 50: tries run at qualities 90, 80, 70, 60 and 50,
     * then 40 triggers a resize to 90% and a retry at 100.
     */
    public static void compressImage(String filePath, int maxMb, int percen, int minCompress) throws Exception {
        try {
            if (!FilesUtil.exists(filePath)) {
                throw new Exception(LanguageManager.getText("FileNotExists"));
            }

            Bitmap.CompressFormat compressFormat = getCompressFormat(filePath);
            if(compressFormat == null)
                throw new Exception(LanguageManager.getText("ImageFormatNotSupported"));

            File fileFrom = new File(filePath);
            long size = fileFrom.length();
            Log.d("Compressing", "Size: " + size);

            //This is the file size that we want.
            long fileSize = 1024L * 1024 * maxMb;

            //Check to see if the size is less than the target size.
            if (size > fileSize) {
                int integerQuality = 100;

                //Create a bitmap from the image file.

                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                bitmap = Bitmap.createBitmap(bitmap);

                //Here we set some variables. baos is used to see the size of the file.
                //sizePercent is used to resize the image in case it needs to.
                long resultLong = size;
                ByteArrayOutputStream baos = null;
                // Shrinks compound on the already scaled bitmap: 1000x800 becomes 900x720, then
                // 720x576 (80% of that), then 504x403.
                int sizePercent = 90;

                //A while loop is called to make sure to lower the image size until it fits to requirements.
                while (resultLong > fileSize) {
                    // Quality drops before the first encode, so the first attempt uses 100 minus
                    // percen.
                    integerQuality -= percen;

                    //if the integerQuality(quality of the image) gets really low, resize the image to a smaller one.
                    if (integerQuality < minCompress) {
                        //set the integerQuality back up.
                        integerQuality = 100;

                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        width = width * sizePercent / 100;
                        height = height * sizePercent / 100;
                        Log.d("SizePercent", "Size %: " + sizePercent);
                        //lower the size percent for the next resize.
                        sizePercent -= 10;
                        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);    //This resizes the picture to make the image smaller. It keeps the ratio.
                    }

                    //check the size of the image again. If it still doesn't match the requirements continue the while loop.
                    baos = new ByteArrayOutputStream();
                    // Only the byte count of each in-memory encoding is checked; the file is not
                    // touched until the loop ends.
                    bitmap.compress(compressFormat, integerQuality, baos);
                    resultLong = baos.size();
                    Log.d("Compressing", "Size: " + resultLong);

                    //baos.flush() is to make sure no leaks are seen. baos.close() is to close the connection.
                    if(resultLong > fileSize) {
                        baos.flush();
                        baos.close();
                    } else {
                        break;
                    }
                }
                Log.d("Compressing", "Quality: " + integerQuality);

                //Save the file once it is low enough.
                if (baos != null) {
                    // The encoding that fit replaces the original file, in the format chosen from
                    // its suffix.
                    try ( FileOutputStream fos = new FileOutputStream(filePath)) {

                        fos.write(baos.toByteArray());
                    }
                }

                bitmap.recycle();
                System.gc();
            }

        } catch (Exception e) {
            // Every failure in the block, including the missing-file and unsupported-format errors
            // above, reaches the caller only as a new exception with the CompressImageError text,
            // without the original cause.
            throw new Exception(LanguageManager.getText("CompressImageError"));
        }
    }

    /**
     * Matches the lower-cased suffix: ".PNG" gives PNG, while ".jpeg", ".webp" and any other or
     * missing extension fall back to JPEG, so the result is never null.
     */
    public static Bitmap.CompressFormat getCompressFormat(String path) {
        if(path.toLowerCase().endsWith(".jpg")) {
            return Bitmap.CompressFormat.JPEG;
        } else if(path.toLowerCase().endsWith(".png")) {
            return Bitmap.CompressFormat.PNG;
        } else {
            return Bitmap.CompressFormat.JPEG;
        }
    }

    /**
     * Returns the extension without a dot, or an empty string for anything unrecognised.
     * WEBP_LOSSY and WEBP_LOSSLESS exist only from API 30, so the SDK check comes first and keeps
     * older devices from touching them.
     */
    public static String getExtensionByCompressFormat(Bitmap.CompressFormat compressFormat) {
        if(compressFormat == Bitmap.CompressFormat.JPEG) {
            return "jpg";
        } else if(compressFormat == Bitmap.CompressFormat.PNG) {
            return "png";
        } else if(compressFormat == Bitmap.CompressFormat.WEBP) {
            return "webp";
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && (compressFormat == Bitmap.CompressFormat.WEBP_LOSSY || compressFormat == Bitmap.CompressFormat.WEBP_LOSSLESS)) {
            return "webp";
        } else {
            return "";
        }
    }

    /**
     * Replaces any file at filePath. A quality of 0 or below writes nothing and raises no error,
     * so even PNG, which ignores quality, needs a positive value to be written.
     */
    public static void saveImage(String filePath, Bitmap final_bitmap, Bitmap.CompressFormat compressFormat, int quality) throws IOException {
        if(quality > 0){
            FileOutputStream fos = new FileOutputStream(filePath);
            final_bitmap.compress(compressFormat, quality, fos);
            fos.flush();
            fos.close();
        }
    }

    /**
     * Returns the input bitmap itself when rotation is 0 and a new one otherwise, without
     * recycling the source. The result is sized to the rotated bounds, so 90 or 270 turns 400x300
     * into 300x400.
     */
    public static Bitmap rotateImage(
            Bitmap bitmap,
            int rotation
    ) throws IOException {
        if(rotation != 0){
            Matrix matrix = new Matrix();
            if(rotation == 180) {
                matrix.setRotate(rotation);
            } else {
                matrix.setRotate(rotation,bitmap.getWidth()/2f,bitmap.getHeight()/2f);
            }
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * Converts an EXIF orientation given as a decimal string into degrees. Mirrored, transposed,
     * undefined and unknown values give 0, and a non-numeric string throws NumberFormatException.
     */
    public static int getRotation(String orientation) {
        int orientationInt = Integer.parseInt(orientation);

        if(orientationInt == ExifInterface.ORIENTATION_NORMAL) {
            return 0;
        } else if(orientationInt == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if(orientationInt == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if(orientationInt == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Returns null when neither branch produces a bitmap, because exceptions in both branches are
     * swallowed.
     */
    public static Bitmap getThumbnail(String filePath) {
        Bitmap thumb = null;

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();

        // A bounds-only decode reads the header without allocating pixels. A file BitmapFactory
        // cannot read reports no positive size and goes to the video branch.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bmOptions);

        if (bmOptions.outWidth > 0 && bmOptions.outHeight > 0) {
            try {
                thumb = createImageThumbnail(filePath, 320);
            } catch (Exception e) {

            }
        } else {
            try {
                thumb = ThumbnailUtils.createVideoThumbnail(filePath,
                        MediaStore.Video.Thumbnails.MINI_KIND);
                if (thumb != null) {
                    // Crop the video frame to a centered square
                    thumb = ImageHelper.cropImage(thumb);
                }
            } catch (Exception ex) {

            }
        }

        return thumb;
    }

    /**
     * Example: a 4000x3000 photo tagged ROTATE_90 is cut to the 3000x3000 square at left 500,
     * rotated 90 degrees (still 3000x3000 because it is square), then scaled to 320x320.
     */
    public static Bitmap createImageThumbnail(String path, int thumbnailSize) throws IOException {
        int rotate = 0;
        ExifInterface exif = new ExifInterface(new File(path));
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
        }

        Bitmap myBitmap = BitmapFactory.decodeFile(path);

        int width = myBitmap.getWidth();
        int height = myBitmap.getHeight();
        int newWidth = 0;
        int newHeight = 0;
        int top = 0;
        int left = 0;
        if (width > height) {
            newWidth = height;
            newHeight = height;
            left = (width - height) / 2;
        } else {
            newWidth = width;
            newHeight = width;
            top = (height - width) / 2;
        }

        if (rotate != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            myBitmap = Bitmap.createBitmap(myBitmap, left, top, newWidth, newHeight, matrix, true);
        } else {
            myBitmap = Bitmap.createBitmap(myBitmap, left, top, newWidth, newHeight);
        }

        // Filtering is off, so this is a nearest-neighbour shrink; smaller thumbnails keep their
        // size.
        if (myBitmap.getWidth() > thumbnailSize || myBitmap.getHeight() > thumbnailSize) {
            Size newSize = calculateMaxSize(thumbnailSize, myBitmap.getWidth(), myBitmap.getHeight());
            myBitmap = Bitmap.createScaledBitmap(myBitmap, newSize.getWidth(), newSize.getHeight(), false);
        }

        return myBitmap;
    }

    /**
     * Returns the thumbnail path when a preview was written, and filePath itself when none could
     * be made. The encoder follows the source suffix, so a video path without ".png" yields a JPEG
     * thumbnail at quality 80.
     */
    public static String saveThumbnail(String filePath) throws IOException {
        Bitmap bitmap = getThumbnail(filePath);
        String pathOut = filePath;
        if (bitmap != null) {
            String thumbDir = Path.getThumbnailDirByPath(filePath);
            if (!FilesUtil.exists(thumbDir))
                FilesUtil.createDirectory(thumbDir, false, true);

            pathOut = Path.getThumbnailPath(filePath);
            Bitmap.CompressFormat compressFormat = getCompressFormat(filePath);
            ImageHelper.saveImage(pathOut, bitmap, compressFormat, 80);
            bitmap.recycle();
        }
        return pathOut;
    }

    /**
     * Even a picture already inside the thumbnailSize box is re-encoded at quality 100 and
     * overwrites filePath.
     */
    public static void resizeImage(String filePath, int thumbnailSize) throws IOException {
        Bitmap myBitmap = BitmapFactory.decodeFile(filePath);
        Size newSize = calculateMaxSize(thumbnailSize, myBitmap.getWidth(), myBitmap.getHeight());
        myBitmap = Bitmap.createScaledBitmap(myBitmap, newSize.getWidth(), newSize.getHeight(), false);
        Bitmap.CompressFormat compressFormat = getCompressFormat(filePath);
        ImageHelper.saveImage(filePath, myBitmap, compressFormat, 100);
    }

    /**
     * Keeps the aspect ratio and returns the sizes unchanged when both fit. With maxSize 320,
     * 1920x1080 gives prop 1.777..., so 320x180; 1080x1920 gives 180x320; 800x800 takes the else
     * branch and gives 320x320.
     */
    private static Size calculateMaxSize(int maxSize, int width, int height) {
        int newWidth = width;
        int newHeight = height;
        if (width > maxSize || height > maxSize) {

            if (width > height) {
                newWidth = maxSize;
                float prop = (float) width / (float) height;
                newHeight = Math.round(newWidth / prop);

            } else {
                newHeight = maxSize;
                float prop = (float) height / (float) width;
                newWidth = Math.round(newHeight / prop);
            }
        }

        return new Size(newWidth, newHeight);
    }

    /**
     * Cuts the largest centred square without scaling. For 1280x720, left is (1280 - 720) / 2 =
     * 280 and the result is 720x720; odd differences round down.
     */
    public static Bitmap cropImage(Bitmap thumb) {
        int newWidth = thumb.getWidth();
        int newHeight = thumb.getHeight();
        int left = 0;
        int top = 0;

        if (newWidth > newHeight) {
            newWidth = newHeight;
            left = (thumb.getWidth() - newWidth) / 2;
        } else {
            newHeight = newWidth;
            top = (thumb.getHeight() - newHeight) / 2;
        }

        return Bitmap.createBitmap(thumb, left, top, newWidth, newHeight);
    }

    public static class Size {
        int width;
        int height;
        public Size(int w, int h) {
            width = w;
            height = h;
        }
        public int getWidth() {
            return width;
        }
        public void setWidth(int width) {
            this.width = width;
        }
        public int getHeight() {
            return height;
        }
        public void setHeight(int height) {
            this.height = height;
        }
    }

    /**
     * The bounds-only decode gives dimensions without pixels. BitmapFactory reports -1 when it
     * cannot read the file, and that value is returned as is.
     */
    public static Size getImageSize(String filePath) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bmOptions);
        return new Size(bmOptions.outWidth, bmOptions.outHeight);
    }
}
