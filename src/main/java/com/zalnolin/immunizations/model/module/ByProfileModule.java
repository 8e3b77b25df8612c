/*
 * Sets up a module tile with a fixed profile icon and a decoration name but an empty segue, and
 * reports a constant telemetry label.
 */
package com.zalnolin.immunizations.model.module;

public class ByProfileModule extends ImmunizationModule {
	
	public ByProfileModule(int index, String title) {
		this.index = index;
		this.title = title;
		this.iconName = "ModuleIconByProfile";
		this.decorationName = "ShowByProfile";
		this.segueName = "";
	}

    @Override
    public String getTelemetryName() {
        return "Vaccines By Profile";
    }
}
