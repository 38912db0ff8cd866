/*
 * Sets up the six service singletons once per process, each given the application context. This
 * happens in Application.onCreate, which runs before any activity, so the getInstance() calls made
 * by the activities find them ready.
 */
package com.dalbenex.screenfilter;

import android.app.Application;

import com.dalbenex.screenfilter.Utils.ResourceService;
import com.dalbenex.screenfilter.Utils.TypeFaceService;
import com.dalbenex.screenfilter.apiservice.AppService;
import com.dalbenex.screenfilter.apiservice.TrackingService;
import com.dalbenex.screenfilter.apiservice.dao.DataService;
import com.dalbenex.screenfilter.apiservice.services.LayerService;

public class FilterApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ResourceService.initialize(this);
        TypeFaceService.initialize(this);
        AppService.initialize(this);
        TrackingService.initialize(this);
        DataService.initialize(this);
        LayerService.initialize(this);

    }
}
