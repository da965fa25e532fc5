package com.evvaria.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Provides configuration/login information for the environment.
 * 
 * Provides simple functions for getting configuration/login information
 * 
 */
public final class Configuration {

	private static final String LOG_TAG = "BuildConstants";
	
	private static boolean ADS_ENABLED;
	private static String GOOGLE_MAPS_API_KEY_PROD;
	private static String GOOGLE_MAPS_API_KEY_DEV;
	private static String CONTACT_EMAIL;
	private static String BLOG;
	private static String BLOG_URL;
	private static String CLIENT_PLATFORM_ID;
	private static String UPDATE_MANIFEST_URL;
	private static String CLIENT_PACKAGE;
	
	private static int DEPARTURES_START_OFFSET;
	private static int DEPARTURES_END_OFFSET_DAY;	
	private static int DEPARTURES_END_OFFSET_NIGHT;
	private static int DEPARTURES_MAX;
	private static boolean DEPARTURES_EXTENDED_SEARCH;
	private static int DEPARTURES_END_OFFSET_EXTENDED1;
	private static int DEPARTURES_END_OFFSET_EXTENDED2;
	private static boolean DEPARTURES_COLORED_LINE_NUMBERS;
	private static boolean DEPARTURES_DISPLAY_RT;
	private static boolean DEPARTURES_SHOW_INCOMPLETE_SCHEDULE_NOTICE;
	private static int LOCATE_ME_RADIUS;
	private static boolean LOCATE_ME_EXTENDED_SEARCH;	
	private static int LOCATE_ME_RADIUS_EXTENDED;	
	private static boolean RECENT_ENABLED;
	private static boolean TIMETABLE_BY_STOP_ENABLED;
	private static boolean MAPS_ENABLED;
	private static boolean SHOW_RELATIVE_ABSOLUTE_TIME_SWITCH_IN_HEADER;
	private static boolean DEFAULT_TIME_MODE_RELATIVE;
	private static boolean SINGLE_NETWORK_BEHAVIOUR;
	private static boolean IS_ONBOARDING_ENABLE;
	private static boolean SETTINGS_SHOW_BEACON;
	private static boolean SETTINGS_SHOW_REALTIME;
	private static boolean SETTINGS_SHOW_WATCH;
	private static boolean DO_NOT_USE_ACTION_FOR_TICKET_APP;
	
	/**
	 * Environments to switch between dev/prod versions of the files (backend).
	 */
	public enum ENVIRONMENT {
		production("Production"),
		staging("Staging"),
		staging_zvv("Staging ZVV"),
		staging_vbsg("Staging VBSG"),
		staging_blt("Staging BLT");
		
