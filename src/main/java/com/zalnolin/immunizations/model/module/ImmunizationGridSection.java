/*
 * Groups module tiles under a section title in a map keyed by integer.
 */
package com.zalnolin.immunizations.model.module;

import java.util.HashMap;

public class ImmunizationGridSection {

	String title;

	HashMap<Integer, ImmunizationModule> modules;
	
	public ImmunizationGridSection(String title, HashMap<Integer, ImmunizationModule> modules) {
		this.title = title;
		this.modules = modules;
	}
	
	public String getTitle() {
		return title;
	}

	/**
	 * A null map from the constructor is replaced here by an empty one, so the count and lookup
	 * methods below never see null.
	 */
	public HashMap<Integer, ImmunizationModule> getModules() {
		if (modules == null) {
			modules = new HashMap<Integer, ImmunizationModule>();
		}
		return modules;
	}
	
	public int getModulesCount() {
		return getModules().size();
	}

	/**
	 * Looks up by map key rather than by position; a key with no entry returns null.
	 */
	public ImmunizationModule getModuleByIndex(int index) {
		return getModules().get(index);
	}
}
