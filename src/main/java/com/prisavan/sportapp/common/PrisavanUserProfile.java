/*
 * Holds a signed-in user's profile and premium state, filled from a server JSON response by
 * setProfile and read through getters. setProfile reads success first. Only when it is true does
 * it read the user information and premium objects under data and the time at the root. The
 * message is read in both cases. Success and Premium start false, so a profile that was never
 * filled, or whose response failed, reports neither.
 */
package com.prisavan.sportapp.common;

import org.json.JSONException;
import org.json.JSONObject;

public class PrisavanUserProfile {

	private int UserId;
	private Boolean Success = false;
	private String Username;
	private String Nickname;
	private String Email;
	private String Mobile;
	private String AvatarUrl;
	private String Message;
	private long Time;
	private long ExpireTime;
	private Boolean Premium = false;

	/**
	 * Expected shape: {success, data:{userInformation:{id, username, nickname, email, mobile,
	 * avatarURL}, premium:{expireTime, enable}}, time, messages}. A missing key or wrong type
	 * throws JSONException, which is only printed. Fields set before it keep their new values, and
	 * later ones, message included, stay as they were.
	 */
	public void setProfile(String Data) {
		try {
			JSONObject jobject = new JSONObject(Data);
			// SUCCESS
			setSuccess(jobject.getBoolean(PrisavanInfo.TAG_SUCCESS));
			if (getSuccess()) {
				// DATA
				JSONObject jobject_data = new JSONObject(jobject.getString(PrisavanInfo.TAG_DATA));
				JSONObject jobject_user_information = new JSONObject(
						jobject_data.getString(PrisavanInfo.TAG_USER_INFORMATION));
				setUserId(jobject_user_information.getInt(PrisavanInfo.TAG_USERID));
				setUsername(jobject_user_information.getString(PrisavanInfo.TAG_USERNAME));
				setNickname(jobject_user_information.getString(PrisavanInfo.TAG_NICKNAME));
				setEmail(jobject_user_information.getString(PrisavanInfo.TAG_EMAIL));
				setMobile(jobject_user_information.getString(PrisavanInfo.TAG_MOBILE));
				setAvatarUrl(jobject_user_information.getString(PrisavanInfo.TAG_AVATAR_URL));
				
				JSONObject jobject_premium = new JSONObject(jobject_data.getString(PrisavanInfo.TAG_PREMIUM));
				setExpireTime(jobject_premium.getLong(PrisavanInfo.TAG_EXPIRE_TIME));
				setIsPremium(jobject_premium.getBoolean(PrisavanInfo.TAG_IS_PREMIUM));
				// The time comes from the root object, not from data.
				setTime(jobject.getLong(PrisavanInfo.TAG_TIME));
			}
			// MESSAGE
			setMessage(jobject.getString(PrisavanInfo.TAG_MESSAGE));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setUserId(int UserId) {
		this.UserId = UserId;
	}

	public int getUserId() {
		return UserId;
	}

	public void setUsername(String Username) {
		this.Username = Username;
	}

	public String getUsername() {
		return Username;
	}

	public void setNickname(String Nickname) {
		this.Nickname = Nickname;
	}

	public String getNickname() {
		return Nickname;
	}

	public void setEmail(String Email) {
		this.Email = Email;
	}

	public String getEmail() {
		return Email;
	}

	public void setMobile(String Mobile) {
		this.Mobile = Mobile;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setAvatarUrl(String AvatarUrl) {
		this.AvatarUrl = AvatarUrl;
	}

	public String getAvatarUrl() {
		return AvatarUrl;
	}

	public void setMessage(String Message) {
		this.Message = Message;
	}

	public String getMessage() {
		return Message;
	}

	public void setTime(long Time) {
		this.Time = Time;
	}

	public long getTime() {
		return Time;
	}

	public void setExpireTime(long ExpireTime) {
		this.ExpireTime = ExpireTime;
	}

	public long getExpireTime() {
		return ExpireTime;
	}

	public void setSuccess(Boolean Success) {
		this.Success = Success;
	}

	public Boolean getSuccess() {
		return Success;
	}
	
	public void setIsPremium(Boolean Premium) {
		this.Premium = Premium;
	}

	public Boolean isPremium() {
		return Premium;
	}
}
