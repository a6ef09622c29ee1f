/*
 * News carousel on the home screen: the bound item's REFERENCES property lists article UIDs, which
 * are resolved through FRAData, ordered by TS and shown as up to four image pages in a ViewPager.
 * A row of dot images below mirrors the current page, and each page change rewrites the headline
 * and description from the matching article. A single tap on the pager opens the current article
 * through OpenExecuter with MODULE set to the news title. setTableItem drives everything;
 * inflation alone leaves the carousel empty.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.GeoItemComparator;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.viewpager.ImageViewerAdapter;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;
import java.util.Collections;

public class HomeNewsItem extends LinearLayout {

	private PagerAdapter pagerAdapter;
	private TableItem tableItem;
	private GeoItem item;

	private ViewPager pager;
	private TextView textLine1, textLine2;
	private LinearLayout layoutButtons;

	/**
	 * Replaced by the URL count when an item is bound; 4 is only the starting value.
	 */
	private int pageCount = 4;

	public ArrayList<GeoItem> articles;
	private ArrayList<String> imageURLs;
	private GestureDetectorCompat tapGestureDetector;

	public void setTableItem(TableItem tableItem) {
		this.tableItem = tableItem;
		this.item = (GeoItem) tableItem.obj;
		String tmpUIDs = item.getProperty("REFERENCES");

		// Strips every "|0" before splitting on ";": for example "a|0;b|0" becomes "a;b" and
		// yields the UIDs a and b.
		tmpUIDs = tmpUIDs.replace("|0", "");

		String[] uids = tmpUIDs.split(";");

		articles = new ArrayList<GeoItem>();
		for (String string : uids) {
			GeoItem article;
			article = FRAData.getInstance().getItemByUID(string);
			// UIDs that FRAData cannot resolve are skipped, so articles may be shorter than the
			// reference list.
			if (article != null) {
				articles.add(article);
			}
		}

		// The comparator reads TS with multi -1; the sorted order decides which articles get pages
		// and the order that dots and labels follow.
		GeoItemComparator timeComparatar = new GeoItemComparator();
		timeComparatar.key = "TS";
		timeComparatar.multi = -1;

		Collections.sort(articles, timeComparatar);

		updateFuckingEverything();
	}

	private void updateFuckingEverything() {

		pager = (ViewPager) findViewById(R.id.viewPagerNews);

		textLine1 = (TextView) findViewById(R.id.textLine1);
		textLine2 = (TextView) findViewById(R.id.textLine2);
		layoutButtons = (LinearLayout) findViewById(R.id.buttonLineBottom);

		imageURLs = getImageURLs();

		// The adapter gets one page per entry in imageURLs, which holds one entry per
		// article, at most four.
		pageCount = imageURLs.size();
		pagerAdapter = new ImageViewerAdapter(TabsActivity.getInstance()
				.getSupportFragmentManager(), pageCount, imageURLs);

		pager.setAdapter(pagerAdapter);

		// Each dot is tagged with its Integer index, which onPageSelected looks up with
		// findViewWithTag; the first dot starts selected to match page 0.
		for (int i = 0; i < pageCount; i++) {
			ImageView buttonItem = new ImageView(getContext());
			buttonItem.setTag(i);
			buttonItem.setImageResource(R.drawable.btn_point);
			buttonItem.setScaleType(ImageView.ScaleType.CENTER);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParams.setMargins(5, 0, 5, 0);
			buttonItem.setLayoutParams(layoutParams);

			if (i == 0) {
				buttonItem.setSelected(true);
			}

			layoutButtons.addView(buttonItem, i);
		}

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Clears every other dot and selects the one for the new page, so exactly one dot
				// stays selected.
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					if (i != position) {
						layoutButtons.findViewWithTag(i).setSelected(false);
					}
				}

				layoutButtons.findViewWithTag(position).setSelected(true);// select
																			// clicked
																			// button

				// Update the Textfields.
				updateLabels(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {// do
																		// nothing
																		// when
																		// scrolling

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {// do nothing with
															// change of state

			}
		});

		// Labels need at least one article; with none the pager has zero pages and the text views
		// keep their layout content.
		if (!articles.isEmpty()) {
			updateLabels(0);
		}

		/** Get-notified if touched at the images */
		tapGestureDetector = new GestureDetectorCompat(getContext(),
				new TapGestureListener());
		pager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event to the pager, so swiping still works while the
				// detector only watches for taps.
				tapGestureDetector.onTouchEvent(event);
				return false;
			}
		});

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	public HomeNewsItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomeNewsItem(Context context) {
		super(context);
	}

	protected void updateLabels(int position) {
		// position indexes articles directly, since getImageURLs builds pages from articles
		// starting at index 0.
		GeoItem geoItem = articles.get(position);
		textLine1.setText(geoItem.getProperty("NAME"));// Set the headline

		// just create the second text depending to the length of the headline.
		// if the headline fits in only one line, show 4 lines of description.
		textLine1.post(new Runnable() {

			// Posting defers the check until textLine1 has laid out the new headline, because
			// getLineCount is only valid then; a two-line headline, for example, leaves three
			// description lines.
			@Override
			public void run() {
				if (textLine1.getLineCount() <= 1) {// headline fits in only one
													// line, show 4 lines of
													// description
					textLine2.setLines(4);
				} else {// show 3 lines of description
					textLine2.setLines(3);
				}
			}
		});

		textLine2.setText(geoItem.getProperty("LONGDESC"));// put description
															// into the textfield
	}

	private ArrayList<String> getImageURLs() {
		
		ArrayList<String> urls = new ArrayList<String>();
		
		// Adds whatever PICTURE returns for at most the first four articles, one entry each: two
		// articles give two entries and six give four.
		for (int i = 0; i < 4; i++) {
			
			if(i >= articles.size()){
				break;
			}

			String tmpURL = articles.get(i).getProperty("PICTURE");
			urls.add(tmpURL);
		}

		return urls;
	}

	class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// The article comes from the pager's current index, relying on page i showing
			// articles.get(i).
			int currPos = pager.getCurrentItem();
			GeoItem selectedItem = articles.get(currPos);

			// Sets MODULE on the GeoItem held in articles itself before opening it.
			selectedItem.addProperty("MODULE",
					FRAStrings.getLCIDString("LIVE.NEWS"));
			OpenExecuter.execute(selectedItem, false);
			return false;
		}
	}
}
