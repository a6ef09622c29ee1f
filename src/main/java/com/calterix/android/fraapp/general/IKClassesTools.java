/*
 * Builds lists of table rows from a GeoItem's RELATEDPICTURES and RELATEDTEXTS properties. Each
 * property is a ";"-separated list of references, and each reference is split on "|". An "EXT:"
 * first part becomes a new link GeoItem built from the URL and name. An "INT:" first part is a UID
 * looked up through the FRAData singleton. The picture methods lay resolved items out as
 * image-grid rows of one or two cells, and the text methods add a link row plus a separator for
 * each resolved reference. The three try-wrapped methods log any exception and return the rows
 * built so far; createRefPictures2 has no such guard, so its exceptions reach the caller.
 */
package com.calterix.android.fraapp.general;

import android.util.Log;

import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.KindConsts;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;
import java.util.UUID;

public class IKClassesTools {

	/**
	 * The GeoItem whose reference properties every public method reads; it is set once in the
	 * constructor.
	 */
	private GeoItem item;

	public IKClassesTools(GeoItem item) {
		this.item = item;
	}

	// =============================================================================================
	// RELATED PICTURES    /   MAX 4

	public ArrayList<TableItem> createRefPictures() {

		// The layout depends on the entry count: 1 gives a full-width row, 2 one paired row, 3 a
		// full row then a pair, and 4 or more two paired rows, with entries past the fourth parsed
		// but dropped.
		ArrayList<TableItem> list = new ArrayList<TableItem>();
		try {
			String[] pictures = item.getProperty("RELATEDPICTURES").split(";");
			// These blank placeholders stay in the grid for any slot whose prefix is neither EXT:
			// nor INT:, or whose INT: UID resolves to null.
			GeoItem item1 = new GeoItem();
			GeoItem item2 = new GeoItem();
			GeoItem item3 = new GeoItem();
			GeoItem item4 = new GeoItem();

			if (pictures.length == 1) {

				// A single entry is split on "|", and parts[1] is used as both
				// name and picture.
				String[] parts = pictures[0].split("\\|");
				// An EXT: entry without a "|" throws at parts[1], and the catch below then returns
				// the still-empty list.
				if (parts[0].startsWith("EXT:")) {
					item1 = toGeoItemWithImage(parts[0].replace("EXT:", ""), parts[1], parts[1]);
					if (item1 != null) {
						list.add(TableItemCreator.createImageGrid1x1(item1));

					}
				}

				if (parts[0].startsWith("INT:")) {
					item1 = FRAData.getInstance().getItemByUID(parts[0].replace("INT:", ""));
					if (item1 != null) {
						list.add(TableItemCreator.createImageGrid1x1(item1));
					}
				}

			} else if (pictures.length == 2) {
				int idx = 0;
				for (String picture : pictures) {
					// Swapping "|" for "&" and then splitting splits on both characters, so
					// "EXT:u|n|p" gives ["EXT:u", "n", "p"], and any "&" inside a URL or name also
					// starts a new part.
					String[] parts = picture.replace("|", "&").split("&");

					if (parts[0].startsWith("EXT:")) {
						if (idx == 0) {
							// parts[2] must exist here, so a two-part entry such as "EXT:u|n"
							// throws, and no row is added for this count.
							item1 = toGeoItemWithImage(parts[0].replace("EXT:", ""), parts[1], parts[2]);
						}
						if (idx == 1) {
							item2 = toGeoItemWithImage(parts[0].replace("EXT:", ""), parts[1], parts[2]);
						}

					}

					if (parts[0].startsWith("INT:")) {
						if (idx == 0) {
							if (FRAData.getInstance().getItemByUID(parts[0].replace("INT:", "")) != null) {
								item1 = FRAData.getInstance().getItemByUID(parts[0].replace("INT:", ""));
							}
						}
						if (idx == 1) {
							if (FRAData.getInstance().getItemByUID(parts[0].replace("INT:", "")) != null) {
								item2 = FRAData.getInstance().getItemByUID(parts[0].replace("INT:", ""));
							}
						}
					}

					idx++;
				}
				// The paired row is always added, even when a slot still holds its blank
				// placeholder.
				list.add(TableItemCreator.createImageGrid2x1(item1, item2));

			} else if (pictures.length == 3) {
				int idx = 0;
				for (String picture : pictures) {
					String[] parts = picture.replace("|", "&").split("&");

					if (parts[0].startsWith("EXT:")) {
						if (idx == 0) {
							item1 = toGeoItemWithImage(parts[0].replace("EXT:", ""), parts[1], parts[2]);
						}
						if (idx == 1) {
							item2 = toGeoItemWithImage(parts[0].replace("EXT:", ""), parts[1], parts[2]);
						}
						if (idx == 2) {
							item3 = toGeoItemWithImage(parts[0].replace("EXT:", ""), parts[1], parts[2]);
						}
					}

					if (parts[0].startsWith("INT:")) {
						if (idx == 0) {
							if (FRAData.getInstance().getItemByUID(parts[0].replace("INT:", "")) != null) {
								item1 = FRAData.getInstance().getItemByUID(parts[0].replace("INT:", ""));
							}
						}
						if (idx == 1) {
							if (FRAData.getInstance().getItemByUID(parts[0].replace("INT:", "")) != null) {
								item2 = FRAData.getInstance().getItemByUID(parts[0].replace("INT:", ""));
							}
						}
						if (idx == 2) {
							if (FRAData.getInstance().getItemByUID(parts[0].replace("INT:", "")) != null) {
								item3 = FRAData.getInstance().getItemByUID(parts[0].replace("INT:", ""));
							}
						}

					}
					idx++;

				}
				// With three entries the first gets a full-width row and the last two share a
				// paired row.
				list.add(TableItemCreator.createImageGrid1x1(item1));
				list.add(TableItemCreator.createImageGrid2x1(item2, item3));

			} else if (pictures.length >= 4) {
				int idx = 0;
				for (String picture : pictures) {
					String[] parts = picture.replace("|", "&").split("&");

					if (parts[0].startsWith("EXT:")) {
						if (idx == 0) {
							item1 = toGeoItemWithImage(parts[0].replace("EXT:", ""), parts[1], parts[2]);
						}
						if (idx == 1) {
							item2 = toGeoItemWithImage(parts[0].replace("EXT:", ""), parts[1], parts[2]);
						}
						if (idx == 2) {
							item3 = toGeoItemWithImage(parts[0].replace("EXT:", ""), parts[1], parts[2]);
						}
						if (idx == 3) {
							item4 = toGeoItemWithImage(parts[0].replace("EXT:", ""), parts[1], parts[2]);
						}
					}

					if (parts[0].startsWith("INT:")) {
						if (idx == 0) {
							if (FRAData.getInstance().getItemByUID(parts[0].replace("INT:", "")) != null) {
								item1 = FRAData.getInstance().getItemByUID(parts[0].replace("INT:", ""));
							}
						}
						if (idx == 1) {
							if (FRAData.getInstance().getItemByUID(parts[0].replace("INT:", "")) != null) {
								item2 = FRAData.getInstance().getItemByUID(parts[0].replace("INT:", ""));
							}
						}
						if (idx == 2) {
							if (FRAData.getInstance().getItemByUID(parts[0].replace("INT:", "")) != null) {
								item3 = FRAData.getInstance().getItemByUID(parts[0].replace("INT:", ""));
							}
						}
						if (idx == 3) {
							if (FRAData.getInstance().getItemByUID(parts[0].replace("INT:", "")) != null) {
								item4 = FRAData.getInstance().getItemByUID(parts[0].replace("INT:", ""));
							}
						}

					}
					idx++;
				}
				list.add(TableItemCreator.createImageGrid2x1(item1, item2));
				list.add(TableItemCreator.createImageGrid2x1(item3, item4));
			}

		} catch (Exception e) {
			// The exception is only logged, so callers get whatever rows were added before the
			// failure.
			Log.d(getClass().toString(), "Caught error:" + e.getMessage());
		}
		return list;

	}

