/*
 * Robolectric tests drive SettingActivity and then ControlActivity against an EMLock server
 * listening on loopback port 1234, checking views, toasts, stored preferences and the commands the
 * server records. connect() opens the server before the activity exists, then polls until the
 * preference "rec_Str" holds the server's "OK" greeting. Tests then click views and poll the
 * server's volatile fields through await, because the replies arrive on other threads.
 * SettingActivity.sharedPreferences, SettingActivity.editor and ClientThread.output are static, so
 * state outlives a test, and some tests set it on purpose. stopDevice closes the server after each
 * test so the next one can bind the same port.
 */
package com.example.raman.androidswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import emlock.EMLock;
import java.security.Permission;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AndroidSwitchTest {
    /**
     * Stays null in tests that never call connect, which is why stopDevice checks it.
     */
    private EMLock device;

    @After
    public void stopDevice() throws Exception {
        if (device != null) {
            device.stop();
        }
    }

    /** Starts the device stand-in and the app, and waits for the device's reply to be stored. */
    private SettingActivity connect() throws Exception {
        // Opened before the activity so the port already accepts connections; only this server
        // sends the "OK" that the next line waits for.
        device = new EMLock(1234);
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        await(() -> "OK".equals(SettingActivity.sharedPreferences.getString("rec_Str", "")));
        return activity;
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 seconds), then checks once more, so a condition
     * that turns true during the last sleep still passes and one that never does fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Drags the seek bar to progress and lets go. */
    private static void slide(SettingActivity activity, int progress) {
        SeekBar bar = activity.findViewById(R.id.seekBarSec);
        bar.setProgress(progress);
        // setProgress only fires onProgressChanged, so the listener the activity registered is
        // fetched through the shadow and released by hand, as a real drag would do.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void startShowsTheSettingScreen() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        // The bar runs 0 to 60 and the label starts at 20 before any input.
        assertEquals(60, ((SeekBar) activity.findViewById(R.id.seekBarSec)).getMax());
        assertEquals("20 Sec/Min", ((TextView) activity.findViewById(R.id.textViewDelay)).getText().toString());
    }

    @Test
    public void connectStoresTheDeviceReply() throws Exception {
        connect();
    }

    @Test
    public void radioButtonsChooseTheUnit() throws Exception {
        SettingActivity activity = connect();
        activity.findViewById(R.id.rdBtnMin).performClick();
        assertEquals("Minute enabled", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.rdBtnSec).performClick();
        assertEquals("Second enabled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lettingGoOfTheSeekBarShowsTheDelay() throws Exception {
        SettingActivity activity = connect();
        slide(activity, 35);
        assertEquals("35 Sec/Min", ((TextView) activity.findViewById(R.id.textViewDelay)).getText().toString());
    }

    @Test
    public void connectSendsTheDelayInSecondsAndStartsControl() throws Exception {
        // An earlier setting screen in this process chose minutes; the new one shows seconds.
        Robolectric.setupActivity(SettingActivity.class).findViewById(R.id.rdBtnMin).performClick();
        SettingActivity activity = connect();
        slide(activity, 5);
        activity.findViewById(R.id.btnConnect).performClick();
        // The server only matches two digits, so progress 5 must arrive as "@D1 05S$"; a
        // single-digit line leaves delay at -1 and the wait fails.
        await(() -> device.delay == 5);
        assertEquals('S', device.unit);
        assertEquals("Second", SettingActivity.sharedPreferences.getString(SettingActivity.delaytype, null));
        assertEquals(ControlActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void connectSendsTheDelayInMinutesAndRemovesTheType() throws Exception {
        SettingActivity activity = connect();
        // Seeded with "Second" so the check at the end shows that the minute path removes the key,
        // not merely that it never wrote one.
        SettingActivity.editor.putString(SettingActivity.delaytype, "Second").commit();
        activity.findViewById(R.id.rdBtnMin).performClick();
        slide(activity, 7);
        activity.findViewById(R.id.btnConnect).performClick();
        // Progress 7 with minutes selected must arrive as "@D1 07M$".
        await(() -> device.delay == 7);
        assertEquals('M', device.unit);
        assertFalse(SettingActivity.sharedPreferences.contains(SettingActivity.delaytype));
    }

    @Test
    public void withoutTheDeviceConnectToastsFinishesAndExits() {
        // A new process after a session in which the device answered "OK".
        ClientThread.output = null;
        // No server is started here, but the stored "OK" reply is already present before the
        // activity is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE)
                .edit().putString("rec_Str", "OK").commit();
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        // Turns System.exit into an exception that carries the status, so the test process
        // survives; checkPermission is emptied so other checks, including clearing the manager
        // later, still pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.findViewById(R.id.btnConnect).performClick();
            // Reached only if the click returns without trying to exit.
            fail("System.exit was not called");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Cleared in finally so later tests run without the exit trap even when an assertion
            // fails.
            System.setSecurityManager(null);
        }
        // The expected text begins with a space and must match exactly.
        assertEquals(" EMLock not connected", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void controlSwitchesTheRelayOnAndOff() throws Exception {
        SettingActivity setting = connect();
        setting.findViewById(R.id.btnConnect).performClick();
        // Built from the intent that Connect started, so the control screen opens as it would
        // after a real connect.
        ControlActivity control = Robolectric.buildActivity(ControlActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        Button button = control.findViewById(R.id.button);
        button.performClick();
        // The first click must send "@S1 1$" and switch the label to OFF; the second click sends
        // "@S0 0$" and switches it back to ON.
        await(() -> device.relayOn);
        assertEquals("OFF", button.getText().toString());
        button.performClick();
        await(() -> !device.relayOn);
        assertEquals("ON", button.getText().toString());
    }
}
