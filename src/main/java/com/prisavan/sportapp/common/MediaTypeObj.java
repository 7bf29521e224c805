/*
 * Pairs two lists of MediaObj, sections and covers; both start empty rather than null, and each
 * setter replaces the list reference.
 */
package com.prisavan.sportapp.common;

import java.util.ArrayList;

public class MediaTypeObj {
	private ArrayList<MediaObj> sections=new ArrayList<MediaObj>();
	private ArrayList<MediaObj> covers=new ArrayList<MediaObj>();
	public void setSections(ArrayList<MediaObj> sections) {this.sections = sections;}
	public ArrayList<MediaObj> getSections() {return this.sections;}
	public void setCovers(ArrayList<MediaObj> covers) {this.covers = covers;}
	public ArrayList<MediaObj> getCovers() {return this.covers;}
}
