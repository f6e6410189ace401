/*
 * Supplies a fragment pager with one PageFragmentSliderGalleryShare per SLiderImageData, built
 * from the item's getTaskImage2 value and its title. As a FragmentStatePagerAdapter, it creates
 * pages on demand and may destroy distant fragments, keeping only their saved state.
 */
package com.ps.prernasetu.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ps.prernasetu.fragment.PageFragmentSliderGalleryShare;
import com.ps.prernasetu.model.SLiderImageData;

import java.util.List;

public class ViewPagerSliderAdapterGalleryShare extends FragmentStatePagerAdapter {

    private List<SLiderImageData> images;

    public ViewPagerSliderAdapterGalleryShare(FragmentManager fragmentManager, List<SLiderImageData> images) {
        super(fragmentManager);
        this.images = images;
    }

    @Override
    public Fragment getItem(int position) {
        SLiderImageData item = images.get(position);

        return PageFragmentSliderGalleryShare.getInstance(item.getTaskImage2(),item.getTitle());
    }

    @Override
    public int getCount() {
        // images must be non-null; its size is the page count.
        return images.size();
    }
}
