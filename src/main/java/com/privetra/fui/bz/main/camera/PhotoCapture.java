/*
 * Takes one still photo from the camera inside a PreviewContainer and emits it as a rotated,
 * cropped Bitmap. The Observable does nothing until subscribed; subscribing calls takePicture, and
 * the JPEG callback decodes the bytes and passes them to BitmapUtils.rotateAndCrop with the
 * controller's current JPEG orientation and facing.
 */
package com.privetra.fui.bz.main.camera;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;


import com.privetra.fui.bundle.main.Size;
import com.privetra.fui.utils.bitmap.BitmapUtils;

class PhotoCapture {

    // Operations

    static Observable<Bitmap> capture(PreviewContainer container, Size size) {
        return captureFrom(container.findCameraView(), size);
    }

    private static Observable<Bitmap> captureFrom(CameraTextureView textureView, Size size) {
        return Observable.create((ObservableOnSubscribe<Bitmap>) emitter -> captureFrame(textureView, size, emitter));
    }

    private static void captureFrame(CameraTextureView textureView, Size size, ObservableEmitter emitter) {
        if (textureView == null) {
            return;
        }

        CameraController controller = textureView.getCameraController();
        controller.takePicture(
                (byte[] bytes, Camera camera) -> onFrameCaptured(emitter, controller, size, bytes, camera));
    }

    private static void onFrameCaptured(ObservableEmitter emitter, CameraController controller, Size size, byte[] bytes, Camera camera) {
        emitter.onNext(decodeFrame(controller, size, bytes));
    }

    private static Bitmap decodeFrame(CameraController controller, Size size, byte[]... frames) {
        // Only the first array is decoded; it holds JPEG data because the controller sets the
        // picture format to JPEG.
        Bitmap bitmap = BitmapFactory.decodeByteArray(frames[0], 0, frames[0].length);
        Bitmap realImage = BitmapUtils.rotateAndCrop(bitmap,
                controller.getOrientation(), size, controller.isFrontFacing(), true);

        return realImage;
    }
}
