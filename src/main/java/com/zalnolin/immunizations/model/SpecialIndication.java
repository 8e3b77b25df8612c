/*
 * Parses an indication record with a title, an optional note and an age range from JSON text, and
 * serves as the parser for HighRiskIndication and OtherIndication.
 */
package com.zalnolin.immunizations.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialIndication {

    String title;
    AgeRange ageRange;
    String note;

    public SpecialIndication(String jsonSource) {
        try {
            JSONObject obj = new JSONObject(jsonSource);

            if (obj.has("title")) {
                title = obj.getString("title");
            }

            // A JSON null note leaves note null instead of being read as text.
            if (obj.has("note") && !obj.isNull("note")) {
                note = obj.getString("note");
            }

            // Uses the same two-pair range format as ScheduleBlock; a failure here, as anywhere in
            // the constructor, is printed and leaves the remaining fields null.
            if (obj.has("ageRange")) {
                JSONArray ageRangeArray = obj.getJSONArray("ageRange");
                JSONArray start = ageRangeArray.getJSONArray(0);
                JSONArray end = ageRangeArray.getJSONArray(1);
                ageRange = new AgeRange(start.getInt(0), end.getInt(0), start.getString(1), end.getString(1));
            }
        } catch (Exception e) {
            // Failed to parse JSON
            e.printStackTrace();
        }
    }

    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
    }

    public AgeRange getAgeRange() {
        return ageRange;
    }
}
