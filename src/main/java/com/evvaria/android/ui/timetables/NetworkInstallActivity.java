/*
 * Shows install progress for one selected network and lets the user start, stop or retry that
 * install. The install click hands the network to NetworkInstaller and marks the state pending.
 * While the screen is resumed, a receiver takes InstructionsExecutor broadcasts that carry this
 * network's queue id, updates currentState and the progress counters, and consumes those
 * broadcasts. On every resume, synchronize() rebuilds the state from InstructionsExecutor's static
 * queue data, because broadcasts sent while paused are missed. The screen then either starts the
 * install that the launching intent asked for or redraws through updateUi(), which maps
 * currentState to what the buttons, progress bar and label show.
 */
package com.evvaria.android.ui.timetables;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvaria.android.R;
import com.evvaria.android.downloader.CopyFromAssetsInstruction;
import com.evvaria.android.downloader.DownloadInstruction;
import com.evvaria.android.downloader.ExtractInstruction;
import com.evvaria.android.downloader.InstructionsExecutor;
import com.evvaria.android.network.install.NetworkInstallInstruction;
import com.evvaria.android.network.install.NetworkInstaller;
import com.evvaria.android.ui.MessageUtils;

import java.util.List;

public class NetworkInstallActivity extends AbstractNetworkInfoActivity {

	/**
	 * currentState always holds one of these five values, and updateUi() and the receiver branch
	 * on it.
	 */
	private static final int INSTALLATION_ONGOING = 1; // actual installation in
														// progress
	private static final int INSTALLATION_PENDING = 2; // install request issued
														// but installation did
														// not start yet
	private static final int INSTALLATION_SUCCESS = 3; // installation
														// successfully
														// finished
	private static final int INSTALLATION_ERROR = 4; // installation error
	private static final int NON_INSTALLATION_STATE = 0; // Non installation
															// state (e.g.
															// installation
															// request was
															// canceled by
															// user)

	private static final String DOWNLOAD_INSTRUCTION_NAME = DownloadInstruction.class
			.getSimpleName();
	/**
	 * These simple class names are compared with the instruction-name extras from
	 * InstructionsExecutor. They choose the status text and decide which finished instructions
	 * move the bar forward.
	 */
	private static final String EXTRACT_INSTRUCTION_NAME = ExtractInstruction.class
			.getSimpleName();
	private static final String COPY_FROM_ASSETS_INSTRUCTION_NAME = CopyFromAssetsInstruction.class
			.getSimpleName();
	private static final String NETWORK_INSTALL_INSTRUCTION_NAME = NetworkInstallInstruction.class
			.getSimpleName();

	private Button installButton;
	private Button deleteButton;
	private Button stopButton;
	private ProgressBar progressBar;

	private TextView progressStatus;
	/**
	 * Starts at NON_INSTALLATION_STATE, and synchronize() overwrites it on every resume.
	 */
	private int currentState = NON_INSTALLATION_STATE;
	/**
	 * Read once in onResume and cleared there after the automatic install, so later resumes do not
	 * start it again.
	 */
	private boolean startWithInstallationImmediately;

	// Progress data
	private int progressMax = 100;
	/**
	 * The bar uses 100 units per instruction: progressMax is totalNumberOfInstructions * 100, and
	 * currentInstruction counts the instructions already done.
	 */
	private int instructionProgress = 0;
	private int totalNumberOfInstructions = 0;
	private int currentInstruction = 0;
	private String currentInstructionName = null;

