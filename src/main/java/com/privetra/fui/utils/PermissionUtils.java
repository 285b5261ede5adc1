/*
 * Requests Android runtime permissions through RxPermissions and exposes each request as an
 * Observable<Boolean>. The public methods pick message string resource ids, a static table maps
 * those ids to manifest permission names, and nothing is requested until the returned Observable
 * is subscribed. Each permission result becomes one emitted Boolean, so a request for several
 * permissions emits several values.
 */
package com.privetra.fui.utils;

import android.Manifest;
import android.app.Activity;
import android.util.SparseArray;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.privetra.fui.R;
import com.privetra.fui.utils.loglib.Logger;

public class PermissionUtils {

    /**
     * Keyed by string resource id; an id missing from the table maps to null.
     */
    private static final SparseArray<String> PERMISSION_NAMES = new SparseArray<>();

    static {
        PERMISSION_NAMES.put(R.string.permission_msg_read_external, Manifest.permission.READ_EXTERNAL_STORAGE);
        PERMISSION_NAMES.put(R.string.permission_msg_write_external, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PERMISSION_NAMES.put(R.string.permission_msg_camera, Manifest.permission.CAMERA);
        PERMISSION_NAMES.put(R.string.permission_msg_location, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static Observable<Boolean> requestReadStorage(Activity activity) {
        return requestByResIds(activity, R.string.permission_msg_read_external);
    }

    public static Observable<Boolean> requestWriteStorage(Activity activity) {
        return requestByResIds(activity, R.string.permission_msg_write_external);
    }

    public static Observable<Boolean> requestCamera(Activity activity) {
        return requestByResIds(activity, R.string.permission_msg_camera);
    }

    public static Observable<Boolean> requestStorageAndLocation(Activity activity) {
        // Emits one Boolean for each of the two permissions, so a subscriber that takes only the
        // first value misses the other.
        return requestByResIds(activity, R.string.permission_msg_write_external, R.string.permission_msg_location);
    }

    private static Observable<Boolean> requestByResIds(Activity activity, int... permissionResIds) {
        String[] permissions = new String[permissionResIds.length];
        for (int i = 0; i < permissionResIds.length; i++) {
            permissions[i] = PERMISSION_NAMES.get(permissionResIds[i]);
        }

        return requestByNames(activity, permissions);
    }

    private static Observable<Boolean> requestByNames(Activity activity, String... permissions) {
        if (permissions == null) {
            throw new IllegalArgumentException("request null permissions");
        }

        // Observable.create defers the request until subscription, and each subscription starts a
        // new RxPermissions request on the given Activity.
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> requestAndNotify(activity, permissions, emitter));
    }

    private static void requestAndNotify(Activity activity, String[] permissions,
                                         ObservableEmitter<Boolean> emitter) {
        new RxPermissions(activity)
            .requestEach(permissions)
            .subscribe(permission -> handlePermissionResult(emitter, permission));
    }

    private static void handlePermissionResult(ObservableEmitter<Boolean> emitter, Permission get) {
        Logger.log("AppLog", "get:" + get);
        // Only a granted result emits true; a denial is logged with whether the system suggests
        // showing a rationale.
        if (get.granted) {
            emitter.onNext(true);
        } else {
            emitter.onNext(false);
            Logger.log("AppLog", "denied! ask:" + get.shouldShowRequestPermissionRationale);
        }
    }
}
