/*
 * Holds the display data for a module tile; subclasses assign these package-private fields in
 * their constructors, and the getters expose them unchanged.
 */
package com.zalnolin.immunizations.model.module;

public abstract class ImmunizationModule {

	String title;	
	String iconName;
	String decorationName;
	String segueName;
	String telemetryName;
	int index;
	
	public String getTitle() {
		return title;
	}

	public String getIconName() {
		return iconName;
	}

	public String getDecorationName() {
		return decorationName;
	}

	public String getSegueName() {
		return segueName;
	}

	/**
	 * Returns the field, which only ImmunizationScheduleModule sets here; the other subclasses
	 * override this method with a constant.
	 */
	public String getTelemetryName() {
		return telemetryName;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
