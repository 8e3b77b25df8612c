/*
 * Builds a document from one JSON object. Identifier and title are read with optString, content
 * may stay null, and each entry of an optional sections array becomes a VaccineSection in array
 * order.
 */
package com.zalnolin.immunizations.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An information or condition document. Missing keys give empty strings, a null content and no
 * sections.
 */
public class InfoItem {

    String id;
    String title;
    String content;
    ArrayList<VaccineSection> sections = new ArrayList<VaccineSection>();

    public InfoItem(JSONObject obj) throws JSONException {
        id = obj.optString("identifier");
        title = obj.optString("title");
        // Passing null as the fallback makes a missing content key give null rather than an empty
        // string, so callers of getContent must check for null.
        content = obj.optString("content", null);
        JSONArray sectionsJSONArray = obj.optJSONArray("sections");
        if (sectionsJSONArray != null) {
            for (int i = 0; i < sectionsJSONArray.length(); i++) {
                // getJSONObject throws JSONException if an entry is not an object, which fails the
                // whole constructor.
                sections.add(new VaccineSection(sectionsJSONArray.getJSONObject(i)));
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public ArrayList<VaccineSection> getSections() {
        return sections;
    }
}
