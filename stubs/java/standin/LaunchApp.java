/*
 * Stand-in for a device: starts the app the way its launcher does, under Robolectric, against the
 * backend stand-in (BackendStandIn) on this machine, and prints the screen it lands on. With
 * -Dnex.user and -Dnex.password it also signs in on the Login screen. Run it with the README's
 * start command; it is not one of the tests.
 */
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanleria.manga.MainActivity;
import com.lanleria.manga.R;
import com.lanleria.manga.data.api.ApiClient;
import com.lanleria.manga.ui.auth.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        BackendStandIn backend = BackendStandIn.start(Integer.getInteger(BackendStandIn.PORT_PROPERTY, 0));
        System.setProperty(ApiClient.BASE_URL_PROPERTY, backend.baseUrl());
        System.out.println("Backend stand-in on " + backend.baseUrl());

        Activity screen = follow(Robolectric.buildActivity(MainActivity.class).setup().get());
        String user = System.getProperty("nex.user");
        if (user != null && screen instanceof LoginActivity) {
            ((TextView) screen.findViewById(R.id.inputUsername)).setText(user);
            ((TextView) screen.findViewById(R.id.inputPassword)).setText(System.getProperty("nex.password", ""));
            screen.findViewById(R.id.btnLogin).performClick();
            settle();
            screen = follow(screen);
        }
        settle();
        System.out.println("Landed on " + screen.getClass().getSimpleName() + ":");
        print(screen.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        backend.stop();
    }

    /** Opens the activities that each screen starts, until one starts none. */
    private static Activity follow(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // System screens (the notification permission request) have no component here.
        while (next != null && next.getComponent() == null) next = shadowOf(a).getNextStartedActivity();
        if (next == null) return a;
        try {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return follow(Robolectric.buildActivity(cls, next).setup().get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets network answers arrive and runs what they post to the main thread. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence shown = t.length() > 0 ? t.getText() : t.getHint();
            if (shown != null) System.out.println(indent + v.getClass().getSimpleName() + ": " + shown);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
        }
    }
}
