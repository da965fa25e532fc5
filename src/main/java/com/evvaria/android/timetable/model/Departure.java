/*
 * Holds one trip's stop times at a station: planned and real-time arrival and departure, each
 * possibly null, plus a trip id and href. The has* checks feed getAvailableDepartureTime, which
 * picks the best known time.
 */
package com.evvaria.android.timetable.model;

import java.util.Date;

public class Departure {

	private final Date planArrival;
	private final String tripId;
	private final Date planDeparture;
	private final Date realTimeArrival;
	private final Date realTimeDeparture;
	private final String tripHref;

	/**
	 * Argument order differs from field order: trip id first, then planned arrival, planned
	 * departure, real-time arrival, real-time departure and href.
	 */
	public Departure(String tripId, Date arrivalPlanTime, Date departurePlanTime, Date realTimeArrival,
			Date realTimeDeparture, String tripHref) {
		this.planArrival = arrivalPlanTime;
		this.tripId = tripId;
		this.planDeparture = departurePlanTime;
		this.realTimeArrival = realTimeArrival;
		this.realTimeDeparture = realTimeDeparture;
		this.tripHref = tripHref;
	}

	public Date getPlanArrival() {
		return planArrival;
	}

	public Date getPlanDeparture() {
		return planDeparture;
	}

	public Date getRealTimeArrival() {
		return realTimeArrival;
	}

	public Date getRealTimeDeparture() {
		return realTimeDeparture;
	}

	public boolean hasPlanDeparture() {
		return planDeparture != null;
	}

	public boolean hasPlanArrival() {
		return planArrival != null;
	}

	public boolean hasRealTimeDeparture() {
		return realTimeDeparture != null;
	}

	public boolean hasRealTimeArrival() {
		return realTimeArrival != null;
	}

	/**
	 * Falls back in the order real-time departure, planned departure, real-time arrival, planned
	 * arrival. For example, with only planned departure and real-time arrival set, the planned
	 * departure wins. The result is null when all four are null.
	 */
	public Date getAvailableDepartureTime() {
		return hasRealTimeDeparture() ? getRealTimeDeparture() : hasPlanDeparture() ? getPlanDeparture()
				: hasRealTimeArrival() ? getRealTimeArrival() : getPlanArrival();
	}

	public String getTripId() {
		return tripId;
	}

	public String getTripHref() {
		return tripHref;
	}

}
