/*
 * Shows a floating view for the selected map item, placed just above that item's pixel position.
 * setSelectedItem stores the item and posts removal of any current view. The next onDraw inflates
 * a fresh view, wires its route button and body click, fills its two texts and posts adding it to
 * the map view's parent. Later draws only shift that view by translation. fadeOut clears the item
 * and removes the view, and cleanUp drops the activity and map view references that the posted
 * runnables use, so it belongs after their last use.
 */
package com.calterix.android.fraapp.map_v2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.GeoItemTools;
import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.map.MapResolutionTools;
import com.calterix.android.fraapp.route_v2.data.RouteTools;
import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapView;
import com.calterix.android.maps.Overlay;
import com.calterix.android.maps.Projection;

public class MapAnnotationOverlay extends Overlay {
	private Activity activity;
	
	private GeoItem selectedItem;
	
	private View anotation;
	private MapView mapView;
	private RelativeLayout.LayoutParams params;
	
	public MapAnnotationOverlay(Activity activity) {
		this.activity = activity;
	}
	
	
		public void onDrawFinished(Canvas canvas, MapView mapview, boolean shadow) {
			
		}

	/**
	 * Set at the start of each drawn frame to the view that is current at that moment, so
	 * removeAnno can take that view off the map's parent.
	 */
	private View old;
	
	private void removeAnno() {
		if (old != null) {
			activity.runOnUiThread(new Runnable() {
			    public void run() {
			    	old.setVisibility(View.INVISIBLE);
					((ViewGroup)mapView.getParent()).removeView(old);
			    }
			});	
		}
	}
	
		/**
		 * mapView is refreshed on every call because the removal runnables reach the parent
		 * through it. Without a selection nothing is drawn or moved.
		 */
		public void onDraw(Canvas canvas, final MapView mapview, boolean shadow) {
			mapView = mapview;
			if (selectedItem == null) {
				return;
			}
			old = anotation;
			// The selected item must be a GeoPosItem, because the cast fails otherwise. The level
			// is kept so toPixels projects the same floor.
			final GeoPoint pos = new GeoPoint(((GeoPosItem)selectedItem).getPos().getLatitude(), ((GeoPosItem)selectedItem).getPos().getLongitude(), ((GeoPosItem)selectedItem).getPos().getLevel());
			Projection proj = mapview.getProjection();
			Point point = proj.toPixels(pos);
			
			// Offsets are in dp: the view's left edge sits 57 dp left of the point, and its top
			// starts 88 + 18 = 106 dp above it. The 60 dp added later puts the final top 46 dp
			// above the point.
			final int   x = (int) (point.x - MapResolutionTools.transformDPToPixel(57));
			final int   y =       (int) (point.y - MapResolutionTools.transformDPToPixel(88) - MapResolutionTools.transformDPToPixel(18));
			if (anotation == null) {
				try {
				final View anno = ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.element_map_anotation, null);

				ImageButton btn = (ImageButton) anno.findViewById(R.id.buttonRoute);
				btn.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View paramView) {
		            	onStartNavigation();
		            	return;
		            }
		        });
		      

				// A 168 x 88 dp view is placed by margins, so the map's parent must accept
				// RelativeLayout parameters.
				params = new RelativeLayout.LayoutParams((int) MapResolutionTools.transformDPToPixel(168), (int) MapResolutionTools.transformDPToPixel(88));
				params.leftMargin = x;
				params.topMargin  = (int) MapResolutionTools.transformDPToPixel(60) + y;
									
				((Activity)mapview.getContext()).runOnUiThread(new Runnable() {
				    public void run() {
				    	((ViewGroup)mapview.getParent()).addView(anno, params);
				    }
				});	
				
				anno.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View paramView) {
		            	onShowDetails();
		            	return;
		            }
		        });
		      
			  
				TextView tv = (TextView) anno.findViewById(R.id.textView1);
				tv.setText(selectedItem.getProperty("NAME"));
				
				tv = (TextView) anno.findViewById(R.id.textView2);
				tv.setText(GeoItemTools.getLocationText(selectedItem));
				
				// The view captured as old is removed before the new view becomes current.
				removeAnno();
				
				anotation = anno;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				// Translation is the target position minus the laid-out position, for example left
				// 100 and target x 130 give translationX 30. Y adds the same 60 dp as the initial
				// topMargin.
				anotation.setTranslationX(x - anotation.getLeft());
				anotation.setTranslationY(y - anotation.getTop() + MapResolutionTools.transformDPToPixel(60));
			}
			return;
		}
		
		
		/**
		 * The selection is checked again inside the runnable because it can be cleared before the
		 * runnable runs.
		 */
		private void onStartNavigation() {
		      activity.runOnUiThread(new Runnable() {
					public void run() {
						if (selectedItem == null) {
							return;
						}
						RouteTools.showRoute(new NamedGeoPoint(selectedItem));
					}
				});
		}
		
		
		protected void onShowDetails() {
			if (selectedItem == null) {
				return;
			}
			OpenExecuter.execute(selectedItem, false);
		}
		
		/**
		 * The selection is cleared at once so onDraw stops placing the view. The view is detached
		 * and nulled only when the posted runnable runs.
		 */
		public void fadeOut() {
			
			selectedItem = null;
			
			if (anotation != null) {
		      activity.runOnUiThread(new Runnable() {
					public void run() {
						anotation.setVisibility(View.INVISIBLE);
						((ViewGroup)mapView.getParent()).removeView(anotation);
				    	anotation = null;
					}
				});
			}
			
		}
		
		/**
		 * The old view is removed on the UI thread while the new item is stored right away. Once
		 * anotation is null, the next onDraw builds a view for the new item.
		 */
		public void setSelectedItem(GeoItem selectedItem, final Point point) {
			String category = selectedItem.getProperty("KIND");
			
			if (anotation != null) {
			  activity.runOnUiThread(new Runnable() {
					public void run() {
						anotation.setVisibility(View.INVISIBLE);
						((ViewGroup)mapView.getParent()).removeView(anotation);
				    	anotation = null;
					}
				});
			}
			
			this.selectedItem = selectedItem;
		}
		
		public void cleanUp() {
			mapView =  null;
			activity = null;
		}
		
		/**
		 * Both toggles only change visibility, and the view stays attached to the parent.
		 */
		public void makeInvisible() {
			if (this.anotation != null) {
				this.anotation.setVisibility(View.INVISIBLE);
			}
		}
		
		public void makeVisible() {
			if (this.anotation != null) {
				this.anotation.setVisibility(View.VISIBLE);
			}
		}
}
