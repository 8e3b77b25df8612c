/*
 * Parses one catch-up step from JSON text into a minimum interval, an optional note and the unit
 * the interval is counted in. A missing or JSON-null key leaves its field at the default, so the
 * interval reads 0 and note and unit read null.
 */
package com.zalnolin.immunizations.model;

import org.json.JSONObject;

public class VaccineCatchUp
{
	int minimumInterval;
	String note;
	AgeRange.AgeUnit unit;
	
	public VaccineCatchUp(String inCatchUpJSONString)
	{
		try
		{	
			JSONObject catchUpJSON = new JSONObject(inCatchUpJSONString);
			
			if(catchUpJSON.has("minimumInterval") && !catchUpJSON.isNull("minimumInterval"))
				this.minimumInterval = catchUpJSON.getInt("minimumInterval");
			
			if(catchUpJSON.has("note") && !catchUpJSON.isNull("note"))
				note = catchUpJSON.getString("note");
			
			if(catchUpJSON.has("unit") && !catchUpJSON.isNull("unit"))
				unit = AgeRange.AgeUnit.fromString(catchUpJSON.getString("unit"));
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
