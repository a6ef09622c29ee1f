/*
 * Turns an XML route response into a Route in one forward pass of a pull parser. A start tag
 * creates the object to fill (property, position, step, step list, bounds or calc unit), text
 * events write into it according to the latest tag name, and the matching end tag attaches it to
 * the open step if there is one, else to the route, then clears the slot. Attachment therefore
 * depends on nesting order, not on a tree lookup. Any exception is logged and parse returns the
 * last stored result, null on a fresh parser.
 */
package com.calterix.android.fraapp.route_v2.data;

import android.util.Log;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RouteParser {

	/**
	 * Set only after a document is read to its end, so a failed parse leaves the previous route in
	 * place.
	 */
	public Route result;
	
	public RouteParser(){
		
	}
	
	public Route parse(String strXML){
		
		try{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			
			parser.setInput(new StringReader(strXML));
			int eventType = parser.getEventType();
			
			// One slot per kind of object: rPos serves every position element and rProp every
			// property, so elements of the same kind must close before the next one opens or the
			// earlier one is lost.
			Route r = new Route();
			RouteStep rStep=null;
			RouteProperty rProp=null;
			RoutePosition rPos=null;
			ArrayList<RouteStep> steps = null;
			RouteBounds bounds = null;
			RouteCalcUnit durCalc = null;
			RouteCalcUnit distCalc = null;
			
			
			// TEXT events are routed by the most recent start tag name; an end tag clears it.
			String name="";
			while (eventType != XmlPullParser.END_DOCUMENT){
		        switch (eventType){
		        	case XmlPullParser.START_TAG:
		        		name = parser.getName();
		        		// Distance and Duration both just open a fresh property; where it lands,
		        		// route or step, is decided at the end tag.
		        		if(name.equalsIgnoreCase("Distance")){
		        			rProp = new RouteProperty();
		        		} else if(name.equalsIgnoreCase("Duration")){
		        			rProp = new RouteProperty();
		        		} else if(name.equalsIgnoreCase("EndLocation")){
		        			rPos = new RoutePosition();
		        		}else if(name.equalsIgnoreCase("StartLocation")){
		        			rPos = new RoutePosition();
		        		}else if(name.equalsIgnoreCase("Steps")){
		        			steps = new ArrayList<RouteStep>();
		        		}else if(name.equalsIgnoreCase("RouteStep")){
		        			rStep = new RouteStep();
		        		}else if(name.equalsIgnoreCase("Bounds")){
		        			bounds = new RouteBounds();
		        		}else if(name.equalsIgnoreCase("Northeast")){
		        			rPos = new RoutePosition();
		        		}else if(name.equalsIgnoreCase("Southwest")){
		        			rPos = new RoutePosition();
		        		}else if(name.equalsIgnoreCase("RealtimeDelay")){
		        			rProp = new RouteProperty();
		        		}else if(name.equalsIgnoreCase("ControlPoints")){
		        			rProp = new RouteProperty();
		        		}else if(name.equalsIgnoreCase("Polyline")){
		        			rPos = new RoutePosition();
		        		}else if(name.equalsIgnoreCase("RoutePosition")){
		        			rPos = new RoutePosition();
		        		}else if(name.equalsIgnoreCase("DurationCalc")){
		        			durCalc = new RouteCalcUnit();
		        		}else if(name.equalsIgnoreCase("DistanceCalc")){
		        			distCalc = new RouteCalcUnit();
		        		}
		        		break;
		        	case XmlPullParser.END_TAG:
		        		name = parser.getName();
		        		// A non-null rStep means the element sits inside a RouteStep, so the step
		        		// gets the property; otherwise the route does.
		        		if(name.equalsIgnoreCase("Distance")){
		        			if(rProp!=null){
			        			if(rStep==null){
			        				r.distance = rProp;
			        			} else {
			        				rStep.distance = rProp;
			        			}
		        			}
		        			rProp=null;
		        		} else if(name.equalsIgnoreCase("Duration")){
		        			if(rProp!=null){
			        			if(rStep==null){
			        				r.duration = rProp;
			        			} else {
			        				rStep.duration = rProp;
			        			}
		        			}
		        			rProp=null;
		        		} else if(name.equalsIgnoreCase("EndLocation")){
		        			if(rPos!=null){
		        				if(rStep==null){
			        				r.endLocation = rPos;
			        			} else {
			        				rStep.endLocation = rPos;
			        			}
		        			}
		        			rPos = null;
		        		}else if(name.equalsIgnoreCase("StartLocation")){
		        			if(rPos!=null){
			        			if(rStep==null){
			        				r.startLocation = rPos;
			        			} else {
			        				rStep.startLocation = rPos;
			        			}
		        			}
		        			rPos = null;
		        		}else if(name.equalsIgnoreCase("Steps")){
		        			// An empty Steps element leaves the route's preinitialised empty list
		        			// in place.
		        			if(steps!=null && steps.size()!=0)
		        				r.steps = steps;
		        			steps = null;
		        		}else if(name.equalsIgnoreCase("RouteStep")){
		        			// Relies on an enclosing Steps element having created the list.
		        			if(rStep!=null)
		        				steps.add(rStep);
		        			rStep = null;
		        		}else if(name.equalsIgnoreCase("Bounds")){
		        			if(bounds!=null)
		        				r.bounds = bounds;
		        			bounds = null;
		        		}else if(name.equalsIgnoreCase("Northeast")){
		        			
		        			// Corner positions go into the bounds created by the enclosing Bounds
		        			// element.
		        			if(rPos!=null)
		        				bounds.northeast = rPos;
		        			
		        			rPos = null;
		        		}else if(name.equalsIgnoreCase("Southwest")){
		        			if(rPos!=null)
		        				bounds.southwest = rPos;
			        		
		        			rPos = null;
		        		}else if(name.equalsIgnoreCase("RealtimeDelay")){
		        			rProp=null;
		        		}else if(name.equalsIgnoreCase("ControlPoints")){
		        			rProp=null;
		        		}else if(name.equalsIgnoreCase("RoutePosition")){
		        			// RoutePosition entries count only inside a step, where they extend
		        			// its polyline in document order.
		        			if(rStep!=null && rPos!=null){
			        			if(rStep!=null)
			        				rStep.polyline.add(rPos);
		        			}
		        			rPos = null;
		        		}else if(name.equalsIgnoreCase("DurationCalc")){
		        			// Calc units attach only to a step; at route level they are discarded.
		        			if(rStep!=null && durCalc!=null)
			        			rStep.durationUnit = durCalc;
		        			durCalc = null;
		        		}else if(name.equalsIgnoreCase("DistanceCalc")){
		        			if(rStep!=null && distCalc!=null)
			        			rStep.distanceUnit = distCalc;
		        			distCalc = null;
		        		}
		        		// Clearing the name stops whitespace text after a closing tag from being
		        		// written into the last field.
		        		name = "";
		        		break;
		        	case XmlPullParser.TEXT:
		        		String text = parser.getText();
		        	
		        		// Dotted names write straight into the route's or step's existing
		        		// property, so a Distance or Duration element must have created it
		        		// earlier, or the access throws and the whole parse is abandoned.
		        		if(name.equalsIgnoreCase("Distance.Value")){
		        			if(rStep==null){
		        				r.distance.value = Integer.parseInt(text);
		        			} else {
		        				rStep.distance.value = Integer.parseInt(text);
		        			}
		        		} else if(name.equalsIgnoreCase("Distance.Text")){
		        			if(rStep==null){
		        				r.distance.text = text;
		        			} else {
		        				rStep.distance.text = text;
		        			}
		        		} else if(name.equalsIgnoreCase("Copyrights")){
		        			r.copyRights = text;
		        		} else if(name.equalsIgnoreCase("Duration.Value")){
		        			if(rStep==null){
		        				r.duration.value = Integer.parseInt(text);
		        			} else {
		        				rStep.duration.value = Integer.parseInt(text);
		        			}
		        		} else if(name.equalsIgnoreCase("Duration.Text")){
		        			if(rStep==null){
		        				r.duration.text = text;
		        			} else {
		        				rStep.duration.text = text;
		        			}
		        		} else if(name.equalsIgnoreCase("EndTS")){
		        			// Timestamps go through parsteDate, so they must be at least 19
		        			// characters in the layout it reads.
		        			if(rStep==null){
		        				r.endTS = new Date(parsteDate(text));
		        			} else {
		        				rStep.endTS  = new Date(parsteDate(text));
		        			}
		        		}else if(name.equalsIgnoreCase("StartTS")){
		        			if(rStep==null){
		        				r.startTS = new Date(parsteDate(text));
		        			} else {
		        				rStep.startTS = new Date(parsteDate(text));
		        			}
		        			
		        		}else if(name.equalsIgnoreCase("EndAddress")){
		        			if(rStep==null){
		        				r.endAddress = text;
		        			} else {
		        				rStep.endAddress = text;
		        			}
		        		}else if(name.equalsIgnoreCase("EndLocation.Latitude")){
		        			// Dotted location fields always target the route's own locations,
		        			// never a step's, and need those locations already set.
		        			r.endLocation.latitude = Double.parseDouble(text);
		        		}else if(name.equalsIgnoreCase("EndLocation.Longitude")){
		        			r.endLocation.longitude = Double.parseDouble(text);
		        		}else if(name.equalsIgnoreCase("EndLocation.Level")){
		        			r.endLocation.level = Integer.parseInt(text);
		        		} else if(name.equalsIgnoreCase("StartAddress")){
		        			if(rStep==null){
		        				r.startAddress = text;
		        			} else {
		        				rStep.startAddress = text;
		        			}
		        		} else if(name.equalsIgnoreCase("StartLocation.Latitude")){
		        			r.startLocation.latitude = Double.parseDouble(text);
		        		}else if(name.equalsIgnoreCase("StartLocation.Longitude")){
		        			r.startLocation.longitude = Double.parseDouble(text);
		        		}else if(name.equalsIgnoreCase("StartLocation.Level")){
		        			r.startLocation.level = Integer.parseInt(text);
		        		}else if(name.equalsIgnoreCase("Context")){
		        			r.context = text;
		        		}else if(name.equalsIgnoreCase("Valid")){
		        			r.valid = Boolean.parseBoolean(text);
		        		}else if(name.equalsIgnoreCase("UseSkyLine")){
		        			r.useSkyline = Boolean.parseBoolean(text);
		        		}else if(name.equalsIgnoreCase("Value")){
		        			if(rProp!=null)
		        				rProp.value = Integer.parseInt(text);
		        		}else if(name.equalsIgnoreCase("Text")){
		        			if(rProp!=null)
		        				rProp.text = text;
		        		} else if(name.equalsIgnoreCase("Latitude")){
		        			if(rPos!=null)
		        				rPos.latitude = Double.parseDouble(text);
		        		}else if(name.equalsIgnoreCase("Longitude")){
		        			if(rPos!=null)
		        				rPos.longitude = Double.parseDouble(text);
		        		}else if(name.equalsIgnoreCase("Level")){
		        			if(rPos!=null)
		        				rPos.level = Integer.parseInt(text);
		        		}else if(name.equalsIgnoreCase("Instructions")){
			        		// Step text fields are set only inside a RouteStep.
			        		if(rStep!=null)
		        				rStep.instructions = text;
			        	}else if(name.equalsIgnoreCase("TravelMode")){
			        		// valueOf throws on text that matches no constant, which aborts the
			        		// parse through the outer catch.
			        		if(rStep!=null)
		        				rStep.travelMode = RouteTravelMode.valueOf(text);
			        	}else if(name.equalsIgnoreCase("TravelObjectName")){
			        		if(rStep!=null)
		        				rStep.travelObjectName = text;
			        	}else if(name.equalsIgnoreCase("InstructionsTemplate")){
			        		if(rStep!=null)
		        				rStep.instructionsTemplate = text;
			        	}else if(name.equalsIgnoreCase("InstructionsTemplate")){
			        		if(rStep!=null)
		        				rStep.instructionsTemplate = text;
			        	}else if(name.equalsIgnoreCase("EndAddress")){
			        		if(rStep!=null)
		        				rStep.endAddress = text;
			        	}else if(name.equalsIgnoreCase("StartAddress")){
			        		if(rStep!=null)
		        				rStep.startAddress = text;
			        	}else if(name.equalsIgnoreCase("StartVal")){
			        		// While a DurationCalc is open, StartVal, EndVal and Unit go to it and
			        		// never to a DistanceCalc.
			        		if(durCalc!=null)
			        			durCalc.startVal = Integer.parseInt(text);
			        		else if(distCalc!=null)
			        			distCalc.startVal = Integer.parseInt(text);
			        	}else if(name.equalsIgnoreCase("EndVal")){
			        		if(durCalc!=null)
			        			durCalc.endVal = Integer.parseInt(text);
			        		else if(distCalc!=null)
			        			distCalc.endVal = Integer.parseInt(text);
			        	}else if(name.equalsIgnoreCase("Unit")){
			        		if(durCalc!=null)
			        			durCalc.unit = text;
			        		else if(distCalc!=null)
			        			distCalc.unit = text;
			        	}
		        	
		        		break;
		        }
		        eventType = parser.next();
		    }
			result = r;
		
		}catch(Exception err){
			Log.e("System.err",err.getMessage());
		}
		
		return result;
	}
	
	/**
	 * Reads the first 19 characters as year-month-day, 'T', hour-minute-second in the default time
	 * zone, dropping any fraction or zone suffix; lenient parsing is off, so out-of-range fields
	 * such as month 13 fail.
	 */
	private long parsteDate(String strDateTime){
		
		strDateTime = strDateTime.substring(0,19);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		sdf.setLenient(false);
		
		Date date  = null;
		
		try {
			
			date = sdf.parse(strDateTime);
		} catch (ParseException e) {
		
			e.printStackTrace();
		}  
		
		return date.getTime();
		
		
	}
}
