package com.prisavan.sportapp.common;

/**
 * One media item (video, photo, section or web link): id, title, type, thumbnail link and its
 * type-specific metaData text.
 */
public class MediaObj {
	private int Id;
	private String Title;
	private String Type;
	private String ThumbLink;
	private String MetaData;

	public void setId(int id) {this.Id = id;}
	public void setTitle(String title) {this.Title = title;}
	public String getTitle() {return Title;}
	public void setType(String type) {this.Type = type;}
	public String getType() {return Type;}
	public void setThumbLink(String thumbLink) {this.ThumbLink = thumbLink;}
	public String getThumbLink() {return ThumbLink;}
	public void setMetaData(String metaData) {this.MetaData = metaData;}
	public String getMetaData() {return MetaData;}
}
