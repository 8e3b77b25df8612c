package com.zalnolin.immunizations.model.byProfile;

import org.json.JSONObject;

/**
 * A profile: its id, name and the calculation object (monographs and age, condition and
 * circumstance matrixes) kept as JSON text. A failed parse leaves an empty id, so the profile is
 * skipped.
 */
public class Profile {

    String id = "";
    String name;
    String calculationJSON;

    public Profile(String jsonSource) {
        try {
            JSONObject obj = new JSONObject(jsonSource);
            id = obj.optString("identifier");
            name = obj.optString("name");
            JSONObject calculation = obj.optJSONObject("calculation");
            if (calculation != null) {
                calculationJSON = calculation.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean hasCalculation() {
        return calculationJSON != null;
    }

    public String getCalculationJSON() {
        return calculationJSON;
    }
}
