package com.evvaria.android;

import com.albedor.android.girders.core.GirdersApp;
import com.evvaria.android.backend.RestService;
import com.evvaria.android.external_link.ExternalLinkService;
import com.evvaria.android.line.LineServiceWithNetworking;
import com.evvaria.android.line.LineServiceWithNetworkingAndCache;
import com.evvaria.android.network.NetworksManager;
import com.evvaria.android.network.schedule.DeparturesService;
import com.evvaria.android.network.schedule.ScheduleManager;
import com.evvaria.android.network.schedule.line.LineIconDrawerImpl;
import com.evvaria.android.network.schedule.line.LineManagerImpl;
import com.evvaria.android.service.StationSearchService;
import com.evvaria.android.service.StationService;
import com.evvaria.android.service.db.DatabaseManager;
import com.evvaria.android.service.schedule.BasicScheduleDatabaseService;
import com.evvaria.android.service.schedule.LineIconDrawer;
import com.evvaria.android.service.schedule.LineManager;
import com.evvaria.android.service.schedule.ScheduleDatabaseManager;
import com.evvaria.android.station.StationServiceWithNetworkingAndCache;
import com.evvaria.android.timetable.TimetableByStopsService;
import com.evvaria.android.ui.TicketingAppStarter;
import com.evvaria.android.ui.service.onboarding.OnboardingService;
import com.evvaria.android.ui.settings.WatchNotificationsStorage;

public class App extends GirdersApp {
	
	private static final String LOG_TAG = "App";
	
	private NetworksManager networksManager;	
	private ScheduleManager scheduleManager;
	private ScheduleDatabaseManager databaseManager;
	private LineIconDrawer lineIconDrawer;
	private LineManager lineManager;	
	private BasicScheduleDatabaseService scheduleDatabaseService;
	private StationService stationService;
	private StationSearchService stationSearchService;
	private DeparturesService departuresService;
	private RestService restService;
	private StationServiceWithNetworkingAndCache stationServiceWithNetworking;
	private LineServiceWithNetworking lineServiceWithNetworking;
	private ExternalLinkService externalLinkService;
	private WatchNotificationsStorage watchNotificationsStorage;
	private OnboardingService onboardingService;
	private TicketingAppStarter ticketingAppStarter;
	private TimetableByStopsService timetableByStopsService;
	
	/**
	 * Get app instance
	 */
	public static App getInstance() {
		return (App) GirdersApp.getInstance();
	}

	
	
	/**
	 * Get network manager instance
	 * 
	 * @return network manager
	 */
	public NetworksManager getNetworksManager() {
		if (networksManager == null) {
			networksManager = new NetworksManager();
		}
		return networksManager;
	}	
	
	
	/**
	 * Get database manager instance
	 * 
	 * @return database manager
	 */
	public ScheduleDatabaseManager getDatabaseManager() {
		if (databaseManager == null) {
			databaseManager = new ScheduleDatabaseManager(new DatabaseManager(this));
		}
		return databaseManager;
	}
	
	
	/**
	 * Get schedule manager instance
	 * 
	 * @return schedule manager
	 */
	public ScheduleManager getScheduleManager() {
		if (scheduleManager == null) {
			scheduleManager = new ScheduleManager();
		}
		return scheduleManager;
	}
	
	
	/**
	 * Get line icon drawer service
	 * 
	 * @return line icon drawer service
	 */
	public LineIconDrawer getLineIconDrawer() {
		if (lineIconDrawer == null) {
			lineIconDrawer = new LineIconDrawerImpl(this);
		}
		return lineIconDrawer;
	}
	
	
	/**
	 * Get line manager
	 * 
	 * @return line manager
	 */
	public LineManager getLineManager() {
		if (lineManager == null) {
			lineManager = new LineManagerImpl(getDatabaseManager());
		}
		return lineManager;
	}
	
	
	
