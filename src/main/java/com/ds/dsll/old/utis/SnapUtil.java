/*
 * Converts raw camera frames into Bitmaps and writes a Bitmap out as a JPEG file. RGB24ToBitMap
 * packs the byte triplets into opaque ARGB ints with convertByteToColor and passes them to
 * Bitmap.createBitmap, while yuv420spToBitmap encodes NV21 data to JPEG in memory and then decodes
 * it. Failures are swallowed or printed, so callers see a null Bitmap or an unwritten file, not an
 * exception.
 */
package com.ds.dsll.old.utis;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SnapUtil {
    /**
     * Returns null for empty data, or when createBitmap throws, for example because there are
     * fewer than w*h colors.
     */
    public static Bitmap RGB24ToBitMap(byte[] data, int w, int h) {
        int[] colors = convertByteToColor(data);//取RGB值转换为int数组
        if (colors == null) {
            return null;
        }

        Bitmap bmp = null;
        try {
            bmp=Bitmap.createBitmap(colors, 0, w, w, h,
                    Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
        }

        return bmp;
    }


    /**
     * A null array throws on length; an empty one returns null.
     */
    public static int[] convertByteToColor(byte[] data) {
        int size = data.length;
        if (size == 0) {
            return null;
        }

        // 理论上data的长度应该是3的倍数，这里做个兼容
        int arg = 0;
        if (size % 3 != 0) {
            arg = 1;
        }

        // 一般RGB字节数组的长度应该是3的倍数，
        // 不排除有特殊情况，多余的RGB数据用黑色0XFF000000填充
        int[] color = new int[size / 3 + arg];
        int red, green, blue;

        if (arg == 0) {
            for (int i = 0; i < color.length; ++i) {
                // The masks are needed because Java bytes are signed; byte 0xFF is -1, and without
                // masking its sign bits would spill into the other channels.
                red = (data[i * 3] << 16) & 0x00FF0000;
                green = (data[i * 3 + 1] << 8) & 0x0000FF00;
                blue = data[i * 3 + 2] & 0x000000FF;
                // Alpha is always set to 0xFF, so every pixel is fully opaque.
                color[i] = 0xFF000000 | red | green | blue;
            }
        } else {
            for (int i = 0; i < color.length - 1; ++i) {
                red = (data[i * 3] << 16) & 0x00FF0000;
                green = (data[i * 3 + 1] << 8) & 0x0000FF00;
                blue = data[i * 3 + 2] & 0x000000FF;
                color[i] = 0xFF000000 | red | green | blue;
            }
            color[color.length - 1] = 0xFF000000;
        }

        return color;
    }

    public static void saveSnapFile(Bitmap bm, boolean isHaibao, File snapFile) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(snapFile);
            // A null bm throws here, and the NullPointerException catch below only prints it;
            // quality 100 means the least JPEG compression.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed even after a failure, but a partly written file is left in
            // place.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //自行测试
    public static Bitmap yuv420spToBitmap(byte[] data, int width, int height) {
        YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Compresses the whole frame at quality 100, and the boolean result of compressToJpeg is
        // ignored.
        image.compressToJpeg(new Rect(0, 0, width, height), 100, os);

        byte[] jpegData = os.toByteArray();
        // decodeByteArray returns null if the bytes cannot be decoded, and that null is passed
        // back to the caller.
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
        try {
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
