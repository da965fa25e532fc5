/*
 * Runs the onboarding pager, with one dot indicator per page and a button that reads next or
 * finish. onCreate inflates as many dots as the service reports pages, sets the service's pager
 * adapter, and on each page change fills the matching dot and swaps the button. Leaving via the
 * finish button or a left swipe on the last page stores hasSeenOnBoarding as true and then
 * finishes. Back on the first page goes to the home screen, otherwise it steps one page back.
 */
package com.evvaria.android.ui.onboarding;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evvaria.android.App;
import com.evvaria.android.R;
import com.evvaria.android.ui.service.onboarding.OnboardingService;

public class OnboardingActivity extends ActionBarActivity {

	private SwipeOutAwareViewPager viewPager;
	private LinearLayout llIndicatorHolder;
	private OnboardingService onboardingService;
	private View buttonNext;
	private Drawable finishDrawable;
	private Drawable nextDrawable;

	private View.OnClickListener nextClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
		}
	};
	
	/**
	 * Same preference key and steps as the swipe-out listener, so both exits leave the same state.
	 */
	private View.OnClickListener finishClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			App.getInstance().getSharedPreferencesStorage()
			.storeBoolean("hasSeenOnBoarding", true);
			finish();
		}
	};

	@Override
	public void onBackPressed() {
		// On the first page Back opens the launcher home in a new task and finishes, rather than
		// returning to whatever started this activity.
		if (viewPager.getCurrentItem() == 0) {
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
			finish();
		} else {
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_onboarding);
		finishDrawable = getResources().getDrawable(R.drawable.finish_button_onboarding);
		nextDrawable = getResources().getDrawable(R.drawable.next_button_onboarding);
		buttonNext = findViewById(R.id.finishButton);
		// The button starts as next; modifyButtons switches its drawable and listener once the
		// last page is selected.
		buttonNext.setOnClickListener(nextClickListener);
		onboardingService = App.getInstance().getOnboardingService();

		llIndicatorHolder = (LinearLayout) findViewById(R.id.pagesIndicatorHolder);

		llIndicatorHolder.removeAllViews();
		// setIndicator loops over the same page count, so it expects exactly this many indicator
		// children.
		for (int i = 0; i < onboardingService.getPageCount(); i++) {
			llIndicatorHolder.addView(generateIndicator(getLayoutInflater()));
		}
		
		

		
		this.viewPager = (SwipeOutAwareViewPager) findViewById(R.id.onboardingPager);
		// A limit of six covers all five pages, so once created, every page fragment stays alive.
		viewPager.setOffscreenPageLimit(6);
		viewPager.setAdapter(onboardingService.getPagerAdapter(getSupportFragmentManager()));

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				setIndicator(position);
				// The adapter's count decides which position counts as the last page.
				modifyButtons(position,viewPager.getAdapter().getCount());
			}

		});
		
		
		
		viewPager.setOnSwipeOutListener(new SwipeOutAwareViewPager.OnSwipeOutListener() {

			@Override
			public void onSwipeOutAtEnd() {
				App.getInstance().getSharedPreferencesStorage()
						.storeBoolean("hasSeenOnBoarding", true);
				finish();
			}

			
		});
		// Needed because the page-change listener is not called for the page shown at start.
		setIndicator(0);
	}

	private void modifyButtons(int position, int pageCount) {
		// With 5 pages, only position 4 gets the finish drawable and listener.
		if(position==(pageCount-1)){
			buttonNext.setBackgroundDrawable(finishDrawable);
			buttonNext.setOnClickListener(finishClickListener);
		}else{
			buttonNext.setBackgroundDrawable(nextDrawable);
			buttonNext.setOnClickListener(nextClickListener);
		}
	}

	public void setIndicator(int position) {

		for (int i = 0; i < onboardingService.getPageCount(); i++) {
			// Each inflated indicator has a ticketIndicator view; only the one at the selected
			// position gets the full circle.
			llIndicatorHolder.getChildAt(i)
					.findViewById(R.id.ticketIndicator)
					.setBackgroundResource(position == i ? R.drawable.shape_circle_full
							: R.drawable.shape_circle_empty);
			llIndicatorHolder.getChildAt(i).invalidate();

		}
	}

	public static View generateIndicator(LayoutInflater inflater) {
		// Inflated without a parent, so the LinearLayout assigns default layout params when the
		// view is added.
		return inflater.inflate(
				R.layout.layout_indicator_holder, null);
	}

}