		private String displayName;
		ENVIRONMENT(String displayName) {
			this.displayName = displayName;
		}
		public String getDisplayName() {
			return this.displayName;
		}
	};
	private static ENVIRONMENT environment = ENVIRONMENT.production; 
	
	
	/**
	 * Init configuration data  
	 */
	static {
		App app = App.getInstance();
		if (app != null) {			
			try {
				init(app);
			} catch (Exception e) {
				Log.e(LOG_TAG, "Error initializing configuration", e);
			}
		}
	}
	
	
	/**
	 * Dummy constructor
	 */
	private Configuration() {
	}
	
		
	/**
	 * Initialize configuration parameter and set the values to private
	 * constants in this class
	 * 
	 * @param ctx
	 * @throws IOException
	 * @throws SecurityException
	 * @throws IllegalArgumentException
	 * @throws NoSuchFieldException
	 * @throws ClassNotFoundException
	 * @throws IllegalAccessException
	 */
	public static void init(Context ctx) throws IOException, SecurityException, IllegalArgumentException,
			NoSuchFieldException, ClassNotFoundException, IllegalAccessException {
		
		Log.i(LOG_TAG, "Init configuration");
		if (!App.getInstance().isProduction()) {
			try {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
				String envStr = prefs.getString("environment", "");
				if (envStr.length() > 0) {
					ENVIRONMENT env = ENVIRONMENT.valueOf(envStr);
					if (env != null) {
						setEnvironment(env);
					}
				}
			} catch (RuntimeException e) {
				Log.e(LOG_TAG, "Error initializing environment", e);
			}
		}

		Resources res = ctx.getResources();
			
		// First, parse the base build properties file.
		InputStream inBuild = res.openRawResource(com.evvaria.android.R.raw.config);
		Map<String, String> buildConstantsMap = new HashMap<String, String>();
		readConfigurationFromPropertyFiles(inBuild, buildConstantsMap);
		
		// Then parse the properties file of the current environment.
		int propId;
		if (ENVIRONMENT.production.equals(environment)) {
			propId = com.evvaria.android.R.raw.config_production;
		} else if (ENVIRONMENT.staging.equals(environment)) {
			propId = com.evvaria.android.R.raw.config_staging;
		} else if (ENVIRONMENT.staging_zvv.equals(environment)) {
			propId = com.evvaria.android.R.raw.config_staging_zvv;
		} else if (ENVIRONMENT.staging_vbsg.equals(environment)) {
			propId = com.evvaria.android.R.raw.config_staging_vbsg;
		}  else if (ENVIRONMENT.staging_blt.equals(environment)) {
			propId = com.evvaria.android.R.raw.config_staging_blt;
		} else {
			// the fallback is always production
			propId = com.evvaria.android.R.raw.config_production;
		}
		InputStream in = res.openRawResource(propId);
		readConfigurationFromPropertyFiles(in, buildConstantsMap);
		
		// Now set all fields in this class to its respective values in buildConstantsMap
		// to have a quick access.
		for (Field field : Configuration.class.getDeclaredFields()) {
			String fieldName = field.getName();
			if (!"DEBUGABLE".equals(fieldName) && !"environment".equals(fieldName) && !"LOG_TAG".equals(fieldName) ) {
				String value = buildConstantsMap.get(fieldName.toLowerCase());
				try {
					// CAUTION: we return a string for each field, so we have
					// to convert it to an Integer or Boolean if necessary! 
					Object typedValue = value;
					if (value.equals("true") || value.equals("false")) {
						// we have a boolean constant
						typedValue = Boolean.valueOf(value);
					} else if (isNumeric(value) && field.getType() == int.class) {
						// try to convert to an integer
						typedValue = Integer.parseInt(value);
					}
					setStaticValue(Configuration.class, field, typedValue);
				} catch(RuntimeException ex) {
					Log.e(LOG_TAG, "Error setting configuration property: " + fieldName);
				}
					
			}
		}
	}
	
	
	/**
	 * @return the default current environment
	 */
	public static ENVIRONMENT getEnvironment() {
		return environment;
	}
	
	
	/**
	 * @param environment the current environment to set
	 */
	public static void setEnvironment(ENVIRONMENT environment) {
		Configuration.environment = environment;
	}
	
	
	/**
	 * @return log tag
	 */
	public static String getLogTag() {
		return LOG_TAG;
	}
	
	
	/**
	 * @return client platform id
	 */
	public static String getClientPlatformId() {
		return CLIENT_PLATFORM_ID;
	}	

	
	/**
	 * @return client package
	 */
	public static String getClientPackage() {
		return CLIENT_PACKAGE;
	}		
	
	
	/**
	 * @return contact email address
	 */
	public static String getContactEmail() {
		return CONTACT_EMAIL;
	}
	
	
	
	/**
	 * @return blog feed url
	 */
	public static String getBlog() {
		return BLOG;
	}	

	
	/**
	 * @return blog url
	 */	
	public static String getBlogUrl() {
		return BLOG_URL;
	}
	
	
	/**
	 * @return true if ads are enabled
	 */
	public static boolean isAdsEnabled() {
		return ADS_ENABLED;
	}
	
	
	/**
	 * @return the google maps api key dev
	 */
	public static String getGoogleMapsApiKeyDev() {
		return GOOGLE_MAPS_API_KEY_DEV;
	}
	
	
	/**
	 * @return the google maps api key prod
	 */
	public static String getGoogleMapsApiKeyProd() {
		return GOOGLE_MAPS_API_KEY_PROD;
	}
	
	
	/**
	 * @return url to check for updates
	 */
	public static String getUpdateManifestUrl() {
		return UPDATE_MANIFEST_URL;
	}

	
	/**
	 * @return departures start offset
	 */
	public static int getDeparturesStartOffset() {
		return DEPARTURES_START_OFFSET;
	}

	
	/**
	 * @return departures end offset day
	 */
	public static int getDeparturesEndOffsetDay() {
		return DEPARTURES_END_OFFSET_DAY;
	}

	
	/**
	 * @return departures end offset night
	 */
	public static int getDeparturesEndOffsetNight() {
		return DEPARTURES_END_OFFSET_NIGHT;
	}	
	
	
	/**
	 * @return maximum of departures items to show
	 */
	public static int getDeparturesMax() {
		return DEPARTURES_MAX;
	}


