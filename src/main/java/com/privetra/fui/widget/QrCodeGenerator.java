/*
 * Turns a string into a square QR code bitmap with ZXing, optionally with a logo drawn over its
 * center. Each path encodes the text as UTF-8 into a bit matrix, maps set modules to black and the
 * others to white pixel by pixel, and copies the result into an RGB_565 bitmap. Empty input or an
 * encoding failure yields null.
 */
package com.privetra.fui.widget;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.privetra.fui.utils.loglib.Logger;

import java.util.Hashtable;

public class QrCodeGenerator {

    /**
     * The logo variant always renders at a 500-pixel side.
     */
    public static Bitmap generateQrBitmap(String url, Bitmap logo) {
        return generateQrBitmapWithLogo(url, 500, logo);
    }

    public static Bitmap generateQrBitmap(String url, int qrImgSize) {

        String content = url;
        //判断URL合法性
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        Bitmap bitmap;
        try {
            Hashtable<com.google.zxing.EncodeHintType, String> hst = new Hashtable<>();
            hst.put(com.google.zxing.EncodeHintType.CHARACTER_SET, "utf-8");
            com.google.zxing.common.BitMatrix bitMatrix = new com.google.zxing.qrcode.QRCodeWriter().encode(content, com.google.zxing.BarcodeFormat.QR_CODE, qrImgSize, qrImgSize, hst);
            int[] pixels = new int[qrImgSize * qrImgSize];
            for (int y = 0; y < qrImgSize; y++) {
                for (int x = 0; x < qrImgSize; x++) {
                    if (bitMatrix.get(x, y)) {
                        // Row-major index matching the stride given to setPixels; RGB_565 keeps no
                        // alpha, so 0xffffff shows as white.
                        pixels[y * qrImgSize + x] = 0;
                    } else {
                        pixels[y * qrImgSize + x] = 0xffffff;
                    }

                }
            }
            bitmap = Bitmap.createBitmap(qrImgSize, qrImgSize, Bitmap.Config.RGB_565);
            bitmap.setPixels(pixels, 0, qrImgSize, 0, 0, qrImgSize, qrImgSize);
            return bitmap;
        } catch (com.google.zxing.WriterException e) {
            // Logs the failure, then falls through to return null.
            Logger.error("JoeyFui", e, "");
        }
        return null;
    }

    private static Bitmap generateQrBitmapWithLogo(String url, int qrImgSize, Bitmap logo) {
        String content = url;
        //判断URL合法性
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        //logo大小为二维码整体大小的1/5
        float logoPart = 5f;
        try {
            Hashtable<com.google.zxing.EncodeHintType, Object> ht = new Hashtable<>();
            ht.put(com.google.zxing.EncodeHintType.CHARACTER_SET, "utf-8");
            //容错级别
            ht.put(com.google.zxing.EncodeHintType.ERROR_CORRECTION, com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.H);
            // The hints request error-correction level H, ZXing's highest, which adds the most
            // redundancy for the center the logo covers.
            com.google.zxing.common.BitMatrix bitMatrix = new com.google.zxing.qrcode.QRCodeWriter().encode(content, com.google.zxing.BarcodeFormat.QR_CODE, qrImgSize, qrImgSize, ht);
            // The logo takes a fifth of the side: at 500 pixels it is scaled to 100 by 100 and
            // offsetLogo is 50.
            Bitmap scaleLogo = Bitmap.createScaledBitmap(logo, (int) (qrImgSize / logoPart), (int) (qrImgSize / logoPart), false);
            int offsetLogo = (int) (qrImgSize / (2 * logoPart));
            int halfW = bitMatrix.getWidth() / 2;
            int halfH = bitMatrix.getHeight() / 2;

            int[] pixels = new int[qrImgSize * qrImgSize];
            for (int y = 0; y < qrImgSize; y++) {
                for (int x = 0; x < qrImgSize; x++) {
                    // Bounds are strict: with halfW 250 and offset 50, x runs 201 to 299 and
                    // samples logo columns 1 to 99, and outside that square the matrix decides the
                    // color.
                    if (x > halfW - offsetLogo && x < halfW + offsetLogo && y > halfH - offsetLogo && y < halfH + offsetLogo) {
                        pixels[y * halfW * 2 + x] = scaleLogo.getPixel(x - halfW + offsetLogo, y - halfH + offsetLogo);
                    } else {
                        if (bitMatrix.get(x, y)) {
                            pixels[y * qrImgSize + x] = 0;
                        } else {
                            pixels[y * qrImgSize + x] = 0xffffff;
                        }
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(qrImgSize, qrImgSize, Bitmap.Config.RGB_565);
            bitmap.setPixels(pixels, 0, qrImgSize, 0, 0, qrImgSize, qrImgSize);
            return bitmap;
        } catch (com.google.zxing.WriterException e) {
            // Unlike the plain variant, this path returns null without logging.
            return null;
        }
    }
}
