/*
 * Reads the condition identifiers listed under recommended, contraindicated and special from JSON,
 * and keeps them in a map keyed by the ConditionIndication kind. Callers can ask whether any kind
 * was found, take the whole map, or invert it to find which kinds list a given condition. The
 * ConditionIndication enum turns each kind into the ordering value, drawable, colors and title
 * string used when that kind is shown in a schedule cell.
 */
package com.zalnolin.immunizations.model;

import com.zalnolin.immunizations.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConditionIndications {

    /**
     * Holds only kinds that had at least one identifier, so an empty list never appears as a
     * value, and none is never a key.
     */
    HashMap<ConditionIndication, ArrayList<String>> indications;

    public ConditionIndications(String jsonSource) {
        try {
            JSONObject obj = new JSONObject(jsonSource);

            // Created only after the source text parses, so when parsing fails outright the map
            // stays null.
            indications = new HashMap<ConditionIndication, ArrayList<String>>();

            // The three sections are read the same way; if one fails partway, the kinds stored
            // before it stay in the map, while the failing kind and those after it are missing.
            if (obj.has("recommended") && !obj.isNull("recommended")) {
                JSONArray recommended = obj.getJSONArray("recommended");
                ArrayList<String> items = new ArrayList<>();
                for (int i = 0; i < recommended.length(); i++) {
                    items.add(recommended.getString(i));
                }
                if (items.size() > 0) {
                    indications.put(ConditionIndication.recommended, items);
                }
            }

            if (obj.has("contraindicated") && !obj.isNull("contraindicated")) {
                JSONArray contraindicated = obj.getJSONArray("contraindicated");
                ArrayList<String> items = new ArrayList<>();
                for (int i = 0; i < contraindicated.length(); i++) {
                    items.add(contraindicated.getString(i));
                }
                if (items.size() > 0) {
                    indications.put(ConditionIndication.contraindicated, items);
                }
            }

            if (obj.has("special") && !obj.isNull("special")) {
                JSONArray special = obj.getJSONArray("special");
                ArrayList<String> items = new ArrayList<>();
                for (int i = 0; i < special.length(); i++) {
                    items.add(special.getString(i));
                }
                if (items.size() > 0) {
                    indications.put(ConditionIndication.special, items);
                }
            }
        } catch (Exception e) {
            // Failed to parse JSON
        }
    }

    /**
     * False when no section had any identifiers, for example when all three arrays were empty or
     * absent.
     */
    public boolean indicationsExist() {
        return indications.size() == 0 ? false : true;
    }

    public HashMap<ConditionIndication, ArrayList<String>> getIndications() {
        return indications;
    }

    /**
     * Returns every kind whose list contains the id, in HashMap iteration order rather than the
     * enum's declaration order; an id listed nowhere yields an empty list.
     */
    public ArrayList<ConditionIndications.ConditionIndication> getIndicationsByConditionId(String conditionId) {
        ArrayList<ConditionIndication> arr = new ArrayList<>();
        for (Map.Entry<ConditionIndication, ArrayList<String>> entry : indications.entrySet()) {
            ConditionIndication indication = entry.getKey();
            ArrayList<String> conditions = entry.getValue();
            if (conditions.contains(conditionId)) {
                arr.add(indication);
            }
        }

        return arr;
    }

    public enum ConditionIndication {
        none,
        recommended,
        contraindicated,
        special;

        /**
         * Values rise in the order recommended, contraindicated, special, none. The default branch
         * is there only so every path returns or throws, since all four constants have their own
         * case.
         */
        public int zIndex() throws Exception {
            switch (this) {
                case recommended:
                    return 10;
                case contraindicated:
                    return 20;
                case special:
                    return 30;
                case none:
                    return 90;
                default:
                    throw new Exception("Unknown item type");
            }
        }

        /**
         * special reuses the recommended drawable.
         */
        public int cellBackground() throws Exception {
            switch (this) {
                case recommended:
                    return R.drawable.schedule_recommended_item_bg;
                case contraindicated:
                    return R.drawable.schedule_contraindicated_item_bg;
                case special:
                    return R.drawable.schedule_recommended_item_bg;
                case none:
                    return R.drawable.schedule_otherrisk_item_bg;
                default:
                    throw new Exception("Unknown item type");
            }
        }

        /**
         * special reuses the recommended text color, while cellBackgroundColor below gives it a
         * color of its own.
         */
        public int cellTextColor() throws Exception {
            switch (this) {
                case recommended:
                    return R.color.schedule_recommended_item_text_color;
                case contraindicated:
                    return R.color.schedule_contraindicated_item_text_color;
                case special:
                    return R.color.schedule_recommended_item_text_color;
                case none:
                    return R.color.schedule_otherrisk_item_text_color;
                default:
                    throw new Exception("Unknown item type");
            }
        }

        public int cellBackgroundColor() throws Exception {
            switch (this) {
                case recommended:
                    return R.color.schedule_recommended_item_bg_color;
                case contraindicated:
                    return R.color.schedule_contraindicated_item_bg_color;
                case special:
                    return R.color.schedule_special_item_bg_color;
                case none:
                    return R.color.schedule_otherrisk_item_bg_color;
                default:
                    throw new Exception("Unknown item type");
            }
        }

        /**
         * Returns a string resource id, not the text; each kind has its own title.
         */
        public int cellName() throws Exception {
            switch (this) {
                case recommended:
                    return R.string.by_conditions_schedule_recommended_title;
                case contraindicated:
                    return R.string.by_conditions_schedule_contraindicated_title;
                case special:
                    return R.string.by_conditions_schedule_special_title;
                case none:
                    return R.string.by_conditions_schedule_none_title;
                default:
                    throw new Exception("Unknown item type");
            }
        }
    }
}
