/*
 * Describes one analytics event from three parts: a type chosen from the enum, a display name and
 * an identifier. getEvent turns the type into an event string, and getDetails turns the item into
 * a key/value map. For example, a viewedVaccine item named "X" with identifier "42" yields
 * "view_vaccine" and {name=X, identifier=42}.
 */
package com.zalnolin.immunizations.bll;

import java.util.HashMap;

public class TelemetryItem {
    public enum TelemetryEventType {
        openedModule,
        openedSchedule,
        viewedVaccine,
        viewedInfo,
        viewedCondition
    }

    private TelemetryEventType type;
    /**
     * The empty default is always overwritten by the constructor argument, which may itself be
     * null.
     */
    private String identifier = "";

    private String name;

    public TelemetryItem(
            TelemetryEventType eventType,
            String eventName,
            String eventIdentifier) {
        this.type = eventType;
        this.name = eventName;
        this.identifier = eventIdentifier;
    }

    /**
     * Each current enum constant maps to its own string, so the default branch is reached by none
     * of them.
     */
    public String getEvent() {
        switch (this.type) {
            case openedModule:
                return "open_module";
            case viewedVaccine:
                return "view_vaccine";
            case openedSchedule:
                return "open_schedule";
            case viewedInfo:
                return "view_info";
            case viewedCondition:
                return "view_condition";
            default:
                return "";
        }
    }

    /**
     * Builds a new map on each call. openedModule carries only the name, and every other type
     * carries both name and identifier.
     */
    public HashMap<String, String> getDetails() {
        HashMap<String, String> details = new HashMap<>();
        switch (this.type) {
            case openedModule:
                details.put("name", name);
                break;
            case viewedVaccine:
            case openedSchedule:
            case viewedInfo:
            case viewedCondition:
                details.put("name", name);
                details.put("identifier", identifier);
                break;
            default:
        }

        return details;
    }
}
