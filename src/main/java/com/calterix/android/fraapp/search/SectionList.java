/*
 * Keeps an ordered list of sections in which each name appears at most once, and forwards click
 * counting to the section with a given name.
 */
package com.calterix.android.fraapp.search;

import java.util.ArrayList;

public class SectionList {
	private ArrayList<Section> elements;
	
	public SectionList() {
		elements = new ArrayList<Section>();
	}
	
	public ArrayList<Section> getElements() {
		return elements;
	}
	
	public void setElements(ArrayList<Section> elements) {
		this.elements = elements;
	}
	
	/**
	 * Names are compared with equals, and the first match wins.
	 */
	public Boolean contains(String sectionName){
		for(Section s : elements){
			if(s.getSectionName().equals(sectionName))
				return true;
		}
		
		return false;
	}
	
	/**
	 * A section whose name is already present is ignored, even if its click count differs.
	 */
	public void addSection(Section s){
		if(!contains(s.getSectionName())){
			elements.add(s);
		}
	}
	
	/**
	 * The name must belong to a section already in the list, because the lookup result is used
	 * without a null check.
	 */
	public void incClickCount(String name){
		Section s = getSectionWithName(name);

		s.incClickCount();
	}
	
	public Section getSectionWithName(String name){
		for(Section s : elements){
			if(s.getSectionName().equals(name))
				return s;
		}

		return null;
	}
}
