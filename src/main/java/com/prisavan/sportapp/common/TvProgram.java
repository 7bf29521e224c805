/*
 * Mutable holder for one broadcast listing: date, program, channel, group and logo. Every value is
 * a string kept exactly as set.
 */
package com.prisavan.sportapp.common;

public class TvProgram {
	
	/**
	 * A String, not a date type. No parsing or ordering happens here.
	 */
	private String Date;
	private String Play;
	private String Channel;
	private String Group;
	private String Logo;
	
	/*======== Setter ========*/
	public void setDate(String date){
		Date = date;
	}
	public String getDate(){
		return Date;
	}
	
	/*======== Setter ========*/
	public void setPlay(String play){
		Play = play;
	}
	public String getPlay(){
		return Play;
	}
	
	/*======== Setter ========*/
	public void setChannel(String channel){
		Channel = channel;
	}
	public String getChannel(){
		return Channel;
	}
	
	/*======== Setter ========*/
	public void setGroup(String group){
		Group = group;
	}
	public String getGroup(){
		return Group;
	}
	
	/*======== Setter ========*/
	public void setLogo(String logo){
		Logo = logo;
	}
	public String getLogo(){
		return Logo;
	}
}
