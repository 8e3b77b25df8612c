package com.zalnolin.immunizations.model;

import org.json.JSONObject;

/**
 * A legend row of a schedule: the grid item type's name and its description. Parsing failures are
 * only printed.
 */
public class ScheduleLegend {

    String name;
    String description;

    public ScheduleLegend(String jsonSource) {
        try {
            JSONObject obj = new JSONObject(jsonSource);
            name = obj.optString("name");
            description = obj.optString("description");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
