/*
 * Supplies the two tabs of a FragmentPagerAdapter: position 0 is a PDFs fragment and every other
 * position a Songs fragment, each given a "message" string argument. The page count, the fragment
 * chosen and the tab title are all decided per position and must agree on that split.
 */
package com.eltelor.more;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class ViewPageAdapter extends FragmentPagerAdapter {

    public ViewPageAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The pager calls this only when no fragment exists yet for the position, since
        // FragmentPagerAdapter keeps created fragments in the FragmentManager.
        if(position==0){
            FragmentPDFs fragmentPDFs = new FragmentPDFs();
            Bundle bundle = new Bundle();
            // For position 0 this stores "Fragment: 1".
            bundle.putString("message", "Fragment: " + (position + 1));
            fragmentPDFs.setArguments(bundle);
            return  fragmentPDFs;
        }else{
            FragmentSongs fragmentSongs = new FragmentSongs();
            Bundle bundle = new Bundle();
            bundle.putString("message", "Fragment" );
            fragmentSongs.setArguments(bundle);
            return  fragmentSongs;
        }
    }

    @Override
    public int getCount() {
       // Fixed at two pages; getItem and getPageTitle treat every non-zero position as the Songs
       // page.
       return 2;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return (position == 0 ? "PDFs" : "Songs");
    }
}
