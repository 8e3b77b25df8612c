/*
 * Turns one vaccine's JSON text into a model object holding its names, information, doses,
 * high-risk and other indications, two catch-up blocks and per-category condition indications.
 * Each nested part is read from the JSON as a string and handed to its own class, which parses it
 * again in its own constructor. The constructor fills fields in a fixed order and stops at the
 * first exception, which it prints, so every field after the failing key stays null. Callers then
 * read the parsed parts through the getters, which return the stored objects and lists themselves.
 */
package com.zalnolin.immunizations.model;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Vaccine
{
	String id;
	
	String shortName;
	VaccineInformation information;
	String name;
	ArrayList<HighRiskIndication> highRiskIndicators;
	ArrayList<OtherIndication> otherIndicators;
	ArrayList<VaccineDose> doses;
	Catchup youngChildCatchup;
	Catchup olderChildCatchup;
	/**
	 * Holds at most two entries, child and adult, and only for a category whose parsed indications
	 * report that some exist.
	 */
	HashMap<Condition.ConditionCategory,ConditionIndications> conditionIndications;
	
	/**
	 * Catch-up advice for one age group: a list of catch-up steps plus an optional age range, note
	 * and minimum-age title. Because it is a non-static inner class, it can only be created
	 * through a Vaccine instance, as the Vaccine constructor does.
	 */
	public class Catchup
	{
		/**
		 * A missing catchups array leaves the list empty. Any other failure is printed and leaves
		 * the fields read after it unset.
		 */
		public Catchup(String inCatchupJSONString)
		{
			try
			{	
				JSONObject catchupJSON = new JSONObject(inCatchupJSONString);
				
				catchups = new ArrayList<>();
				JSONArray catchupsJSONArray = catchupJSON.optJSONArray("catchups"); 
				for( int i = 0; catchupsJSONArray != null && i < catchupsJSONArray.length(); i++)
				{
					VaccineCatchUp catchUp = new VaccineCatchUp(catchupsJSONArray.getString(i));
					catchups.add(catchUp);
				}
				
				// The age range is an array of two pairs, each a count then a unit string; for
				// [[2,"a"],[5,"b"]] the AgeRange gets min 2, max 5, min unit "a" and max unit "b".
				// Fewer than two pairs, or a pair with fewer than two entries, throws and is
				// caught below, leaving note and minAgeTitle null.
				if(catchupJSON.has("ageRange"))
				{
					JSONArray ageRangeJSON = catchupJSON.getJSONArray("ageRange");

					JSONArray ageRangeMinJSON = ageRangeJSON.getJSONArray(0);
					JSONArray ageRangeMaxJSON = ageRangeJSON.getJSONArray(1);
					
					ageRange = new AgeRange(ageRangeMinJSON.getInt(0), ageRangeMaxJSON.getInt(0), ageRangeMinJSON.getString(1), ageRangeMaxJSON.getString(1));
				}
				
				if(catchupJSON.has("note") && !catchupJSON.isNull("note"))
				{
					note = catchupJSON.getString("note");
				}
				
				if(catchupJSON.has("minimumAgeTitle") && !catchupJSON.isNull("minimumAgeTitle"))
				{
					minAgeTitle = catchupJSON.getString("minimumAgeTitle");
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		ArrayList<VaccineCatchUp> catchups;
		AgeRange ageRange;
		String minAgeTitle;
		String note;
		
		public String getNote()
		{
			return note;
		}
		
		public ArrayList<VaccineCatchUp> getCatchups()
		{
			return catchups;
		}
		
		public AgeRange getAgeRange()
		{
			return ageRange;
		}
		
		public String getMinAgeTitle()
		{
			return minAgeTitle;
		}
	}
	
	public Vaccine(String inVaccineJSONString)
	{
		try
		{
			JSONObject vaccineJSON = new JSONObject(inVaccineJSONString);
			
			// Without an identifier every other field stays null, including the three lists and
			// the condition map.
			if(vaccineJSON.has("identifier"))
				this.id = vaccineJSON.getString("identifier");
			else
				return;
			
			if(vaccineJSON.has("shortName"))
				this.shortName = vaccineJSON.getString("shortName");
			if(vaccineJSON.has("information"))
			{
				this.information = new VaccineInformation(vaccineJSON.getString("information"));
			}
			if(vaccineJSON.has("name"))
				this.name = vaccineJSON.getString("name");
			
			// Any exception inside Catchup's own parsing is caught there, so a malformed block
			// gives a partly filled Catchup and this constructor carries on.
			if(vaccineJSON.has("olderChildCatchup"))
			{
				this.olderChildCatchup = new Catchup(vaccineJSON.getString("olderChildCatchup"));
			}
			
			if(vaccineJSON.has("youngChildCatchup"))
			{
				this.youngChildCatchup = new Catchup(vaccineJSON.getString("youngChildCatchup"));
			}
			
			// Each list is created before its key is checked, so a missing key yields an empty
			// list rather than null.
			this.highRiskIndicators = new ArrayList<HighRiskIndication>();
			if(vaccineJSON.has("highRiskIndicators"))
			{				
				JSONArray indicatorsJSONArray = vaccineJSON.getJSONArray("highRiskIndicators");
				for( int i = 0; i < indicatorsJSONArray.length(); i++)
				{
					HighRiskIndication indication = new HighRiskIndication(indicatorsJSONArray.getString(i));
					this.highRiskIndicators.add(indication);
				}
			}
			
			this.otherIndicators = new ArrayList<OtherIndication>();
			if(vaccineJSON.has("otherIndicators"))
			{				
				JSONArray indicatorsJSONArray = vaccineJSON.getJSONArray("otherIndicators");
				for( int i = 0; i < indicatorsJSONArray.length(); i++)
				{
					OtherIndication indication = new OtherIndication(indicatorsJSONArray.getString(i));
					this.otherIndicators.add(indication);
				}
			}
			
			this.doses = new ArrayList<VaccineDose>();
			if(vaccineJSON.has("doses"))
			{
				JSONArray dosesJSONArray = vaccineJSON.getJSONArray("doses");
				for( int i = 0; i < dosesJSONArray.length(); i++)
				{
					VaccineDose dose = new VaccineDose(dosesJSONArray.getString(i));
					this.doses.add(dose);
				}
			}
			
			conditionIndications = new HashMap<>();
			// A JSON null here is treated like a missing key, leaving the map empty.
			if(vaccineJSON.has("conditionIndications") && !vaccineJSON.isNull("conditionIndications"))
			{
				JSONObject condIndJSON = vaccineJSON.getJSONObject("conditionIndications");
				
				if(condIndJSON.has("child") && !condIndJSON.isNull("child"))
				{
					ConditionIndications childIndications = new ConditionIndications(condIndJSON.getString("child"));
						
					// Categories with no indications are not stored, so getIndicationsByCategory
					// returns null both for an absent and for an empty category.
					if(childIndications.indicationsExist())
						conditionIndications.put(Condition.ConditionCategory.child, childIndications);
				}
				
				if(condIndJSON.has("adult") && !condIndJSON.isNull("adult"))
				{
					ConditionIndications adultIndications = new ConditionIndications(condIndJSON.getString("adult"));
						
					if(adultIndications.indicationsExist())
						conditionIndications.put(Condition.ConditionCategory.adult, adultIndications);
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

	public VaccineInformation getInformation()
	{
		return information;
	}

	public String getName()
	{
		return name;
	}

	public ArrayList<HighRiskIndication> getHighRiskIndicators()
	{
		return highRiskIndicators;
	}

	public ArrayList<OtherIndication> getOtherIndicators()
	{
		return otherIndicators;
	}
	
	public ArrayList<VaccineDose> getDoses()
	{
		return doses;
	}
	
	public Catchup getYoungChildCatchup()
	{
		return youngChildCatchup;
	}
	
	public Catchup getOlderChildCatchup()
	{
		return olderChildCatchup;
	}
	
	/**
	 * The null check covers a vaccine whose parsing returned early or failed before the map was
	 * created; any category without a stored entry also gives null.
	 */
	public ConditionIndications getIndicationsByCategory(Condition.ConditionCategory inCategory)
	{
		return conditionIndications != null ? conditionIndications.get(inCategory) : null;
	}
}
