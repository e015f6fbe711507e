/*
 * Holds one calendar event's date in several forms: display strings for the date and time, a
 * GregorianCalendar, and a day-precision EventDate. The XML constructor reads the attributes of
 * the node's Date child and builds the calendar from the Numeric attribute, or from the ISO 8601
 * Timestamp attribute when Numeric is null or empty. The calendar constructor goes the other way
 * and formats all three strings from the calendar it is given. EventDate supplies equality,
 * hashing and ordering by year, month and day, so events on the same day share one map key.
 */
package com.belravel.nba.mobile.calendar.data;

import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.xml.Node;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class Event 
{	
	/**
	 * The "yyyy-MM-dd" pattern both parses the Numeric attribute and writes numeric_date in the
	 * calendar constructor, so both constructors produce numeric_date in the same form.
	 */
	private static SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat DATE_FORMATTER_TEXT = new SimpleDateFormat("MMMM dd, yyyy");
	private static SimpleDateFormat DATE_FORMATTER_TIME = new SimpleDateFormat("h:mm a");

    //Date readable in text form, e.g. "October 15, 2012"
    public String text_date;

    //coded date, e.g. "2012-10-15"
    public String numeric_date;

    //Time of a game/event
    public String time;

    //ISO 8601 timestamp, used when no numeric date is given
    public String timestamp;

    public Event(Node node)
    {
    	Node dateNode = node.getChildWithName("Date");
	    this.text_date = dateNode.getAttributeWithName("Text");
	    this.numeric_date = dateNode.getAttributeWithName("Numeric");
	    this.time = dateNode.getAttributeWithName("Time");
	    this.timestamp = dateNode.getAttributeWithName("Timestamp");
	    // A non-empty Numeric value that fails to parse is only printed, which leaves date and
	    // date_cal null.
	    if (this.numeric_date != null && !"".equals(this.numeric_date))
	    {
	    	try
	    	{
	    		Date date = DATE_FORMATTER.parse(this.numeric_date);
	    		this.date_cal = new GregorianCalendar();
	    		this.date_cal.setTime(date);
	    		// The calendar's MONTH field is zero-based, so "2012-10-15" gives year 2012, month
	    		// 9, day 15.
	    		this.date = new EventDate(this.date_cal);
	    	}
	    	catch (ParseException e)
	    	{
	    		e.printStackTrace();
	    	}
	    }
	    else
	    {
	    	try
	    	{
	    		// A parse failure here also leaves date and date_cal null.
	    		Date date = DateFormatter.parseIso8601(this.timestamp);
	    		this.date_cal = new GregorianCalendar();
	    		this.date_cal.setTime(date);
	    		this.date = new EventDate(this.date_cal);
	    	}
	    	catch (ParseException e)
	    	{
	    		e.printStackTrace();
	    	}
	    }
    }
    
    /**
     * The calendar is stored by reference, but EventDate copies its fields now, so later changes
     * to the calendar do not move date. The timestamp field stays null on this path.
     */
    public Event(GregorianCalendar date_cal)
    {
        this.date_cal = date_cal;
        this.date = new EventDate(this.date_cal);
        // In an English default locale, 7:30 PM on 15 October 2012 gives "October 15, 2012",
        // "2012-10-15" and "7:30 PM".
        this.text_date = DATE_FORMATTER_TEXT.format(this.date_cal.getTime());
        this.numeric_date = DATE_FORMATTER.format(this.date_cal.getTime());
        this.time = DATE_FORMATTER_TIME.format(this.date_cal.getTime());
    }
      
    //EventDate parameters, easier to store than dates. Index these in maps
    public static class EventDate implements Comparable<EventDate>
    {
    	public int year;
    	public int month;
    	public int day;
    	
    	public EventDate(GregorianCalendar cal)
    	{
    		this(cal.get(GregorianCalendar.YEAR), cal.get(GregorianCalendar.MONTH), cal.get(GregorianCalendar.DATE));
    	}
    	public EventDate(int year, int month, int day)
    	{
    		this.year = year;
    		this.month = month;
    		this.day = day;
    	}
    	
    	/**
    	 * Two EventDates built from different times on the same day are equal, which is what lets
    	 * them act as one map key.
    	 */
    	@Override
    	public boolean equals(Object o)
    	{
    		if(!(o instanceof EventDate))
    			return false;
    		else
    		{
    			EventDate t = (EventDate)o;
    			return (t.year == this.year && t.month == this.month && t.day == this.day);
    		}
    	}
    	
    	@Override
    	public int hashCode()
    	{
    		// The year and month are multiplied by different factors before the XOR, so equal
    		// dates always hash alike, as equals requires.
    		return (Integer.valueOf(this.year*1000).hashCode() ^ Integer.valueOf(this.month*100).hashCode() ^ Integer.valueOf(this.day).hashCode());
    	}

		/**
		 * The instanceof test fails only for null, which compares as equal instead of throwing.
		 */
		public int compareTo(EventDate o) 
		{
			if(!(o instanceof EventDate))
				return 0;
			else if(this.year < o.year)
				return -1;
			else if(this.year > o.year)
				return 1;
			else if(this.month < o.month)
				return -1;
			else if(this.month > o.month)
				return 1;
			else if(this.day < o.day)
				return -1;
			else if(this.day > o.day)
				return 1;
			else
				return 0;
		}
		
		/**
		 * The day is ignored, so 2012-9-1 and 2012-9-30 match.
		 */
		public boolean monthEquals(EventDate o)
		{
			return (o.year == this.year && o.month == this.month);
		}
    }
    
    //day-precision date of the event
    public EventDate date;
    
    //gc for a date instance
    public GregorianCalendar date_cal;
}
