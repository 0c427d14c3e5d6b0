package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.keystore.AndroidKeyStoreProvider;
import stubs.server.BackendServer;
import stubs.server.BackendTrust;

/**
 * Plays the Android host for tests and the start command: starts the backend stand-in, then starts
 * the activities and services the app asks for (Robolectric records them but does not start them),
 * and runs the main looper while the app's background threads work.
 */
public final class AppHarness {
    public final BackendServer server;
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    public final List<Service> services = new ArrayList<>();

    private AppHarness(BackendServer server) {
        this.server = server;
    }

    /** Key store, backend stand-in, and the licence lookup pointed at it (where it is refused). */
    public static AppHarness start() {
        AndroidKeyStoreProvider.install();
        BackendServer server = BackendServer.start();
        BackendTrust.install();
        AppHarness harness = new AppHarness(server);
        Sessions.pointLicenceLookup(app(), server);
        return harness;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public void stop() {
        for (ActivityController<? extends Activity> controller : activities) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed by the app
            }
        }
        for (Service service : services) {
            try {
                service.onDestroy();
            } catch (RuntimeException ignored) {
                // the app stopped it itself
            }
        }
        server.stop();
    }

    /** Starts an activity as the launcher or a notification would, then lets the app settle. */
    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        activities.add(controller);
        controller.setup();
        settle();
        return controller.get();
    }

    /**
     * Runs the main looper and starts what the app asked the host for, until nothing more happens
     * for a short while (background threads included) or the time is up.
     */
    public void settle() {
        settle(8000);
    }

    public void settle(long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            boolean busy = runOnce();
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 600) {
                return;
            }
            sleep(20);
        }
    }

    /** Runs until the condition holds (or the time is up); returns whether it holds. */
    public boolean until(java.util.function.BooleanSupplier condition, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        while (System.currentTimeMillis() < end) {
            runOnce();
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep(20);
        }
        runOnce();
        return condition.getAsBoolean();
    }

    private boolean runOnce() {
        boolean busy = false;
        if (!shadowOf(Looper.getMainLooper()).isIdle()) {
            busy = true;
        }
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication host = shadowOf(app());
        Intent service;
        while ((service = host.getNextStartedService()) != null) {
            startService(service);
            busy = true;
        }
        Intent next;
        while ((next = host.getNextStartedActivity()) != null) {
            startActivity(next);
            busy = true;
        }
        return busy;
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        Class<? extends Activity> type = (Class<? extends Activity>) componentClass(intent);
        if (type == null) {
            return; // an outside app (dialer, browser, settings): nothing of ours to start
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        activities.add(controller);
        controller.setup();
    }

    private void startService(Intent intent) {
        Class<?> type = componentClass(intent);
        if (type == null || !Service.class.isAssignableFrom(type)) {
            return;
        }
        for (Service running : services) {
            if (running.getClass() == type) {
                running.onStartCommand(intent, 0, services.size());
                return;
            }
        }
        @SuppressWarnings("unchecked")
        Service service = Robolectric.buildService((Class<? extends Service>) type, intent).create().startCommand(0, 1).get();
        services.add(service);
    }

    private static Class<?> componentClass(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !app().getPackageName().equals(component.getPackageName())) {
            return null;
        }
        try {
            return Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The newest activity that is still showing (resumed and not finishing). */
    public Activity current() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T current(Class<T> type) {
        Activity activity = current();
        return type.isInstance(activity) ? (T) activity : null;
    }

    /** The visible fragments of an activity, outermost first, by class name. */
    public static List<String> fragments(Activity activity) {
        List<String> names = new ArrayList<>();
        if (activity instanceof FragmentActivity) {
            collect(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), names);
        }
        return names;
    }

    private static void collect(List<Fragment> fragments, List<String> names) {
        for (Fragment fragment : fragments) {
            if (fragment.isVisible()) {
                names.add(fragment.getClass().getName());
                collect(fragment.getChildFragmentManager().getFragments(), names);
            }
        }
    }

    /** The texts shown on the activity's window, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG (needs @GraphicsMode(NATIVE)). */
    public static File screenshot(Activity activity, File file) throws java.io.IOException {
        View root = activity.getWindow().getDecorView();
        int width = 480;
        int height = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
