package com.evvaria.android;

/**
 * Constants to use in the application.
 */
public final class Constants {

    /**
     * Dummy constructor
     */
    private Constants() {
    }

    /**
     * Notification
     */	
	public static final String NOTIFICATION_PATH = "/notification_path";
	public static final int NOTIFICATION_ID = 2;
    
}
