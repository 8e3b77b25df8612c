/*
 * Loads profiles from JSON text into a map keyed by profile id, iterating in the order of the
 * profiles array.
 */
package com.zalnolin.immunizations.model.byProfile;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImmunizationProfilesModel
{	
	/**
	 * Starts empty so the getters have a map even when the key is missing or parsing fails.
	 */
	LinkedHashMap<String,Profile> profiles = new LinkedHashMap<>();
	
	public ImmunizationProfilesModel(String inModelJSONString)
	{
		try
		{
			JSONObject modelJSON = new JSONObject(inModelJSONString);
			
			if(modelJSON.has("profiles"))
			{
				this.profiles = new LinkedHashMap<String,Profile>();
				JSONArray profilesJSONArray = modelJSON.getJSONArray("profiles"); 
				for( int i = 0; i < profilesJSONArray.length(); i++)
				{
					Profile profile = new Profile(profilesJSONArray.getString(i));
					// Profiles with an empty id are dropped; a repeated id replaces the earlier
					// profile but keeps its first position.
					if(!profile.getId().isEmpty())
						profiles.put(profile.getId(), profile);
				}			
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public Profile getProfileById(String inId)
	{
		return profiles.get(inId);
	}
	
	public String getCalculationForProfileId(String inId)
	{
		// inId must name a loaded profile, or this throws NullPointerException.
		return profiles.get(inId).getCalculationJSON();
	} 
	
	public LinkedHashMap<String, Profile> getProfiles() {
		return profiles;
	}
}
