/*
 * Supplies a fragment pager with one PageFragmentSliderShare per SLiderImageData, built from
 * getTaskImage2 and the title. FragmentStatePagerAdapter creates pages on demand and can destroy
 * far-off fragments, keeping only their saved state.
 */
package com.ps.prernasetu.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ps.prernasetu.fragment.PageFragmentSliderShare;
import com.ps.prernasetu.model.SLiderImageData;

import java.util.List;

public class ViewPagerSliderAdapterShare extends FragmentStatePagerAdapter {

  private List<SLiderImageData> images;

    public ViewPagerSliderAdapterShare(FragmentManager fragmentManager, List<SLiderImageData> images) {
        super(fragmentManager);
        this.images = images;
    }

    @Override
    public Fragment getItem(int position) {
        SLiderImageData item = images.get(position);

        return PageFragmentSliderShare.getInstance(item.getTaskImage2(),item.getTitle());
    }

    @Override
    public int getCount() {
        // images must be non-null; its size is the page count.
        return images.size();
    }
}
