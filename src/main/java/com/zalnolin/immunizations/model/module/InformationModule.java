/*
 * Sets up an information module tile with a fixed icon, empty decoration and segue names, and a
 * constant telemetry label.
 */
package com.zalnolin.immunizations.model.module;

public class InformationModule extends ImmunizationModule {
		
	public InformationModule(int index, String title) {
		this.index = index;
		this.title = title;
		this.iconName = "ModuleIconInfo";
		this.decorationName = "";
		this.segueName = "";
	}

    @Override
    public String getTelemetryName() {
        return "Vaccines Information";
    }
}
