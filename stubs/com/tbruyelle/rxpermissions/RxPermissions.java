/*
 * Stand-in for RxPermissions 0.8.x (com.tbruyelle.rxpermissions, RxJava 1), not served by any
 * registry. request(...) emits one Boolean when subscribed: true when every permission is granted
 * according to the platform check (ContextCompat.checkSelfPermission). It shows no request dialog.
 */
package com.tbruyelle.rxpermissions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.concurrent.Callable;

import rx.Observable;

public class RxPermissions {

    private static RxPermissions sSingleton;

    private final Context mCtx;

    private RxPermissions(Context ctx) {
        mCtx = ctx;
    }

    public static synchronized RxPermissions getInstance(Context ctx) {
        if (sSingleton == null) {
            Context app = ctx.getApplicationContext();
            sSingleton = new RxPermissions(app != null ? app : ctx);
        }
        return sSingleton;
    }

    public Observable<Boolean> request(final String... permissions) {
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("RxPermissions.request requires at least one input permission");
        }
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(mCtx, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
                return true;
            }
        });
    }
}
