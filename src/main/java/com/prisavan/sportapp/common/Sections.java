package com.prisavan.sportapp.common;

/**
 * One shelf entry of the home screen's extra content: a title, the link it opens, an icon image
 * URL, whether it is shown and its shelf position (0 top, 1 bottom).
 */
public class Sections {
	private String Title;
	private String Url;
	private String Icon;
	private boolean Active;
	private int Position;

	public void setTitle(String title) {this.Title = title;}
	public String getTitle() {return Title;}
	public void setUrl(String url) {this.Url = url;}
	public String getUrl() {return Url;}
	public void setIcon(String icon) {this.Icon = icon;}
	public String getIcon() {return Icon;}
	public void setActive(boolean active) {this.Active = active;}
	public void setPosition(int position) {this.Position = position;}
	public int getPosition() {return Position;}
}
