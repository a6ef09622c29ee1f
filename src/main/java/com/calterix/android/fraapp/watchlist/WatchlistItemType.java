package com.calterix.android.fraapp.watchlist;

/**
 * Types of watchlist items as distinguished via the web service.
 *
 */
public enum WatchlistItemType {
    /**
     * WatchlistFragment has its own rows only for Flight, Location, Article, Airline, Parking and
     * Contact.
     */
    Undef, 
    Article, 
    Airline, 
    Aircraft,
    Airport,
    Flight, 
    Glossary, 
    Contact, 
    Parking, 
    Information, 
    Service, 
    Travel, 
    Room,
    Location, 
    Brand, 
    Product,
    FlightPlan
}
