/*
 * Fills the title and age range fields inherited from ScheduleGridColumn from one JSON block
 * record; a missing key leaves that field untouched.
 */
package com.zalnolin.immunizations.model;

import com.zalnolin.immunizations.model.scheduleGrid.ScheduleGridColumn;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleBlock extends ScheduleGridColumn {

    public ScheduleBlock(String jsonSource) {
        try {
            JSONObject obj = new JSONObject(jsonSource);

            if(obj.has("title")) {
                title = obj.getString("title");
            }

            // range holds two [amount, unit] pairs; a bad unit name throws and is only printed,
            // leaving range unset.
            if(obj.has("range")) {
                JSONArray range = obj.getJSONArray("range");
                JSONArray start = range.getJSONArray(0);
                JSONArray end = range.getJSONArray(1);
                this.range = new AgeRange( start.getInt(0), end.getInt(0), start.getString(1), end.getString(1) );
            }

        } catch (Exception e) {
            // Failed to parse JSON
            e.printStackTrace();
        }
    }
}