	/*
	 * ================================================== Initialization
	 * ==================================================
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// findViewById finds these views only once a layout holding these ids is set, so the
		// lookups must follow super.onCreate.
		progressBar = (ProgressBar) findViewById(R.id.network_info_progress_bar);
		progressStatus = (TextView) findViewById(R.id.network_info_progress_status);
		installButton = (Button) findViewById(R.id.network_info_install_button);
		stopButton = (Button) findViewById(R.id.network_info_stop_button);
		deleteButton = (Button) findViewById(R.id.network_info_delete_button);

		// update is inherited from the base activity; when it is set, the same button is labelled
		// as an update instead of an install.
		if (update)
			installButton.setText(getText(R.string.update));

		// Only on the first start: a recreated screen already asked for the installation.
		startWithInstallationImmediately = savedInstanceState == null && getIntent().getBooleanExtra(
				"evvaria.networkStartWithInstallation", false);
	}

	/*
	 * ================================================== Events
	 * ==================================================
	 */
	public void onInstallClick(View view) {

		// A network that needs a newer app only gets a message, and currentState stays as it was.
		if (selectedNetwork.isAppUpdateRequired()) {
			MessageUtils.showAppUpdateMessage(this);
			return;
		}

		NetworkInstaller.install(this, selectedNetwork);
		// Set to pending at once, before any executor broadcast arrives; QUEUE_STARTED later moves
		// it to ongoing.
		currentState = INSTALLATION_PENDING;
		updateUi();
	}

	public void onStopClick(View view) {
		String queueId = InstructionsExecutor.getQueueId();

		// Only the queue that is running right now can be stopped through the service. A network
		// that is only waiting in line is handled in the else branch.
		if (queueId != null && queueId.equals(selectedNetworkId)) {
			// This network is currently being installed, send stop request
			Intent intent = new Intent(this, InstructionsExecutor.class);
			// currentState is not changed here; it changes only when a later broadcast for this
			// queue arrives.
			intent.setPackage(InstructionsExecutor.PACKAGE);
			intent.putExtra(InstructionsExecutor.INTENT_EXTRAS_KEY_STOP, true);
			startService(intent);
		} else {
			// Request not started yet
			List<String> queueIds = InstructionsExecutor.getQueueIdsPending();
			// A null pending list means nothing is queued and there is nothing to remove; the
			// screen returns to the idle layout either way.
			if (queueIds != null)
				queueIds.remove(selectedNetworkId);

			currentState = NON_INSTALLATION_STATE;

			// Adjust ui
			updateUi();
		}
	}

