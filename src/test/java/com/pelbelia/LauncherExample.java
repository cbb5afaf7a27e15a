/*
 * Starts MainActivity under Robolectric, with the HTTP host taken from the pelbelia.host property,
 * and prints the text of its visible views. If that activity started another one, it builds the
 * second from the recorded Intent and prints it too. It asserts nothing.
 */
package com.pelbelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example (not part of the suite): does the host's part. It starts the launcher activity
 * under Robolectric against the running stand-in server (-Dpelbelia.host) and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherExample {

    @Test
    public void launch() {
        // Set before the activity is built. Without the property, the current HOST is kept.
        CommonAppConfig.HOST = System.getProperty("pelbelia.host", CommonAppConfig.HOST);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(activity);
        // Robolectric records startActivity calls instead of launching them. Null means the first
        // screen started nothing.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            try {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                print(Robolectric.buildActivity(cls, next).setup().get());
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void print(Activity activity) {
        // Idling the paused main looper first runs posted work, such as HTTP answers, before the
        // views are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty text is printed, indented by two spaces, in depth-first child order.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
