/*
 * Sets up a module tile whose constructor fixes the icon and segue names, leaves decoration empty,
 * and reports a constant telemetry label.
 */
package com.zalnolin.immunizations.model.module;

public class ByTypeModule extends ImmunizationModule {
	
	public ByTypeModule(int index, String title) {		
		this.index = index;
		this.title = title;
		this.iconName = "ModuleIconByType";
		this.decorationName = "";
		this.segueName = "ShowByType";
	}

    @Override
    public String getTelemetryName() {
        return "Vaccines By Type";
    }
}
