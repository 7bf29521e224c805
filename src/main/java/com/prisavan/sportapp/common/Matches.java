/*
 * Holds one fixture: an int id, week, date, two team names with their results and logo values,
 * finished and home flags, a stadium and a start time.
 */
package com.prisavan.sportapp.common;

public class Matches {
	/**
	 * id is an int and reads 0 before setId is called.
	 */
	private int id;
	private String week;
	private String date;
	private String Team1;
	private String Team2;
	/**
	 * Res1 and Res2 are strings and are not parsed into scores here.
	 */
	private String Res1;
	private String Res2;
	private String logo1;
	private String logo2;
	/**
	 * finished and home are primitives that default to false, so an unset fixture reads as
	 * unfinished and not home.
	 */
	private boolean finished;
	
	private boolean home;
	private String stadium;
	/**
	 * start_time is separate from date; neither setter checks or combines them.
	 */
	private String start_time;
	
	public void setId(int id) {this.id = id;}
	public int getId() {return id;}
	public void setWeek(String week) {this.week = week;}
	public String getWeek() {return week;}
	public void setTeam1(String Team1) {this.Team1 = Team1;}
	public String getTeam1() {return Team1;}
	public void setTeam2(String Team2) {this.Team2 = Team2;}
	public String getTeam2() {return Team2;}
	public void setRes1(String Res1) {this.Res1 = Res1;}
	public String getRes1() {return Res1;}
	public void setRes2(String Res2) {this.Res2 = Res2;}
	public String getRes2() {return Res2;}
	public void setDate(String date) {this.date = date;}
	public String getDate() {return date;}
	public void setLogo1(String logo1) {this.logo1 = logo1;}
	public String getLogo1() {return logo1;}
	public void setLogo2(String logo2) {this.logo2 = logo2;}
	public String getLogo2() {return logo2;}
	
	public void setFinished(boolean isFin) {this.finished = isFin;}
	public boolean getFinished() {return finished;}
	
	public void setHome(boolean isHom) {this.home = isHom;}
	public boolean getHome() {return home;}
	
	public void setStadium(String stad) {this.stadium = stad;}
	public String getStadium() {return stadium;}
	public void setStart_time(String start_time) {this.start_time = start_time;}
	public String getStart_time() {return start_time;}
}
