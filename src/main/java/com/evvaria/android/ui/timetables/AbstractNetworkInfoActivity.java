/*
 * Shows the details of one network, picked by the id passed in the intent extras. In update or
 * install mode it searches the available-networks manifest, and otherwise the installed one. When
 * a match is found, prepareUiForNetwork fills the title, logo, schedule info, HTML description and
 * a hidden list of schedule versions. When none is found, it shows an error dialog and finishes.
 * The activity also offers a contact action, built from the network's support URL or email, and a
 * delete action that uninstalls the network after confirmation. Subclasses add to onCreate after
 * calling super, which sets the layout and these fields first.
 */
package com.evvaria.android.ui.timetables;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaria.android.App;
import com.evvaria.android.Configuration;
import com.evvaria.android.R;
import com.evvaria.android.core.TimeUtils;
import com.albedor.android.girders.core.ui.ImageUtils;
import com.evvaria.android.network.NetworksManager;
import com.evvaria.android.network.install.NetworkInstaller;
import com.evvaria.android.network.model.Network;
import com.evvaria.android.network.model.NetworksManifest;
import com.evvaria.android.network.model.Schedule;
import com.evvaria.android.network.schedule.ScheduleManager;
import com.evvaria.android.ui.AbstractStandardActivity;
import com.evvaria.android.ui.MessageUtils;
import com.evvaria.android.ui.home.AboutActivity;

import java.util.List;

public class AbstractNetworkInfoActivity extends AbstractStandardActivity {
	public static final String INTENT_EXTRAS_KEY_NETWORK_ID = "evvaria.networkId";
	public static final String INTENT_EXTRAS_KEY_NETWORK_UPDATE = "evvaria.networkUpdate";
	public static final String INTENT_EXTRAS_KEY_NETWORK_INSTALL = "evvaria.networkInstall";
	public static final String INTENT_EXTRAS_KEY_NETWORK_START_WITH_INSTALLATION = "evvaria.networkStartWithInstallation";
	
