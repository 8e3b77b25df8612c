/*
 * Sets up a module tile with a fixed condition icon, empty decoration and segue names, and a
 * constant telemetry label.
 */
package com.zalnolin.immunizations.model.module;

public class ByConditionModule extends ImmunizationModule {
	
	public ByConditionModule(int index, String title) {
		this.index = index;
		this.title = title;
		this.iconName = "ModuleIconByCondition";
		this.decorationName = "";
		this.segueName = "";
	}
	
	@Override
	public String getTelemetryName() {
		return "Vaccines By Condition";
	}
}
