/*
 * Drives the whole link through FragmentActivity and the real UartService to a StandInBox, then
 * checks toasts, dialogs, stored preferences, page buttons and the lines the box received. Each
 * test starts the app with AndroidHost, picks the box from DeviceListActivity and lets time pass
 * so the broadcasts and the box's answers can run. The first pick pairs: the box gets "CC", the
 * app saves a password file and drops the link. A second pick logs in with that password, which is
 * what loggedIn does. The helpers here are also used by PagesTest and StartTest.
 */
package xyz.dranolor.opticontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import xyz.dranolor.opticontrol.standin.AndroidHost;
import xyz.dranolor.opticontrol.standin.StandInBox;

/**
 * Connect, pairing, log-in, the box's frames, disconnect and a lost link, from FragmentActivity
 * through the real UartService to the stand-in box and back.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    /**
     * Used both by the box and by the tests, which compare it with the address returned by the
     * list and build the password file name from it.
     */
    static final String ADDRESS = "C4:64:E3:00:00:01";

    /**
     * Picks the first device of the device list that the app has open.
     */
    static void pick(Activity app) {
        // The app has just started the list for a result; row 0 is the box when it is the only
        // device in range, and returnResult hands the list's RESULT_OK and address back to the
        // app.
        DeviceListActivity list = AndroidHost.next(app, DeviceListActivity.class);
        shadowOf((ListView) list.findViewById(R.id.devices)).performItemClick(0);
        AndroidHost.returnResult(app, list);
    }

    /**
     * Starts the app with the box in range, pairs with it and connects again, so that the app is
     * logged in.
     */
    static Activity loggedIn(StandInBox box) throws Exception {
        Activity app = AndroidHost.start(true, box);
        // This pick pairs; it ends with the link dropped and the device list opened again, so the
        // second pick below has a list to take.
        pick(app);
        AndroidHost.pass(1000);
        // This pick connects with the saved password, sending "PP" and then "SS", after which the
        // box's state reaches the app.
        pick(app);
        AndroidHost.pass(1000);
        return app;
    }

    /**
     * Pages are taken from the pager's adapter by position: 0 Info, 1 Main, 2 Config, as StartTest
     * checks by title. The cast is unchecked, so the caller's type must match the page.
     */
    static <T> T page(Activity app, int position) {
        ViewPager pager = app.findViewById(R.id.pager);
        return (T) ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    @Test
    public void connectsAndSwitchesNotificationsOn() throws Exception {
        StandInBox box = new StandInBox(ADDRESS, true);
        Activity app = AndroidHost.start(true, box);
        pick(app);
        // The newest dialog right after the pick is the connecting one, known by its cancelconnect
        // button.
        Dialog connecting = ShadowDialog.getLatestDialog();
        assertNotNull(connecting.findViewById(R.id.cancelconnect));
        assertTrue(box.isConnected());
        // The box's connect comes back as ACTION_GATT_CONNECTED, which the app shows as this
        // toast.
        assertTrue(ShadowToast.showedToast("Connected"));
        // The dialog closes once the services are discovered.
        assertFalse(connecting.isShowing());
        // A frame before Security runs is dropped, and pairing goes on.
        box.send("CH3 1*");
        // With notifications on, the box's answer to the pairing request reaches the app.
        AndroidHost.pass(1000);
        assertTrue(ShadowToast.showedToast("Paired correctly, please, reconnect"));
    }

    @Test
    public void pairsSavesPasswordAndDropsTheLink() throws Exception {
        StandInBox box = new StandInBox(ADDRESS, true);
        Activity app = AndroidHost.start(true, box);
        pick(app);
        // After this pause the pairing dialog is up but pairing has not finished; the next pause
        // lets it finish.
        AndroidHost.pass(250 + 100);
        Dialog pairing = ShadowDialog.getLatestDialog();
        assertTrue(pairing.isShowing());
        assertNotNull(pairing.findViewById(R.id.cancelpair));
        AndroidHost.pass(100);
        // Pairing sends only the request "CC" to the box.
        assertEquals(Arrays.asList("CC"), box.received);
        // The password is kept in the app's files under the address plus "p"; only that it is not
        // empty is checked, not its value.
        File password = new File(app.getFilesDir(), ADDRESS + "p");
        assertTrue(Files.readAllBytes(password.toPath()).length > 0);
        assertTrue(ShadowToast.showedToast("Paired correctly, please, reconnect"));
        assertFalse(pairing.isShowing());
        // Pairing ends by dropping the link and reopening the device list for the reconnect that
        // the toast asks for.
        assertFalse(box.isConnected());
        assertNotNull(AndroidHost.next(app, DeviceListActivity.class));
    }

    @Test
    public void logsInWithTheStoredPasswordAndShowsTheBoxState() throws Exception {
        StandInBox box = new StandInBox(ADDRESS, true);
        // The box's arrays are indexed by channel number: channel 2 is on, channel 3 is set to
        // Hold and channel 4 has image 6, all sent to the app in its state after log-in.
        box.on[2] = "1";
        box.function[3] = "1";
        box.image[4] = "6";
        Activity app = loggedIn(box);
        String password = new String(Files.readAllBytes(new File(app.getFilesDir(), ADDRESS + "p").toPath()));
        // Log-in order at the box: the pairing request, then "PP " with the password read from the
        // file, then "SS".
        assertEquals(Arrays.asList("CC", "PP " + password, "SS"), box.received);
        AppPreferences prefs = new AppPreferences(app);
        assertEquals("1", prefs.getCh3Func());
        assertEquals("6", prefs.getCh4Img());
        // An image "0" from the box is stored as "1".
        assertEquals("1", prefs.getCh1Img());
        // Channel 2 shows as on and channel 1 as off on the Main page, page 1.
        assertTrue(PagesTest.isOn(app, R.id.ch2));
        assertFalse(PagesTest.isOn(app, R.id.ch1));
        assertEquals(R.drawable.asset6, PagesTest.imageOf(app, 1, R.id.ch4));
    }

    @Test
    public void readsFramesSplitOverNotificationsAndSeveralInOne() throws Exception {
        StandInBox box = new StandInBox(ADDRESS, true);
        Activity app = loggedIn(box);
        // Without a closing "*" this frame is held back, so channel 5 stays off until the next
        // notification ends it.
        box.send("CH5 1");
        AndroidHost.pass(0);
        assertFalse(PagesTest.isOn(app, R.id.ch5));
        // The "*" that opens this notification ends "CH5 1", and the same notification then
        // carries four more frames.
        box.send("*CH10 1*CH1 1*H 7 1*M 9 0*");
        AndroidHost.pass(0);
        assertTrue(PagesTest.isOn(app, R.id.ch5));
        assertTrue(PagesTest.isOn(app, R.id.ch10));
        assertTrue(PagesTest.isOn(app, R.id.ch1));
        AppPreferences prefs = new AppPreferences(app);
        // "H 7 1" set Hold for channel 7, and "M 9 0" stored image "1" for channel 9.
        assertEquals("1", prefs.getCh7Func());
        assertEquals("1", prefs.getCh9Img());
        // The Config page made again shows the stored Hold and neither changes nor sends it.
        int lines = box.received.size();
        ViewPager pager = app.findViewById(R.id.pager);
        // Going to page 0 takes page 2 out of the pager's range, so going back to it makes the
        // Config page's view again.
        pager.setCurrentItem(0);
        pager.setCurrentItem(2);
        AndroidHost.pass(0);
        assertTrue(((Switch) PagesTest.view(app, 2, R.id.switchCh7)).isChecked());
        assertEquals("1", prefs.getCh7Func());
        assertEquals(lines, box.received.size());
        // Images stored before "M 10" show only once it arrives, on both pages.
        box.send("M 8 3*");
        AndroidHost.pass(0);
        // Image 3 is already stored for channel 8, yet Main still shows asset1.
        assertEquals(R.drawable.asset1, PagesTest.imageOf(app, 1, R.id.ch8));
        // "M 10 2" sets channel 10's image and lets the images stored before it show: channel 8
        // now gets asset3 on Main and ic_asset3 on Config.
        box.send("M 10 2*");
        AndroidHost.pass(0);
        assertEquals(R.drawable.asset3, PagesTest.imageOf(app, 1, R.id.ch8));
        assertEquals(R.drawable.ic_asset3, PagesTest.imageOf(app, 2, R.id.imageCh8));
        assertEquals(R.drawable.asset2, PagesTest.imageOf(app, 1, R.id.ch10));
    }

    @Test
    public void backOnMainThenOkSendsSpAndDropsTheLink() throws Exception {
        StandInBox box = new StandInBox(ADDRESS, true);
        Activity app = loggedIn(box);
        // Back on the Main page asks before disconnecting.
        app.onBackPressed();
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        // OK sends "SP" to the box; the link is still up after the first pause and gone after the
        // second.
        question.findViewById(R.id.bOkPass).performClick();
        assertFalse(question.isShowing());
        AndroidHost.pass(50);
        assertEquals("SP", box.received.get(box.received.size() - 1));
        assertTrue(box.isConnected());
        AndroidHost.pass(100);
        assertFalse(box.isConnected());
    }

    @Test
    public void lostLinkResetsClosesDialogsAndReopensTheDeviceList() throws Exception {
        StandInBox box = new StandInBox(ADDRESS, true);
        Activity app = AndroidHost.start(true, box);
        // The pause leaves the pairing dialog showing when the link is lost.
        pick(app);
        AndroidHost.pass(300);
        Dialog pairing = ShadowDialog.getLatestDialog();
        // The box drops the link from its side, so the app hears only ACTION_GATT_DISCONNECTED.
        box.dropLink();
        AndroidHost.pass(0);
        assertFalse(pairing.isShowing());
        assertTrue(ShadowToast.showedToast("Disconnecting"));
        assertNotNull(AndroidHost.next(app, DeviceListActivity.class));
        // The first BluetoothGatt made for this address is the one the app connected with;
        // isClosed shows the link was closed and not only disconnected.
        BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).getBluetoothGatts().get(0);
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void afterATurnALostLinkReopensTheListAndTheNextLogInShows() throws Exception {
        StandInBox box = new StandInBox(ADDRESS, true);
        loggedIn(box);
        // Turned while connected, the app is made again: a lost link still reopens the device
        // list, and the next log-in shows the box's state on the page that is shown.
        Activity app = AndroidHost.rotate();
        // Set after the first log-in, so channel 2 shows on only if the log-in after the drop
        // reads the box's state again.
        box.on[2] = "1";
        box.dropLink();
        AndroidHost.pass(0);
        assertTrue(ShadowToast.showedToast("Disconnecting"));
        pick(app);
        AndroidHost.pass(1000);
        assertTrue(PagesTest.isOn(app, R.id.ch2));
    }

    @Test
    public void boxWithoutUartIsRefused() throws Exception {
        // The false flag makes a box without the UART service, so after discovery the app gets
        // DEVICE_DOES_NOT_SUPPORT_UART, shows this toast, drops the link and reopens the list.
        StandInBox box = new StandInBox(ADDRESS, false);
        Activity app = AndroidHost.start(true, box);
        pick(app);
        AndroidHost.pass(1000);
        assertTrue(ShadowToast.showedToast("Device doesn't support UART. Disconnecting"));
        assertFalse(box.isConnected());
        assertNotNull(AndroidHost.next(app, DeviceListActivity.class));
    }
}
