package xyz.dranolor.opticontrol.standin;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xyz.dranolor.opticontrol.DeviceListActivity;
import xyz.dranolor.opticontrol.R;

/**
 * STAND-IN start: runs the app under Robolectric, the Android host on these machines, with the
 * stand-in box in range, and prints the activity on top and the texts that it shows. Not a test;
 * run it with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity app = AndroidHost.start(true, new StandInBox("C4:64:E3:00:00:01", true));
        DeviceListActivity top = AndroidHost.next(app, DeviceListActivity.class);
        ViewPager pager = app.findViewById(R.id.pager);
        System.out.println("On top: " + top.getClass().getSimpleName() + ", over " + app.getClass().getSimpleName()
                + " on page " + pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        print(top.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace("\n", " | "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
