package com.prisavan.sportapp.common;

/**
 * One news headline of a news list: its id (opens the news) and its title text.
 */
public class News {
	private int Id;
	private String Title;

	public void setId(int id) {this.Id = id;}
	public int getId() {return Id;}
	public void setTitle(String title) {this.Title = title;}
	public String getTitle() {return Title;}
}
