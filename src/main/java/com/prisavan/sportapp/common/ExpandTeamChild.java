package com.prisavan.sportapp.common;

/**
 * One team row: id, name and logo file name. The field names stay id, name and logo, because Gson
 * writes the favourite list by field name and its readers parse those keys.
 */
public class ExpandTeamChild {
	private long id;
	private String name;
	private String logo;

	public void setId(long id) {this.id = id;}
	public long getId() {return id;}
	public void setName(String name) {this.name = name;}
	public String getName() {return name;}
	public void setLogo(String logo) {this.logo = logo;}
	public String getLogo() {return logo;}
}
