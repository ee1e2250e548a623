package com.sylero.evidence;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.sylero.evidence.database.EDatabaseHelper;
import com.sylero.evidence.homepage.activity.uploadfile.EUploadManage;
import com.sylero.evidence.keystore.AndroidKeyStoreProvider;
import com.sylero.evidence.server.EvidenceServer;
import com.sylero.evidence.util.https.EOkHttpHelper;

import java.io.IOException;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * The host's part of a run, for the start runner and the tests: the backend stand-in on this
 * machine, the device key store, the "ServerHost" setting that points the app at the backend, and
 * the device as its user has set it up (permissions granted, a lock screen, a location fix).
 */
public class Host {
    public static final String[] PERMISSIONS = {"android.permission.CAMERA",
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.PROCESS_OUTGOING_CALLS", "android.permission.READ_CONTACTS"};

    public final EvidenceServer server;
    public final Application app = RuntimeEnvironment.getApplication();

    public Host() throws IOException {
        resetProcess();
        server = new EvidenceServer().start();
        AndroidKeyStoreProvider.install();
        app.getSharedPreferences("qmqz", Context.MODE_PRIVATE).edit().putString("ServerHost", server.url()).commit();
        shadowOf(app).grantPermissions(PERMISSIONS);
        // The system creates the manifest's content providers at start; Robolectric leaves them out.
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        shadowOf(keyguard).setIsDeviceSecure(true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.91);
        fix.setLongitude(116.40);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    public void stop() {
        server.stop();
    }

    /**
     * Each Robolectric test is a new process to the app, but the JVM keeps the app's singletons:
     * drop the ones that hold the previous test's database, context and upload queue.
     */
    private static void resetProcess() {
        try {
            for (String name : new String[]{"databaseHelper", "database"}) {
                Field field = EDatabaseHelper.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            Field http = EOkHttpHelper.class.getDeclaredField("eOkHttpHelper");
            http.setAccessible(true);
            http.set(null, null);
            Field uploads = EUploadManage.class.getDeclaredField("eUploadManage");
            uploads.setAccessible(true);
            uploads.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, where the network answers arrive, until the condition holds (at most 10 s). */
    public static void waitUntil(BooleanSupplier condition) {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 10_000;
        looper.idle();
        while (!condition.getAsBoolean()) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                throw new AssertionError("timed out");
            }
            looper.poll(Math.min(left, 50));
            looper.idle();
        }
    }

    /** Types into the view of that id, as the user would. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The lock screen answers the credential request that the activity started last. */
    public static void confirmCredential(Activity activity) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the intent names, as the system would. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that the given one started last. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        return start(intent);
    }

    /** Launches the app from its launcher icon and returns the screen it reaches after the splash. */
    public Activity launch() {
        Activity splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return next(splash);
    }

    /**
     * Signs a user up from the login screen, as its user would (the SMS code read from the
     * backend, the lock screen confirmed), and returns the userid the app stored.
     */
    public int signUp(String mobile, String password) {
        Activity login = launch();
        click(login, R.id.text_signup);
        {
            Activity activity = next(login);
            type(activity, R.id.username, mobile);
            click(activity, R.id.verify);
            waitUntil(() -> server.smsCode(mobile) != null);
            type(activity, R.id.vernum, server.smsCode(mobile));
            type(activity, R.id.password, password);
            type(activity, R.id.passwordagain, password);
            click(activity, R.id.agree);
            click(activity, R.id.button_signup);
            confirmCredential(activity);
            waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            return app.getSharedPreferences("qmqz", Context.MODE_PRIVATE).getInt("userid", 0);
        }
    }
}
