/*
 * Holds one ticket-selling app entry: an id, a name map that getName(String) looks up by language,
 * a package name, an optional action and an optional departure station parameter name. An entry is
 * built either from its fields or from a JSON object. serializeToJson writes the same keys the
 * JSON constructor reads ("id", "name", "package", "action", "depStationParam"), so a serialized
 * entry can be read back. equals and hashCode both cover all five fields, so instances work as map
 * keys and in sets.
 */
package com.evvaria.android.network.model;

import com.evvaria.android.core.JsonUtils;
import com.evvaria.android.core.TextUtils;
import com.evvaria.android.model.JsonSerializable;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketApp implements JsonSerializable, Serializable {

	private final String id;

	private final Map<String, String> name;

	private final String packageName;

	private final String action;

	private final String departureStationParameterName;

	public TicketApp(String id, Map<String, String> name, String packageName,
			String action, String departureStationParameterName) {
		super();
		this.id = id;
		this.name = name;
		this.packageName = packageName;
		this.action = action;
		this.departureStationParameterName = departureStationParameterName;
	}

	/**
	 * "id" and "package" are required, because getString throws JSONException when they are
	 * missing. "action" and "depStationParam" use optString, so a missing key gives an empty
	 * string rather than null.
	 */
	public TicketApp(JSONObject jsonObject) throws JSONException {
		this.id = jsonObject.getString("id");
		this.name = JsonUtils.getMap(jsonObject, "name");
		this.packageName = jsonObject.getString("package");
		this.action = jsonObject.optString("action");
		this.departureStationParameterName = jsonObject
				.optString("depStationParam");
	}

	@Override
	public JSONObject serializeToJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();

		jsonObject.put("id", id);
		// The map is wrapped in a JSONObject so it is written as a nested object. Putting null for
		// a null map removes the "name" key rather than storing a JSON null.
		jsonObject.put("name", name != null ? new JSONObject(name) : null);
		jsonObject.put("package", packageName);
		jsonObject.put("action", action);
		jsonObject.put("depStationParam", departureStationParameterName);

		return jsonObject;
	}

	public String getId() {
		return id;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getAction() {
		return action;
	}

	public String getDepartureStationParameterName() {
		return departureStationParameterName;
	}

	public Map<String, String> getName() {
		return name;
	}

	/**
	 * The lookup of the language and the meaning of the false flag are left to
	 * TextUtils.getTranslated.
	 */
	public String getName(String language) {
		return TextUtils.getTranslated(name, language, false);
	}

	/**
	 * Every field is compared null-safely, and two null values count as equal. The name map is
	 * compared with Map.equals, so maps with the same entries match.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		TicketApp ticketApp = (TicketApp) o;

		if (id != null ? !id.equals(ticketApp.id) : ticketApp.id != null)
			return false;
		if (packageName != null ? !packageName.equals(ticketApp.packageName)
				: ticketApp.packageName != null)
			return false;
		if (action != null ? !action.equals(ticketApp.action)
				: ticketApp.action != null)
			return false;
		if (departureStationParameterName != null ? !departureStationParameterName
				.equals(ticketApp.departureStationParameterName)
				: ticketApp.departureStationParameterName != null)
			return false;
		return !(name != null ? !name.equals(ticketApp.name)
				: ticketApp.name != null);

	}

	/**
	 * Uses the same five fields as equals, with 0 for null, so objects that are equal have equal
	 * hashes.
	 */
	@Override
	public int hashCode() {
		int result = id != null ? id.hashCode() : 0;
		result = 31 * result + (packageName != null ? packageName.hashCode() : 0);
		result = 31 * result + (action != null ? action.hashCode() : 0);
		result = 31 * result
				+ (departureStationParameterName != null ? departureStationParameterName
						.hashCode() : 0);
		result = 31 * result + (name != null ? name.hashCode() : 0);
		return result;
	}
}
