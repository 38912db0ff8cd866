package com.dalbenex.screenfilter;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import com.dalbenex.screenfilter.Utils.ResourceService;
import com.dalbenex.screenfilter.Utils.TypeFaceService;
import com.dalbenex.screenfilter.apiservice.AppService;
import com.dalbenex.screenfilter.apiservice.TrackingService;
import com.dalbenex.screenfilter.apiservice.dao.DataService;
import com.dalbenex.screenfilter.apiservice.notification.NotificationService;
import com.dalbenex.screenfilter.apiservice.services.LayerService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;

/**
 * FilterApplication with the part of the host that Robolectric leaves out: LayerService is
 * created when it is bound, its binder is handed over, and start intents reach it. Before the
 * app starts, the singletons a previous test left behind are cleared.
 */
public class TestFilterApplication extends FilterApplication {

    private ServiceController<LayerService> layerService;

    @Override
    public void onCreate() {
        for (Class<?> type : new Class<?>[]{ResourceService.class, TypeFaceService.class, AppService.class,
                TrackingService.class, DataService.class, LayerService.class}) {
            set(type, "INSTANCE", null);
        }
        set(LayerService.class, "isBound", false);
        set(MainActivity.class, "instance", null);
        NotificationService.builder = null;
        MyGoalActivity.selectedGoals.clear();
        super.onCreate();
    }

    private static void set(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private boolean isLayerService(Intent intent) {
        return intent.getComponent() != null && LayerService.class.getName().equals(intent.getComponent().getClassName());
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection connection, int flags) {
        if (!isLayerService(service)) {
            return super.bindService(service, connection, flags);
        }
        if (layerService == null) {
            layerService = Robolectric.buildService(LayerService.class, service).create();
        }
        connection.onServiceConnected(service.getComponent(), layerService.get().onBind(service));
        return true;
    }

    @Override
    public void unbindService(ServiceConnection connection) {
        if (layerService != null) {
            layerService.get().onUnbind(null);
        }
    }

    @Override
    public ComponentName startService(Intent service) {
        if (!isLayerService(service)) {
            return super.startService(service);
        }
        if (layerService == null) {
            layerService = Robolectric.buildService(LayerService.class, service).create();
        }
        layerService.withIntent(service).startCommand(0, 1);
        return service.getComponent();
    }
}
