/*
 * Holds one match row for an expandable list: two team names, their results, time, status, id,
 * date, logo values and team ids, all strings that stay null until set, plus a checkbox flag.
 */
package com.prisavan.sportapp.common;

public class ExpandListChild {
	private String Team1;
	private String Team2;
	/**
	 * Results are strings, so they are kept exactly as given and not parsed into numbers here.
	 */
	private String Result1;
	private String Result2;
	private  String Time;
	private String Status;
	  private String  Id;
	  private String Date;
	  private String LogoTeam1;
	  private String LogoTeam2;
	  private String T1Id;
	  private String T2Id;
	  /**
	   * CheckBox is a primitive, so a new row starts unchecked.
	   */
	  private boolean CheckBox;
	  
	  public void setId(String id) {this.Id = id;}
	  public String getId() {return Id;}
	  public void setTime(String time) {this.Time = time;}
	  public String getTime() {return Time;}
	  public void setTeam1(String team1) {this.Team1 = team1;}
	  public String getTeam1() {return Team1;}
	  public void setTeam2(String team2) {this.Team2 = team2;}
	  public String getTeam2() {return Team2;}
	  public void setResult1(String result1) {this.Result1 = result1;}
	  public String getResult1() {return Result1;}
	  public void setResult2(String result2) {this.Result2 = result2;}
	  public String getResult2() {return Result2;}
	
	  public void setDate(String date) {this.Date = date;}
	  public String getDate() {return Date;}
	  public void setStatus(String status) {this.Status = status;}
	  public String getStatus() {return Status;}
	  public void setT1Id(String t1id) {this.T1Id = t1id;}
	  public String getT1Id() {return T1Id;}
	  public void setT2Id(String t2id) {this.T2Id = t2id;}
	  public String getT2Id() {return T2Id;}
	  public void setCheckBox(boolean checkbox) {this.CheckBox = checkbox;}
	  public boolean getCheckBox() {return CheckBox;}
	  /**
	   * Returns the negated flag without changing CheckBox; toggling needs
	   * setCheckBox(InverseCheck()).
	   */
	  public boolean InverseCheck() {return !CheckBox;}
	  public void setLogoTeam1(String logo1)  {this.LogoTeam1 = logo1;}
	  public String getLogoTeam1() {return LogoTeam1;}
	  public void setLogoTeam2(String logo2)  {this.LogoTeam2 = logo2;}
	  public String getLogoTeam2() {return LogoTeam2;}
}
