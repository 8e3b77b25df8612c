/*
 * Describes a schedule tile with a fixed decoration and segue, while the caller supplies the
 * title, icon, telemetry label and schedule identifier.
 */
package com.zalnolin.immunizations.model.module;

public class ImmunizationScheduleModule extends ImmunizationModule {
	
	/**
	 * The identifier is the only state this class adds to the base tile.
	 */
	String scheduleIdentifier;
	
	public ImmunizationScheduleModule(int index, String scheduleIdentifier, String title, String iconName, String telemetryName) {
		this.index = index;
		this.decorationName = "DecorationIconSchedule";
		this.segueName = "ShowSchedule";

		this.title = title;
		this.scheduleIdentifier = scheduleIdentifier;
		this.iconName = iconName;
		this.telemetryName = telemetryName;
	}

	public String getScheduleIdentifier() {
		return scheduleIdentifier;
	}
}
