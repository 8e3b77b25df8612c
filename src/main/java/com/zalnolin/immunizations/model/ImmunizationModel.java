/*
 * Builds the whole immunization data set from one JSON document. Vaccines, schedules and
 * conditions go into insertion-ordered maps keyed by their ids, combination schedule ids go into a
 * list, and an optional note template goes into a string. The text of each array element is handed
 * to the matching model constructor, which parses it again. Lookups read those maps directly, the
 * catch-up lists are computed on first use and cached, and the condition queries join vaccines to
 * conditions through each vaccine's per-category ConditionIndications.
 */
package com.zalnolin.immunizations.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImmunizationModel {

    /**
     * Starts empty, so a document without a vaccines key, or one that fails before reaching it,
     * leaves an empty map rather than null; the same holds for schedules, conditions and
     * combinationSchedules.
     */
    LinkedHashMap<String, Vaccine> vaccines = new LinkedHashMap<String, Vaccine>();

    LinkedHashMap<String, VaccineSchedule> schedules = new LinkedHashMap<String, VaccineSchedule>();

    LinkedHashMap<String, Condition> conditions = new LinkedHashMap<String, Condition>();

    ArrayList<String> combinationSchedules = new ArrayList<>();

    /**
     * Null until the matching getter first runs; after that the cached list is returned.
     */
    ArrayList<Vaccine> youngChildCatchupVaccines;
    ArrayList<Vaccine> olderChildCatchupVaccines;

    String notesTemplate;

    /**
     * Sections are read in order and a failure anywhere is only printed, so sections read before
     * it keep their contents and later ones keep their defaults.
     */
    public ImmunizationModel(String jsonSource) {
        try {
            JSONObject obj = new JSONObject(jsonSource);
            if (obj.has("vaccines")) {
                vaccines = new LinkedHashMap<String, Vaccine>();
                JSONArray jsonVaccines = obj.getJSONArray("vaccines");
                for (int i = 0; i < jsonVaccines.length(); i++) {
                    String vaccine = jsonVaccines.getString(i);
                    Vaccine v = new Vaccine(vaccine);
                    if (!v.getId().isEmpty()) {
                        // A repeated id replaces the earlier vaccine but keeps the map position of
                        // its first occurrence.
                        vaccines.put(v.getId(), v);
                    }
                }
            }

            if (obj.has("combination-schedules")) {
                combinationSchedules = new ArrayList<>();
                JSONArray jsonSchedules = obj.getJSONArray("combination-schedules");
                for (int i = 0; i < jsonSchedules.length(); i++) {
                    String scheduleId = jsonSchedules.getString(i);
                    combinationSchedules.add(scheduleId);
                }
            }

            if (obj.has("schedules")) {
                schedules = new LinkedHashMap<String, VaccineSchedule>();
                JSONArray jsonSchedules = obj.getJSONArray("schedules");
                for (int i = 0; i < jsonSchedules.length(); i++) {
                    String schedule = jsonSchedules.getString(i);
                    VaccineSchedule s = new VaccineSchedule(schedule);
                    if (!s.getId().isEmpty()) {
                        schedules.put(s.getId(), s);
                    }
                }
            }

            if (obj.has("conditions")) {
                conditions = new LinkedHashMap<String, Condition>();
                JSONArray jsonConditions = obj.getJSONArray("conditions");
                for (int i = 0; i < jsonConditions.length(); i++) {
                    String conditionString = jsonConditions.getString(i);
                    // Condition leaves identifier null when the record lacks one, hence the null
                    // check before isEmpty.
                    Condition c = new Condition(conditionString);
                    // Conditions without an identifier are skipped
                    if (c.getIdentifier() != null && !c.getIdentifier().isEmpty()) {
                        conditions.put(c.getIdentifier(), c);
                    }
                }
            }

            if (obj.has("templates")) {
                JSONObject templates = obj.getJSONObject("templates");
                // notesTemplate stays null when there is no templates object or it has no note.
                if(templates.has("note")) {
                    notesTemplate = templates.getString("note");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Vaccine getVaccineById(String vaccineId) {
        return vaccines.get(vaccineId);
    }

    public VaccineSchedule getScheduleById(String scheduleId) {
        return schedules.get(scheduleId);
    }

    public LinkedHashMap<String, Vaccine> getVaccines() {
        return vaccines;
    }

    public LinkedHashMap<String, VaccineSchedule> getSchedules() {
        return schedules;
    }

    public ArrayList<String> getCombinationSchedules() {
        return combinationSchedules;
    }

    /**
     * Keeps vaccines with a young-child catch-up entry, in vaccine map order; the list is built
     * once, so later changes to the live map returned by getVaccines are not reflected.
     */
    public ArrayList<Vaccine> getYoungChildCatchupVaccines() {
        if (youngChildCatchupVaccines == null) {
            youngChildCatchupVaccines = new ArrayList<>();
            for (Map.Entry<String, Vaccine> item : vaccines.entrySet()) {
                Vaccine vaccine = item.getValue();
                if (vaccine.getYoungChildCatchup() != null) {
                    youngChildCatchupVaccines.add(vaccine);
                }
            }
        }
        return youngChildCatchupVaccines;
    }

    /**
     * Uses the same caching as the young-child list, filtered on the older-child catch-up entry.
     */
    public ArrayList<Vaccine> getOlderChildCatchupVaccines() {
        if (olderChildCatchupVaccines == null) {
            olderChildCatchupVaccines = new ArrayList<>();
            for (Map.Entry<String, Vaccine> item : vaccines.entrySet()) {
                Vaccine vaccine = item.getValue();
                if (vaccine.getOlderChildCatchup() != null) {
                    olderChildCatchupVaccines.add(vaccine);
                }
            }
        }
        return olderChildCatchupVaccines;
    }

    /**
     * A vaccine qualifies whenever getIndicationsByCategory returns non-null, whatever that object
     * holds; order follows the vaccine map.
     */
    public ArrayList<Vaccine> getConditionVaccinesByCategory(Condition.ConditionCategory category) {

        ArrayList<Vaccine> vaccinesArr = new ArrayList<>();
        for (Map.Entry<String, Vaccine> item : vaccines.entrySet()) {
            Vaccine vaccine = item.getValue();
            ConditionIndications categoryIndications = vaccine.getIndicationsByCategory(category);
            if (categoryIndications != null) {
                vaccinesArr.add(vaccine);
            }
        }
        return vaccinesArr;
    }

    /**
     * Gathers every condition id from every indication kind of the qualifying vaccines, then walks
     * the conditions map, so the result follows its order and has no duplicates. For example,
     * vaccine A recommending c1 and vaccine B contraindicating c2 and c1, with conditions stored
     * as c2, c1, c3, gives c2 then c1; ids with no stored condition are dropped.
     */
    public ArrayList<Condition> getConditionsByCategory(Condition.ConditionCategory category) {

        ArrayList<Condition> conditionsArr = new ArrayList<>();
        ArrayList<String> conditionsIds = new ArrayList<>();

        for (Vaccine vaccine: getConditionVaccinesByCategory(category)) {
            ConditionIndications categoryIndications = vaccine.getIndicationsByCategory(category);
            for(ArrayList<String> ids: categoryIndications.getIndications().values()) {
                conditionsIds.addAll(ids);
            }
        }

        for (Map.Entry<String, Condition> item : conditions.entrySet()) {
            Condition condition = item.getValue();
            if(conditionsIds.contains(condition.getIdentifier())) {
                conditionsArr.add(condition);
            }
        }

        return conditionsArr;
    }

    public String getNotesTemplate() {
        return notesTemplate;
    }

    public Condition getConditionById(String identifier) {
        return conditions.get(identifier);
    }
}
