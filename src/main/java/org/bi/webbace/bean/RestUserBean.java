/*
 * Mutable holder for a user's ID and name strings, both null until set. The ID property keeps the
 * capital-ID spelling, userID.
 */
package org.bi.webbace.bean;

/**
 * OC管理端的用户信息
 */
public class RestUserBean {
	private String userID = null;
	private String userName = null;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
