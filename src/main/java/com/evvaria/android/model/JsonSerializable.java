package com.evvaria.android.model;

import org.json.JSONException;

/**
 * Objects which implement this interface can be serialized to JSON
 * 
 */
public interface JsonSerializable {

	/**
	 * @return this object encoded as JSON
	 */
	public Object serializeToJson() throws JSONException;
}
