package com.zalnolin.immunizations.model;

import org.json.JSONObject;

public class VaccineCatchUp
{
	int minimumInterval;
	String note;
	AgeRange.AgeUnit unit;
	
	/**
	 * Missing or null keys leave minimumInterval at 0 and note and unit null. A parse failure
	 * prints its trace and keeps whatever was read before it.
	 */
	public VaccineCatchUp(String inIndicatorJSONString)
	{
		try
		{	
			JSONObject indicatorJSON = new JSONObject(inIndicatorJSONString);
			
			if(indicatorJSON.has("minimumInterval") && !indicatorJSON.isNull("minimumInterval"))
				this.minimumInterval = indicatorJSON.getInt("minimumInterval");
			
			if(indicatorJSON.has("note") && !indicatorJSON.isNull("note"))
				note = indicatorJSON.getString("note");
			
			if(indicatorJSON.has("unit") && !indicatorJSON.isNull("unit"))
				unit = AgeRange.AgeUnit.fromString(indicatorJSON.getString("unit"));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	public int getMinimumInterval()
	{
		return minimumInterval;
	}

	public String getNote()
	{
		return note;
	}

	public AgeRange.AgeUnit getUnit()
	{
		return unit;
	}
}
