package com.elterel.whatsfake.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager whose fragments and titles sit in parallel lists, kept in insertion order.
 */
public final class MainPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();

    public MainPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    @Override
    public int getCount() {
        // The page count is fixed at four. addFragment must run exactly four times before the
        // pager asks for pages, or getItem and getPageTitle throw IndexOutOfBoundsException.
        return 4;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * Adds the fragment and its title at the same index, so call order sets tab order.
     */
    public final void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }
}
