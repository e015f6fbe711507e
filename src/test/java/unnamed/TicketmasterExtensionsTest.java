/*
 * Tests the Kotlin extension functions compiled into TicketmasterExtensionsKt, which format an
 * event's dates and classify its source. event() builds a DiscoveryEventDetailsData from JSON with
 * a given dates object and source string. It always attaches one venue in America/New_York, so the
 * formatted times are shown in that zone.
 */
package unnamed;

import com.dranotix.voltron.datamodel.event.DiscoveryEventDetailsData;

import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TicketmasterExtensionsTest {

    private static DiscoveryEventDetailsData event(String dates, String source) {
        return DiscoveryEventDetailsData.fromJson("{\"id\":\"E1\",\"name\":\"Game\",\"source\":\"" + source + "\",\"dates\":" + dates
                + ",\"_embedded\":{\"venues\":[{\"id\":\"V1\",\"timezone\":\"America/New_York\"}]}}");
    }

    @Test
    public void eventDatesAreShownInTheVenueZone() {
        // The expected strings use English day and month names, which depend on the default
        // locale.
        Locale.setDefault(Locale.US);
        // 23:00Z on May 1 is 19:00 in New York (UTC-4 in May), so it shows as "7 PM". A whole hour
        // drops its minutes, while 23:30Z gives "7:30PM" with no space.
        assertEquals("Wed, May 1, 7 PM", TicketmasterExtensionsKt.getFormattedDate(
                event("{\"start\":{\"dateTime\":\"2024-05-01T23:00:00Z\"}}", "ticketmaster")));
        assertEquals("Wed, May 1, 7:30PM", TicketmasterExtensionsKt.getFormattedDate(
                event("{\"start\":{\"dateTime\":\"2024-05-01T23:30:00Z\"}}", "ticketmaster")));
        // With both a start and an end, only the date range is shown and the times are dropped.
        assertEquals("Wed, May 1-Fri, May 3", TicketmasterExtensionsKt.getFormattedDate(
                event("{\"start\":{\"dateTime\":\"2024-05-01T23:30:00Z\"},\"end\":{\"dateTime\":\"2024-05-03T23:30:00Z\"}}", "ticketmaster")));
        // An empty end object is treated as if there were no end at all.
        assertEquals("Wed, May 1", TicketmasterExtensionsKt.getFormattedDate(
                event("{\"start\":{\"dateTime\":\"2024-05-01T23:30:00Z\"},\"end\":{}}", "ticketmaster")));
        assertEquals("TBA", TicketmasterExtensionsKt.getFormattedDate(
                event("{\"start\":{\"dateTime\":\"2024-05-01T23:30:00Z\",\"dateTBD\":true}}", "ticketmaster")));
        assertEquals("Multiple Dates and times", TicketmasterExtensionsKt.getFormattedDate(
                event("{\"spanMultipleDays\":true,\"start\":{\"dateTime\":\"2024-05-01T23:30:00Z\"}}", "ticketmaster")));
        // A start with no dateTime formats to an empty string rather than failing.
        assertEquals("", TicketmasterExtensionsKt.getFormattedDate(event("{\"start\":{}}", "ticketmaster")));
        // 1714604400000 ms is 2024-05-01T23:00Z, so getGMTDate returns the instant itself and is
        // unaffected by the venue zone.
        assertEquals(1714604400000L, TicketmasterExtensionsKt.getGMTDate(
                event("{\"start\":{\"dateTime\":\"2024-05-01T23:00:00Z\"}}", "tmr")).getTime());
        // Source "TMR" is third party and "ticketmaster" is not; only these two spellings are
        // checked.
        assertTrue(TicketmasterExtensionsKt.isThirdPartyEvent(event("{}", "TMR")));
        assertFalse(TicketmasterExtensionsKt.isThirdPartyEvent(event("{}", "ticketmaster")));
    }
}
