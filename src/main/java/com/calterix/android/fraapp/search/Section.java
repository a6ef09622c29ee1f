/*
 * Holds a section name together with a click counter that callers can set directly or raise by
 * one.
 */
package com.calterix.android.fraapp.search;

public class Section {
	private String sectionName = "";
	private int sectionClickedCount = 0;
	
	public Section(String sectionName, int sectionClickedCount){
		super();

		this.sectionName = sectionName;
		this.sectionClickedCount = sectionClickedCount;
	}
	
	public String getSectionName() {
		return sectionName;
	}
	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}
	public int getSectionClickedCount() {
		return sectionClickedCount;
	}
	public void setSectionClickedCount(int sectionClickedCount) {
		this.sectionClickedCount = sectionClickedCount;
	}
	
	/**
	 * Adds one to the counter; there is no upper bound check.
	 */
	public void incClickCount(){
		this.sectionClickedCount++;
	}
}
