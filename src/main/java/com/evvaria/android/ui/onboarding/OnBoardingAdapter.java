/*
 * Supplies the onboarding pages to a ViewPager from parallel arrays indexed by page position.
 * getItem turns a position into OnboardingViewData through getViewData, then passes its fields to
 * OnboardingFragment.newInstance, and getCount reports pageCount.
 */
package com.evvaria.android.ui.onboarding;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evvaria.android.R;
import com.evvaria.android.ui.service.onboarding.OnboardingService;

/**
 * Adapter for the ViewPager.
 */
public class OnBoardingAdapter extends FragmentPagerAdapter {

	/**
	 * Index i of imageResources, texts, colors and titles together describes page i, so all four
	 * arrays must stay the same length and in the same order.
	 */
	private int[] imageResources = {
			R.drawable.logo_evvaria_text,
			R.drawable.logo_evvaria_text,
			R.drawable.logo_evvaria_text,
			R.drawable.logo_evvaria_text,
			R.drawable.logo_evvaria_text,
			};

	private int[] texts = { R.string.onboarding_1_text,
			R.string.onboarding_2_text, R.string.onboarding_3_text,
			R.string.onboarding_4_text, R.string.onboarding_5_text };

	/**
	 * Hex strings that Color.parseColor turns into ARGB ints in getViewData.
	 */
	private String[] colors = { "#FFD400", "#18B9E8", "#78B51B", "#0070B8",
			"#F19300" };

	private int[] titles = { R.string.onboarding_1_title,
			R.string.onboarding_2_title, R.string.onboarding_3_title,
			R.string.onboarding_4_title, R.string.onboarding_5_title };

	/**
	 * Must not exceed the arrays' length (five), or getViewData throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int pageCount = 5;

	public OnBoardingAdapter(FragmentManager fm,
			OnboardingService onboardingService) {
		super(fm);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Fragment getItem(int position) {
		OnboardingViewData data = getViewData(position);

		// The argument order is title, color, text, image, matching newInstance's parameters, even
		// though the getters are read in a different order.
		return OnboardingFragment.newInstance(data.getTitle(),
				data.getColor(), data.getStringResource(), data
						.getImageResource());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getCount() {
		return pageCount;
	}

	

	/**
	 * Builds a new object on each call, reading the same index from each array.
	 */
	public OnboardingViewData getViewData(int index) {
		return new OnboardingViewData(
				Color.parseColor(colors[index]), imageResources[index],
				texts[index], titles[index]);
	}

	public class OnboardingViewData {

		private int color;
		private int imageResource;
		private int stringResource;
		private int title;

		public OnboardingViewData(int color, int imageResource,
				int stringResource, int title) {
			super();
			this.color = color;
			this.imageResource = imageResource;
			this.stringResource = stringResource;
			this.title = title;
		}

		public int getTitle() {
			return title;
		}

		public int getColor() {
			return color;
		}

		public int getImageResource() {
			return imageResource;
		}

		public int getStringResource() {
			return stringResource;
		}

	}

}
