package pl.evdedex.dajlajka.fragment.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

import pl.evdedex.dajlajka.fragment.GifFragment;
import pl.evdedex.dajlajka.image.Image;

/**
 * One GifFragment page for each image of the gallery.
 */
public class GifFragmentAdapter extends FragmentPagerAdapter {
	private final FragmentManager fragmentManager;
	private final List<Image> images;

	public GifFragmentAdapter(FragmentManager fragmentManager, List<Image> images) {
		super(fragmentManager);
		this.fragmentManager = fragmentManager;
		this.images = images;
	}

	@Override
	public Fragment getItem(int position) {
		return GifFragment.newInstance(images.get(position));
	}

	@Override
	public int getCount() {
		return images.size();
	}

	/**
	 * Returns the fragment that the pager holds at that position, or null when it holds none.
	 * FragmentPagerAdapter tags each page it adds with the pager's id and the page's position.
	 */
	public Fragment getFragmentAt(ViewPager pager, int position) {
		return fragmentManager.findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
	}
}
