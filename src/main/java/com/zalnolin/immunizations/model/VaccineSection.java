package com.zalnolin.immunizations.model;

import org.json.JSONObject;

/**
 * A section of an information page: its id is what the page's showSection(id) shows.
 */
public class VaccineSection {

    String id;
    String title;

    public VaccineSection(JSONObject obj) {
        id = obj.optString("identifier");
        title = obj.optString("title");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
