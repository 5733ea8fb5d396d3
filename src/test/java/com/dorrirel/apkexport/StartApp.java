/*
 * Launches the app's launcher activity under Robolectric and prints the application class,
 * activity name, title and the select_apk button's text. It asserts nothing; a failure shows up as
 * an exception.
 */
package com.dorrirel.apkexport;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric as Android would start it from the launcher and prints the screen.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The launcher intent is resolved from the manifest; if the package has none this is null
        // and the next line throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume, so the layout is inflated before the button
        // lookup.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        Button button = activity.findViewById(R.id.select_apk);
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Screen: " + cls.getSimpleName());
        System.out.println("Title: " + activity.getTitle());
        System.out.println("Button: " + button.getText());
    }
}
