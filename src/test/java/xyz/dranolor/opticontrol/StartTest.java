/*
 * Covers what FragmentActivity does at start and on Back, and DeviceListActivity itself. At start
 * the pager opens on Main, the UartService is bound and either the device list or the request to
 * switch Bluetooth on is started, chosen by the flag given to AndroidHost.start. The list shows
 * each scanned device once, stops scanning on a pick and returns the address; Cancel and Back
 * return RESULT_CANCELED and leave the app unconnected. The list asks for location before it
 * scans, and Back on the pages first walks back to Main, then asks whether to disconnect.
 */
package xyz.dranolor.opticontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import xyz.dranolor.opticontrol.standin.AndroidHost;
import xyz.dranolor.opticontrol.standin.StandInBox;

/**
 * The start, the device list, the Info page and Back, through FragmentActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsOnMainBindsTheServiceAndOpensTheDeviceList() throws Exception {
        Activity app = AndroidHost.start(true);
        ViewPager pager = app.findViewById(R.id.pager);
        // Position 1, Main, is shown first, with Info to its left and Config to its right.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Info", pager.getAdapter().getPageTitle(0));
        assertEquals("Main", pager.getAdapter().getPageTitle(1));
        assertEquals("Config", pager.getAdapter().getPageTitle(2));
        // The application holds exactly one bound service connection, the app's UartService.
        assertEquals(1, shadowOf(app.getApplication()).getBoundServiceConnections().size());
        assertNotNull(AndroidHost.next(app, DeviceListActivity.class));
        // Once destroyed, as on rotation, the activity no longer takes the service's broadcasts.
        AndroidHost.rotate();
        // LocalBroadcastManager.getInstance gives the one manager of the app, so sending through
        // the old activity reaches every receiver still registered.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED"));
        AndroidHost.pass(0);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void asksToSwitchBluetoothOnOverTheDeviceList() throws Exception {
        // False starts with Bluetooth off, so the app first asks with ACTION_REQUEST_ENABLE.
        Activity app = AndroidHost.start(false);
        Intent request = shadowOf(app).peekNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // OK only shows a toast; a cancel finishes the app, as below.
        shadowOf(app).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("Bluetooth has turned on ", ShadowToast.getTextOfLatestToast());
        assertFalse(app.isFinishing());
        shadowOf(app).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("Problem in BT Turning ON ", ShadowToast.getTextOfLatestToast());
        assertTrue(app.isFinishing());
    }

    @Test
    public void deviceListShowsEachDeviceOnceAndReturnsThePick() throws Exception {
        StandInBox box = new StandInBox(LinkTest.ADDRESS, true);
        Activity app = AndroidHost.start(true, box);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A nameless device is reported twice with other signal strengths; the list keeps one row
        // per address.
        BluetoothDevice nameless = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(nameless, null, -70, 1));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(nameless, null, -60, 2));
        DeviceListActivity list = AndroidHost.next(app, DeviceListActivity.class);
        ListView devices = list.findViewById(R.id.devices);
        assertEquals(2, devices.getCount());
        // Row order follows the order the scan results come in, so the box's row is found by
        // looking at row 0.
        int row = devices.getItemAtPosition(0).equals("00:11:22:33:44:55") ? 1 : 0;
        // A named device shows its name, a newline and its address; a nameless one shows only the
        // address.
        assertEquals(StandInBox.NAME + "\n" + LinkTest.ADDRESS, devices.getItemAtPosition(row));
        assertEquals("00:11:22:33:44:55", devices.getItemAtPosition(1 - row));
        shadowOf(devices).performItemClick(row);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(LinkTest.ADDRESS, shadowOf(list).getResultIntent().getStringExtra(BluetoothDevice.EXTRA_DEVICE));
        // The pick stops the scan before the list finishes.
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
        AndroidHost.returnResult(app, list);
        // The returned address is the one the app connects to.
        assertTrue(box.isConnected());
    }

    @Test
    public void cancelAndBackLeaveTheAppOnItsPagesUnconnected() throws Exception {
        StandInBox box = new StandInBox(LinkTest.ADDRESS, true);
        Activity app = AndroidHost.start(true, box);
        DeviceListActivity list = AndroidHost.next(app, DeviceListActivity.class);
        // Cancel returns RESULT_CANCELED; the app stays on its pages, connects to nothing and
        // starts no new list.
        list.findViewById(R.id.cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
        AndroidHost.returnResult(app, list);
        assertFalse(app.isFinishing());
        assertFalse(box.isConnected());
        assertNull(shadowOf(app).peekNextStartedActivityForResult());

        // The Info page's Connect button opens the list again.
        app.findViewById(R.id.connect).performClick();
        list = AndroidHost.next(app, DeviceListActivity.class);
        // Back on the list also finishes it with RESULT_CANCELED.
        list.onBackPressed();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
    }

    @Test
    public void deviceListAsksForLocationAndScansOnceGranted() throws Exception {
        AndroidHost.start(true, new StandInBox(LinkTest.ADDRESS, true));
        // Denied before the list is made, so onCreate asks for the permission and onResume starts
        // no scan, leaving the list empty.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<DeviceListActivity> controller = Robolectric.buildActivity(DeviceListActivity.class).setup();
        DeviceListActivity list = controller.get();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(list).getLastRequestedPermission().requestedPermissions);
        ListView devices = list.findViewById(R.id.devices);
        assertEquals(0, devices.getCount());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Pausing and resuming runs onResume again, which now starts the scan, and one row
        // appears.
        controller.pause().resume();
        assertEquals(1, devices.getCount());
    }

    @Test
    public void backReturnsToMainThenAsksBeforeDisconnecting() throws Exception {
        Activity app = AndroidHost.start(true);
        ViewPager pager = app.findViewById(R.id.pager);
        // From Config, and below from Info, Back only moves the pager to Main.
        pager.setCurrentItem(2);
        app.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        app.onBackPressed();
        assertEquals(1, pager.getCurrentItem());

        // Back on Main shows the question dialog; its Cancel closes it, and Back shows the same
        // dialog again.
        app.onBackPressed();
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        question.findViewById(R.id.bCancelPass).performClick();
        assertFalse(question.isShowing());
        app.onBackPressed();
        assertTrue(question.isShowing());
        // With no device picked, OK only closes the dialog.
        question.findViewById(R.id.bOkPass).performClick();
        AndroidHost.pass(200);
        assertFalse(question.isShowing());
        assertFalse(app.isFinishing());
        // Back never sends the app to the background.
        assertFalse(shadowOf(app).isTaskMovedToBack());
    }
}
