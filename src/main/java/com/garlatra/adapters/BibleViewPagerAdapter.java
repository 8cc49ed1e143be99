/*
 * Serves a two-page ViewPager whose first page can be swapped and whose second page is a
 * BibleFragment created once in the constructor. updateVisibleFrag replaces page 0 and notifies
 * the pager. getItemPosition then reports every fragment except the new primary as gone, so the
 * pager destroys those pages and calls getItem again to rebuild them.
 */
package com.garlatra.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garlatra.fragments.bible.BibleFragment;

public class BibleViewPagerAdapter extends FragmentStatePagerAdapter
{
    Fragment mPrimaryFrag;
    Fragment mSecondaryFrag;

    public BibleViewPagerAdapter(FragmentManager fm, Fragment visibleFrag)
    {
        super(fm);
        mPrimaryFrag = visibleFrag;
        mSecondaryFrag = BibleFragment.newInstance();
    }

    public void updateVisibleFrag(Fragment visibleFrag)
    {
        mPrimaryFrag = visibleFrag;
        notifyDataSetChanged();
    }


    @Override
    public int getItemPosition(Object object)
    {
        // The old primary fragment is reported as POSITION_NONE after a swap, which makes the
        // pager call getItem(0) for the new one. The secondary fragment also fails this test, so
        // it is dropped and re-added as the same instance through getItem(1).
        boolean isNotVisibleFrag = !object.equals(mPrimaryFrag);
        return isNotVisibleFrag ? POSITION_NONE : super.getItemPosition(object);
    }

    @Override
    public Fragment getItem(int position)
    {
        // Only position 0 maps to the primary; any other index, including 1 (the last under
        // getCount), returns the secondary.
        return position == 0 ? mPrimaryFrag : mSecondaryFrag;
    }

    @Override
    public int getCount()
    {
        return 2;
    }

    public Fragment getPrimaryFragment()
    {
        return mPrimaryFrag;
    }

    public Fragment getSecondaryFragment()
    {
        return mSecondaryFrag;
    }

}