	/**
	 * Get schedule database service
	 * 
	 * @return schedule database service
	 */
	public BasicScheduleDatabaseService getScheduleDatabaseService() {
		if (scheduleDatabaseService == null) {
			scheduleDatabaseService = new BasicScheduleDatabaseService(this, getDatabaseManager(), getLineIconDrawer(), getLineManager());
		}
		return scheduleDatabaseService;
	}	

	
	/**
	 * Get station service
	 *  
	 * @return station service
	 */
	public StationService getStationService() {
		if (stationService == null) {
			stationService = new StationService();
		}
		return stationService;
	}


	/**
	 * Get station search service
	 *
	 * @return station search service
	 */
	public StationSearchService getStationSearchService() {
		if (stationSearchService == null) {
			stationSearchService = new StationSearchService();
		}
		return stationSearchService;
	}
	
	
	/**
	 * Get departures service
	 * 
	 * @return departures service
	 */
	public DeparturesService getDeparturesService() {
		if (departuresService == null) {
			departuresService = new DeparturesService();
		}
		return departuresService;
	}

	/**
	 * Get watch notification storage
	 * 
	 * @return watch notification storage
	 */	
	public WatchNotificationsStorage getWatchNotificationsStorage() {
		if (watchNotificationsStorage == null) {
			watchNotificationsStorage = new WatchNotificationsStorage();
		}
		return watchNotificationsStorage;
	}	
	
	/**
	 * Get external link service
	 * 
	 * @return external link service
	 */	
	public ExternalLinkService getExternalLinkService() {
		if (externalLinkService == null) {
			externalLinkService = new ExternalLinkService();
		}
		return externalLinkService;
	}	
	
	/**
	 * Get ticketing app starter
	 * 
	 * @return ticketing app starter
	 */
	public TicketingAppStarter getTicketingAppStarter() {
		if (ticketingAppStarter == null) {
			ticketingAppStarter = new TicketingAppStarter();
		}
		return ticketingAppStarter;
	}
	
	
	/**
	 * Is onboarding enabled
	 */
	public boolean isOnboardingEnabled() {
		return Configuration.getIsOnboardingEnable();
	}
	
	
	/**
	 * Get onboarding service
	 * 
	 * @return onboarding service
	 */	
	public OnboardingService getOnboardingService() {
		if (onboardingService == null) {
			onboardingService = new OnboardingService();
		}
		return onboardingService;
	}	
	

	/**
	 * Get rest service
	 * 
	 * @return rest service
	 */	
	public RestService getRestService() {
		if (restService == null) {
			restService = new RestService(getNetworksManager());
		}
		return restService;
	}

	/**
	 * Get station service with networking
	 * 
	 * @return station service with networking
	 */	
	public StationServiceWithNetworkingAndCache getStationServiceWithNetworking() {
		if (stationServiceWithNetworking == null) {
			stationServiceWithNetworking = new StationServiceWithNetworkingAndCache(getRestService());
		}
		return stationServiceWithNetworking;
	}

	
	/**
	 * Get line service with networking
	 * 
	 * @return line service with networking
	 */
	public LineServiceWithNetworking getLineServiceWithNetworking() {
		if (lineServiceWithNetworking == null) {
			lineServiceWithNetworking = new LineServiceWithNetworkingAndCache(getRestService());
		}
		return lineServiceWithNetworking;
	}
	
	
	/**
	 * Get timetable by stops service
	 * 
	 * @return timetable by stops service
	 */
	public TimetableByStopsService getTimetableByStopsService() {
		if (timetableByStopsService == null) {
			timetableByStopsService = new TimetableByStopsService(getRestService());
		}
		return timetableByStopsService;
	}
	
	
	/**
	 * True if apps is running in production mode.
	 */
	public boolean isProduction() {
		return true;
	}
	
	
	/**
	 * Start beacon listening
	 */
	public void startBeaconListening() {
	}
	
	
	/**
	 * Stop beacon listening
	 */
	public void stopBeaconListening() {
	}
}
