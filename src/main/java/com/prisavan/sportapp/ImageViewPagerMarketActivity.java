/*
 * Shows a swipeable pager of product photos, with a circle indicator for the current page. The
 * photo addresses come from the ProjectInfo.PHOTOS string-list extra. onCreate reads that list
 * before initialise builds the adapter, because the adapter's page count reads it. Each page is a
 * ProductFragment given its position and the whole list. Both the home button and back close the
 * screen.
 */
package com.prisavan.sportapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import android.view.MenuItem;
import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.libs.CirclePageIndicator;
import com.prisavan.sportapp.libs.PageIndicator;
import com.prisavan.sportapp.market.ProductFragment;

import java.util.ArrayList;

public class ImageViewPagerMarketActivity extends BaseActivity{

	private ViewPager mPager;
	private Bundle Extras;
	private PageIndicator mindicator;
	private CirclePageIndicator circleIndicator;
	/**
	 * Stays null when the Intent has no extras; the adapter's getCount would then throw
	 * NullPointerException.
	 */
	private ArrayList<String> arrayPhotos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_view_pager_market);
		Extras = getIntent().getExtras();
        if(Extras != null)
        {
        	arrayPhotos = Extras.getStringArrayList(ProjectInfo.PHOTOS);
	        	
        }
		// Called after the extras are read, so the adapter sees the photo list.
		initialise();

	}

	private void initialise() {
		mPager = (ViewPager) findViewById(R.id.pagerProduct);
		circleIndicator = 
	               (CirclePageIndicator) findViewById(R.id.indicator);
	           FragmentPagerAdapter mAdapter = createPhotoPagerAdapter(getSupportFragmentManager());
	           mPager.setAdapter(mAdapter);
	           // The indicator is bound only after the pager has its adapter, so it follows pages
	           // that already exist.
	           circleIndicator.setViewPager(mPager);
	           // Same object as circleIndicator, held through the PageIndicator interface.
	           mindicator = circleIndicator;

	}

	private FragmentPagerAdapter createPhotoPagerAdapter(FragmentManager fragmentManager) {
		return new FragmentPagerAdapter(fragmentManager) {

			@Override
			public int getCount() {
				return arrayPhotos.size();
			}

			@Override
			public Fragment getItem(int pos) {
				// FragmentPagerAdapter keeps created fragments in the FragmentManager, so getItem
				// is called only for a position whose fragment does not exist yet.
				return ProductFragment.newInstance(pos, arrayPhotos);

			}

		};

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in Actionbar clicked; close screen
			finish();
			break;
		}

		// Returns true for every item, so items other than home are consumed with no action.
		return true;
	}
	@Override
	public void onBackPressed(){
		// Closes the screen directly instead of going through the default back handling.
		finish();
	}
}
