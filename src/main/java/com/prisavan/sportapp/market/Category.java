package com.prisavan.sportapp.market;

/**
 * One market category. The TAG_ constants are the keys of the market's category reply:
 * {"success":bool,"data":{"categories":[{"id":long,"name":str}]}}.
 */
public class Category {
	public static final String TAG_SUCCESS = "success";
	public static final String TAG_DATA = "data";
	public static final String TAG_CATEGORY = "categories";
	public static final String TAG_ID = "id";
	public static final String TAG_NAME = "name";

	private long Id;
	private String Name;

	public void setId(long id) {this.Id = id;}
	public long getId() {return Id;}
	public void setName(String name) {this.Name = name;}
	public String getName() {return Name;}
}
