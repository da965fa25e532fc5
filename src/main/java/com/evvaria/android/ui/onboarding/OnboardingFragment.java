package com.evvaria.android.ui.onboarding;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaria.android.R;

/**
 * Fragment for the ViewPager.
 */
public class OnboardingFragment extends Fragment {
	
	private final static String EXTRA_COLOR = "colorForBackground";
	private final static String EXTRA_TEXT_RESOURCE = "textResource";
	private final static String EXTRA_IMAGE = "imageResource";
	private final static String EXTRA_TITLE = "screenTitle";
	
	private int color;
	private int text;
	private int image;
	private int title;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle b = getArguments();
		
		color = b.getInt(EXTRA_COLOR);
		text = b.getInt(EXTRA_TEXT_RESOURCE);
		image = b.getInt(EXTRA_IMAGE);
		title = b.getInt(EXTRA_TITLE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.partial_onboarding_prototype, null);
		ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
		TextView textView = (TextView)view.findViewById(R.id.text);
		TextView titleView = (TextView) view.findViewById(R.id.textTitle);
		
		if(text!=-1){
			textView.setText(text);
		}
		if(image!=1){
			imageView.setBackgroundResource(image);
		}
		if(color!=-1){
			// Set background color
			view.setBackgroundColor(color);
		}
		if(title!=-1){
			titleView.setText(title);
		}
		
		 
		return view;
	}
	

	

	/**
	 * Use this method to instantiate this fragment.
	 * 
	 * @param title the title for the page if there is any
	 * @param color The background color for the page.
	 * @param text Text to be displayed on the page.
	 * @param image ID of an image to be displayed on the fragment.
	 * 
	 * @return An instance of OnboardingFragment.
	 */
	public static OnboardingFragment newInstance(int title, int color, int text, int image) {
		Bundle b = new Bundle();
		b.putInt(EXTRA_COLOR, color);
		b.putInt(EXTRA_TEXT_RESOURCE, text);
		b.putInt(EXTRA_IMAGE, image);
		b.putInt(EXTRA_TITLE, title);

		OnboardingFragment fragment = new OnboardingFragment();
		fragment.setArguments(b);

		return fragment;
	}



	
	}
