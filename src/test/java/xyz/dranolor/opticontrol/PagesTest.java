/*
 * Checks the Main page's channel buttons, the Config page's Hold switches and the ConfigBotons
 * icon picker against AppPreferences and the lines the StandInBox receives. The helpers find a
 * view on a pager page through LinkTest.page, read which drawable resource a button background or
 * image was made from, and send touch events to Main's buttons. Most tests log in first with
 * LinkTest.loggedIn; the picker and restart tests start the app with no box, so their settings are
 * only stored and shown.
 */
package xyz.dranolor.opticontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import xyz.dranolor.opticontrol.standin.AndroidHost;
import xyz.dranolor.opticontrol.standin.StandInBox;

/**
 * The Main and Config pages and the icon picker, with the stand-in box logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /**
     * Works only while the page's fragment has a view, which the pager keeps for the shown page
     * and its neighbours.
     */
    static View view(Activity app, int page, int id) {
        return LinkTest.<Fragment>page(app, page).getView().findViewById(id);
    }

    /**
     * A channel counts as on only when its background is a bitmap made from botonon; any other
     * background counts as off.
     */
    static boolean isOn(Activity app, int id) {
        View button = view(app, 1, id);
        return button.getBackground() instanceof BitmapDrawable
                && shadowOf(((BitmapDrawable) button.getBackground()).getBitmap()).getCreatedFromResId() == R.drawable.botonon;
    }

    /**
     * Gives the drawable resource the image was made from, or 0 when it has none, so tests compare
     * it with R.drawable ids.
     */
    static int imageOf(Activity app, int page, int id) {
        ImageView image = (ImageView) view(app, page, id);
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /**
     * The touch lands at 1,1 inside the button with down time and event time both now; pass(0)
     * follows before the caller checks the box.
     */
    static void touch(Activity app, int id, int action) {
        long now = SystemClock.uptimeMillis();
        view(app, 1, id).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
        AndroidHost.pass(0);
    }

    /**
     * Throws when the box has received nothing yet.
     */
    static String last(StandInBox box) {
        return box.received.get(box.received.size() - 1);
    }

    /**
     * Opens the icon picker from channel 4's image button on the Config page.
     */
    static ConfigBotons openPicker(Activity app) {
        // Clicking channel 4's image on Config starts ConfigBotons, which next then returns.
        view(app, 2, R.id.imageCh4).performClick();
        return AndroidHost.next(app, ConfigBotons.class);
    }

    @Test
    public void mainPressSwitchesTheChannelAndItsBackground() throws Exception {
        StandInBox box = new StandInBox(LinkTest.ADDRESS, true);
        Activity app = LinkTest.loggedIn(box);
        touch(app, R.id.ch1, MotionEvent.ACTION_DOWN);
        // After a down and an up channel 1 is on; the next down alone sends "C1 0", so a toggle
        // channel switches at the down.
        touch(app, R.id.ch1, MotionEvent.ACTION_UP);
        assertEquals("C1 1", last(box));
        assertTrue(isOn(app, R.id.ch1));
        touch(app, R.id.ch1, MotionEvent.ACTION_DOWN);
        assertEquals("C1 0", last(box));
        assertFalse(isOn(app, R.id.ch1));
        // Pressing channel 10 turns it on at the box and leaves channel 1 off; channel 1 still
        // shows asset1.
        touch(app, R.id.ch10, MotionEvent.ACTION_DOWN);
        assertEquals("1", box.on[10]);
        assertEquals("0", box.on[1]);
        assertEquals(R.drawable.asset1, imageOf(app, 1, R.id.ch1));
    }

    @Test
    public void holdChannelSendsOffOnRelease() throws Exception {
        StandInBox box = new StandInBox(LinkTest.ADDRESS, true);
        // Function "1" makes channel 2 a Hold channel once the app logs in.
        box.function[2] = "1";
        Activity app = LinkTest.loggedIn(box);
        // A Hold channel sends on at the down and off at the up, and its button ends off.
        touch(app, R.id.ch2, MotionEvent.ACTION_DOWN);
        assertEquals("C2 1", last(box));
        touch(app, R.id.ch2, MotionEvent.ACTION_UP);
        assertEquals("C2 0", last(box));
        assertFalse(isOn(app, R.id.ch2));
        // A gesture taken over by a parent ends in a cancel, which releases the channel too.
        touch(app, R.id.ch2, MotionEvent.ACTION_DOWN);
        touch(app, R.id.ch2, MotionEvent.ACTION_CANCEL);
        assertEquals("C2 0", last(box));
        assertFalse(isOn(app, R.id.ch2));
    }

    @Test
    public void configSwitchStoresAndSendsTheFunction() throws Exception {
        StandInBox box = new StandInBox(LinkTest.ADDRESS, true);
        Activity app = LinkTest.loggedIn(box);
        Switch ch3 = (Switch) view(app, 2, R.id.switchCh3);
        // Channel 3 starts in Toggle, the function "0".
        assertEquals("Toggle", ch3.getText());
        // One click turns the switch to Hold, stores "1" and sends "H3 1"; the second click goes
        // back to Toggle and the box stores "0".
        ch3.performClick();
        AndroidHost.pass(0);
        assertEquals("Hold", ch3.getText());
        assertEquals("1", new AppPreferences(app).getCh3Func());
        assertEquals("H3 1", last(box));
        ch3.performClick();
        AndroidHost.pass(0);
        assertEquals("Toggle", ch3.getText());
        assertEquals("0", box.function[3]);
        // A two-digit channel works the same way.
        view(app, 2, R.id.switchCh10).performClick();
        AndroidHost.pass(0);
        assertEquals("1", box.function[10]);
    }

    @Test
    public void pickedIconIsStoredShownOnBothPagesAndSent() throws Exception {
        StandInBox box = new StandInBox(LinkTest.ADDRESS, true);
        Activity app = LinkTest.loggedIn(box);
        ConfigBotons picker = openPicker(app);
        // The picker's buttons carry the ids 1 to 8, so id 5 picks image 5.
        picker.findViewById(5).performClick();
        picker.findViewById(R.id.bcok).performClick();
        AndroidHost.returnResult(app, picker);
        // The pick is stored for channel 4, shown as ic_asset5 on Config and asset5 on Main, and
        // sent as "M4 5".
        assertEquals("5", new AppPreferences(app).getCh4Img());
        assertEquals(R.drawable.ic_asset5, imageOf(app, 2, R.id.imageCh4));
        assertEquals(R.drawable.asset5, imageOf(app, 1, R.id.ch4));
        assertEquals("M4 5", last(box));

        // Cancel changes neither the stored image nor the lines sent.
        int lines = box.received.size();
        picker = openPicker(app);
        picker.findViewById(R.id.bccancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        AndroidHost.returnResult(app, picker);
        assertEquals("5", new AppPreferences(app).getCh4Img());
        assertEquals(lines, box.received.size());
    }

    @Test
    public void iconPickerKeepsAtMostOneOnAndAsksForOne() throws Exception {
        // No box is needed to open the picker.
        Activity app = AndroidHost.start(true);
        ConfigBotons picker = openPicker(app);
        TableLayout table = picker.findViewById(R.id.table);
        int buttons = 0;
        for (int i = 0; i < table.getChildCount(); i++) buttons += ((ViewGroup) table.getChildAt(i)).getChildCount();
        assertEquals(8, buttons);
        // OK with nothing picked shows a toast and keeps the picker open.
        picker.findViewById(R.id.bcok).performClick();
        assertEquals("Please select a button.", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        // Picking 7 turns 2 off, and clicking 7 again leaves it on, so the picker keeps at most
        // one button on.
        picker.findViewById(2).performClick();
        picker.findViewById(7).performClick();
        picker.findViewById(7).performClick();
        assertEquals(Arrays.asList("off", "on"), Arrays.asList(picker.findViewById(2).getTag(), picker.findViewById(7).getTag()));
        picker.findViewById(R.id.bcok).performClick();
        // The pick comes back as the string extra "button".
        assertEquals("7", shadowOf(picker).getResultIntent().getStringExtra("button"));
    }

    @Test
    public void settingsSurviveARestart() throws Exception {
        Activity app = AndroidHost.start(true);
        // Without a box the switch and the picker still store their values.
        view(app, 2, R.id.switchCh5).performClick();
        ConfigBotons picker = openPicker(app);
        picker.findViewById(3).performClick();
        picker.findViewById(R.id.bcok).performClick();
        AndroidHost.returnResult(app, picker);

        // The second start reads the stored values: channel 5 in Hold and image 3 for channel 4 on
        // both pages.
        Activity again = AndroidHost.start(true);
        assertTrue(((Switch) view(again, 2, R.id.switchCh5)).isChecked());
        assertEquals("Hold", ((Switch) view(again, 2, R.id.switchCh5)).getText());
        assertEquals(R.drawable.ic_asset3, imageOf(again, 2, R.id.imageCh4));
        assertEquals(R.drawable.asset3, imageOf(again, 1, R.id.ch4));
    }
}
