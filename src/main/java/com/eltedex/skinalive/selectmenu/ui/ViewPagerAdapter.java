/*
 * Builds one MenuCategoriesFragment per pager tab, taking each tab's category and title from the
 * same entry of the titles array. getItem and getPageTitle cut the entry the same way, so a tab's
 * label always equals the category its fragment receives. The view string is passed unchanged to
 * every page.
 */
package com.eltedex.skinalive.selectmenu.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    Object[] Titles;
    int NumbOfTabs;
    String view;

    public ViewPagerAdapter(FragmentManager fm, Object[] mTitles, int mNumbOfTabs,
                            String view) {
        super(fm);
        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;
        this.view = view;
        Log.e("Titile", "Size = " + Titles.length);

    }

    @Override
    public Fragment getItem(int position) {
        // Titles are "prefix|category"; the category is the part after the bar
        String title = Titles[position].toString();
        int index = title.indexOf("|");
        // Takes the text after the first bar, trimmed: "01|Hair " gives "Hair". With no bar,
        // indexOf returns -1 and substring(0) keeps the whole title.
        String cat = title.substring(index + 1).trim();
        MenuCategoriesFragment items = new MenuCategoriesFragment();
        Bundle data = new Bundle();
        // The fragment reads these two keys from its arguments.
        data.putString("category", cat);
        data.putString("view", view);
        items.setArguments(data);
        return items;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        String title = Titles[position].toString();
        int index = title.indexOf("|");
        return title.substring(index + 1).trim();
    }

    @Override
    public int getCount() {
        // The count is the number passed to the constructor, not the length of the titles array.
        return NumbOfTabs;
    }
}
