/*
 * Holds one calendar event's date as display strings, a GregorianCalendar and a day-precision
 * EventDate. The XML constructor reads the attributes of the Date child and must parse the Numeric
 * attribute. It throws ParseException if that parse fails. The calendar constructor formats all
 * three strings from the calendar it is given. EventDate gives equality, hashing and
 * year-month-day ordering so that dates can key maps.
 */
package com.belravel.nba.mobile.calendar.events;

import com.belravel.common.android.xml.Node;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class Event 
{	
	/**
	 * One pattern both parses Numeric and formats numeric_date, so the two constructors produce
	 * numeric_date in the same form.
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
    /**
     * A failed parse propagates, so the caller never receives an event without date and date_cal.
     */
    public Event(Node xmlNode) throws ParseException
    {
    	Node dateNode = xmlNode.getChildWithName("Date");
	    this.text_date = dateNode.getAttributeWithName("Text");
	    this.numeric_date = dateNode.getAttributeWithName("Numeric");
	    this.time = dateNode.getAttributeWithName("Time");
	    // Only Numeric sets the date. Text and Time are stored as given and are not checked
	    // against it.
	    Date date = DATE_FORMATTER.parse(this.numeric_date);
	    this.date_cal = new GregorianCalendar();
	    this.date_cal.setTime(date);
	    this.date = new EventDate(this.date_cal);
    }
    
    public Event(GregorianCalendar date_cal)
    {
        // The calendar is stored by reference, while EventDate copies its fields now, so later
        // calendar changes do not move date.
        this.date_cal = date_cal;
        this.date = new EventDate(this.date_cal);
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
    	 * Dates from different times on one day are equal and therefore share one map key.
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
    		// Equal fields always give equal hashes, as equals requires.
    		return (Integer.valueOf(this.year*1000).hashCode() ^ Integer.valueOf(this.month*100).hashCode() ^ Integer.valueOf(this.day).hashCode());
    	}

		/**
		 * Compares year, then month, then day. A null argument fails the instanceof test and
		 * compares as equal.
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
		 * The day is ignored, so any two dates in the same month and year match.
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
