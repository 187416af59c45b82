package com.ixrorex.b2b;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app in Robolectric, its host, the way the launcher does, and prints the URL that its
 * web view loads. Run on its own: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        // The launcher activity is resolved through the package manager, so the manifest decides
        // what starts. Nothing is asserted; the URL is only printed.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        launcher.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).getComponentInfo().getComponentName());
        ActivityController<MyKSApp> app = Robolectric.buildActivity(MyKSApp.class, launcher).setup();
        System.out.println(((WebView) app.get().findViewById(100)).getUrl());
        app.pause().stop().destroy();
    }
}
