// Replacement for Play Core's AppUpdateManagerFactory, written for this app: with no Play Store here, the store is Play Core's own FakeAppUpdateManager offering the version code that the system property "playstore.availableVersionCode" names (none set: no update).
package com.google.android.play.core.appupdate;

import android.content.Context;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

public class AppUpdateManagerFactory {

    public static AppUpdateManager create(Context context) {
        FakeAppUpdateManager manager = new FakeAppUpdateManager(context);
        String available = System.getProperty("playstore.availableVersionCode");
        if (available != null) {
            manager.setUpdateAvailable(Integer.parseInt(available));
        } else {
            manager.setUpdateNotAvailable();
        }
        return manager;
    }
}