	/*
	 * ================================================== Register/Unregister
	 * Events ==================================================
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Covers every queue and instruction broadcast. INSTRUCTION_FAILED has no branch in the
		// receiver and is only consumed, while the error state comes from QUEUE_FAILED.
		IntentFilter filter = new IntentFilter(
				InstructionsExecutor.ACTION_QUEUE_STARTED);

		filter.addAction(InstructionsExecutor.ACTION_INSTRUCTION_STARTED);
		filter.addAction(InstructionsExecutor.ACTION_INSTRUCTION_PROGRESS);
		filter.addAction(InstructionsExecutor.ACTION_INSTRUCTION_FINISHED);
		filter.addAction(InstructionsExecutor.ACTION_INSTRUCTION_FAILED);
		filter.addAction(InstructionsExecutor.ACTION_QUEUE_FINISHED);
		filter.addAction(InstructionsExecutor.ACTION_QUEUE_FAILED);

		// Intercept messages for this installation (we do not need to care here
		// about other installations)
		filter.setPriority(2);
		// The receiver is registered here and unregistered in onPause, so it only sees broadcasts
		// while the screen is resumed.
		registerReceiver(onDownloaderAction, filter);

		// Synchronize UI with current state
		synchronize();

		// The automatic start is skipped when this network is already running. onInstallClick
		// calls updateUi itself, so only the else branch needs to.
		if (startWithInstallationImmediately
				&& currentState != INSTALLATION_ONGOING) {
			onInstallClick(installButton);
			startWithInstallationImmediately = false;
		} else {
			updateUi();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(onDownloaderAction);
	}

	private BroadcastReceiver onDownloaderAction = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			String queueId = intent
					.getStringExtra(InstructionsExecutor.INTENT_EXTRAS_KEY_QUEUE_ID);

			// This check also returns when queueId is null. Broadcasts for other networks return
			// before abortBroadcast, so other receivers still get them.
			if (!selectedNetworkId.equals(queueId)) {
				// This action is not for this network, we do not care
				return;
			}

			// getStateFromInstructionsExecutor sets the bar maximum and the label, then
			// currentInstruction is reset to 0 for the new queue. updateUi is not needed because
			// pending and ongoing show the same views.
			if (InstructionsExecutor.ACTION_QUEUE_STARTED.equals(action)) {
				currentState = INSTALLATION_ONGOING;
				getStateFromInstructionsExecutor();
				currentInstruction = 0;
			} else if (InstructionsExecutor.ACTION_INSTRUCTION_STARTED
					.equals(action)) {
				currentInstructionName = intent
						.getStringExtra(InstructionsExecutor.INTENT_EXTRAS_KEY_INSTRUCTION_NAME);
				updateStatusLabel();
			} else if (InstructionsExecutor.ACTION_INSTRUCTION_PROGRESS
					.equals(action)) {
				currentInstructionName = intent
						.getStringExtra(InstructionsExecutor.INTENT_EXTRAS_KEY_INSTRUCTION_NAME);
				// A missing extra counts as 0 progress inside the current instruction.
				instructionProgress = intent
						.getIntExtra(
								InstructionsExecutor.INTENT_EXTRAS_KEY_INSTRUCTION_PROGRESS,
								0);
				updateStatusLabel();
				updateProgress();
			} else if (InstructionsExecutor.ACTION_INSTRUCTION_FINISHED
					.equals(action)) {
				currentInstructionName = intent
						.getStringExtra(InstructionsExecutor.INTENT_EXTRAS_KEY_INSTRUCTION_NAME);
				// Only these three instruction kinds move currentInstruction forward; a finished
				// NetworkInstallInstruction leaves the bar where it is.
				if (DOWNLOAD_INSTRUCTION_NAME.equals(currentInstructionName)
						|| EXTRACT_INSTRUCTION_NAME
								.equals(currentInstructionName)
						|| COPY_FROM_ASSETS_INSTRUCTION_NAME
								.equals(currentInstructionName)) {
					currentInstruction++;
				}
			} else if (InstructionsExecutor.ACTION_QUEUE_FINISHED
					.equals(action)) {
				currentState = INSTALLATION_SUCCESS;
				updateUi();
			} else if (InstructionsExecutor.ACTION_QUEUE_FAILED.equals(action)) {
				currentState = INSTALLATION_ERROR;
				updateUi();
			}

			// For an ordered broadcast this stops delivery to receivers of lower priority, so only
			// this screen handles messages for its own network.
			abortBroadcast();
		}
	};

	/**
	 * Pending and ongoing use the same layout: bar, label and stop button are shown and the
	 * install button is hidden. The delete button is hidden in every state except the idle one,
	 * and this method never shows it again.
	 */
	private void updateUi() {
		if (currentState == INSTALLATION_ONGOING) {
			progressBar.setVisibility(View.VISIBLE);
			stopButton.setVisibility(View.VISIBLE);
			progressStatus.setVisibility(View.VISIBLE);
			installButton.setVisibility(View.GONE);
		} else if (currentState == NON_INSTALLATION_STATE
				|| currentState == INSTALLATION_SUCCESS) {
			progressBar.setVisibility(View.INVISIBLE);
			stopButton.setVisibility(View.GONE);
			progressStatus.setVisibility(View.INVISIBLE);
			installButton.setVisibility(View.VISIBLE);

			// After success the button stays visible but becomes a disabled "installed" label.
			if (currentState == INSTALLATION_SUCCESS) {
				installButton.setClickable(false);
				installButton.setEnabled(false);
				installButton.setText(getText(R.string.installed));
				installButton.setTextColor(Color.rgb(235, 235, 235));
				progressBar.setProgress(progressMax); // Update progress bar to
														// full progress
			}
		} else if (currentState == INSTALLATION_PENDING) {
			progressBar.setVisibility(View.VISIBLE);
			stopButton.setVisibility(View.VISIBLE);
			progressStatus.setVisibility(View.VISIBLE);
			installButton.setVisibility(View.GONE);
			updateStatusLabel(getString(R.string.starting));
		} else if (currentState == INSTALLATION_ERROR) {
			progressBar.setVisibility(View.VISIBLE);
			// On error the bar goes back to 0 and the button offers a retry.
			progressBar.setProgress(0);
			stopButton.setVisibility(View.GONE);
			progressStatus.setVisibility(View.VISIBLE);
			installButton.setVisibility(View.VISIBLE);
			installButton.setText(getString(R.string.retry));
			updateStatusLabel(getString(R.string.error_downloading_data));
		}

		// ... and delete button
		if (currentState != NON_INSTALLATION_STATE) {
			// Hide delete button when an installation is pending, in
			// progress, finished or failed
			deleteButton.setVisibility(View.GONE);
		}
	}

