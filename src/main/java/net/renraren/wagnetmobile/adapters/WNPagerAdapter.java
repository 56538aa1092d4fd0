package net.renraren.wagnetmobile.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.fragments.DeviceFragment;
import net.renraren.wagnetmobile.fragments.MoreFragment;
import net.renraren.wagnetmobile.fragments.WeatherListFragment;

/**
 * Maps itemArray entries, which are string resource ids used as section keys, to fragments.
 */
public class WNPagerAdapter extends FragmentStatePagerAdapter {

    // the number of pages
    final int PAGE_COUNT = 5;

    // Array to hold items to display.
    public ArrayList<Integer> itemArray = new ArrayList<>();

    public WNPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Positions beyond itemArray and unknown ids get a blank Fragment, so there are always
     * PAGE_COUNT pages even with fewer items.
     */
    @Override
    public Fragment getItem(int position) {

        // we need to get the item we want and return it if we can
        if( position < itemArray.size() )
        {

            int itemIndex = itemArray.get(position);
            if (itemIndex == R.string.kDeviceSection) {
                return new DeviceFragment();
            } else if (itemIndex == R.string.kWeatherSection) {
                    return new WeatherListFragment();
            } else if (itemIndex == R.string.kMoreSection) {
                return new MoreFragment();
            }
        }

        // we didn't find something to add, so just return an empty fragment
        return new Fragment();
    }

    @Override
    public int getCount() {

        // how many fragments do we have?
        return PAGE_COUNT;
    }

    // force the data the change when instructed.
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged,
        // so edits to itemArray show up.
        return POSITION_NONE;
    }
}
