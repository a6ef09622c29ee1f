/*
 * Keeps a GeoPoint position on top of the GeoItem data and converts the item to and from a binary
 * stream and an XML element. In the binary form the hash ID of "GeoPosItem", version 1, latitude,
 * longitude and level come first, followed by the superclass fields. deserialize reads them back
 * in that same order. toXml writes an item element with attributes and property children. fromXml
 * walks that markup with a pull parser and hands each tag to XmlTools.
 */
package com.calterix.android.geoitems;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import com.calterix.android.maps.Deserializer;
import com.calterix.android.maps.HashTools;
import com.calterix.android.maps.Serializer;

/**
 * Base class for all location bound needs.
 */
public class GeoPosItem extends GeoItem {
	protected GeoPoint pos;

	public static final int SER_ID = HashTools.GetHash("GeoPosItem"); 

	/**
	 * sets geographical position of this item.
	 * @param pos the new geographical position.
	 */
	public void setPos(GeoPoint pos) {
		this.pos = pos;
	}
	
	/**
	 * @return the geographical position of this item.
	 */
	public GeoPoint getPos() {
		return pos;
	}
	
	@Override
	protected boolean deserialize(Deserializer deserializer) {
		try {

			// The stream must start with this class's hash ID. If that test fails, false is
			// returned before any position field is read.
			if(!deserializer.readAndTestObjectHashID(SER_ID))
				return false;
			
			// The reading order must mirror serialize exactly: version, latitude, longitude,
			// level, then the GeoItem part.
			deserializer.readAndTestVersion((short) 1);
			double lat = deserializer.readDouble();
			double lon = deserializer.readDouble();
			int level = deserializer.readInt();
			
			pos = new GeoPoint(lat, lon, level);
			
			// The GeoItem fields follow the position in the stream, and their result becomes this
			// method's result.
			return super.deserialize(deserializer); 
		} 
		catch (Exception e) {
			// Any exception while reading is reported as false. If it comes from the superclass
			// part, pos has already been replaced.
			return false;
		}
	}

	@Override
	protected boolean serialize(Serializer serializer) {
		try {
			// pos must be set before this call. A null pos throws inside the try, and the method
			// returns false.
			serializer.writeObjectHashID(SER_ID);
			serializer.writeVersion((short) 1);
			serializer.writeDouble(pos.getLatitude());
			serializer.writeDouble(pos.getLongitude());
			serializer.writeInt(pos.getLevel());
			return super.serialize(serializer);
		} 
		catch (Exception e) {
			return false;
		}
	}
	
	protected String createXmlProperty(String name, String value) {
		// Returns name="value" with a trailing space, so several calls can be appended back to
		// back; the value first passes through XmlTools.toSafeString.
		return name+"=\""+XmlTools.toSafeString(value)+"\" ";
    }

	@Override
    public String toXml() {
    	StringBuilder sb = new StringBuilder();
		sb.append("<item ");
		sb.append(createXmlProperty("lat", ""+pos.getLatitude()));
		sb.append(createXmlProperty("lon", ""+pos.getLongitude()));
		sb.append(createXmlProperty("level", ""+pos.getLevel()));
		// For a position (48.1, 11.5, 0), the opening tag so far reads: <item lat="48.1"
		// lon="11.5" level="0" .
		sb.append(createXmlProperty("uid", getUid().toString()));
		sb.append(createXmlProperty("locationid", ""+getLocationID()));
		sb.append(">");
		for(String key : getProperties()) {
			// Each property becomes one self-closing child element, holding its key and its
			// escaped value as attributes.
			sb.append("<property key=\""+key+"\" val=\""+XmlTools.toSafeString(getProperty(key))+"\" />");
		}
		sb.append("</item>");
		return sb.toString();
    }

    public static GeoPosItem fromXml(String xmlString){
    	// The item starts empty and is filled as tags are met in document order. Tag names are
    	// matched case-insensitively.
    	GeoPosItem item = new GeoPosItem();
    	
    	try {
    		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();

             xpp.setInput( new StringReader ( xmlString ) );
             int eventType = xpp.getEventType();
             while (eventType != XmlPullParser.END_DOCUMENT) {
              switch (eventType) {
              case XmlPullParser.START_TAG:
            	  String tagname = xpp.getName();
            	  if(tagname.equalsIgnoreCase("item")) {
            		  XmlTools.parsePosItemAttributes(item, xpp);
            	  }
            	  else if(tagname.equalsIgnoreCase("property")) {
            		  XmlTools.parseGeoItemProperty(item, xpp);
            	  }
            	  
            	  break;

              case XmlPullParser.END_TAG:
                 xpp.getName(); 
                 break;              
              }
              eventType = xpp.next();
             }
            
          }
          catch (Exception e){
        	  // Any parser or attribute error discards the partly filled item and returns null.
        	  return null;
          }
    	
    	return item;
    }

}
