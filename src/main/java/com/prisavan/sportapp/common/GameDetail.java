/*
 * Holds one event line of a game: a time, a team, a player and an EImg value, all strings that
 * stay null until set.
 */
package com.prisavan.sportapp.common;

public class GameDetail {
	private String Time;
	private String Team;
	private String Player;
	private String EImg;

	public void setTime(String time) {this.Time = time;}
	public void setTeam(String team) {this.Team = team;}
	public void setPlayer(String player) {this.Player = player;}
	public void setEImg(String eImg) {this.EImg = eImg;}
	
	public String getTime() {return Time;}
	public String getTeam() {return Team;}
	public String getPlayer() {return Player;}
	public String getEImg() {return EImg;}
}
