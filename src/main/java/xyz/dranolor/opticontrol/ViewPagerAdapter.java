/*
 * Supplies three pager pages in the order Info, Main, Config, creating each fragment on its first
 * getItem call and returning that same instance afterward.
 */
package xyz.dranolor.opticontrol;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    Context context;
    InfoFragment info;
    MainFragment main;
    ConfigFragment config;
    /**
     * Must match the length of tabtitles and the cases in getItem, because getPageTitle indexes
     * the array directly.
     */
    final int PAGE_COUNT = 3;
    private String tabtitles[] = new String[]{"Info", "Main", "Config"};


    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to 2 matches no case and returns null.
        Fragment result = null;
        switch (position) {
            case 0:
                if (info == null)
                    info = new InfoFragment();
                result = info;
                break;
            case 1:
                if (main == null)
                    main = new MainFragment();
                result = main;
                break;
            case 2:
                if (config == null)
                    config = new ConfigFragment();
                result = config;
                break;
        }

        return result;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabtitles[position];
    }
}
