/*
 * Describes one downloadable schedule: its id, format, version, validity range, download url, size
 * in bytes and a groups flag. The constructor validates its arguments before storing them, and it
 * normalises the start of the range through TimeUtils.onlyDate. After construction, only the url
 * and byte count can change, through their setters.
 */
package com.evvaria.android.model;

import com.google.common.base.Preconditions;
import com.evvaria.android.core.TimeUtils;

import java.io.Serializable;

public class BasicSchedule implements Serializable {

	private final String id;
	private final float format;
	private final int version;
	private final long from;
	private final long to;
	private String url;
	private int bytes;
	private final boolean hasGroups;

	public BasicSchedule(String id, float format, int version, long from,
			long to, String url, int bytes, boolean hasGroups) {
		// Guava throws NullPointerException for a null id or url, and IllegalArgumentException
		// when from is not positive or when to is not strictly greater than from, for example from
		// = 100 with to = 100.
		Preconditions.checkNotNull(id);
		Preconditions.checkArgument(from > 0);
		Preconditions.checkArgument(to > from);
		Preconditions.checkNotNull(url);
		this.id = id;
		this.format = format;
		this.version = version;
		// The range checks above use the raw from, while only the stored value goes through
		// TimeUtils.onlyDate; to is stored exactly as given.
		this.from = TimeUtils.onlyDate(from);
		this.to = to;
		this.url = url;
		this.bytes = bytes;
		this.hasGroups = hasGroups;
	}

	/**
	 * @return never {@code null}
	 */
	public String getId() {
		return id;
	}

	public float getFormat() {
		return format;
	}

	public int getVersion() {
		return version;
	}

	public long getFrom() {
		return from;
	}

	public long getTo() {
		return to;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getBytes() {
		return bytes;
	}

	public void setBytes(int bytes) {
		this.bytes = bytes;
	}

	public boolean hasGroups() {
		return hasGroups;
	}
}
