/*
 * Parses one scheduled dose from JSON text into a title, an optional note and an age range. An
 * exception is printed and leaves every field not yet read as null.
 */
package com.zalnolin.immunizations.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class VaccineDose
{
	String title;
	String note;
	
	AgeRange ageRange;
	
	public VaccineDose(String inDoseJSONString)
	{
		try
		{	
			JSONObject doseJSON = new JSONObject(inDoseJSONString);
			
			if(doseJSON.has("title"))
				this.title = doseJSON.getString("title");
			
			if(doseJSON.has("note") && !doseJSON.isNull("note"))
				this.note = doseJSON.getString("note");
						
			// Same layout as a catch-up age range: two [count, unit] pairs, the first giving the
			// minimum and the second the maximum.
			if(doseJSON.has("ageRange"))
			{
				JSONArray ageRangeJSON = doseJSON.getJSONArray("ageRange");

				JSONArray ageRangeMinJSON = ageRangeJSON.getJSONArray(0);
				JSONArray ageRangeMaxJSON = ageRangeJSON.getJSONArray(1);
				
				ageRange = new AgeRange(ageRangeMinJSON.getInt(0), ageRangeMaxJSON.getInt(0), ageRangeMinJSON.getString(1), ageRangeMaxJSON.getString(1));
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	public String getTitle()
	{
		return title;
	}

	public String getNote()
	{
		return note;
	}
	
	public AgeRange getAgeRange()
	{
		return ageRange;
	}
}
