/*
 * Shows the help articles as swipeable pages, with a row of bullet indicators under them. onCreate
 * first builds the article list with createArticles, which copies the help GeoItems from the
 * FRAData singleton and sorts them by PRIORITY. It then sizes both the pager adapter and the
 * bullet row from that list, so createArticles must run before pageCount is read. A page-change
 * listener keeps only the bullet of the current page selected, and the back button finishes the
 * activity.
 */
package com.calterix.android.fraapp.help;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.GeoItemComparator;
import com.calterix.android.fraapp.splashscreen.BaseFragmentActivity;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;
import java.util.Collections;

public class HelpViewActivity extends BaseFragmentActivity {

    private ViewPager pager;
    ImageButton close;
    private PagerAdapter pagerAdapter;
    /**
     * The starting value 4 is replaced in onCreate by the number of articles.
     */
    private int pageCount = 4;

    private LinearLayout layoutButtons; 
    
    public ArrayList<GeoItem> articles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_view);

        close = (ImageButton) findViewById(R.id.buttonBack);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpViewActivity.this.finish();
            } 
        });
         
        layoutButtons = (LinearLayout) findViewById(R.id.buttonLineBottom);

        createArticles();
        
        // The adapter count and the bullet count both come from this value, so every page has
        // exactly one bullet.
        pageCount = articles.size();
              
         pager = (ViewPager) findViewById(R.id.viewPager);
         // Passing false makes HelperViewAdapter use each item's PICTURE property rather than
         // PICTURE_X.
         pagerAdapter = new HelperViewAdapter(getSupportFragmentManager(), pageCount, articles,false);
         pager.setAdapter(pagerAdapter);
         
         // create bullets
         for (int i = 0 ; i < pageCount; i++){
             
             ImageView iv = new ImageView(this);
             // The tag is the page index, so onPageSelected can find this bullet again with
             // findViewWithTag.
             iv.setTag(i);
             iv.setImageResource(R.drawable.btn_point);
             iv.setScaleType(ImageView.ScaleType.CENTER);
             LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
             lp.setMargins(8, 0, 8, 0);
             iv.setLayoutParams(lp);
             if (i ==0){
                 iv.setSelected(true);
             }
             // Each bullet is inserted at index i, so the bullets sit in page order and the first
             // one starts selected.
             layoutButtons.addView(iv, i);
         }
         
         pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

             @Override
            public void onPageSelected(int arg0) {
                 // Clears every bullet except the chosen one and then selects that one. With 3
                 // pages and page 2 chosen, tags 0 and 1 are deselected and tag 2 is selected.
                 for (int i = 0; i < pagerAdapter.getCount(); i++) {
                     if (i != arg0){
                         ((ImageView) layoutButtons.findViewWithTag(i)).setSelected(false);
                     }
                 }
                 ((ImageView) layoutButtons.findViewWithTag(arg0)).setSelected(true);
             }
             
             @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) { }
             @Override
            public void onPageScrollStateChanged(int arg0) { }
         });
    }
    
private void createArticles (){
        
        FRAData data = FRAData.getInstance();
        
        ArrayList<GeoItem> helpItems = new ArrayList<GeoItem>();
        // The items are copied into a new list, so the sort below does not reorder the shared
        // data.help list.
        for (GeoItem a : data.help){
            helpItems.add(a);
        }

        GeoItemComparator comparator = new GeoItemComparator();
        // The comparator is keyed on the PRIORITY property.
        comparator.key = "PRIORITY";
        comparator.multi = 1;
        Collections.sort(helpItems, comparator);
        
        // The sorted items are copied in order into the articles field, which onCreate reads right
        // after this returns.
        articles = new ArrayList<GeoItem>();
        
        int size = helpItems.size();
        for (int i = 0; i < helpItems.size(); i++) {
            articles.add(helpItems.get(i));
        }
    }
    
    
}
