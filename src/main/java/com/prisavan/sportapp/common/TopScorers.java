/*
 * Mutable holder for one top-scorer entry: player image, name, statistics text, team name and
 * role. All values are strings, stored as given. All setters come first in the class, followed by
 * all getters.
 */
package com.prisavan.sportapp.common;

public class TopScorers {
	private String imgPlayer;
	private String Name;
	private String Stats;
	private String TeamName;
	private String Role;
	
	/*----- SETTER -----*/
	public void setImgPlayer(String img){
		this.imgPlayer = img;
	}
	public void setName(String name){
		this.Name = name;
	}
	public void setStats(String stats){
		this.Stats = stats;
	}
	public void setTeamName(String teamName){
		this.TeamName = teamName;
	}
	/**
	 * The parameter is named "roles", but its value goes into the single Role field.
	 */
	public void setRole(String roles){
		this.Role = roles;
	}
	
	/*----- getter -----*/
	public String getImgPlayer(){
		return imgPlayer;
	}
	public String getName(){
		return Name;
	}
	public String getStats(){
		return Stats;
	}
	public String getTeamName(){
		return TeamName;
	}
	public String getRole(){
		return Role;
	}
}
