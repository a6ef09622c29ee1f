/*
 * Sends requests to the tiles web service through the inherited call methods and turns the XML
 * replies into Java values using a pull parser. Each public method builds its parameters as a
 * string of XML child elements, calls one named operation and hands the reply to a parse method
 * that creates its own parser. getRevision returns the int from the GetRevisionResult element.
 * getTilesByBoundingBox returns one TileInfo per tile element. The endpoint is fixed when the
 * object is constructed, and the parse methods keep no state between calls.
 */
package com.calterix.android.maps;

import android.content.Context;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class TilesWebService extends BaseWebService
{
	
	private static final String NAMESPACE = "http://tilesservices.webservice.vendor.example";
	private static final String ServiceURL = "/TilesServiceV2.asmx";
	
	public TilesWebService(){
		super(MapsConfig.getServerURL() + ServiceURL, NAMESPACE);
	}
	
	/**
	 * Tiles are added in the order their closing tile tags appear. Any exception makes the method
	 * return null, for example from the parser or from Integer.parseInt on non-numeric locationid
	 * or revision text. A reply with no tile elements returns an empty list instead.
	 */
	protected ArrayList<TileInfo> parseTiles(String xml){

		ArrayList<TileInfo> tiles = new ArrayList<TileInfo>();
		
		try {

			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader (xml) );

			int eventType = parser.getEventType();
	        
	        // Holds the most recent start tag until its end tag, so each text event is matched
	        // against the element it is inside.
	        String name = "";
	        TileInfo tmpTile = null;
	        
	        while (eventType != XmlPullParser.END_DOCUMENT){
	             switch (eventType){
	                  case XmlPullParser.START_DOCUMENT:
	                       break;
	                  case XmlPullParser.START_TAG:
	                       name = parser.getName();
	                       if(name.equalsIgnoreCase("tile")){
	                    	   // Each tile start tag begins a new object, and the child text
	                    	   // events below fill it in. A tile with no recognised children is
	                    	   // still added with default fields.
	                    	   tmpTile = new TileInfo();
	                       }
	                       break;
	                  case XmlPullParser.END_TAG:
	                       name = parser.getName();
	                       if (name.equalsIgnoreCase("tile")){
	                      	 tiles.add(tmpTile);
	                       }
	                       // Clearing the name means that whitespace text after a closing tag,
	                       // such as the newline after </tilename>, matches no field and is
	                       // ignored.
	                       name = "";
	                       break;
	                  case XmlPullParser.TEXT:
	                       String text = parser.getText(); 
	                       // Element names are compared case-insensitively, so LocationID and
	                       // locationid both match. A matching element outside any tile leaves
	                       // tmpTile null, and the resulting exception makes the method return
	                       // null.
	                       if (name.equalsIgnoreCase("locationid")){
	                    	   tmpTile.setLocationID(Integer.parseInt(text));
	                       }
	                       else if (name.equalsIgnoreCase("tilename")){
	                    	   tmpTile.setTilename(text);
	                       } 
	                       else if (name.equalsIgnoreCase("revision")){
	                    	   tmpTile.setRevision(Integer.parseInt(text));
	                       }
	                       else if (name.equalsIgnoreCase("DownloadURL")){
	                    	   tmpTile.setUrl(text);
	                       }                       
	                       break;
	             }
	             eventType = parser.next();
	        }


		} catch (Exception e) {
			return null;
		}
		
		return tiles;
	}
	
	/**
	 * The text of the GetRevisionResult element is parsed as an int. If the element is missing, or
	 * parsing fails before a value is set, the method returns 0.
	 */
	protected int parseRevison(String xml){

		int revision = 0;
		
		try {

			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader (xml) );

			int eventType = parser.getEventType();
	        
	        String name = "";
	        
	        while (eventType != XmlPullParser.END_DOCUMENT){
	             switch (eventType){
	                  case XmlPullParser.START_DOCUMENT:
	                       break;
	                  case XmlPullParser.START_TAG:
	                       // The name is not reset on end tags. Text after </GetRevisionResult> is
	                       // therefore still tested against it, and a failed parseInt there ends
	                       // the loop while keeping the value already stored, so
	                       // "<GetRevisionResult>42</GetRevisionResult>" followed by a newline
	                       // returns 42.
	                       name = parser.getName();
	                       break;
	                  case XmlPullParser.END_TAG:
	                       break;
	                  case XmlPullParser.TEXT:
	                       String text = parser.getText(); 
	                       if (name.equalsIgnoreCase("GetRevisionResult") ){
	                    	   revision = Integer.parseInt(text);
	                       }
	                       break;
	             }
	             eventType = parser.next();
	        }


		} catch (Exception e) {
			
		}
		
		return revision;
	}
	
	public int getRevision( String apiKey){
		
		String params = "<apiKey>" + apiKey + "</apiKey>";
		
		String xml = super.call("GetRevision", params);
		
		return parseRevison(xml);
	}

	
	public ArrayList<TileInfo> getTilesByBoundingBox(Context context, String apiKey, String tileName, int levelOfDetails, int tileX1, int tileY1, int tileX2, int tileY2, int timeout){
		// The elements go in this order: apiKey, levelOfDetails, the two corner tile coordinates,
		// then the single tile name wrapped as one string entry. The name "roads" gives
		// <tileNameCollection><string>roads</string></tileNameCollection>.
		String params = "<apiKey>" + apiKey + "</apiKey><levelOfDetails>" + levelOfDetails + "</levelOfDetails><tileX1>" + tileX1 + "</tileX1><tileY1>" + tileY1 + "</tileY1><tileX2>" + tileX2 + "</tileX2><tileY2>" + tileY2 + "</tileY2><tileNameCollection><string>" + tileName +"</string></tileNameCollection>";
		
		// This overload takes the context and the caller's timeout, unlike the call used by
		// getRevision.
		String xml = super.call(context, "GetTilesByBoundingBox", params, timeout);
	
		return parseTiles(xml);
	}
}
