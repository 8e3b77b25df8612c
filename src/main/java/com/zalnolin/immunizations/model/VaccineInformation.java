/*
 * Parses a vaccine's information text into a list of sections and a content string. Unlike the
 * other model parsers here, it hands each section to VaccineSection as a JSON object rather than
 * as text.
 */
package com.zalnolin.immunizations.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VaccineInformation
{
	ArrayList<VaccineSection> sections;	
	String content;
	
	public VaccineInformation(String inInformationJSONString)
	{
		try
		{
			JSONObject informationJSON = new JSONObject(inInformationJSONString);
			
			// Created before the key check, so a missing sections key gives an empty list; a
			// failing entry ends the loop, keeps the sections already added and leaves content
			// null.
			sections = new ArrayList<VaccineSection>();
			if(informationJSON.has("sections"))
			{				
				JSONArray sectionsJSONArray = informationJSON.getJSONArray("sections");
				for(int i = 0; i < sectionsJSONArray.length(); i++)			
				{
					VaccineSection section = new VaccineSection(sectionsJSONArray.getJSONObject(i));
					sections.add(section);
				}
			}
			
			if(informationJSON.has("content"))
			{
				content =  informationJSON.getString("content");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public String getContent()
	{
		return content;
	}
	
	public ArrayList<VaccineSection> getSections()
	{
		return sections;
	}
}
