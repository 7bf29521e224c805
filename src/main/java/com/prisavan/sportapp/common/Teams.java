/*
 * Mutable holder for a team record: a row id, a team id, a data string and a last-update value.
 * Nothing is checked or converted.
 */
package com.prisavan.sportapp.common;

public class Teams {
	private long Id;
	private long TeamId;
	private String Data;
	/**
	 * A plain long with no unit fixed here. Any comparison depends on what writers store in it.
	 */
	private long LastUpdate;
	
	/*======== Setter ========*/
	public void setId(long id){
		this.Id = id;
	}
	public long getId(){
		return Id;
	}	
	/*======== Setter ========*/
	public void setTeamId(long teamId){
		this.TeamId = teamId;
	}
	public long getTeamId(){
		return TeamId;
	}

	/*======== Setter ========*/
	public void setData(String data){
		this.Data = data;
	}
	public String getData(){
		return Data;
	}

	/*======== Setter ========*/
	public void setLastUpdate(long lastUpdate){
		this.LastUpdate = lastUpdate;
	}
	public long getLastUpdate(){
		return LastUpdate;
	}
}
