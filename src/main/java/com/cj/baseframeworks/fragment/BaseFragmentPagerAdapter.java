/*
 * Pages through a list of BaseFragment objects given by setFragments, using that list for the
 * count, the items and the positions. instantiateItem swaps in the listed fragment when the
 * FragmentManager returns a different one for that slot. destroyItem removes a fragment outright
 * instead of only detaching it, so a page that comes back is added again from the list.
 */
package com.cj.baseframeworks.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;

public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {
	ArrayList<BaseFragment> historyFragment = null;
	FragmentManager mFragmentManager;

	public BaseFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
		this.mFragmentManager = fm;
	}

	@Override
	public Fragment getItem(int position) {
		// setFragments must run first; the list's fragment at this position is what a new page
		// shows.
		return historyFragment.get(position);
	}

	public FragmentManager getFragmentManager() {
		return mFragmentManager;
	}


	@Override
	public int getCount() {
		return historyFragment==null?0:historyFragment.size();
	}

	public void setFragments(ArrayList<BaseFragment> fragements)
	{
		historyFragment = fragements;
	}

	@Override
	public int getItemPosition(Object object) {
		// Fragments no longer in the list return POSITION_NONE, so notifyDataSetChanged drops
		// their pages.
		if(historyFragment.contains(object)){
			return super.getItemPosition(object);
		}
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment orign = (Fragment) super.instantiateItem(container, position);
		Fragment newFragment =   historyFragment.get(position);

		// Replace a stale restored fragment with the one from the current history
		if (!orign.equals(newFragment) && mFragmentManager != null)
		{
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			ft.add(container.getId(), newFragment, orign.getTag());
			ft.commitAllowingStateLoss();
			orign = newFragment;
		}

		return orign;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		Fragment fragment =  (Fragment) object;

		FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.remove(fragment);
		ft.commitAllowingStateLoss();
	}
}
