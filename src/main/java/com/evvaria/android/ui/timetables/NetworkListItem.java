/*
 * Holds one network for a list row along with flags for installed, expired, update possible and
 * install in progress. It also loads the network's image when it is built. The title and subtitle
 * come from the network's name and from its short description in the given locale. Every flag is
 * fixed by the constructor except checkedForInstallation, which also has a setter.
 */
package com.evvaria.android.ui.timetables;

import com.albedor.android.girders.core.ui.ImageUtils;
import com.evvaria.android.model.ListItemWithImageAndSubtitle;
import com.evvaria.android.network.install.NetworkInstaller;
import com.evvaria.android.network.model.Network;

public class NetworkListItem extends ListItemWithImageAndSubtitle {

	private static final long serialVersionUID = 6621541871986489257L;

	private Network network;
	private boolean installed = false;
	private boolean expired = false;
	private boolean updatePossible = false;
	private boolean installationInProgress = false;
	/**
	 * Only read and written through its getter and setter here.
	 */
	private boolean checkedForInstallation = false;

	public NetworkListItem(Network network, boolean installed, boolean expired, boolean updatePossible,
			String shortDescriptionLocale) {
		// network must not be null, because its name and description are read in this super call.
		super(0, network.getName(), network.getShortDescription(shortDescriptionLocale), null);
		this.network = network;
		this.installed = installed;
		this.expired = expired;
		this.updatePossible = updatePossible;
		this.loadNetworkImage();
	}

	/**
	 * Same as the constructor above, but it also sets installationInProgress, which the other one
	 * leaves false.
	 */
	public NetworkListItem(Network network, boolean installed, boolean expired, boolean updatePossible,
			boolean installationInProgress, String shortDescriptionLocale) {
		super(0, network.getName(), network.getShortDescription(shortDescriptionLocale), null);
		this.network = network;
		this.installed = installed;
		this.expired = expired;
		this.updatePossible = updatePossible;
		this.installationInProgress = installationInProgress;
		this.loadNetworkImage();
	}

	public Network getNetwork() {
		return network;
	}

	public boolean isInstalled() {
		return installed;
	}

	public boolean isExpired() {
		return expired;
	}

	public boolean isInstallationInProgress() {
		return installationInProgress;
	}

	public boolean isUpdatePossible() {
		return updatePossible;
	}

	private void loadNetworkImage() {
		// Load image from filesystem
		String networkImageName = NetworkInstaller.getNetworkImageUniqueId(network);

		// A null image id leaves the item without an image drawable.
		if (networkImageName != null) {
			// An id containing "@3x" is loaded at width 320, and any other id at width 180.
			boolean isHighResolutionImage = networkImageName.contains("@3x");
			int imageWidth = isHighResolutionImage ? 320 : 180;
			setImageDrawable(ImageUtils.loadImageFromFilesystem(networkImageName, imageWidth, true));
		}
	}

	public boolean isCheckedForInstallation() {
		return checkedForInstallation;
	}

	public void setCheckedForInstallation(boolean checkedForInstallation) {
		this.checkedForInstallation = checkedForInstallation;
	}
}
