/*
 * Names a range of indices from startInd to endInd inclusive; with 3 and 5, indices 3, 4 and 5
 * match.
 */
package com.calterix.android.fraapp.tableview;

public class TableAdapterSection {

    public int startInd;
    public int endInd;

    public String name;
    public int sectionInd;
    
    public boolean containsInd(int ind) {
        if (ind < startInd) {
            return false;
        }
        return ind <= endInd;
    }
    
    public String toString() {
        return name;
    }
}
