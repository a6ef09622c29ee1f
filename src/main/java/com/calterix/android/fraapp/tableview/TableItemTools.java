/*
 * Tags each item with a sort key built from a priority, a prefix and its position in the list.
 */
package com.calterix.android.fraapp.tableview;

import java.util.ArrayList;

public class TableItemTools {

    public static void applyPriority(ArrayList<TableItem> items,String prioStr,String sortPrefix){
        int prio = Integer.parseInt(prioStr);
        int num = 0;
        for (TableItem it : items){
            // With priority 3 and prefix a the keys are 00003.a.00000, 00003.a.00001, and so on;
            // the padding makes string order match number order.
            it.add(TableItemProperty.Sort, String.format("%05d",prio) +"."+sortPrefix + "." +  String.format("%05d",num));
            num++;
        }
    }

}
