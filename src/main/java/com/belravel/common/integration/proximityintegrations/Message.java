/*
 * Holds a message with title, description, URL and an optional id, plus a timestamp and display
 * strings that setDate fills in together.
 */
package com.belravel.common.integration.proximityintegrations;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

public class Message implements Serializable
{
	private static final long serialVersionUID = -1572859978407038018L;
	
	public String title;
	public String description;
	public String yc_url;
	public String id;
	public String timestamp;
	
	public String date_formatted = "";
	public String time_formatted = "";
	
	/**
	 * Constructor
	 */
	public Message(String title, String description, String yc_url)
	{
		this.title = title;
		this.description = description;
		this.yc_url = yc_url;
	}
	
	/**
	 * Equal only if title, description and yc_url are non-null on both sides and match; a null in
	 * any of them makes even identical messages unequal. id and timestamp are not compared.
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof Message)
		{
			Message m = (Message)obj;
			if (title != null && m.title != null)
			{
				if (!title.equals(m.title))
					return false;
			}
			else
			{
				return false;
			}
			if (description != null && m.description != null)
			{
				if (!description.equals(m.description))
					return false;
			}
			else
			{
				return false;
			}
			if (yc_url != null && m.yc_url != null)
			{
				if (!yc_url.equals(m.yc_url))
					return false;
			}
			else
			{
				return false;
			}
			return true;
			
		}
		return false;
	}
	public void setId(String id)
	{
		this.id = id;
	}
	public void setDate(Date date)
	{
		// timestamp stores epoch milliseconds as text, e.g. a Date of 1500 ms gives "1500"; the
		// formatted fields use the default locale and style.
		this.timestamp = ""+date.getTime();
		DateFormat dFormat = DateFormat.getDateInstance();
		DateFormat tFormat = DateFormat.getTimeInstance();
		
		this.date_formatted = dFormat.format(date);
		this.time_formatted = tFormat.format(date);

	}
	
}