	/**
	 * Every call makes a new random UUID, so the same URL yields a differently identified item
	 * each time.
	 */
	private GeoItem toGeoItem(String url, String urlName) {
		GeoItem item = new GeoItem();
		item.setUid(UUID.randomUUID());
		item.addProperty("KIND", KindConsts.KindConsts_AOELINK);
		item.addProperty("NAME", urlName);
		item.addProperty("URL", url);
		return item;
	}

	/**
	 * This works like toGeoItem, but it also stores the picture under both PICTURE and LOGO.
	 */
	private GeoItem toGeoItemWithImage(String url, String urlName, String picture) {
		GeoItem item = new GeoItem();
		item.setUid(UUID.randomUUID());
		item.addProperty("KIND", KindConsts.KindConsts_AOELINK);
		item.addProperty("NAME", urlName);
		item.addProperty("URL", url);
		item.addProperty("PICTURE", picture);
		item.addProperty("LOGO", picture);
		return item;
	}

	// =============================================================================================
	// RELATED TEXTS

	public ArrayList<TableItem> createRefText() {
		ArrayList<TableItem> list = new ArrayList<TableItem>();

		try {
			// An empty property splits into one empty string that matches neither prefix, so no
			// rows are added.
			String[] text = item.getProperty("RELATEDTEXTS").split(";");
			for (String part : text) {
				String[] parts = part.split("\\|");
				if (parts[0].startsWith("EXT:")) {
					GeoItem item = toGeoItem(parts[0].replace("EXT:", ""), parts[1]);
					// An EXT: link is labelled with parts[1], while an INT: link below uses the
					// target item's NAME.
					list.add(TableItemCreator.createLink(parts[1], item));
					list.add(TableItemCreator.createSeperator());

				} else if (parts[0].startsWith("INT:")) {
					GeoItem item = FRAData.getInstance().getItemByUID(parts[0].replace("INT:", ""));
					if (item != null) {
						list.add(TableItemCreator.createLink(item.getProperty("NAME"), item));
						list.add(TableItemCreator.createSeperator());
					}
				}
			}
		} catch (Exception e) {
			Log.d(getClass().toString(), "Caught error:" + e.getMessage());
		}
		return list;
	}

