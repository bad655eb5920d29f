/*
 * Plain holder of a user record. Because it extends Result, one object carries the server's status
 * and message along with the user fields. Each field has a matching getter and setter with no
 * checks or conversion.
 */
package com.elvonix.screen.bean;

import java.util.Date;

/**
 * A user as the server answers it, and as AppContext keeps it.
 */
public class User extends Result {
	/**
	 * id and userId are separate fields; setting one does not touch the other.
	 */
	private String id;
	private String userId;
	private String userName;
	private String loginName;
	/**
	 * password and encPassword are stored independently; nothing here derives one from the other.
	 */
	private String password;
	private String encPassword;
	private String picMinPath;
	private String picNormalPath;
	private String userToken;
	/**
	 * The token refresh time is kept as a String, while vipEndTime is a Date.
	 */
	private String userTokenRefreshTime;
	private Date vipEndTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEncPassword() {
		return encPassword;
	}

	public void setEncPassword(String encPassword) {
		this.encPassword = encPassword;
	}

	public String getPicMinPath() {
		return picMinPath;
	}

	public void setPicMinPath(String picMinPath) {
		this.picMinPath = picMinPath;
	}

	public String getPicNormalPath() {
		return picNormalPath;
	}

	public void setPicNormalPath(String picNormalPath) {
		this.picNormalPath = picNormalPath;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public String getUserTokenRefreshTime() {
		return userTokenRefreshTime;
	}

	public void setUserTokenRefreshTime(String userTokenRefreshTime) {
		this.userTokenRefreshTime = userTokenRefreshTime;
	}

	public Date getVipEndTime() {
		// This returns the stored Date object itself, so changing it changes this user.
		return vipEndTime;
	}

	public void setVipEndTime(Date vipEndTime) {
		this.vipEndTime = vipEndTime;
	}
}
