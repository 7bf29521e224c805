/*
 * Mutable holder for one player statistics entry: an image reference, a role, and yellow-card,
 * red-card and goal counts. All of these are kept as strings exactly as set, with no parsing or
 * validation.
 */
package com.prisavan.sportapp.common;

public class Stats {
	private String imgStats;
	private String roles;
	/**
	 * The field is spelled "Conut". Its getter and setter follow that spelling, so callers must
	 * use it too.
	 */
	private String ConutYellowCard;
	private String CountRedCard;
	private String Countgoals;

	/*======== Setter ========*/
	public void setImgStats(String imgStats){
		this.imgStats = imgStats;
	}
	public String getImgStats() {
		return imgStats;
	}

	/*======== Setter ========*/
	public void setRoles(String roles) {
		this.roles = roles;
	}
	public String getRoles() {
		return roles;
	}

	/*======== Setter ========*/
	public void setConutYellowCard(String conutYellowCard) {
		ConutYellowCard = conutYellowCard;
	}
	public String getConutYellowCard() {
		return ConutYellowCard;
	}

	/*======== Setter ========*/
	public void setCountRedCard(String countRedCard) {
		CountRedCard = countRedCard;
	}
	public String getCountRedCard() {
		return CountRedCard;
	}

	/*======== Setter ========*/
	public void setCountgoals(String countgoals) {
		Countgoals = countgoals;
	}
	public String getCountgoals() {
		return Countgoals;
	}
}