	// =============================================================================================
	// RELATED PICTURES AND TEXTS AS LINKS

	public ArrayList<TableItem> createRefTextAndPictures() {
		ArrayList<TableItem> list = new ArrayList<TableItem>();

		try {

			// Pictures are rendered here as link rows, not images, and come before the texts;
			// because both loops share one try, a failure among the pictures also skips every
			// text.
			String[] pictures = item.getProperty("RELATEDPICTURES").split(";");
			for (String picture : pictures) {
				String[] parts = picture.split("\\|");
				if (parts[0].startsWith("EXT:")) {
					GeoItem item = toGeoItem(parts[0].replace("EXT:", ""), parts[1]);
					list.add(TableItemCreator.createLink(parts[1], item));
					list.add(TableItemCreator.createSeperator());
				} else if (parts[0].startsWith("INT:")) {
					GeoItem item = FRAData.getInstance().getItemByUID(parts[0].replace("INT:", ""));
					if (item != null) {
						list.add(TableItemCreator.createLink(item.getProperty("NAME"), item));
						list.add(TableItemCreator.createSeperator());
					}
				}
			}

			// Here item is the field again, since the locals declared in the picture loop exist
			// only inside its branches.
			String[] text = item.getProperty("RELATEDTEXTS").split(";");
			for (String part : text) {
				String[] parts = part.split("\\|");
				if (parts[0].startsWith("EXT:")) {
					GeoItem item = toGeoItem(parts[0].replace("EXT:", ""), parts[1]);
					if (item != null) {
						list.add(TableItemCreator.createLink(parts[1], item));
						list.add(TableItemCreator.createSeperator());
					}
				} else if (parts[0].startsWith("INT:")) {
					GeoItem item = FRAData.getInstance().getItemByUID(parts[0].replace("INT:", ""));
					if (item != null) {
						list.add(TableItemCreator.createLink(item.getProperty("NAME"), item));
						list.add(TableItemCreator.createSeperator());
					}
				}
			}

		} catch (Exception e) {
			Log.d(getClass().toString(), "Caught error:" + e.getMessage());
		}
		return list;
	}

	public ArrayList<TableItem> createRefPictures2() {

		ArrayList<TableItem> list = new ArrayList<TableItem>();
		ArrayList<GeoItem> geoItems = new ArrayList<GeoItem>();

		// An empty property returns no rows straight away.
		if (item.getProperty("RELATEDPICTURES").equals("")) {
			return list;
		}

		String[] pictures = item.getProperty("RELATEDPICTURES").split(";");
		for (String picture : pictures) {
			String[] parts = picture.split("\\|");
			// This prefix test accepts anything starting with "EXT", and the helper fills a
			// missing name or picture with an empty string, so short external entries don't throw.
			if (parts[0].startsWith("EXT")) {
				geoItems.add(getGeoItemFromExtString(picture));
			}
			if (parts[0].startsWith("INT:")) {
				if (FRAData.getInstance().getItemByUID(parts[0].replace("INT:", "")) != null) {
					geoItems.add(FRAData.getInstance().getItemByUID(parts[0].replace("INT:", "")));
				}
			}

		}

		// An even count is paired as (0,1), (2,3) and so on. With zero resolved items, for example
		// when every INT: UID is unknown, the loop test 0 < -1 fails and the list stays empty.
		if (geoItems.size() % 2 == 0) {
			for (int x = 0; x < geoItems.size() - 1; x = x + 2) {
				list.add(TableItemCreator.createLogoImageGrid2x1(geoItems.get(x), geoItems.get(x + 1)));
			}
		} else {
			// odd count: first picture gets a full row, the rest are paired
			list.add(TableItemCreator.createImageGrid1x1(geoItems.get(0)));
			// For 5 items, item 0 has already been added alone, then the pairs are (1,2) and
			// (3,4), and the loop stops at x = 5.
			for (int x = 1; x < geoItems.size() - 1; x = x + 2) {
				list.add(TableItemCreator.createLogoImageGrid2x1(geoItems.get(x), geoItems.get(x + 1)));
			}
		}
		return list;

	}

	private GeoItem getGeoItemFromExtString(String ref) {

		GeoItem item = new GeoItem();

		String[] parts = ref.split("\\|");
		// Each part defaults to "" when absent, so "EXT:u" gives url "u" with an empty name and
		// picture.
		String url = parts.length > 0 ? parts[0].replace("EXT:", "") : "";
		String name = parts.length > 1 ? parts[1] : "";
		String picture = parts.length > 2 ? parts[2] : "";

		item = toGeoItemWithImage(url, name, picture);

		return item;
	}
}
