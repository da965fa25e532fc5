package com.albedor.android.girders.core.ui.common;

import com.albedor.android.girders.core.GirdersApp;

public abstract class BroadcastingController {


	public BroadcastingController() {
		// parses the annotations and registers the controller's receivers
		GirdersApp.getInstance().getBroadcastReceivers().processAnnotations(this);
	}

}
