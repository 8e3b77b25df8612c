/*
 * Parses one dose-override record from JSON into an optional title, note and vaccine id, an age
 * range and a list of override strings, all exposed through getters.
 */
package com.zalnolin.immunizations.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OwerrideDose {

    String title;
    AgeRange ageRange;
    String vaccineId;
    ArrayList<String> overrides;
    String note;

    public OwerrideDose(String jsonSource) {
        try {
            JSONObject obj = new JSONObject(jsonSource);

            if (obj.has("title")) {
                title = obj.getString("title");
            }

            if (obj.has("note") && !obj.isNull("note")) {
                note = obj.getString("note");
            }

            if (obj.has("vaccine") && !obj.isNull("vaccine")) {
                vaccineId = obj.getString("vaccine");
            }

            // ageRange is two [amount, unit] pairs, such as [[2, "month"], [4, "month"]]; an
            // unknown unit name throws and ends parsing.
            if (obj.has("ageRange")) {
                JSONArray ageRangeArray = obj.getJSONArray("ageRange");
                JSONArray start = ageRangeArray.getJSONArray(0);
                JSONArray end = ageRangeArray.getJSONArray(1);
                ageRange = new AgeRange(start.getInt(0), end.getInt(0), start.getString(1), end.getString(1));
            }

            // Created after the age range is read, so a failure while reading the title, note,
            // vaccine or range leaves overrides null instead of empty.
            overrides = new ArrayList<>();
            if (obj.has("overrides")) {
                JSONArray items = obj.getJSONArray("overrides");
                for (int i = 0; i < items.length(); i++) {
                    // A non-string element throws ClassCastException, which the catch below
                    // prints, leaving only the items added before it.
                    String item = (String) items.get(i);
                    overrides.add(item);
                }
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

    public String getVaccineId() {
        return vaccineId;
    }

    public AgeRange getAgeRange() {
        return ageRange;
    }

    public ArrayList<String> getOverrides() {
        return overrides;
    }
}
