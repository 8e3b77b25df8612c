/*
 * Pairs a vaccine name with a precaution flag and sorts by name alone.
 */
package com.zalnolin.immunizations.model.byProfile;

public class Recommendation implements Comparable<Recommendation>
{
	public String vaccineName;
	public boolean isPrecaution;
	
	public Recommendation(String inName, boolean inIsPrecaution)
	{
		this.vaccineName = inName;
		this.isPrecaution = inIsPrecaution;
	}

	@Override
	public int compareTo(Recommendation inReco)
	{
		// Case-sensitive String order; isPrecaution is ignored, so equal names compare as 0.
		return vaccineName.compareTo(inReco.vaccineName);
	}
	
}
