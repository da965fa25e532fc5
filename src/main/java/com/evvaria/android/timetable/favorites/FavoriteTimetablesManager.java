/*
 * Keeps the user's favorite timetable selections, each a departure station, a destination station
 * and a line, in a text file in internal storage. Each favorite takes three newline-separated
 * records. isTimetableFavorite, getAllFavoriteTimetables, addTimetableToFavorites and
 * removeTimetableFromFavorites each reload the list from the file first, so the file decides what
 * they see. Adding and removing then rewrite the whole file. Two favorites count as the same when
 * their departure reference id, destination reference id and line id all match.
 */
package com.evvaria.android.timetable.favorites;

import android.util.Log;

import com.evvaria.android.line.model.Line;
import com.evvaria.android.station.model.Station;
import com.evvaria.android.storage.InternalStorage;
import com.evvaria.android.timetable.model.TimetableSelection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public final class FavoriteTimetablesManager {

	public static final String TAG = "FavotireTiemtablesMgr";
	
	private static final String FAVORITE_TIMETABLES_FILENAME = "favorite_timetables.csv";
	
	/**
	 * Created on the first getInstance call and kept afterwards.
	 */
	private static FavoriteTimetablesManager instance;
	
	/**
	 * This is null until the first load. replaceAllFavoriteTimetables can set any list here,
	 * including null.
	 */
	private List<TimetableSelection> favoriteTimetables;
	
	public static FavoriteTimetablesManager getInstance() {
		if(instance == null) {
			instance = new FavoriteTimetablesManager();
		}
		
		return instance;
	}
	
	private FavoriteTimetablesManager(){
	}
	
	/**
	 * Is a certain timetable in the favorite timetables list
	 */
	public boolean isTimetableFavorite(String departureStationRefId, String destinationStationRefId, String lineId) {
		// All three ids must match, checked in the order departure, destination, line.
		loadFavoriteTimetables();
		if(favoriteTimetables != null) {
			for(TimetableSelection timetable : favoriteTimetables) {
				if(timetable.getDepartureStation().getReferenceId().equals(departureStationRefId)) {
					if(timetable.getDestinationStation().getReferenceId().equals(destinationStationRefId)) {
						if(timetable.getLine().getId().equals(lineId)) {
							return true;
						}
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Returns a list of all favorite timetables
	 */
	public List<TimetableSelection> getAllFavoriteTimetables() {
		loadFavoriteTimetables();
		// This returns the cached list itself, which the next load clears and refills in place, so
		// a caller holding it sees its contents change.
		return favoriteTimetables;
	}
	
	/**
	 * Load favorite timetables stored in file to the member list
	 */
	private void loadFavoriteTimetables() {
		
		if(favoriteTimetables == null) {
			favoriteTimetables = new ArrayList<TimetableSelection>();
		} else {
			// Clearing reuses the same list object instead of creating a new one.
			favoriteTimetables.clear();
		}
		
		String content = InternalStorage.readString(FAVORITE_TIMETABLES_FILENAME);
		if(content != null) {
			// StringTokenizer merges consecutive newlines, so blank lines do not count toward the
			// groups of three.
			StringTokenizer tokenizer = new StringTokenizer(content, "\n");
			Station depStation = null;
			Station destStation = null;
			Line line = null;
			
			int lineNumber = 0;
			while(tokenizer.hasMoreElements()) {
				String item = tokenizer.nextToken();
				lineNumber ++;
				
				// Records are read in groups of three: departure station, destination station,
				// line. A favorite is added only when all three parse to non-null objects. A
				// record with model id below 1 parses to null, which drops that favorite, while
				// the counter still moves on to the next group.
				if(lineNumber == 1) {
					//departure station
					depStation = getStationFromCsvString(item);
				} else if(lineNumber == 2) {
					//destination station
					destStation = getStationFromCsvString(item);
				} else if(lineNumber == 3) {
					//line
					line = getLineFromCsvString(item);
					
					//Line is the last field, so add the item to the list after parsing items
					if(depStation != null && destStation != null && line != null) favoriteTimetables.add(new TimetableSelection(depStation, destStation, line));
					
					//Reset line number
					lineNumber = 0;
				}
			}
		} else {
			// This is reached only when readString returns null; an empty file yields no records
			// but does not reach here.
			Log.d(TAG, "No favorite timetables were found");
		}
	}
	
	/**
	 * A line record has the fields modelId;id;name;bgColor;fgColor;agency;type. A model id below 1
	 * gives null. Non-numeric numbers throw NumberFormatException, and missing fields throw
	 * ArrayIndexOutOfBoundsException; neither is caught here.
	 */
	private Line getLineFromCsvString(String lineString) {
		
		Line line = null;
		String[] lineParts = lineString.split(";");
		int modelId = Integer.valueOf(lineParts[0]);
		
		if(modelId >= 1) {
			String lineId = lineParts[1];
			String name = lineParts[2];
			int bgColor = Integer.valueOf(lineParts[3]);
			int fgColor = Integer.valueOf(lineParts[4]);
			String agency = lineParts[5];
			String type = lineParts[6];
		
			line = new Line(lineId, name, bgColor, fgColor, agency, type);
		}
		
		return line;
	}
	
	/**
	 * Constructs a station from a string in csv format
	 * @param stationString
	 */
	private Station getStationFromCsvString(String stationString) {
		
		Station station = null;
		
		String[] stationParts = stationString.split(";");
		
		int modelId = Integer.valueOf(stationParts[0]);
		
		if(modelId >= 1) {
			String referenceId = stationParts[1];
			String stationName = stationParts[2];
			String place = stationParts[3];
			// Only the reference id, name and place come from the file; the remaining constructor
			// arguments are fixed at null or 0.
			station = new Station(referenceId, null, stationName, place, null, 0, 0);
		}
		
		return station;
	}
	
	/**
	 * Adds a TimetableSelection to the favorite list if not already in list
	 * @param timetable
	 */
	public void addTimetableToFavorites(TimetableSelection timetable) {
		
		// Reloading first makes the duplicate check run against the stored favorites.
		loadFavoriteTimetables();
		
		for(TimetableSelection fav : favoriteTimetables) {
			if(fav.getDepartureStation().getReferenceId().equals(timetable.getDepartureStation().getReferenceId())) {
				if(fav.getDestinationStation().getReferenceId().equals(timetable.getDestinationStation().getReferenceId())) {
					if(fav.getLine().getId().equals(timetable.getLine().getId())) {
						//Timetable already in list, don't add again
						return;
					}
				}
			}
		}
		
		//If not returned so far, add timetable
		favoriteTimetables.add(timetable);
		
		// The file is rewritten only after an actual add; a duplicate returns early without
		// writing.
		storeTimetablesToFile();
	}
	
	/**
	 * Stores the timetables to a file in CSV format
	 */
	private void storeTimetablesToFile() {
		
		// An empty or null list writes an empty string, which a later load reads back as no
		// favorites.
		if(favoriteTimetables != null && !favoriteTimetables.isEmpty()) {
			InternalStorage.writeString(FAVORITE_TIMETABLES_FILENAME, createTimetableCsvString());
		} else {
			//If null or nothing found, write an empty string to file
			InternalStorage.writeString(FAVORITE_TIMETABLES_FILENAME, "");
		}
	}
	
	/**
	 * Constructs a CSV string out of the favorite timetables list
	 */
	private String createTimetableCsvString() {
		StringBuilder builder = new StringBuilder();
		
		for(TimetableSelection timetableSelection : favoriteTimetables) {
			
			Station departureStation = timetableSelection.getDepartureStation();
			Station destinationStation = timetableSelection.getDestinationStation();
			
			// Both station records are written only when the departure station's model id is at
			// least 1. The destination's model id is not checked here, and the line record is
			// written on its own condition.
			int depStationModelId = departureStation.getModelId();
			if(depStationModelId >= 1) {
				builder.append(depStationModelId);
				builder.append(";");
				builder.append(departureStation.getReferenceId());
				builder.append(";");
				builder.append(departureStation.getName());
				builder.append(";");
				builder.append(departureStation.getPlace());
				builder.append("\n");
				
				builder.append(destinationStation.getModelId());
				builder.append(";");
				builder.append(destinationStation.getReferenceId());
				builder.append(";");
				builder.append(destinationStation.getName());
				builder.append(";");
				builder.append(destinationStation.getPlace());
				builder.append("\n");
			}
			
			Line line = timetableSelection.getLine();
			int lineModelId = line.getModelId();
			
			if(lineModelId >= 1) {
				// The model id leads each record because the load methods read it from field 0.
				builder.append(lineModelId);
				builder.append(";");
				builder.append(line.getId());
				builder.append(";");
				builder.append(line.getLineName());
				builder.append(";");
				// The colors are written as decimal ints, which Integer.valueOf reads back on
				// load.
				builder.append(line.getBgColor());
				builder.append(";");
				builder.append(line.getFgColor());
				builder.append(";");
				builder.append(line.getAgency());
				builder.append(";");
				builder.append(line.getType());
				builder.append("\n");
			}
		}
		
		return builder.toString();
	}
	
	/**
	 * Remove a single timetable from the favorite timetables
	 * @param depStationRefId
	 * @param destinationStationRefId
	 * @param lineId
	 */
	public void removeTimetableFromFavorites(String depStationRefId, String destinationStationRefId, String lineId) {
		// Only the first matching entry is removed. The file is rewritten even when nothing
		// matched.
		loadFavoriteTimetables();
		
		if(favoriteTimetables != null) {
			Iterator<TimetableSelection> iterator = favoriteTimetables.iterator();
			while(iterator.hasNext()) {
				TimetableSelection timetable = iterator.next();
				if(timetable.getDepartureStation().getReferenceId().equals(depStationRefId)) {
					if(timetable.getDestinationStation().getReferenceId().equals(destinationStationRefId)) {
						if(timetable.getLine().getId().equals(lineId)) {
							iterator.remove();
							break;
						}
					}
				}
			}
		}
		
		storeTimetablesToFile();
	}
	
	/**
	 * Nothing is loaded first. The given list object becomes the cache and is written as is, and
	 * later loads clear and refill that same object.
	 */
	public void replaceAllFavoriteTimetables(List<TimetableSelection> timetables) {
		this.favoriteTimetables = timetables;
		storeTimetablesToFile();
	}
	
}
