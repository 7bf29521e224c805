package com.prisavan.sportapp.common;

/**
 * One in-app product as the store's DETAILS_LIST describes it. The TAG_ constants are that JSON's
 * keys. An empty instance (unknown product) holds null in every field.
 */
public class SkuDetails {
	public static final String TAG_PRODUCTID = "productId";
	public static final String TAG_PRICE = "price";
	public static final String TAG_DESCRIPTION = "description";
	public static final String TAG_TYPE = "type";
	public static final String TAG_TITLE = "title";

	private String ProductId;
	private String Price;
	private String Description;
	private String Type;
	private String Title;

	public void setProductId(String productId) {this.ProductId = productId;}
	public String getProductId() {return ProductId;}
	public void setPrice(String price) {this.Price = price;}
	public String getPrice() {return Price;}
	public void setDescription(String description) {this.Description = description;}
	public void setType(String type) {this.Type = type;}
	public void setTitle(String title) {this.Title = title;}
}
