/*
 * Group row holding a name, a logo and its list of ExpandTeamChild entries; the list is stored by
 * reference and stays null until setArray.
 */
package com.prisavan.sportapp.common;

import java.util.List;

public class ExpandTeamGroup {
	 private String Name ;
	 private String Logo ;
	 private  List<ExpandTeamChild> Array;
	 
	 public void setName(String name) {this.Name = name;}
	 public String getName() {return Name;}
	 public void setLogo(String logo) {this.Logo = logo;}
	 public String getLogo() {return Logo;}
	
	public void setArray(List<ExpandTeamChild> array) {this.Array = array;}
	public List<ExpandTeamChild> getArray() {return Array;}
	 
}
