/*
 * Turns one JSON line object into a Line, reading id, agency, name and type through
 * JsonParserUtils.getStringSafe. Colors come from an optional "colors" object holding "fg" and
 * "bg" arrays of RGB channel values. Any JSONException is logged and gives null rather than a
 * partly built Line.
 */
package com.evvaria.android.line;

import android.graphics.Color;
import android.util.Log;

import com.evvaria.android.core.json.AbstractJsonToObjectParserImpl;
import com.evvaria.android.core.json.JsonParserUtils;
import com.evvaria.android.line.model.Line;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineJsonParser extends AbstractJsonToObjectParserImpl<Line> {

    private static final String LOG_TAG = "LineJsonParser";

    @Override
    public Line parse(JSONObject jsonObject) {
        
        super.parse(jsonObject);
        
        Line line = null;
        try {
            String id = JsonParserUtils.getStringSafe(jsonObject, "id");
            String agencyNumber = JsonParserUtils.getStringSafe(jsonObject, "agency");    
            JSONObject colorsJsonObject = jsonObject.optJSONObject("colors");
            // Both colors fall back to white when "colors" is missing or a channel array is absent
            // or empty.
            int colorBackground = Color.WHITE;
            int colorForeground = Color.WHITE;
            if (null != colorsJsonObject) {
                JSONArray fgJsonArray  = colorsJsonObject.optJSONArray("fg");
                JSONArray bgJsonArray  = colorsJsonObject.optJSONArray("bg");
                // Only a non-empty length is checked, and missing channels read as 0 through
                // optInt, so fg [255] gives Color.rgb(255, 0, 0), which is red.
                if (fgJsonArray != null && fgJsonArray.length() > 0)
                    colorForeground = Color.rgb(fgJsonArray.optInt(0), fgJsonArray.optInt(1), fgJsonArray.optInt(2));
                else
                    Log.w(LOG_TAG, "Empty foreground color channel list");
                if (bgJsonArray != null && bgJsonArray.length() > 0)
                    colorBackground = Color.rgb(bgJsonArray.optInt(0), bgJsonArray.optInt(1), bgJsonArray.optInt(2));
                else
                    Log.w(LOG_TAG, "Empty background color channel list");
            }
            String name = JsonParserUtils.getStringSafe(jsonObject, "name");
            String type = JsonParserUtils.getStringSafe(jsonObject, "type");
            line = new Line(
                    id, 
                    name, 
                    colorBackground, 
                    colorForeground, 
                    agencyNumber,
                    type);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error parsing object", e);
        }
        
        return line;
    }
    
}
