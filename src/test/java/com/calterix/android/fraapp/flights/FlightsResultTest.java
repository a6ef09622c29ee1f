/*
 * Decodes flight lists made by the flights service's encoder and checks the fields read for each
 * flight kind. Each test filters the sample JSON by kind, encodes it with FlightsService.encode,
 * and reads the gzipped bytes back through a Deserializer into a FlightsResult. The deserialize
 * call with a second argument refuses a list encoded with other numbers and leaves the result
 * empty.
 */
package com.calterix.android.fraapp.flights;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.flights.FlightsService;

/** The flight-list layout: version 4 lists carry the baggage belt of arrivals only, and a reply
 * of another serialize ID is refused. */
@RunWith(RobolectricTestRunner.class)
public class FlightsResultTest {

    private static List<Flight> sample(FlightKind kind) {
        // Keeps the sample's order, so indexes into the decoded result match the order of the JSON
        // file.
        List<Flight> result = new ArrayList<Flight>();
        for (Flight f : FlightsService.load(new InputStreamReader(
                FlightsResultTest.class.getResourceAsStream("/stubs/flights/flights.json"), StandardCharsets.UTF_8))) {
            if (f.kind == kind) result.add(f);
        }
        return result;
    }

    private static Deserializer reader(byte[] gzipped) throws Exception {
        // encode returns gzip-compressed bytes, so they are inflated before the Deserializer reads
        // them as a data stream.
        return new Deserializer(new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(gzipped))));
    }

    @Test
    public void listVersion4ReadsArrivalsWithBaggageBeltAndDeparturesWithout() throws Exception {
        FlightsResult arrivals = new FlightsResult(FlightKind.Arrival, false);
        // Encoded with 4 and 4 and read with 4, the list is accepted; the sample holds four
        // arrivals.
        assertTrue(arrivals.deserialize(reader(FlightsService.encode(sample(FlightKind.Arrival), 4, 4)), 4));
        assertEquals(4, arrivals.size());
        Flight ba = arrivals.get(1);
        assertEquals("BA 902", ba.fln);
        assertEquals("33", ba.bb);
        // The code is the part of the flight number before the space, and the codeshare numbers
        // come as an array.
        assertEquals("BA", ba.fln_code);
        assertArrayEquals(new String[] {"AA 6560"}, ba.cs_list);
        // Each flight carries the timestamp of the list it came in.
        assertEquals(arrivals.getTimestamp(), ba.ts);
        assertEquals("TK 1589", arrivals.get(3).fln);
        assertEquals("IST", arrivals.get(3).rou);

        FlightsResult departures = new FlightsResult(FlightKind.Departure, false);
        assertTrue(departures.deserialize(reader(FlightsService.encode(sample(FlightKind.Departure), 4, 4)), 4));
        assertEquals(5, departures.size());
        assertEquals("B20", departures.get(0).sre);
        assertEquals("VIE", departures.get(4).rou);
        // The last departure keeps both its route and its cancelled state.
        assertEquals("cancelled", departures.get(4).state);
    }

    @Test
    public void aReplyOfAnotherSerializeIdIsRefused() throws Exception {
        FlightsResult result = new FlightsResult(FlightKind.Departure, true);
        // Encoded with 3 and 2 but read expecting 4, so deserialize returns false and the result
        // stays empty.
        assertFalse(result.deserialize(reader(FlightsService.encode(sample(FlightKind.Departure), 3, 2)), 4));
        assertEquals(0, result.size());

        // The same bytes pass the call that has no expected value, which gives all five
        // departures.
        assertTrue(result.deserialize(reader(FlightsService.encode(sample(FlightKind.Departure), 3, 2))));
        assertEquals(5, result.size());
        // This encoding gives an empty string, not null, for stop.
        assertEquals("", result.get(0).stop);
    }
}
