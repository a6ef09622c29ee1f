/*
 * Reads a search response by plain substring scanning for tags, with no XML parser. Each
 * SearchResultItem element becomes an AOESearchItem appended to result.items. Arrivals and
 * Departures payloads are Base64-decoded, gunzipped and deserialized into flight lists. The result
 * is created once in the constructor, so repeated parse calls keep adding to the same item list.
 */
package com.calterix.android.fraapp.search;

import com.calterix.android.fraapp.data.FRADataBase64;
import com.calterix.android.fraapp.flights.Deserializer;
import com.calterix.android.fraapp.flights.FlightKind;
import com.calterix.android.fraapp.flights.FlightsResult;
import com.calterix.android.fraapp.watchlist.WatchlistItemType;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.zip.GZIPInputStream;

public class AOESearchResultParser {

    public AOESearchResult result;
    /**
     * The hit being filled in the current loop pass; a new one is created for each pass.
     */
    private AOESearchItem searchItem;

    public AOESearchResultParser() {
        result = new AOESearchResult();
    }

    public void parse(String input) {
        // Each pass removes the item it consumed from the front of input, so the loop ends once no
        // closing item tag remains. The flight blocks are checked again on every pass while they
        // are still in the remaining text, and the last parse overwrites earlier ones.
        while (input.contains("</SearchResultItem>")) {

            searchItem = new AOESearchItem();

            if (input.contains("</Arrivals>")) {
                int startIdx = input.indexOf("<Arrivals>");
                int endIdx = input.indexOf("</Arrivals>", startIdx);
                // The offset of 10 skips the "<Arrivals>" tag, which is ten characters long; for
                // "<Departures>" below the offset is 12.
                String arrivals = input.substring(startIdx + 10, endIdx);
                if (startIdx >= 0 && endIdx >= 0) {
                    result.arrivals = parseFlights(arrivals, FlightKind.Arrival);
                }
            }

            if (input.contains("</Departures>")) {
                int startIdx = input.indexOf("<Departures>");
                int endIdx = input.indexOf("</Departures>", startIdx);
                String departures = input.substring(startIdx + 12, endIdx);
                if (startIdx >= 0 && endIdx >= 0) {
                    result.departures = parseFlights(departures,
                            FlightKind.Departure);
                }
            }

            int startIdx = input.indexOf("<SearchResultItem>");
            int endIdx = input.indexOf("</SearchResultItem>", startIdx);
            // The offset of 18 is the length of "<SearchResultItem>". Field tags are searched only
            // inside this item's text, so they cannot be taken from a later item.
            String fraData = input.substring(startIdx + 18, endIdx);
            // Drops the consumed item from the input; without this the loop would keep finding the
            // same item forever.
            input = input.substring(endIdx + 16);

            // url
            startIdx = fraData.indexOf("<URL>");
            endIdx = fraData.indexOf("</URL>", startIdx);
            if (startIdx >= 0 && endIdx >= 0) {
                String country = fraData.substring(startIdx + 5, endIdx);
                searchItem.url = country;
            }

            // Line1
            startIdx = fraData.indexOf("<Line1>");
            endIdx = fraData.indexOf("</Line1>", startIdx);
            if (startIdx >= 0 && endIdx >= 0) {
                String country = fraData.substring(startIdx + 7, endIdx);
                searchItem.line1 = country;
            }

            // Line2
            startIdx = fraData.indexOf("<Line2>");
            endIdx = fraData.indexOf("</Line2>", startIdx);
            if (startIdx >= 0 && endIdx >= 0) {
                String country = fraData.substring(startIdx + 7, endIdx);
                searchItem.line2 = country;
            }

            // Image Url
            startIdx = fraData.indexOf("<ImageURL>");
            endIdx = fraData.indexOf("</ImageURL>", startIdx);
            if (startIdx >= 0 && endIdx >= 0) {
                String country = fraData.substring(startIdx + 10, endIdx);
                searchItem.imageURL = country;
            }

            // type
            startIdx = fraData.indexOf("<Type>");
            endIdx = fraData.indexOf("</Type>", startIdx);
            if (startIdx >= 0 && endIdx >= 0) {
                String type = fraData.substring(startIdx + 6, endIdx);

                // type
                if (type.equals(WatchlistItemType.Aircraft.toString())) {
                    searchItem.type = WatchlistItemType.Aircraft;
                }
                if (type.equals(WatchlistItemType.Article.toString())) {
                    searchItem.type = WatchlistItemType.Article;
                }
                if (type.equals(WatchlistItemType.Airline.toString())) {
                    searchItem.type = WatchlistItemType.Airline;
                }
                if (type.equals(WatchlistItemType.Airport.toString())) {
                    searchItem.type = WatchlistItemType.Airport;
                }
                if (type.equals(WatchlistItemType.Flight.toString())) {
                    searchItem.type = WatchlistItemType.Flight;
                }
                if (type.equals(WatchlistItemType.Glossary.toString())) {
                    searchItem.type = WatchlistItemType.Glossary;
                }
                if (type.equals(WatchlistItemType.Contact.toString())) {
                    searchItem.type = WatchlistItemType.Contact;
                }
                if (type.equals(WatchlistItemType.Parking.toString())) {
                    searchItem.type = WatchlistItemType.Parking;
                }
                if (type.equals(WatchlistItemType.Information.toString())) {
                    searchItem.type = WatchlistItemType.Information;
                }
                if (type.equals(WatchlistItemType.Service.toString())) {
                    searchItem.type = WatchlistItemType.Service;
                }
                if (type.equals(WatchlistItemType.Travel.toString())) {
                    searchItem.type = WatchlistItemType.Travel;
                }
                if (type.equals(WatchlistItemType.Room.toString())) {
                    searchItem.type = WatchlistItemType.Room;
                }
                if (type.equals(WatchlistItemType.Location.toString())) {
                    searchItem.type = WatchlistItemType.Location;
                }
                if (type.equals(WatchlistItemType.Brand.toString())) {
                    searchItem.type = WatchlistItemType.Brand;
                }
                if (type.equals(WatchlistItemType.Product.toString())) {
                    searchItem.type = WatchlistItemType.Product;
                }

            }

            result.items.add(searchItem);
        }

    }

    /**
     * Decoding goes Base64, then gzip, then Deserializer, read as flight format 4, the same
     * version AOESearchWebService requests. Any failure returns null, so result.arrivals or
     * result.departures can be null. The finally block closes the gzip stream even when
     * deserialization throws.
     */
    private FlightsResult parseFlights(String desps, FlightKind kind) {
        try {
            byte[] decodeData = FRADataBase64.decode(desps);

            // Dekomprimieren
            ByteArrayInputStream bais = new ByteArrayInputStream(decodeData);
            GZIPInputStream gzipis = new GZIPInputStream(bais);
            try {
                DataInputStream dis = new DataInputStream(gzipis);
                Deserializer deser = new Deserializer(dis);

                FlightsResult result = new FlightsResult(kind, false);
                result.deserialize(deser, 4);

                deser.close();

                return result;
            } finally {
                gzipis.close();
            }

        } catch (Exception ex) {
            return null;
        }
    }

}
