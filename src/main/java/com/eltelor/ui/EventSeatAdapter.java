/*
 * Supplies a pager with one seat-block fragment per entry of the tab list passed in. The page
 * count and titles come from that list, and getItem builds a fresh SeatFragmentBlock for a
 * position and hands it that entry's name, id and image through its argument bundle.
 */
package com.eltelor.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.eltelor.ui.seatmodel.SeatFragmentBlock;
import com.eltelor.ui.seatmodel.SeatTabList;

import java.util.List;

public class EventSeatAdapter extends FragmentPagerAdapter {
    Context context;
    List<SeatTabList> tabLists;

    /**
     * Returns the fragment getItem produced most recently, which the pager may have built for a
     * neighbouring page rather than the one on screen; it is null until the first getItem call.
     */
    public Fragment getmCurrentFragment() {
        return mCurrentFragment;
    }

    Fragment mCurrentFragment;

    SeatFragmentBlock seatBlocks;
    public EventSeatAdapter(@NonNull FragmentManager fm, int behavior, Context context, List<SeatTabList> seatList) {
        super(fm, behavior);
        this.context  = context;
        this.tabLists = seatList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {

        // Each key carries one field of the tab at this position; message is the block name
        // prefixed with "Fragment: ", and a position outside the list throws here.
        Bundle bundle = new Bundle();
        bundle.putString("message", "Fragment: " + tabLists.get(position).blockName);
        bundle.putString("title", tabLists.get(position).blockName);
        bundle.putString("blockid", tabLists.get(position).blockId);
        bundle.putString("imageURL", tabLists.get(position).blockImage);
        // set Fragmentclass Arguments
        Fragment fragment = SeatFragmentBlock.newInstance();
        fragment.setArguments(bundle);
        mCurrentFragment = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        // The page count equals the tab count, so an empty list yields no pages.
        return tabLists.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {

        return tabLists.get(position).blockName;
    }
}
