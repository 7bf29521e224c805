/*
 * Holds a newspaper's name and picture value, set and read through plain accessors.
 */
package com.prisavan.sportapp.common;

public class Newspaper {
	private String Name, Pic;

	public void setName(String Name) {
		this.Name = Name;
	}

	public String getName() {
		return Name;
	}

	public void setPic(String Pic) {
		this.Pic = Pic;
	}

	public String getPic() {
		return Pic;
	}
}
