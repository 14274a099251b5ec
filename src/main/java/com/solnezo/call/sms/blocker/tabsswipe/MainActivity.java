/*
 * Shows two swipeable pages, a List_tab and then a Call_tab, and keeps them in step with
 * action-bar tabs. Picking a tab moves the pager, and swiping the pager selects the matching tab.
 * Tab names come from the calltab_fragment string array, so that array's order must match the
 * pages' order.
 */
package com.solnezo.call.sms.blocker.tabsswipe;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.solnezo.call.and.sms.blocker.R;

public class MainActivity extends FragmentActivity implements ActionBar.TabListener {

	ViewPager viewPager;

	ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int index) {
				// Any index other than 0 gives a Call_tab, so with a count of 2 only index 1
				// reaches it; a new fragment is built each time the adapter asks for one.
				return index == 0 ? new List_tab() : new Call_tab();
			}

			@Override
			public int getCount() {
				return 2;
			}
		});

		actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Each name adds one tab in array order, and a tab's position is the page index it
		// selects.
		for (String name : getResources().getStringArray(R.array.calltab_fragment)) {
			actionBar.addTab(actionBar.newTab().setText(name).setTabListener(this));
		}

		// swiping the pager selects its tab
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
