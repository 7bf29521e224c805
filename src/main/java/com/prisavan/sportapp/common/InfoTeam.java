package com.prisavan.sportapp.common;

/**
 * One line of a team's general information: a title and its value.
 */
public class InfoTeam {
	private String Title;
	private String Value;

	public void setTitle(String title) {this.Title = title;}
	public String getTitle() {return Title;}
	public void setValue(String value) {this.Value = value;}
	public String getValue() {return Value;}
}
