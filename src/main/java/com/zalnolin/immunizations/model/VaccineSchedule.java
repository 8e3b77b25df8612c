/*
 * Parses one vaccination schedule from JSON text: identifier, names, an adult flag, the ids of the
 * vaccines it covers, and lists of legends, override doses and schedule blocks, each list entry
 * parsed by its own class from a string. Parsing runs in that order, and an exception is printed
 * and stops it, so every list after the failing key stays null. getOverrideDosesForVaccineId then
 * filters the parsed override doses by vaccine id.
 */
package com.zalnolin.immunizations.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VaccineSchedule
{
	String id;
	String shortName;
	String name;
	/**
	 * Stays false unless the JSON supplies the flag.
	 */
	boolean isAdultSchedule = false;
	
	/**
	 * Plain vaccine identifier strings in JSON order, not parsed Vaccine objects.
	 */
	ArrayList<String> vaccines;
	ArrayList<ScheduleLegend> legends;
	ArrayList<OwerrideDose> overrideDoses;
	ArrayList<ScheduleBlock> scheduleBlocks;
	
	public VaccineSchedule(String inVaccineScheduleJSONString)
	{
		try
		{
			JSONObject vaccineScheduleJSON = new JSONObject(inVaccineScheduleJSONString);
			
			// A schedule without an identifier keeps every other field null and isAdultSchedule
			// false.
			if(vaccineScheduleJSON.has("identifier"))
				this.id = vaccineScheduleJSON.getString("identifier");
			else
				return;
			
			if(vaccineScheduleJSON.has("shortName"))
				this.shortName = vaccineScheduleJSON.getString("shortName");
			if(vaccineScheduleJSON.has("name"))
				this.name = vaccineScheduleJSON.getString("name");
			if(vaccineScheduleJSON.has("isAdultSchedule"))
				this.isAdultSchedule = vaccineScheduleJSON.getBoolean("isAdultSchedule");
			
			this.legends = new ArrayList<ScheduleLegend>();
			if(vaccineScheduleJSON.has("legend"))
			{
				JSONArray legendJSONArray = vaccineScheduleJSON.getJSONArray("legend");
				for(int i = 0; i < legendJSONArray.length(); i++)
				{
					ScheduleLegend legend = new ScheduleLegend(legendJSONArray.getString(i));
					this.legends.add(legend);
				}
			}
			
			this.vaccines = new ArrayList<String>();
			if(vaccineScheduleJSON.has("vaccines"))
			{
				JSONArray vaccinesJSONArray = vaccineScheduleJSON.getJSONArray("vaccines");
				for(int i = 0; i < vaccinesJSONArray.length(); i++)
				{
					// The cast requires each entry to be a JSON string; any other value throws
					// ClassCastException, which the catch below prints, leaving overrideDoses and
					// scheduleBlocks null.
					String vaccineId =  (String) vaccinesJSONArray.get(i);
					this.vaccines.add(vaccineId);
				}
			}
			
			this.overrideDoses = new ArrayList<OwerrideDose>();
			if(vaccineScheduleJSON.has("overrideDoses"))
			{
				JSONArray overrideDosesJSONArray = vaccineScheduleJSON.getJSONArray("overrideDoses");
				for( int i = 0; i < overrideDosesJSONArray.length(); i++)
				{
					OwerrideDose overrideDose = new OwerrideDose(overrideDosesJSONArray.getString(i));
					this.overrideDoses.add(overrideDose);
				}
			}
						
			this.scheduleBlocks = new ArrayList<ScheduleBlock>();
			if(vaccineScheduleJSON.has("scheduleBlocks"))
			{
				JSONArray scheduleBlocksJSONArray = vaccineScheduleJSON.getJSONArray("scheduleBlocks");
				for( int i = 0; i < scheduleBlocksJSONArray.length(); i++)
				{
					ScheduleBlock scheduleBlock = new ScheduleBlock(scheduleBlocksJSONArray.getString(i));
					this.scheduleBlocks.add(scheduleBlock);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}

	public String getId()
	{
		return id;
	}

	public String getShortName()
	{
		return shortName;
	}

	public String getName()
	{
		return name;
	}

	public ArrayList<String> getVaccines()
	{
		return vaccines;
	}
	
	public ArrayList<OwerrideDose> getOverrideDoses()
	{
		return overrideDoses;
	}
	
	public ArrayList<ScheduleBlock> getScheduleBlocks()
	{
		return scheduleBlocks;
	}
	
	public ArrayList<ScheduleLegend> getLegends()
	{
		return legends;
	}
	
	public boolean isAdultSchedule()
	{
		return isAdultSchedule;
	}
	
	/**
	 * Returns a new list, in parsed order, of the override doses whose overrides contain this id,
	 * empty when none match. The loop needs overrideDoses to have been built by the constructor.
	 */
	public ArrayList<OwerrideDose> getOverrideDosesForVaccineId(String inVaccineId)
	{
		ArrayList<OwerrideDose> doses = new ArrayList<OwerrideDose>();
		
		for(OwerrideDose dose : overrideDoses)	
		{
			if(dose.getOverrides().contains(inVaccineId))
				doses.add(dose);
		}
		
		return doses;
	}
}
