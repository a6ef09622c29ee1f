/*
 * Represents a route vertex in projected map coordinates, together with its floor level and how
 * the route changes level there. parseTiles reads pos elements from an XML string and converts
 * each lat/lon to a projected point. shrink then thins the list by dropping repeated positions and
 * middle points on a straight run, keeping any point that marks a level change.
 */
package com.calterix.android.maps;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Route_Point extends RelPoint {
	private final Route_PointLevelChangeKind levelChangeKind;
	private final int level;
	
	public int getLevel()
	{
		return level;
	}
	
	public Route_PointLevelChangeKind getLevelChangeKind() {
		return levelChangeKind;
	}

	public Route_Point(double proj_x, double proj_y, int level, Route_PointLevelChangeKind levelChangeKind) {
		super(proj_x, proj_y);
		this.levelChangeKind = levelChangeKind;
		this.level = level;
	}

	/**
	 * Edits src in place and returns the same list. Points are compared by position; a point whose
	 * level differs from its neighbours or that carries a level change is kept.
	 */
	private static ArrayList<Route_Point> shrink(ArrayList<Route_Point> src) {
		boolean reloop = false;
		// The passes repeat until neither loop removes a point, because one removal can bring new
		// duplicates or straight triples next to each other.
		do {
			reloop = false;
			for (int i = 0; i < src.size() - 1; i++) {
				double dist = GeoMath.distance(src.get(i + 0),
						src.get(i + 1));
				// Removes the earlier of two points that lie within 1e-8 of each other on the same level.
				if (!(dist > 0.00000001)
						&& src.get(i).getLevel() == src.get(i + 1).getLevel()
						&& src.get(i).getLevelChangeKind() == Route_PointLevelChangeKind.None) {
					src.remove(i);
					// Steps back so the element that moved into index i is tested next.
					i--;
					reloop = true;
				}
			}
			for (int i = 0; i < src.size() - 2; i++) {
				Route_Point pa = src.get(i + 0);
				Route_Point pb = src.get(i + 1);
				Route_Point pc = src.get(i + 2);
				double dist = GeoMath.distance(pa, pb)
						+ GeoMath.distance(pb, pc);
				double dist2 = GeoMath.distance(pa, pc);

				// pb lies on segment pa–pc when the path through it is no longer than the direct
				// distance plus 1e-8. For example, (0,0),(1,0),(2,0) gives 1+1 against 2, so (1,0)
				// is removed.
				if (!(dist > dist2 + 0.00000001)
						&& pb.getLevel() == pa.getLevel()
						&& pb.getLevel() == pc.getLevel()
						&& pb.getLevelChangeKind() == Route_PointLevelChangeKind.None) {
					src.remove(i + 1);
					i--;
					reloop = true;
				}
			}
		} while (reloop);
		return src;
	}

	public static ArrayList<Route_Point> parseTiles(String xml) {
		// Every ampersand becomes a space before parsing, so entity references never reach the
		// parser.
		xml = xml.replace('&', ' ');
		XmlPullParserFactory xmlPullParserFactory;
		ArrayList<Route_Point> retVal = new ArrayList<Route_Point>();
		Route_Point cur_point = null;
		try {
			xmlPullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = xmlPullParserFactory.newPullParser();
			parser.setInput(new StringReader(xml));

			int evtType = parser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {

				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("pos")) {
						double lon = 0.0;
						double lat = 0.0;
						// Missing attributes leave lat, lon and level at 0, and an unrecognized
						// level-change-kind value leaves None.
						int level = 0;
						Route_PointLevelChangeKind levelChangeKind = Route_PointLevelChangeKind.None;

						for (int i = 0; i < parser.getAttributeCount(); i++) {
							String attrName = parser.getAttributeName(i);
							String attrValue = parser.getAttributeValue(i);

							if (attrName.equalsIgnoreCase("lon")) {
								lon = Double.parseDouble(attrValue);
							} else if (attrName.equalsIgnoreCase("lat")) {
								lat = Double.parseDouble(attrValue);
							} else if (attrName.equalsIgnoreCase("level")) {
								level = Integer.parseInt(attrValue);
							} else if (attrName
									.equalsIgnoreCase("level-change-kind")) {
								if (attrValue.equalsIgnoreCase("UP"))
									levelChangeKind = Route_PointLevelChangeKind.Up;
								else if (attrValue.equalsIgnoreCase("DOWN"))
									levelChangeKind = Route_PointLevelChangeKind.Down;
							}
						}
						RelPoint relPoint = MapTileSystem.latLongToRelPoint(
								lat, lon);
						cur_point = new Route_Point(relPoint.x, relPoint.y,
								level, levelChangeKind);
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equalsIgnoreCase("pos")) {
						// The point is stored at the closing pos tag, and XmlPullParser reports
						// one for an empty element too.
						retVal.add(cur_point);
					}
					break;
				}
				evtType = parser.next();
			}

			return Route_Point.shrink(retVal);
		} catch (Exception e) {
			return null;
		}
	}
}
