/*
 * Shows the onboarding articles as swipeable pages, with a row of dot indicators and a close
 * button. onCreate measures the screen to pick a tall-display flag, builds the article list from
 * FRAData's onboarding items, and passes the count and list to a HelperViewAdapter. One dot is
 * added per page, tagged with its page index, and the page change listener keeps only the current
 * page's dot selected.
 */
package com.calterix.android.fraapp.onboarding;

import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.GeoItemComparator;
import com.calterix.android.fraapp.help.HelperViewAdapter;
import com.calterix.android.fraapp.splashscreen.BaseFragmentActivity;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;
import java.util.Collections;

public class OnboardingActivity extends BaseFragmentActivity {

    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    private LinearLayout layoutButtons;
    public ArrayList<GeoItem> articles;
    /**
     * Width divided by height of the default display, set in onCreate.
     */
    private double aspectRatio = 0.0;
    /**
     * Overwritten in onCreate by the number of articles, so the initial value is used only before
     * that.
     */
    private int pageCount = 4;
    // button to close the onboarding
    ImageButton close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_onboarding);
        Display display = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        double device_height =screenSize.y;
        double device_width = screenSize.x;

        try{
            if(device_width>device_height){
                aspectRatio = device_width / device_height;
            } else {
                aspectRatio = device_width / device_height;
            }
        } catch (Exception ex) {
            Log.d(getClass().toString(), "Caught error:"+ex.getMessage());
        }

        // For example, a 1080 by 1920 display gives 0.5625, which is not below the threshold, so
        // isHighDisplay returns false.
        boolean isHighDisplay = isHighDisplay(aspectRatio);

        close = (ImageButton) findViewById(R.id.buttonBack);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        layoutButtons = (LinearLayout) findViewById(R.id.buttonLineBottom);

        // articles must be built before pageCount is read and the adapter is created, because both
        // depend on it.
        createArticles();

        pageCount = articles.size();

        pager = (ViewPager) findViewById(R.id.viewPager);

        pagerAdapter = new HelperViewAdapter(getSupportFragmentManager(), pageCount, articles, isHighDisplay);
        pager.setAdapter(pagerAdapter);

        for (int i = 0; i < pageCount; i++) {
            ImageView singleButton = new ImageView(this);
            // The Integer tag equals the page index, and onPageSelected uses it to find each dot
            // again.
            singleButton.setTag(i);
            singleButton.setImageResource(R.drawable.btn_point);
            singleButton.setScaleType(ImageView.ScaleType.CENTER);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(8,0,8,0);
            singleButton.setLayoutParams(layoutParams);

            // The pager starts on the first page, so its dot begins selected.
            if (i == 0) {
                singleButton.setSelected(true);
            }
            layoutButtons.addView(singleButton, i);
        }
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}

            @Override
            public void onPageSelected(int i) {
                // Deselects every dot except the new page's, then selects that one, leaving
                // exactly one dot selected. Looping to getCount() relies on there being one dot
                // for each adapter page.
                for (int j = 0; j < pagerAdapter.getCount(); j++) {
                    if (j != i) {
                        ImageView singleButton = (ImageView)layoutButtons.findViewWithTag(j);
                        singleButton.setSelected(false);
                    }
                }
                ImageView myButton = (ImageView)layoutButtons.findViewWithTag(i);
                myButton.setSelected(true);
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        });
    }

    private void createArticles() {
        FRAData ikData = FRAData.getInstance();
        ArrayList<GeoItem> tmpItems = new ArrayList<GeoItem>();
        // Items with a null or empty PRIORITY are left out of the onboarding.
        for (GeoItem item : ikData.onboarding) {
            String priority = item.getProperty("PRIORITY");
            if (priority != null && !priority.equalsIgnoreCase("")) {
                tmpItems.add(item);
            }
        }
        // The sort order is whatever GeoItemComparator defines for the PRIORITY key with multi set
        // to 1.
        GeoItemComparator comp = new GeoItemComparator();
        comp.key = "PRIORITY";
        comp.multi = 1;
        Collections.sort(tmpItems, comp);

        // Each call replaces articles with a fresh list holding the sorted items in order.
        articles = new ArrayList<>();
        for (int i = 0; i < tmpItems.size(); i++) {
            articles.add( tmpItems.get(i));
        }
    }

    private boolean isHighDisplay (double aspectRatio) {
        final double THRESHOLD = 0.5122767857142857;
        Double thresholdAspectRatio = THRESHOLD;
        // The comparison is strict, so a ratio exactly equal to THRESHOLD does not count as high.
        return aspectRatio < thresholdAspectRatio;
    }
}
