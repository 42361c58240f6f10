/*
 * Supplies the main screen's three pager tabs, each backed by its own fragment type. Titles and
 * the page count come from TAB_TITLES, so its order must match the cases in getItem.
 */
package roid.inpause.facebook_video_download;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class MainPagerAdapter extends FragmentPagerAdapter{

    public MainPagerAdapter(Context c, FragmentManager fm) {
        super(fm);
    }

    @SuppressLint("SupportAnnotationUsage")
    private static final String[] TAB_TITLES = new String[] {"URL", "DOWNLOADS", "FACEBOOK" };

    // Number of pages
    @Override
    public int getCount() {
        return TAB_TITLES.length;
    }

    // Title of the page at the given position
    @Override
    public CharSequence getPageTitle(int position) {
        return TAB_TITLES[position];
    }

    // Creates the fragment for the page at the given position
    @Override
    public Fragment getItem(int position) {

        switch(position){

            case 0:
                // Each newInstance gets the tab index, a one-based page number and a fixed tag;
                // for example, position 1 gives (1, 2, "Fragment_2").
                return VideoDownloadFragment.newInstance(0, position + 1, "Fragment_" + 1);

            case 1:
                return DownloadFragment.newInstance(1, position + 1, "Fragment_" + 2);

            case 2:
                return BrowserFragment.newInstance(2, position + 1, "Fragment_" + 3);
        }
        // Any position past 2 returns null; getCount keeps the pager within 0 to 2.
        return null;
    }
}
