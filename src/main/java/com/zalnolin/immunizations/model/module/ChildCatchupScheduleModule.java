/*
 * Sets up a catch-up module tile with a fixed icon, schedule decoration and catch-up grid segue,
 * and returns a constant telemetry label instead of the inherited field.
 */
package com.zalnolin.immunizations.model.module;

public class ChildCatchupScheduleModule extends ImmunizationModule {
	public ChildCatchupScheduleModule(int index, String title) {		
		this.index = index;
		this.title = title;
		this.iconName = "ModuleIconChildCatchup";
		this.decorationName = "DecorationIconSchedule";
		this.segueName = "ShowCatchupGrid";
	}

    @Override
    public String getTelemetryName() {
        return "Child Catch-Up Schedule";
    }
}
