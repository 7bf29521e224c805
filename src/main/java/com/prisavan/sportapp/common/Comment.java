/*
 * Plain holder for one user comment: ids of the comment and its writer, username, writer name,
 * content, time text, avatar URL, color, rate and report counts, and several Boolean state flags.
 */
package com.prisavan.sportapp.common;

public class Comment {
	private long Id;
	private long WriterId;
	private String Username;
	private String WriterName;
	private String Content;
	private String Time;
	/**
	 * AvatarUrl and color start as empty strings, so their getters return non-null values until a
	 * setter passes null.
	 */
	private String AvatarUrl="";
	/**
	 * Rate and Report are primitives and read 0 before being set.
	 */
	private int Rate;
	private int Report;
	/**
	 * These flags are Boolean wrappers that start null; unboxing a getter's result into boolean
	 * before its setter runs throws NullPointerException.
	 */
	private Boolean IsRateMinuse;
	private Boolean isPremium;
	private Boolean IsRatePluse;
	private Boolean IsReport;
	private Boolean IsRate;
	private String color="";
	
	 /**
	  * Id and WriterId are longs and read 0 until set.
	  */
	 public void setId(long id) {this.Id = id;}
	 public long getId() {return Id;}
	 public void setWriterId(long writerid) {this.WriterId = writerid;}
	 public long getWriterId() {return WriterId;}
	 public void setUsername(String username) {this.Username = username;}
	 public String getUsername() {return Username;}
	 public void setWriterName(String writername) {this.WriterName = writername;}
	 public String getWriterName() {return WriterName;}
	 public void setColor(String Color) {this.color = Color;}
	 public String getColor() {return color;}
	 public void setContent(String content) {this.Content = content;}
	 public String getContent() {return Content;}
	 public void setTime(String time) {this.Time = time;}
	 public String getTime() {return Time;}
	 public void setAvatarUrl(String url) {this.AvatarUrl = url;}
	 public String getAvatarUrl() {return AvatarUrl;}
	 public void setRate(int rate) {this.Rate = rate;}
	 public int getRate() {return Rate;}
	 public void setReport(int report) {this.Report = report;}
	 public int getReport() {return Report;}
	 public void setIsRateMinuse(Boolean ratemin) {this.IsRateMinuse = ratemin;}
	 public Boolean getIsRateMinuse() {return IsRateMinuse;}
	 public void setIsPremium(Boolean premium) {this.isPremium = premium;}
	 public Boolean getIsPremium() {return isPremium;}
	 public void setIsRatePluse(Boolean rateplu) {this.IsRatePluse = rateplu;}
	 public Boolean getIsRatePluse() {return IsRatePluse;}
	 public void setIsReport(Boolean report) {this.IsReport = report;}
	 public Boolean getIsReport() {return IsReport;}
	 public void setIsRate(Boolean rate) {this.IsRate = rate;}
	 public Boolean getIsRate() {return IsRate;}
}
