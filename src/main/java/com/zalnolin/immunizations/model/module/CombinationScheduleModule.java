/*
 * Sets up a combination schedule tile with a fixed icon, schedule decoration and selection segue,
 * and returns a constant telemetry label instead of the inherited field.
 */
package com.zalnolin.immunizations.model.module;

public class CombinationScheduleModule extends ImmunizationModule {
	public CombinationScheduleModule(int index, String title) {
		this.index = index;
		this.title = title;
		this.iconName = "ModuleIconCombinationSchedule";
		this.decorationName = "DecorationIconSchedule";
		this.segueName = "SelectCombinationSchedule";
	}

    @Override
    public String getTelemetryName() {
        return "Combo Vaccine Schedule";
    }
}
