/*
 * Collects Schedule objects looked up by name through the app-wide schedule manager, silently
 * dropping names it cannot resolve, and converts the collection back into a list of strings.
 */
package com.evvaria.android.network.model;

import com.evvaria.android.App;

import java.util.ArrayList;
import java.util.List;

public class Schedules {
	
	private List<Schedule> schedules = new ArrayList<Schedule>();
	
	public Schedules(){
		
	}
	
	/**
	 * A null name list yields an empty collection; the varargs form below does the same lookup
	 * without that null check.
	 */
	public Schedules(List<String> scheduleDbNames){
		if(scheduleDbNames != null){
			for(String s : scheduleDbNames){
				Schedule schedule = App.getInstance().getScheduleManager().getSchedule(s);
				if(schedule != null){
					schedules.add(schedule);
				}
			}
		}
	}
	public Schedules(String... scheduleDbNames){
		for(String s : scheduleDbNames){
			Schedule schedule = App.getInstance().getScheduleManager().getSchedule(s);
			if(schedule != null){
				schedules.add(schedule);
			}
		}
	}
	
	public List<Schedule> getSchedules() {
		return schedules;
	}
	
	public Schedule getFirstSchedule(){
		return schedules.isEmpty() ? null : schedules.get(0);
	}
	
	/**
	 * Each returned string is the schedule's getUrl value, in list order.
	 */
	public ArrayList<String> toScheduleDbNames(){
		final int len = schedules.size();
		ArrayList<String> list = new ArrayList<>(len);
		for(int i = 0; i < len; i++){
			list.add(schedules.get(i).getUrl());
		}
		return list;
	}
	
}
