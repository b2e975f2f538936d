/*
 * Decodes the QR code an ImageView shows back into its text. It copies the drawable's bitmap into
 * an ARGB pixel array, builds a luminance image through a hybrid binarizer, and runs zxing's QR
 * reader on it.
 */
package com.ds.dsll.product.ipc.setting;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/** Reads back the text of a QR code an ImageView shows (zxing core's reader). */
final class QrText {
    private QrText() {
    }

    static String of(ImageView view) throws Exception {
        // The view must hold a BitmapDrawable; any other drawable fails the cast.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // zxing's decode throws NotFoundException when it finds no QR code, which fails the
        // calling test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
