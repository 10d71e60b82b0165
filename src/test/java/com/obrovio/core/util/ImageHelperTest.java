/*
 * Tests ImageHelper's compression, thumbnail, resize, rotation, crop and file-extension helpers on
 * real JPEG files. NATIVE graphics mode makes Robolectric encode and decode bitmaps with native
 * code, so file sizes and pixel sizes are real. The jpeg helper writes a random-pixel image at
 * quality 100 into the temporary directory through ImageHelper.saveImage, and random noise keeps
 * the file large.
 */
package com.obrovio.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.obrovio.core.globals.Path;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageHelperTest {

    private static String jpeg(String name, int width, int height) throws Exception {
        int[] pixels = new int[width * height];
        // The fixed seed gives the same pixels, and so the same file size, on every run.
        Random random = new Random(7);
        for (int i = 0; i < pixels.length; i++) {
            // OR-ing with 0xFF000000 makes each pixel fully opaque, with random red, green and
            // blue values.
            pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        String path = new File(Path.getTemporaryDir(), name).getPath();
        ImageHelper.saveImage(path, Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.JPEG, 100);
        return path;
    }

    @Test
    public void compressImageBringsAnImageUnderItsMegabytes() throws Exception {
        String big = jpeg("big.jpg", 900, 900);
        // A 900×900 noise image at quality 100 exceeds 1 MB, which the compression step needs as
        // its starting point.
        assertTrue(new File(big).length() > 1024 * 1024);

        // With these arguments, the file ends at most 1 MB and above 100 KB, and its width stays
        // 900, so the size is cut without shrinking the image.
        ImageHelper.compressImage(big, 1, 10, 50);
        long size = new File(big).length();
        assertTrue(String.valueOf(size), size <= 1024 * 1024 && size > 100 * 1024);
        assertEquals(900, ImageHelper.getImageSize(big).getWidth());

        String small = jpeg("small.jpg", 100, 100);
        byte[] before = Files.readAllBytes(new File(small).toPath());
        // An image already under the limit is left unchanged, byte for byte.
        ImageHelper.compressImage(small, 1, 10, 50);
        assertArrayEquals(before, Files.readAllBytes(new File(small).toPath()));

        // A path with no file makes compressImage throw with a fixed message.
        Exception e = assertThrows(Exception.class, () -> ImageHelper.compressImage(big + ".missing.jpg", 1, 10, 50));
        assertEquals("The image could not be compressed", e.getMessage());
    }

    @Test
    public void thumbnailsResizesRotationsAndCrops() throws Exception {
        String photo = jpeg("photo.jpg", 640, 480);

        // The thumbnail goes to the path Path.getThumbnailPath gives for the photo; a 640×480
        // photo yields a 320×320 square.
        String thumbnail = ImageHelper.saveThumbnail(photo);
        assertEquals(Path.getThumbnailPath(photo), thumbnail);
        assertEquals(320, ImageHelper.getImageSize(thumbnail).getWidth());
        assertEquals(320, ImageHelper.getImageSize(thumbnail).getHeight());

        ImageHelper.resizeImage(photo, 200);
        // The aspect ratio is kept: 640×480 resized to 200 wide gives 480 × 200 / 640 = 150 high.
        assertEquals(150, ImageHelper.getImageSize(photo).getHeight());

        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // getRotation reads EXIF orientation values: "6" is a quarter turn, so 40×30 becomes 30×40
        // with height 40; "3" is a half turn, so the height stays 30.
        assertEquals(40, ImageHelper.rotateImage(bitmap, ImageHelper.getRotation("6")).getHeight());
        assertEquals(30, ImageHelper.rotateImage(bitmap, ImageHelper.getRotation("3")).getHeight());
        assertEquals(270, ImageHelper.getRotation("8"));
        // "8" maps to 270 degrees, and "2", a mirrored orientation, maps to no rotation.
        assertEquals(0, ImageHelper.getRotation("2"));
        // Cropping a 40×30 bitmap leaves a width of 30, the shorter side.
        assertEquals(30, ImageHelper.cropImage(bitmap).getWidth());
        assertEquals("png", ImageHelper.getExtensionByCompressFormat(Bitmap.CompressFormat.PNG));
        assertEquals("webp", ImageHelper.getExtensionByCompressFormat(Bitmap.CompressFormat.WEBP_LOSSY));
    }
}
