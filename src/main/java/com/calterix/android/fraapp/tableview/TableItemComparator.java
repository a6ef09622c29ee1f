/*
 * Orders TableItem rows by up to twenty string properties, compared one after another with a
 * German collator until one differs. Sort properties live in a static array, so every instance
 * shares them, and constructing a new comparator clears them. Properties must be added after
 * construction and before sorting.
 */
package com.calterix.android.fraapp.tableview;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class TableItemComparator implements Comparator<TableItem> {

    private static final int MAX_SORT_VALUES = 20;
    public static TableItemProperty[] properties = new TableItemProperty[MAX_SORT_VALUES];

    String englishRules = "< a,A < b,B < c,C < d,D < e,E < f,F < g,G < h,H < i,I < j,J < k,K < l,L < m,M < n,N < o,O < p,P < q,Q < r,R < s,S < t,T < u,U < v,V < w,W < x,X < y,Y < z,Z";

    public TableItemComparator() {
        
        properties = new TableItemProperty[MAX_SORT_VALUES];
    }
    
    public void addSortProperty(TableItemProperty property) {
        for (int i = 0; i < MAX_SORT_VALUES; i++) {
            // Fills the first empty or Undef slot; once all twenty are set, further properties are
            // dropped.
            if (properties[i] == null || properties[i] == TableItemProperty.Undef){
                properties[i] = property;
                break;
            }
        }
    }
    
    /*
     * Sortiert das ArrayList. Hierbei nutzt dieses ArrayList 
     * einen Collections-Aufruf unter Nutzung des Comparators.
     */
    public void sort(ArrayList<TableItem> items) {
        if (items == null) { 
            return; //ohne Liste nicht sortieren
        }
        // Collections.sort is stable, so items that compare equal keep their order.
        Collections.sort(items, this); 
    }

    //Vergleicht zwei TableItems.
    @Override
    public int compare(TableItem g1, TableItem g2) {

        // A null item compares equal to everything.
        if (g1 == null || g2 == null) {
            return 0;
        }

        int res = 0;
        
        for (TableItemProperty prop: properties) {
            if (prop == null) {
                continue;
            }
	        if (prop == TableItemProperty.Undef) {
	            continue;
	        }
	        
            String a = g1.getString(prop);
            String b = g2.getString(prop);
            
            // Umlauts become the base letter plus Z, so "Äpfel" sorts after "Apfel" but before
            // "Banane".
            a = a.replace("\u00C4", "AZ");
            a = a.replace("\u00E4", "az");
            a = a.replace("\u00DC", "UZ");
            a = a.replace("\u00FC", "uz");
            a = a.replace("\u00D6", "OZ");
            a = a.replace("\u00F6", "oz");
            b = b.replace("\u00C4", "AZ");
            b = b.replace("\u00E4", "az");
            b = b.replace("\u00DC", "UZ");
            b = b.replace("\u00FC", "uz");
            b = b.replace("\u00D6", "OZ");
            b = b.replace("\u00F6", "oz");
            
            Collator comparator = Collator.getInstance(Locale.GERMAN);
            // SECONDARY strength ignores case, so "apfel" and "Apfel" compare equal.
            comparator.setStrength(Collator.SECONDARY);
            
            res = comparator.compare(a,b);
            
            if (res != 0) {
                break;
            }
	    }
      
        return res;
    }
}
