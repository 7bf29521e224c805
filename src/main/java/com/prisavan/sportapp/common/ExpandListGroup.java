package com.prisavan.sportapp.common;

import java.util.ArrayList;
import java.util.List;

/**
 * A group header (a league or a day) with its child rows. Items start as an empty list; setItems
 * stores the passed list itself.
 */
public class ExpandListGroup {
	private String Name;
	private List<ExpandListChild> Items = new ArrayList<ExpandListChild>();

	public void setName(String name) {this.Name = name;}
	public String getName() {return Name;}
	public void setItems(List<ExpandListChild> items) {this.Items = items;}
	public List<ExpandListChild> getItems() {return Items;}
}
