package com.evvaria.android.ui.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvaria.android.App;
import com.evvaria.android.Configuration;
import com.evvaria.android.R;
import com.evvaria.android.ui.AbstractStandardActivity;

/**
 * Shows the app's version, the support contact and the blog.
 */
public class AboutActivity extends AbstractStandardActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setTitle(R.string.about);
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.app_name) + " " + App.getInstance().getVersion());
		((TextView) findViewById(R.id.about_contact)).setText(Configuration.getContactEmail());
		TextView blog = (TextView) findViewById(R.id.about_blog);
		blog.setText(Configuration.getBlog());
		blog.setVisibility(TextUtils.isEmpty(Configuration.getBlogUrl()) ? View.GONE : View.VISIBLE);
	}

	/** Writes a support mail to the contact address. */
	public void onContactClick(View view) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { Configuration.getContactEmail() });
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_TEXT, getSupportMailBody());
		startActivity(Intent.createChooser(intent, null));
	}

	/** Opens the blog. */
	public void onBlogClick(View view) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Configuration.getBlogUrl())));
	}

	/**
	 * @return the start of a support mail: the app's version and the device, for the support's answer
	 */
	public static String getSupportMailBody() {
		return "\n\n--\n" + App.getInstance().getString(R.string.app_name) + " " + App.getInstance().getVersion()
				+ "\nAndroid " + Build.VERSION.RELEASE + ", " + Build.MANUFACTURER + " " + Build.MODEL;
	}
}
