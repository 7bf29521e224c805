/*
 * Plain holder for one ad entry: a string id, a URL, an int Time and an Active flag, a Boolean
 * that stays null until set.
 */
package com.prisavan.sportapp.common;

public class AdPlacement {
	private String Id;
	private String Url;
	private int Time;
	private Boolean Active;
	 public void setId(String id) {this.Id = id;}
	 public String getId() {return Id;}
	 public void setUrl(String url) {this.Url = url;}
	 public String getUrl() {return Url;}
	 public void setTime(int time) {this.Time = time;}
	 public int getTime() {return Time;}
	 public void setActive(Boolean active) {this.Active = active;}
	 public Boolean getActive() {return Active;}
}