	/**
	 * @return true if extended search is enabled
	 */
	public static boolean isDeparturesExtendedSearch() {
		return DEPARTURES_EXTENDED_SEARCH;
	}

	
	/**
	 * @return departures end offset extended 1 
	 */
	public static int getDeparturesEndOffsetExtended1() {
		return DEPARTURES_END_OFFSET_EXTENDED1;
	}

	
	/**
	 * @return departures end offset extended 2 
	 */
	public static int getDeparturesEndOffsetExtended2() {
		return DEPARTURES_END_OFFSET_EXTENDED2;
	}

	
	/**
	 * @return true if line numbers in departures 
	 * are displayed colored in the line-background color
	 */
	public static boolean isDeparturesColoredLineNumbers() {
		return DEPARTURES_COLORED_LINE_NUMBERS;
	}
	
	
	/**
	 * @return true if realtime information is displayed in departures
	 */
	public static boolean isDeparturesDisplayRt() {
		return DEPARTURES_DISPLAY_RT;
	}	

	
	/**
	 * @return true if an info notice upon missing data in the departures list
	 * should be shown 
	 */
	public static boolean isDeparturesShowIncompleteScheduleNotice() {
		return DEPARTURES_SHOW_INCOMPLETE_SCHEDULE_NOTICE;
	}	
	
	
	/**
	 * @return locate me radius
	 */
	public static int getLocateMeRadius() {
		return LOCATE_ME_RADIUS;
	}


	/**
	 * @return true if extended search is enabled
	 */
	public static boolean isLocateMeExtendedSearch() {
		return LOCATE_ME_EXTENDED_SEARCH;
	}
	
	
	/**
	 * @return locate me radius extended
	 */
	public static int getLocateMeRadiusExtended() {
		return LOCATE_ME_RADIUS_EXTENDED;
	}	
	
	
	/**
	 * @return true if recent is enabled
	 */
	public static boolean isRecentEnabled() {
		return RECENT_ENABLED;
	}	
	
	
	/**
	 * @return true if timetable by stop is enabled
	 */	
	public static boolean isTimetableByStopEnabled() {
		return TIMETABLE_BY_STOP_ENABLED;
	}
	
	
	/**
	 * @return true if maps are enabled
	 */		
	public static boolean isMapsEnabled() {
		return MAPS_ENABLED;
	}
	
	
	/**
	 * @return true if relative / absolute time switch should be shown in the departures list header 
	 */		
	public static boolean isShowRelativeAbsoluteTimeSwitchInHeader() {
		return SHOW_RELATIVE_ABSOLUTE_TIME_SWITCH_IN_HEADER;
	}
	
	
	/**
	 * @return true if the default time mode is relative
	 */		
	public static boolean isDefaultTimeModeRelative() { 
		return DEFAULT_TIME_MODE_RELATIVE;
	}	
	
	
	/**
	 * @return true if single network behaviour is configured
	 */		
	public static boolean isSingleNetworkBehaviour() { 
		return SINGLE_NETWORK_BEHAVIOUR;
	}
	
	
	/**
	 * @return true if onboarding is enabled
	 */		
	public static boolean getIsOnboardingEnable() {
		return IS_ONBOARDING_ENABLE;
	}
	
	
	/**
	 * @return true if beacon should be show in the settings
	 */		
	public static boolean isSettingsShowBeacon() { 
		return SETTINGS_SHOW_BEACON;
	}	
	
	
	/**
	 * @return true if realtime should be show in the settings
	 */		
	public static boolean isSettingsShowRealtime() { 
		return SETTINGS_SHOW_REALTIME;
	}	
	
	
	/**
	 * @return true if watch should be show in the settings
	 */		
	public static boolean isSettingsShowWatch() { 
		return SETTINGS_SHOW_WATCH;
	}	
	

	/**
	 * @return true if no action should be used to start the ticket app
	 */		
	public static boolean isDoNotUseActionForTicketApp() { 
		return DO_NOT_USE_ACTION_FOR_TICKET_APP;
	}	
	
	/**
	 * Read the properties from the given stream into the configuration map
	 * 
	 * @param inputStream 
	 * @param buildConstantsMap configuration map to fill
	 * @throws IOException 
	 */
	private static void readConfigurationFromPropertyFiles(InputStream inputStream, Map<String, String> buildConstantsMap) throws IOException {
		 Properties properties = new Properties();
         // Read the properties from file
         properties.load(inputStream);
         // Put all properties into map
         Enumeration<Object> enumeration = properties.keys();
         while (enumeration.hasMoreElements()) {
             String key = (String) enumeration.nextElement();
             buildConstantsMap.put(key, properties.getProperty(key));
        }
	}
	
	
	/**
	 * Set a single static property
	 * 
	 * @param clazz
	 * @param field
	 * @param value
	 * @throws SecurityException
	 * @throws NoSuchFieldException
	 * @throws ClassNotFoundException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	private static void setStaticValue(Class<?> clazz, Field field, Object value)
								throws SecurityException, NoSuchFieldException, ClassNotFoundException,
								       IllegalArgumentException, IllegalAccessException {        
        field.setAccessible(true);
        Object o1 = field.get(clazz);
        field.set(o1, value);
    }	
	
	
	/**
	 * Is str a number? 
	 * 
	 * @param str
	 * @return true if str is a number
	 */
	private static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }
	
}
