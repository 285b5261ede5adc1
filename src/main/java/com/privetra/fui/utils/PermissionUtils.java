package com.privetra.fui.utils;

import android.Manifest;
import android.app.Activity;
import android.util.SparseArray;

import b.a.e_2;

import com.privetra.fui.R;
import com.privetra.fui.utils.loglib.Logger;

public class PermissionUtils {

    /**
     * Maps the message string resource id to the permission name; an unmapped id gives a null
     * name.
     */
    private static final SparseArray<String> PERMISSION_NAMES = new SparseArray<>();

    static {
        PERMISSION_NAMES.put(R.string.permission_msg_read_external, Manifest.permission.READ_EXTERNAL_STORAGE);
        PERMISSION_NAMES.put(R.string.permission_msg_write_external, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PERMISSION_NAMES.put(R.string.permission_msg_camera, Manifest.permission.CAMERA);
        PERMISSION_NAMES.put(R.string.permission_msg_location, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static b.a.c_2<Boolean> requestReadStorage(Activity activity) {
        return requestByResIds(activity, R.string.permission_msg_read_external);
    }

    public static b.a.c_2<Boolean> requestWriteStorage(Activity activity) {
        return requestByResIds(activity, R.string.permission_msg_write_external);
    }

    public static b.a.c_2<Boolean> requestCamera(Activity activity) {
        return requestByResIds(activity, R.string.permission_msg_camera);
    }

    public static b.a.c_2<Boolean> requestStorageAndLocation(Activity activity) {
        return requestByResIds(activity, R.string.permission_msg_write_external, R.string.permission_msg_location);
    }

    private static b.a.c_2<Boolean> requestByResIds(Activity activity, int... permissionResIds) {
        String[] permissions = new String[permissionResIds.length];
        for (int i = 0; i < permissionResIds.length; i++) {
            permissions[i] = PERMISSION_NAMES.get(permissionResIds[i]);
        }

        return requestByNames(activity, permissions);
    }

    private static b.a.c_2<Boolean> requestByNames(Activity activity, String... permissions) {
        if (permissions == null) {
            throw new IllegalArgumentException("request null permissions");
        }

        // Each subscription starts a fresh permission request.
        return b.a.c_2.a((e_2<Boolean>) emitter -> requestAndNotify(activity, permissions, emitter));
    }

    private static void requestAndNotify(Activity activity, String[] permissions,
                                         b.a.d_2<Boolean> emitter) {
        new com.c.a.b_2(activity)
            .b(permissions)
            .c(permission -> handlePermissionResult(emitter, permission));
    }

    private static void handlePermissionResult(b.a.d_2<Boolean> emitter, com.c.a.a_2 get) {
        Logger.log("AppLog", "get:" + get);
        // Emits once per permission result, so a multi-permission request produces several values,
        // one per permission.
        if (get.b) {
            emitter.a(true);
        } else {
            emitter.a(false);
            Logger.log("AppLog", "denied! ask:" + get.c);
        }
    }
}
