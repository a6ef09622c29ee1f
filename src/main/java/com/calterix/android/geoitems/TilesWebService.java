/*
 * Client for the server's tiles service, built on BaseWebService at the configured server URL plus
 * the service path. Each request builds an XML parameter fragment by string appends and passes it
 * to the inherited call. The response is then parsed with an XmlPullParser. GetTilesByBoundingBox
 * yields a list of TileInfo. GetRevisionOfTiles yields one revision number, or 0 on failure.
 */
package com.calterix.android.geoitems;

import android.content.Context;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import com.calterix.android.maps.BaseWebService;
import com.calterix.android.maps.MapsConfig;
import com.calterix.android.maps.TileInfo;

/**
 * for accessing the tiles web service of the server
 */

class TilesWebService extends BaseWebService {
	
	private static final String NAMESPACE = "http://tilesservices.webservice.example";
	private static final String ServiceURL = "/TilesServiceV2.asmx";
	
	public TilesWebService() {
		super(MapsConfig.getServerURL() + ServiceURL, NAMESPACE);	
	}

	/**
	 * The parser remembers the name of the most recent start tag. Each text event fills the
	 * current TileInfo field chosen by that name, and a closing tile tag adds the finished entry
	 * to the list.
	 */
	protected ArrayList<TileInfo> parseTiles(String xmlValue){
		ArrayList<TileInfo> tiles = new ArrayList<TileInfo>();
      
		
		try{
		  XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
          XmlPullParser xpp = factory.newPullParser();

           xpp.setInput( new StringReader ( xmlValue ) );
           int eventType = xpp.getEventType();
           String currentTag = "";
           TileInfo ti = null;
           
           while (eventType != XmlPullParser.END_DOCUMENT) {
        	   switch (eventType) {
        	   case XmlPullParser.START_TAG:
        		   currentTag = xpp.getName();  
        		   // A new TileInfo begins at each tile start tag. Later text events set fields on
        		   // this object until the next tile tag.
        		   if(currentTag.equalsIgnoreCase("tile")){
        			   ti = new TileInfo();
        		   }
        		   break;
        	   case XmlPullParser.TEXT:
        		   String text = xpp.getText(); 
        		   
        		   // Numeric fields go through Integer.parseInt. Non-numeric text therefore
        		   // throws, and the whole parse returns null.
        		   if(currentTag.equalsIgnoreCase("locationid")){
        			   ti.setLocationID(Integer.parseInt(text));
        		   }
        		   else if(currentTag.equalsIgnoreCase("tilename")){
        			   ti.setTilename(text);

        		   }
        		   else if(currentTag.equalsIgnoreCase("revision")){
        			   ti.setRevision(Integer.parseInt(text));        			           			   
        		   }
        		   else if(currentTag.equalsIgnoreCase("DownloadURL")){
        			   ti.setUrl(text);
        		   }

        		   break;

        	   case XmlPullParser.END_TAG:
        		   currentTag = xpp.getName();
        		   if(currentTag.equalsIgnoreCase("tile")) {                     	  
        			   // A tile is added only at its closing tag, so each entry carries every
        			   // field read between its tags.
        			   tiles.add(ti);
        		   }
        		   // Clearing the tag name after every end tag keeps whitespace text between
        		   // elements from being written into the previous field.
        		   currentTag = "";
                   break;              
               }
               eventType = xpp.next();
           }  
        }
        catch (Exception e){
        	// On any exception the method returns null rather than a partial list.
        	return null;
        }  
        
		return tiles;
	}
	

	/**
	 * Element names must match the parameter names of the remote operation. request becomes the
	 * single entry of the name collection; for example, "a" gives
	 * <tileNameCollection><string>a</string></tileNameCollection>.
	 */
	public ArrayList<TileInfo> getTilesByBoundingBox(Context context, String apiKey, String request, int levelOfDetails, int tileX1, int tileY1, int tileX2, int tileY2, int revision) {
		StringBuilder parameters = new StringBuilder();
		parameters.append("<apiKey>").append(apiKey).append("</apiKey>");  
		parameters.append("<levelOfDetails>").append(levelOfDetails).append("</levelOfDetails>");  
		parameters.append("<tileX1>").append(tileX1).append("</tileX1>");
		parameters.append("<tileY1>").append(tileY1).append("</tileY1>");
		parameters.append("<tileX2>").append(tileX2).append("</tileX2>");
		parameters.append("<tileY2>").append(tileY2).append("</tileY2>");
		parameters.append("<tileNameCollection>");

		parameters.append("<string>").append(request).append("</string>");

		parameters.append("</tileNameCollection>");

		
		//create soap request
		String functionName = "GetTilesByBoundingBox"; 
		// Unlike getRevisionOfTiles, this call is cached in the directory of the given revision.
		String response = super.call(context, functionName, parameters.toString(), revision);
		// A null response gives null. Otherwise the parsed list is returned, which is itself null
		// if parsing failed.
		if(response==null) return null;
		
		return parseTiles(response);
	}
	
	/**
	 * Get the current revision of the desired tileNames
	 * @param apiKey
	 * @param collOfTileNames
	 * @return the revision, or 0 if it could not be determined
	 */
	public int getRevisionOfTiles(String apiKey, String[] collOfTileNames) {
		StringBuilder parameters = new StringBuilder();
		parameters.append("<apiKey>").append(apiKey).append("</apiKey>");  
		parameters.append("<tileNameCollection>");
		// Each name becomes its own element; for example, {"a","b"} produces
		// <string>a</string><string>b</string>.
		for(String tileName : collOfTileNames  ) {
			parameters.append("<string>");
			parameters.append(tileName);
			parameters.append("</string>");
		}

		parameters.append("</tileNameCollection>");

		//create soap request
		String functionName = "GetRevisionOfTiles"; 
		String response = super.call(functionName, parameters.toString());
		// 0 signals failure. RevisionCache treats any value of 0 or less as no revision.
		if(response==null) return 0;
		
		return parseRevisonOfTiles(response);
	}
	
	/**
	 * Takes the text inside GetRevisionOfTilesResult as the revision. If that element appears more
	 * than once, the last value wins.
	 */
	private int parseRevisonOfTiles(String xml){
		int result = 0;
		try{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	        XmlPullParser xpp = factory.newPullParser();
	
	       xpp.setInput( new StringReader ( xml ) );
	       int eventType = xpp.getEventType();
	       String currentTag = "";
	       
	       while (eventType != XmlPullParser.END_DOCUMENT) {
	    	   switch (eventType) {
	    	   case XmlPullParser.START_TAG:
	    		   currentTag = xpp.getName();  
	    		   break;
	    	   case XmlPullParser.TEXT:
	    		   String text = xpp.getText(); 
	    		   if(currentTag.equalsIgnoreCase("GetRevisionOfTilesResult")){
	    			   result = Integer.parseInt(text);
	    		   }
	    		   break;
	           }
	           eventType = xpp.next();
	       }  
	    }	
		catch(Exception e) {
			// keep the value parsed so far
		}
	       
		// After a parse error, this is the value read before the error, or 0 if none was read.
		return result;
	}
}
