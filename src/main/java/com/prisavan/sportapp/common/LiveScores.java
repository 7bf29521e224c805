/*
 * Holds one live score entry: id, two team names, each team's result, a combined result and a
 * status, all strings that stay null until set.
 */
package com.prisavan.sportapp.common;

public class LiveScores {
	//Id,Team1,Team2,Result1,Result2,Result,Status;
	  private String  Id;
	  private String Team1;
	  private String Team2;
	  private String Result1;
	  private String Result2;
	  /**
	   * Result is kept apart from Result1 and Result2; no setter derives one from the others, so
	   * callers set each.
	   */
	  private String Result;
	  private String Status;


	  public void setId(String id) {this.Id = id;}
	  public void setTeam1(String team1) {this.Team1 = team1;}
	  public void setTeam2(String team2) {this.Team2 = team2;}
	  public void setResult1(String result1) {this.Result1 = result1;}
	  public void setResult2(String result2) {this.Result2 = result2;}
	  public void setResult(String result) {this.Result = result;}
	  public void setStatus(String status) {this.Status = status;}

	  
	  public String getId() {return Id;}
	  public String getTeam1() {return Team1;}
	  public String getTeam2() {return Team2;}
	  public String getResult1() {return Result1;}
	  public String getResult2() {return Result2;}
	  public String getResult() {return Result;}
	  public String getStatus() {return Status;}
}
