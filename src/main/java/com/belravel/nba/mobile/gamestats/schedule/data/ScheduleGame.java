package com.belravel.nba.mobile.gamestats.schedule.data;

import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.calendar.data.Event;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * A game of the club's schedule as a calendar event, e.g.
 * {@code <Game Id="g1" Home="true" Type="F" Result="W 101-99" HomeScore="101" AwayScore="99"><Opponent Name="Boston" FullName="Boston Celtics" TriCode="BOS" Record="10-4"/><Venue>Harbor Arena</Venue><Date Timestamp="2026-12-20T00:30:00Z"/></Game>};
 * the start is the Date's Timestamp (or its day when only Numeric is given).
 */
public class ScheduleGame extends Event {
    public enum Type {
        SCHEDULED, FINAL, BYE;

        /** "S" scheduled, "B" bye, anything else final. */
        public static Type fromString(String s) {
            if ("S".equals(s)) return SCHEDULED;
            if ("B".equals(s)) return BYE;
            return FINAL;
        }
    }

    public String id;
    public boolean home;
    public Type type;
    public String opponent;
    public String opponentFull;
    public String opponentTriCode;
    public String opponentRecord;
    public String homeScore;
    public String awayScore;
    public String venue;
    public String result;
    public String date_formatted;
    public String time_formatted;
    public GregorianCalendar timeStamp;

    public ScheduleGame(Node game) {
        super(game);
        id = game.getAttributeWithName("Id");
        home = game.getBooleanAttributeWithName("Home");
        type = Type.fromString(game.getAttributeWithName("Type"));
        result = game.getAttributeWithName("Result");
        Node opp = game.getChildWithName("Opponent");
        opponent = opp.getAttributeWithName("Name");
        opponentFull = opp.hasAttributeWithName("FullName") ? opp.getAttributeWithName("FullName") : opponent;
        opponentTriCode = opp.getAttributeWithName("TriCode");
        opponentRecord = opp.getAttributeWithName("Record");
        homeScore = game.getAttributeWithName("HomeScore");
        awayScore = game.getAttributeWithName("AwayScore");
        venue = game.getTextForChild("Venue");
        timeStamp = date_cal;
        try {
            if (timestamp != null && timestamp.length() > 0) {
                timeStamp = new GregorianCalendar();
                timeStamp.setTime(DateFormatter.parseIso8601(timestamp));
            }
        } catch (ParseException e) {
            timeStamp = date_cal;
        }
        date_formatted = timeStamp == null ? text_date : new SimpleDateFormat("EEE',' MMM d", Locale.US).format(timeStamp.getTime());
        time_formatted = timeStamp == null ? time : new SimpleDateFormat("h:mm a", Locale.US).format(timeStamp.getTime());
    }
}