	/**
	 * The next four fields are set in onCreate and read by the later handlers; update and install
	 * choose both the manifest searched and how schedules and texts are chosen.
	 */
	protected Network selectedNetwork;
	protected String selectedNetworkId;
	protected boolean update = false;
	protected boolean install = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_network_info);

		// The network id is read from the extras, while update and install default to false when
		// absent.
		Bundle extras = getIntent().getExtras();
		selectedNetworkId = extras.getString(INTENT_EXTRAS_KEY_NETWORK_ID);
		update = extras.getBoolean(INTENT_EXTRAS_KEY_NETWORK_UPDATE, false);
		install = extras.getBoolean(INTENT_EXTRAS_KEY_NETWORK_INSTALL, false);

		NetworksManager networksManager = App.getInstance().getNetworksManager();
		NetworksManifest manifest = null;
		if (update || install) {
			manifest = networksManager.getAvailableNetworksManifest();
		} else {
			manifest = networksManager.getInstalledNetworksManifest();
		}
		List<Network> networks = manifest != null? manifest.getNetworks() : null;

		if (networks != null) {
			// Linear scan by id, where the first network whose id equals the requested one wins.
			for (Network network : networks) {
				if (network.getId().equals(selectedNetworkId)) {
					selectedNetwork = network;
					break;
				}
			}
		}
		// Falls back to the app name as the title when the lookup found nothing.
		setTitle(selectedNetwork != null? selectedNetwork.getName() : getString(R.string.app_name));
		
		if (selectedNetwork != null) {
			prepareUiForNetwork(selectedNetwork);
		} else {
			MessageUtils.showErrorDialog(this, getText(R.string.error));
			// Execution continues after finish, so the contact line below is still filled, then
			// from the app-wide contact email because no network was selected.
			finish();
		}
		
		TextView questionsEmail = (TextView) findViewById(R.id.network_info_questions_email);
		questionsEmail.setText(getQuestionsEmail());
	}

	/**
	 * Order of preference is the network's support URL, then its support email, then the
	 * configured contact email; TextUtils.isEmpty treats null and "" alike as missing at each
	 * step.
	 */
	private String getQuestionsEmail() {
		String questionsEmail = null;
		if (selectedNetwork != null) {
			String supportUrl = selectedNetwork.getSupportUrl();
			if (TextUtils.isEmpty(supportUrl)) {
				supportUrl = selectedNetwork.getSupportEmail();
			}
			questionsEmail = supportUrl;
		}
		if (TextUtils.isEmpty(questionsEmail)) {
			questionsEmail = Configuration.getContactEmail();
		}
		return questionsEmail;
	}

	/**
	 * A value matching Android's email pattern opens a send-mail chooser with a preset subject and
	 * body; any other value is treated as a web address and opened with ACTION_VIEW.
	 */
	public void onQuestionsClick(View view) {
		String email = getQuestionsEmail();
		Intent intent = null;
		if (isValidEmail(email)) {
			intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });
			intent.setType("message/rfc822");
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.schedule_question_email_subject));
			intent.putExtra(android.content.Intent.EXTRA_TEXT, AboutActivity.getSupportMailBody());
		} else {
			Uri uri = parseUri(email);
			if (uri != null) {
				intent = new Intent(Intent.ACTION_VIEW, uri);
			}
		}
		startActivity(Intent.createChooser(intent, null));
	}

	private boolean isValidEmail(CharSequence target) {
	    return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	private Uri parseUri(String url) {
		String prefix = "http://";
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = prefix + url;
		}
		return Uri.parse(url);
	}
	
	/**
	 * Picks the schedules active now, passing the update flag through to getActiveSchedules, and
	 * takes the last active one as the source for the update title, info and update description.
	 * With three active schedules, the one at index 2 is used. With none, lastSchedule stays null
	 * and every field falls back to network-level data.
	 */
	protected void prepareUiForNetwork(Network network) {
		String locale = getString(R.string.locale);
		
		// prepare schedule
		List<Schedule> schedules = null;
		List<Schedule> activeSchedules = null;
		Schedule lastSchedule = null;
		schedules = network.getSchedules();
		if (schedules != null) {
			long millis = System.currentTimeMillis();
			ScheduleManager scheduleManager = App.getInstance().getScheduleManager();
			if (update) {
				activeSchedules = scheduleManager.getActiveSchedules(schedules, millis, true);
			} else {
				activeSchedules = scheduleManager.getActiveSchedules(schedules, millis, false);
			}
		}
		int schedulesCount = (activeSchedules != null? activeSchedules.size() : 0);
		if (schedulesCount > 0) {
			lastSchedule = activeSchedules.get(schedulesCount - 1);
		}
		
		// title
		String title = null;
		// The schedule's update title is used only in update mode; a null or whitespace-only title
		// falls back to the network name.
		if (update && lastSchedule != null) {
			title = lastSchedule.getUpdateTitle(locale);
		}
		if (title == null || "".equals(title.trim())) {
			title = network.getName();
		}
		TextView titleTextView = (TextView) findViewById(R.id.network_info_title);
		titleTextView.setText(title);

		// logo
		Drawable logo = ImageUtils.loadImageFromFilesystem(NetworkInstaller.getNetworkImageUniqueId(network), 160, true);
		// The logo is loaded from local storage under the network's image id.
		ImageView logoImageView = (ImageView) findViewById(R.id.network_info_logo);
		logoImageView.setImageDrawable(logo);

		// info
		String info = "";
		// Info stays an empty string when there is no active schedule.
		if (lastSchedule != null) {
			info = lastSchedule.getInfo(this, locale);
		}
		TextView infoTextView = (TextView) findViewById(R.id.network_info_info);
		infoTextView.setText(info);

		// description
		String description = null;
		// The description follows the same rule as the title, with the network's general
		// description as the fallback.
		if (update && lastSchedule != null) {
			description = lastSchedule.getUpdateDescription(locale);
		}
		if (description == null || "".equals(description.trim())) {
			description = network.getGeneralDescription(locale);
		}
		View descriptionTitleTextView = findViewById(R.id.network_info_description_title);
		// A non-blank description is rendered as HTML in the WebView at a default font size of 14.
		// Its heading is shown only in update mode. A blank description hides the description
		// layout, when the layout has one, and always hides the heading.
		if (description != null && !"".equals(description.trim())) {
			WebView descriptionTextView = (WebView) findViewById(R.id.network_info_description);
			WebSettings settings = descriptionTextView.getSettings();
			settings.setDefaultFontSize(14);
			descriptionTextView.setBackgroundColor(getResources().getColor(R.color.cardview_light_background));
			descriptionTextView.loadDataWithBaseURL("", description, "text/html", "UTF-8", "");
			if (update) {
				descriptionTitleTextView.setVisibility(View.VISIBLE);
			}
		} else {
			View descriptionLayout = findViewById(R.id.network_info_description_layout);
			if (descriptionLayout != null) {
				descriptionLayout.setVisibility(View.GONE);
			}
			descriptionTitleTextView.setVisibility(View.GONE);
		}

		// hidden list of all schedule versions and validity periods
		StringBuilder sb = new StringBuilder();
		// One line per schedule, in the form "id-version   from-to". The text is set on the view
		// and then hidden, so it stays in the layout without being displayed.
		if (schedules != null) {
			for (Schedule schedule : schedules) {
				sb.append(schedule.getId()).append("-").append(schedule.getVersion()).append("   ");
				sb.append(TimeUtils.formatDate(schedule.getFrom())).append("-").append(TimeUtils.formatDate(schedule.getTo())).append("\n");
			}
		}
		String versionText = sb.toString();
		TextView versionTextView = (TextView) findViewById(R.id.network_info_version);
		versionTextView.setText(versionText);
		versionTextView.setVisibility(View.GONE);
		// The delete button is made visible only when the screen was not opened for installation.
		if (!install) {
			findViewById(R.id.network_info_delete_button).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Asks for confirmation first. Yes uninstalls the selected network and closes the screen; No
	 * only dismisses the dialog.
	 */
	public void onDeleteClick(View view) {
		new AlertDialog.Builder(this)
			.setMessage(getText(R.string.delete_timetable_are_you_sure))
		    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					NetworkInstaller.uninstall(AbstractNetworkInfoActivity.this, selectedNetwork);
					finish();
				}
			})
		    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int id) {
		             dialog.cancel();
		        }
		    }).show();
	}

}
