/*
 * Keeps a most-recent-first list of stations in the shared stations field, backed by a text file
 * whose name each subclass supplies. load re-reads the whole file into the list, and store
 * rewrites the whole file from it. add moves a matching entry to the front or inserts a new one
 * there, then trims the list to the subclass limit. delete removes matching entries and always
 * writes the file. Mutating methods are synchronized on the instance, but getStations and
 * isStationInList reload from the file, which throws away changes made with saveToStorage false.
 */
package com.evvaria.android.network.recent;

import android.text.TextUtils;
import android.util.Log;

import com.evvaria.android.model.RecentStation;
import com.evvaria.android.storage.InternalStorage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public abstract class AbstractRecentManager {

	private static final String LOG_TAG = "AbstractRecentManager";

	/**
	 * Stays null until the first load. After that it is always a list, which deleteAll or a
	 * subclass may replace.
	 */
	protected List<RecentStation> stations = null;

	public abstract String getListStoreFilename();

	public abstract boolean isLimitSupported();

	public abstract int getMaximumNumberOfStations();

	/**
	 * Every call clears the list and re-reads it from the file, then returns the live list object,
	 * not a copy.
	 */
	public List<RecentStation> getStations() {
		load();
		return stations;
	}

	/**
	 * Entries without a station name or a network id are ignored, because store would skip them
	 * anyway.
	 */
	public synchronized void add(String stationName, String stationCity, String networkId,
			String networkName, boolean stationRealTime,
			String stationReferenceId, boolean saveToStorage) {
		if (stationName == null || networkId == null) {
			return;
		}

		if (this.stations == null) {
			load();
		}

		int stationsSize = stations != null ? stations.size() : 0;
		if (stationsSize > 0) {
			int index = -1;
			for (int i = 0; i < stationsSize; i++) {
				RecentStation station = stations.get(i);
				// A match needs the same name and network, and the same city unless the caller's
				// city is null. The reference id only has to match when the caller gives a
				// non-empty one.
				if (equals(station.getStationName(), stationName)
						&& equals(station.getNetworkId(), networkId)
						&& (equals(station.getStationCity(), stationCity) || stationCity == null)
						&& (TextUtils.isEmpty(stationReferenceId) || equals(
								station.getStationReferenceId(),
								stationReferenceId))) {
					index = i;

					// When the caller leaves the city or reference id null, the value from the
					// matched entry is carried over to the re-inserted entry.
					if (stationCity == null) {
						stationCity = station.getStationCity();
					}
					if (stationReferenceId == null) {
						stationReferenceId = station.getStationReferenceId();
					}

					break;
				}
			}

			// Nothing changes and nothing is stored, so a new network name or real-time flag for
			// the first entry is not recorded.
			if (index == 0) {
				// already the first
				return;
			}

			if (index > 0) {
				// Add on the first position, so remove current from the list
				stations.remove(index);
			}
		}

		RecentStation recentStation = new RecentStation(stationName,
				stationCity, networkId, networkName, stationRealTime,
				stationReferenceId);

		// stations is never null here, because load always creates the list.
		stations.add(0, recentStation);

		// At most one entry is removed per call, the one at index maxItems. For example, with a
		// maximum of 15, a list that grows to 16 loses index 15, which is the oldest.
		if (isLimitSupported()) {
			int maxItems = getMaximumNumberOfStations();
			int excessItems = stations.size() - maxItems;
			if (excessItems > 0) {
				stations.remove(maxItems);
			}
		}

		if (saveToStorage) {
			store();
		}
	}

	public synchronized void deleteAll(boolean saveToStorage) {
		stations = new ArrayList<RecentStation>();

		if (saveToStorage) {
			store();
		}
	}

	/**
	 * The city must match exactly, and a null city matches only a null city. A null networkId
	 * matches any network. The file is rewritten even when nothing was removed.
	 */
	public synchronized void delete(String stationName, String stationCity, String networkId) {
		if (stations == null) {
			load();
		}

		if (stationName == null) {
			return;
		}

		if (stations != null) {
			Iterator<RecentStation> iterator = stations.iterator();

			while (iterator.hasNext()) {
				RecentStation station = iterator.next();
				String itemName = station.getStationName();

				if (!stationName.equals(itemName)) {
					continue;
				}

				String itemCity = station.getStationCity();
				if ((stationCity == null && itemCity == null)
						|| (stationCity != null && stationCity
								.equals(itemCity))) {

					if (networkId == null
							|| networkId.equals(station.getNetworkId())) {
						iterator.remove();
					}
				}
			}
		}

		store();
	}

	/**
	 * Uses the same matching rule as add, applied to a freshly reloaded list.
	 */
	public boolean isStationInList(String stationName, String stationCity,
			String stationReferenceId, String networkId) {
		List<RecentStation> list = getStations();

		return (findStationInList(list, stationName, stationCity,
				stationReferenceId, networkId) != null);
	}

	/**
	 * Each line of the file is one station. Each field ends with ';' in the order networkId,
	 * networkName, stationName, stationCity, realTime, referenceId. For example,
	 * "n1;Net;Main;null;true;null;" gives city null, realTime true and reference null. Text after
	 * the last ';' is ignored, and fields a line lacks stay null or false. StringTokenizer skips
	 * empty lines, and a line that throws is logged and dropped.
	 */
	private synchronized void load() {
		if (stations == null) {
			stations = new ArrayList<RecentStation>();
		} else {
			stations.clear();
		}

		String data = InternalStorage.readString(getListStoreFilename());

		if (data != null) {
			StringTokenizer stringTokenizer = new StringTokenizer(data, "\n");

			while (stringTokenizer.hasMoreElements()) {
				try {
					String token = stringTokenizer.nextToken();

					String stationName = null;
					String stationCity = null;
					String networkId = null;
					String networkName = null;
					String stationReferenceId = null;
					boolean stationRealTime = false;

					int prevIndex = 0;
					int index = 0;
					int fieldCounter = 0;
					// fields: networkId;networkName;stationName;stationCity;realTime;referenceId;
					while ((index = token.indexOf(';', prevIndex)) >= 0) {
						String item = token.substring(prevIndex, index);
						// This also turns a genuine value spelled "null" into null.
						if ("null".equals(item)) {
							// store writes a null field as "null"
							item = null;
						}
						switch (fieldCounter++) {
						case 0:
							networkId = item;
							break;
						case 1:
							networkName = item;
							break;
						case 2:
							stationName = item;
							break;
						case 3:
							stationCity = item;
							break;
						case 4:
							// Any value other than "true" (in any case), including null, reads as
							// false.
							stationRealTime = Boolean.parseBoolean(item);
							break;
						case 5:
							stationReferenceId = item;
							break;
						default:
							// XXX nothing should be there
						}

						prevIndex = index + 1;
					}

					RecentStation station = new RecentStation(stationName,
							stationCity, networkId, networkName,
							stationRealTime, stationReferenceId);
					stations.add(station);
				} catch (RuntimeException e) {
					Log.e(LOG_TAG, "Error reading item from recents", e);
				}
			}
		}
	}

	/**
	 * Entries without a network id or name are skipped. A null field is written as the text "null"
	 * by StringBuilder.append, which load reads back as null. The file is overwritten as a whole.
	 */
	public synchronized void store() {
		StringBuilder sb = new StringBuilder();

		int stationsSize = stations != null ? stations.size() : 0;
		for (int i = 0; i < stationsSize; i++) {
			RecentStation station = stations.get(i);
			String stationName = station.getStationName();
			String stationCity = station.getStationCity();
			String networkId = station.getNetworkId();
			String networkName = station.getNetworkName();
			boolean stationRealTime = station.isStationRealTime();
			String stationReferenceId = station.getStationReferenceId();

			if (networkId == null || stationName == null) {
				continue;
			}

			sb.append(networkId);
			sb.append(';');
			sb.append(networkName);
			sb.append(';');
			sb.append(stationName);
			sb.append(';');
			sb.append(stationCity);
			sb.append(';');
			sb.append(stationRealTime);
			sb.append(';');
			sb.append(stationReferenceId);
			sb.append(';');
			sb.append('\n');
		}

		String data = sb.toString();
		InternalStorage.writeString(getListStoreFilename(), data);
	}

	private RecentStation findStationInList(List<RecentStation> list,
			String stationName, String stationCity, String referenceStationId,
			String networkId) {
		RecentStation result = null;

		final int stationsSize = list != null ? list.size() : 0;
		if (stationsSize > 0) {
			for (int i = 0; i < stationsSize; i++) {
				final RecentStation station = list.get(i);

				if (equals(station.getStationName(), stationName)
						&& equals(station.getNetworkId(), networkId)
						&& (equals(station.getStationCity(), stationCity) || stationCity == null)
						&& (TextUtils.isEmpty(referenceStationId) || equals(
								station.getStationReferenceId(),
								referenceStationId))) {
					result = station;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Two nulls are equal. A null never equals a non-null string.
	 */
	private static boolean equals(String one, String two) {
		return one == null ? two == null : one.equals(two);
	}
}