	/*
	 * ================================================== Synchronizing between
	 * UI and InstructionExecutor
	 * ==================================================
	 */
	private void synchronize() {

		// Check if this network is currently being installed
		String queueId = InstructionsExecutor.getQueueId();
		// The running queue is checked before the pending list, so a network that is running is
		// never reported as pending.
		if (queueId != null && queueId.equals(selectedNetworkId)) {
			// This network is being installed
			currentState = INSTALLATION_ONGOING;
			getStateFromInstructionsExecutor();
			return;
		}

		// Check if this network is pending to be installed
		List<String> queueIds = InstructionsExecutor.getQueueIdsPending();

		// Pending when any entry in the queue list equals the selected id; a null list means
		// nothing is pending.
		boolean isPending = false;
		if (queueIds != null) {
			for (String id : queueIds) {
				if (selectedNetworkId.equals(id)) {
					isPending = true;
				}
			}
		}

		if (isPending) {
			// This network is pending to be installed
			currentState = INSTALLATION_PENDING;
			// The label reads "starting" and the count starts at 0 until QUEUE_STARTED arrives.
			updateStatusLabel(getString(R.string.starting));
			currentInstruction = 0;
		} else {
			currentState = NON_INSTALLATION_STATE;
		}
	}

	private void getStateFromInstructionsExecutor() {
		currentInstruction = InstructionsExecutor.getCurrentProgressInstruction();
		currentInstructionName = InstructionsExecutor
				.getCurrentInstructionName();
		totalNumberOfInstructions = InstructionsExecutor
				.getTotalProgressInstructions();

		// For example, 3 instructions give a maximum of 300. A total of 0 keeps the previous
		// maximum, which is 100 at first.
		int max = totalNumberOfInstructions * 100;
		if (max != 0) {
			progressMax = max;
			progressBar.setMax(max);
		}

		updateStatusLabel();
	}

	private void updateProgress() {
		// For example, with 1 instruction done and 40 reported for the current one, the bar shows
		// 140 of 300.
		int progress = (currentInstruction * 100) + (instructionProgress);
		progressBar.setProgress(progress);
	}

	/*
	 * ================================================== Status Label
	 * ==================================================
	 */
	private void updateStatusLabel() {
		// Copying from assets is shown with the same "downloading" text. An unknown or null name
		// gives null, so the label keeps its old text.
		String text = null;

		if (DOWNLOAD_INSTRUCTION_NAME.equals(currentInstructionName)
				|| COPY_FROM_ASSETS_INSTRUCTION_NAME
						.equals(currentInstructionName)) {
			text = getString(R.string.downloading);
		} else if (EXTRACT_INSTRUCTION_NAME.equals(currentInstructionName)) {
			text = getString(R.string.extracting);
		} else if (NETWORK_INSTALL_INSTRUCTION_NAME
				.equals(currentInstructionName)) {
			text = getString(R.string.installing);
		}

		updateStatusLabel(text);
	}

	private void updateStatusLabel(String status) {
		// A null status is ignored, so callers may pass a text that was never found.
		if (status != null)
			progressStatus.setText(status);
	}

}
