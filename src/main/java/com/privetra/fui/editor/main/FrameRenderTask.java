/*
 * Loads a frame item's images and applies a mask on a background thread, then reports success to a
 * callback on the main thread. The task must be executed with exactly one Integer, the frame id
 * handed to applyFrame. Any other argument count reports false without loading anything. The
 * context is held through a weak reference so the task does not keep it alive.
 */
package com.privetra.fui.editor.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.privetra.fui.bundle.main.CropParcel;
import com.privetra.fui.main.frame.FrameItem;

import java.lang.ref.WeakReference;

public class FrameRenderTask extends AsyncTask<Integer, Integer, Boolean> {
    private WeakReference<Context> contextRef;
    private FrameItem frame;
    private Bitmap bitmap;
    private CropParcel settings;
    private RenderResultCallback callback;

    public FrameRenderTask(Context context, FrameItem frame, Bitmap bitmap, CropParcel settings,
                           RenderResultCallback callback) {
        this.contextRef = new WeakReference<>(context);
        this.frame = frame;
        this.bitmap = bitmap;
        this.settings = settings;
        this.callback = callback;
    }

    /**
     * Runs every loading step synchronously on the calling thread. It loads the nine-patch and
     * further bitmaps for frameId, then applies the mask with the crop settings, then loads the
     * base bitmap and blur.
     */
    public static void applyFrame(Context context, FrameItem frame, int frameId, Bitmap mask, CropParcel
            cropInfo) {
        frame.loadNinePatch(context, frameId);
        frame.loadHuakaBitmaps(context, frameId);
        frame.applyMask(context, mask, cropInfo);
        frame.loadBaseBitmap(context);
        frame.loadBlur(context);
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        return renderFrame(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyResult(result);
    }

    protected Boolean renderFrame(Integer... params) {
        if (params == null || params.length != 1)
            return false;
        // The weak reference yields null once the context has been collected, and that null is
        // passed on to the loading calls.
        applyFrame(contextRef.get(), frame, params[0], bitmap, settings);
        return true;
    }

    protected void notifyResult(Boolean result) {
        // A cancelled task reports false whatever the render returned.
        callback.onResult(isCancelled() ? false : result);
    }

    public interface RenderResultCallback {
        void onResult(boolean success);
    }
}
