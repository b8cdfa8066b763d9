package com.app.api;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A started service that registers its listeners when it is created.
 */
public abstract class BaseService extends Service {

    protected void registerListeners() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerListeners();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
