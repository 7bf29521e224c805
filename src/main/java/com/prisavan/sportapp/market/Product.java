package com.prisavan.sportapp.market;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One market product, handed between screens as a Parcelable. The TAG_ constants are the keys of
 * the market's product reply: {"success":bool,"data":{"products":[{"id","categoryId","name",
 * "price","status","photos":[url],"params":{} or {"size","color"},"description","rate",
 * "user_rate"}]}}. The photo list is always an ArrayList of its own.
 */
public class Product implements Parcelable {
	public static final String TAG_SUCCESS = "success";
	public static final String TAG_DATA = "data";
	public static final String TAG_PRODUCTS = "products";
	public static final String TAG_ID = "id";
	public static final String TAG_CATEGORYID = "categoryId";
	public static final String TAG_NAME = "name";
	public static final String TAG_PRICE = "price";
	public static final String TAG_STATUS = "status";
	public static final String TAG_PHOTOS = "photos";
	public static final String TAG_PARAMS = "params";
	public static final String TAG_SIZE = "size";
	public static final String TAG_COLOR = "color";
	public static final String TAG_DESCRIPTION = "description";
	public static final String TAG_RATE = "rate";
	public static final String TAG_USER_RATE = "user_rate";

	private long Id;
	private long CategoryId;
	private String Name;
	private int Price;
	private int Status;
	private ArrayList<String> Arrayphotos = new ArrayList<String>();
	private int Size;
	private String Color;
	private String Description;
	private int Rate;
	private int User_rate;

	public Product() {
	}

	private Product(Parcel in) {
		Id = in.readLong();
		CategoryId = in.readLong();
		Name = in.readString();
		Price = in.readInt();
		Status = in.readInt();
		Arrayphotos = in.createStringArrayList();
		Size = in.readInt();
		Color = in.readString();
		Description = in.readString();
		Rate = in.readInt();
		User_rate = in.readInt();
	}

	public void setId(long id) {this.Id = id;}
	public long getId() {return Id;}
	public void setCategoryId(long categoryId) {this.CategoryId = categoryId;}
	public long getCategoryId() {return CategoryId;}
	public void setName(String name) {this.Name = name;}
	public String getName() {return Name;}
	public void setPrice(int price) {this.Price = price;}
	public int getPrice() {return Price;}
	public void setStatus(int status) {this.Status = status;}
	public int getStatus() {return Status;}
	public void setArrayphotos(List<String> arrayphotos) {this.Arrayphotos = new ArrayList<String>(arrayphotos);}
	public List<String> getArrayphotos() {return Arrayphotos;}
	public void setSize(int size) {this.Size = size;}
	public void setColor(String color) {this.Color = color;}
	public void setDescription(String description) {this.Description = description;}
	public String getDescription() {return Description;}
	public void setRate(int rate) {this.Rate = rate;}
	public void setUser_rate(int user_rate) {this.User_rate = user_rate;}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(Id);
		dest.writeLong(CategoryId);
		dest.writeString(Name);
		dest.writeInt(Price);
		dest.writeInt(Status);
		dest.writeStringList(Arrayphotos);
		dest.writeInt(Size);
		dest.writeString(Color);
		dest.writeString(Description);
		dest.writeInt(Rate);
		dest.writeInt(User_rate);
	}

	public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
		public Product createFromParcel(Parcel in) {
			return new Product(in);
		}

		public Product[] newArray(int size) {
			return new Product[size];
		}
	};
}
