/*
 * Parses one condition record from JSON text into an identifier, a name and a short name, and maps
 * the localized category labels shown to the user back to ConditionCategory values.
 */
package com.zalnolin.immunizations.model;

import android.content.Context;

import com.zalnolin.immunizations.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class Condition {

    String identifier;
    String name;
    String shortName;

    public Condition(String jsonSource) {
        try {
            JSONObject obj = new JSONObject(jsonSource);

            // Without an identifier the record is left with every field null, which
            // ImmunizationModel treats as a record to skip.
            if (!obj.has("identifier")) {
                return;
            }
            identifier = obj.getString("identifier");

            if (obj.has("shortName") && !obj.isNull("shortName"))
                shortName = obj.getString("shortName");

            if (obj.has("name") && !obj.isNull("name"))
                name = obj.getString("name");

        } catch (Exception e) {
            // Failed to parse JSON
        }
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public enum ConditionCategory {
        child,
        adult,
        none;

        /**
         * Lists the adult label before the child label; the none constant has no label.
         */
        public static ArrayList<String> getNames(Context context) {
            ArrayList<String> arr = new ArrayList<>();
            arr.add(context.getString(R.string.by_conditions_type_adults_name));
            arr.add(context.getString(R.string.by_conditions_type_child_name));

            return arr;
        }

        /**
         * Compares the name with the same localized strings getNames returns, so any other label
         * yields none.
         */
        public static ConditionCategory getTypeByName(Context context, String name) {
            if (name.equals(context.getString(R.string.by_conditions_type_adults_name))) {
                return adult;
            }

            if (name.equals(context.getString(R.string.by_conditions_type_child_name))) {
                return child;
            }

            return none;
        }
    }
}
