package com.privetra.fui.net.upload.qiniu;

import java.util.Map;

import org.json.JSONObject;

/**
 * UploadListener
 *
 * Listener to get the result of qiniu upload
 */

public interface UploadListener {
    /**
     * Called before upload with the prepared params; the listener must add at least one entry,
     * including "file_name", or the upload stops with code 13.
     */
    void onParamsReady(Map<String, String> params);
    void onProgress(double percent);
    /**
     * state is the response "code" field, or a local code 10 to 16 when the upload did not run or
     * its reply could not be read.
     */
    void onComplete(int state, JSONObject response);
}
