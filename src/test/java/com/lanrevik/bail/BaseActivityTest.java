/*
 * Robolectric tests for behaviour shared across screens: the no-network view with its retry and
 * settings link, shake detection that vibrates and offers a customer-service dialog, and the login
 * screen's failure paths. Tests fake connectivity by setting the shadow ConnectivityManager's
 * active network info. They fake a shake by adding a shadow accelerometer and sending it a resting
 * event, then a large jump, with a pause before each. The static helpers share no state. The shake
 * tests call sensors() before the app starts, so the accelerometer already exists when a screen
 * looks for it.
 */
package com.lanrevik.bail;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.lanrevik.bail.activity.center.LoginActivity;
import com.lanrevik.bail.activity.main.HomeFragment;
import com.lanrevik.bail.activity.main.MainActivity;
import com.lanrevik.bail.activity.main.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BaseActivityTest extends AppTest {

    /** Opened offline, the main screen shows the no-network view; retry once online removes it and loads the home tab. */
    @Test
    public void noNetworkViewRetriesAndOpensSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Going offline before startApp means the first screen already sees no connection.
        network(false);
        MainActivity main = startApp();
        assertTrue(Device.texts(main).contains("网络不可用，请检查网络设置"));
        View retry = main.findViewById(R.id.btn_request);
        // The area around the message opens the system settings; the shadow records the started
        // intent instead of launching it.
        main.findViewById(R.id.relative_click).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // A retry while still offline must leave the very same button in place, which assertSame
        // checks, rather than rebuilding the view.
        retry.performClick();
        Device.settle();
        assertSame(retry, main.findViewById(R.id.btn_request));

        network(true);
        // The request count is saved first so that only requests made by this retry are searched
        // through subList.
        int sent = backend.requests().size();
        retry.performClick();
        Device.settle();
        // A null lookup shows the no-network view was taken out of the hierarchy, not just hidden.
        assertNull(main.findViewById(R.id.btn_request));
        assertFalse(Device.texts(main).contains("网络不可用"));
        assertTrue(backend.requests().subList(sent, backend.requests().size()).contains("GET /restindex/hometips 200"));
    }

    /** A screen left offline drops its no-network view when it comes back with the connection restored. */
    @Test
    public void noNetworkViewLeavesOnResumeOnceOnline() {
        network(false);
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("title", "常见问题")).setup();
        assertTrue(controller.get().findViewById(R.id.btn_request).isShown());
        // Connectivity changes between pause and resume, so only the resume path can notice it and
        // drop the view.
        controller.pause();
        network(true);
        controller.resume();
        assertNull(controller.get().findViewById(R.id.btn_request));
    }

    /** A shake on the main screen vibrates and offers the customer service, whose call button dials the number. */
    @Test
    public void shakeOffersCustomerServiceCall() {
        SensorManager sensors = sensors();
        MainActivity main = startApp();
        shake(sensors);
        // The shadow Vibrator reports the length of the last vibration, 300 ms here.
        assertEquals(300, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals("摇一摇找客服", ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.call_customer_service).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL with a tel: URI opens the dialer with the number filled in; the dialog must
        // close as well.
        assertEquals("tel:4000000000", dial.getDataString());
        assertFalse(dialog.isShowing());
    }

    /** A gentle move does nothing; a shake shows one dialog however often repeated, until closed; the guide has no shake. */
    @Test
    public void shakeShowsOneDialogUntilClosedAndNotOnGuide() {
        SensorManager sensors = sensors();
        Device.launch();
        // During the guide started by Device.launch no sensor listener is registered at all.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        Device.settle();

        startApp();
        // A resting reading followed, after the 100 ms pause, by a change of 0.5 on two axes stays
        // below the shake threshold.
        move(sensors, 0, 0, 9.8f);
        pause();
        move(sensors, 0.5f, 0.5f, 9.8f);
        assertNull(ShadowDialog.getLatestDialog());

        shake(sensors);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Shaking again while the dialog is open reuses it, and the single toast shows the second
        // shake was not handled again.
        shake(sensors);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(1, ShadowToast.shownToastCount());

        dialog.findViewById(R.id.tv_close).performClick();
        assertFalse(dialog.isShowing());
        shake(sensors);
        // Once the dialog is closed, a new shake builds a fresh dialog that is showing.
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** A login the stand-in refuses shows its message and the login screen stays usable for the next try. */
    @Test
    public void refusedLoginShowsMessageAndStaysUsable() {
        register("13912345678", "abc123");
        // The account exists, but the application no longer holds a user, so the app starts logged
        // out.
        SwimmingpoolAppApplication.setUsers(null);
        LoginActivity login = loginScreen(startApp());
        logIn(login, "13912345678", "wrong99");
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        // The progress dialog shown for the request must be dismissed on failure, and the screen
        // must not finish.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());

        logIn(login, "13912345678", "abc123");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    /** With the backend unreachable the start goes on past the version check, and a request shows the network failure. */
    @Test
    public void unreachableBackendReachesOnError() throws IOException {
        // Port 0 asks for any free port; closing the socket at the end of the try block leaves
        // nothing listening, so every connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("bail.backend", "http://127.0.0.1:" + closed.getLocalPort());
        }
        MainActivity main = startApp();
        // The home fragment is still shown, so a failed version check does not stop the start.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.lay_fragment) instanceof HomeFragment);
        logIn(loginScreen(main), "13912345678", "abc123");
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * A logged-out tap on the account tab starts the login screen, which Device.next returns once
     * the queue has settled.
     */
    private static LoginActivity loginScreen(MainActivity main) {
        main.findViewById(R.id.tab_mycenter).performClick();
        Device.settle();
        return (LoginActivity) Device.next();
    }

    private static void logIn(LoginActivity login, String mobile, String password) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        Device.settle();
    }

    private static void network(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app reads as offline; the connected case is a Wi-Fi
        // network.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static SensorManager sensors() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Without this sensor getDefaultSensor returns null, and no listener could get events.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        return sensors;
    }

    /**
     * Each pause clears the listener's minimum interval. The jump from (0, 0, 9.8) to (150, 150,
     * 150) changes the axes by 150, 150 and 140.2, far more than a gentle move.
     */
    private static void shake(SensorManager sensors) {
        pause();
        move(sensors, 0, 0, 9.8f);
        pause();
        move(sensors, 150, 150, 150);
        Device.settle();
    }

    private static void move(SensorManager sensors, float x, float y, float z) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{x, y, z}).build());
    }

    /** The listener reads the wall clock and skips events closer than 70 ms. */
    private static void pause() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            // The interrupt flag is restored because the exception cleared it.
            Thread.currentThread().interrupt();
        }
    }
}
