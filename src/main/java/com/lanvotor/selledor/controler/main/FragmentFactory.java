/*
 * Caches one Fragment per tab position in a shared static map and creates each on first request: 0
 * gives HomeFragment, 1 HelpCenterNewFragment, 2 MoreFragment.
 */
package com.lanvotor.selledor.controler.main;

import android.support.v4.app.Fragment;

import com.lanvotor.selledor.controler.home.HomeFragment;
import com.lanvotor.selledor.controler.repository.HelpCenterNewFragment;

import java.util.HashMap;

public class FragmentFactory {
	private static final int Title_HOME = 0;
	private static final int Title_APP = 1;
	private static final int Title_GAME = 2;
	
	private static final int Testing_start = 0;
	private static final int Testing_data = 1;
	private static final int Testing_countdown = 2;
	public static HashMap<Integer, Fragment> mFragments = new HashMap<Integer, Fragment>();
	
	/**
	 * Positions other than 0 to 2 store and return null. Because the map is static, every caller
	 * gets the same instance for a position until the map is cleared.
	 */
	public static Fragment createTestHomeFragment(int pos){
		Fragment baseFragment = mFragments.get(pos);
		if (baseFragment == null) {
			switch (pos) {
			case Testing_start:
				baseFragment = new HomeFragment();
				break;
			case Testing_data:
				baseFragment = new HelpCenterNewFragment();
				break;
			case Testing_countdown:
				baseFragment = new MoreFragment();
				break;
			}
			mFragments.put(pos, baseFragment);
		}
		return baseFragment;
	}
}
