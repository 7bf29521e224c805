package com.prisavan.sportapp.common;

/**
 * One player of a team: id, name, photo URL and role (the role groups the players).
 */
public class Players {
	private int Id;
	private String Name;
	private String Photo;
	private String Role;

	public void setId(int id) {this.Id = id;}
	public void setName(String name) {this.Name = name;}
	public String getName() {return Name;}
	public void setPhoto(String photo) {this.Photo = photo;}
	public String getPhoto() {return Photo;}
	public void setRole(String role) {this.Role = role;}
	public String getRole() {return Role;}
}
