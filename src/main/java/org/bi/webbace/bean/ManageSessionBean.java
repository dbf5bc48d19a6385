/*
 * Holds a login's identity, rights and client details in the HTTP session, and registers itself
 * with SessionInfoUtil when the container binds it to or unbinds it from a session. Binding
 * records the session ID against the user ID, and unbinding removes the entry by user ID; both
 * happen only while InitParamUtil.REPEAT_LOGIN is not 1. Both callbacks read the user ID, so it
 * has to be set before the bean is stored as a session attribute.
 */
package org.bi.webbace.bean;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.bi.webbace.util.InitParamUtil;
import org.bi.webbace.util.SessionInfoUtil;

public class ManageSessionBean implements HttpSessionBindingListener, Serializable{
	private static final long serialVersionUID = 1L;
	private String userID;
	private String userName = null;
	private String jobIdArray[] = null;
	private String mobileNum = null;
	private String email = null;
	private Map<String, Map<String, String>> funcRightMap = null;
	private String ipAddress = null;
	private String browserVersion = null;
	private List<String> sysMenuList = null;
	
	
	/**
	 * The servlet container calls this when the bean is set as a session attribute; the event's
	 * session supplies the ID recorded for this user.
	 */
	public void valueBound(HttpSessionBindingEvent login) {
		ManageSessionBean loginSessBean = this;//Jetty的绑定事件不带值，即自身
		if(loginSessBean != null && InitParamUtil.REPEAT_LOGIN != 1) {
			String sessionId = login.getSession().getId();
			SessionInfoUtil.putManageSession(sessionId, loginSessBean.getUserID());
		}
	}
	
	/**
	 * Runs when the attribute is removed or the session ends; the entry is found by user ID alone,
	 * so the event's session is not read here.
	 */
	public void valueUnbound(HttpSessionBindingEvent logout) {
		ManageSessionBean loginSessBean = this;
		if(loginSessBean != null && InitParamUtil.REPEAT_LOGIN != 1) {
			SessionInfoUtil.removeManageSession(loginSessBean.getUserID());
		}
	}
	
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
	public String[] getJobIdArray() {
		return jobIdArray;
	}
	public void setJobIdArray(String[] jobIdArray) {
		this.jobIdArray = jobIdArray;
	}
	public String getMobileNum() {
		return mobileNum;
	}
	public void setMobileNum(String mobileNum) {
		this.mobileNum = mobileNum;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public Map<String, Map<String, String>> getFuncRightMap() {
		return funcRightMap;
	}
	public void setFuncRightMap(Map<String, Map<String, String>> funcRightMap) {
		this.funcRightMap = funcRightMap;
	}
	public String getIpAddress() {
		return ipAddress;
	}
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	public String getBrowserVersion() {
		return browserVersion;
	}
	public void setBrowserVersion(String browserVersion) {
		this.browserVersion = browserVersion;
	}
	
	public List<String> getSysMenuList() {
		return sysMenuList;
	}

	public void setSysMenuList(List<String> sysMenuList) {
		this.sysMenuList = sysMenuList;
	}

	/**
	 * sysMenuList is not part of the text; the job ID array goes through Arrays.toString so its
	 * elements print instead of the array reference.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ManageSessionBean [userID=").append(userID).append(", userName=").append(userName).append(", jobIdArray=")
				.append(Arrays.toString(jobIdArray)).append(", mobileNum=").append(mobileNum).append(", email=").append(email)
				.append(", funcRightMap=").append(funcRightMap).append(", ipAddress=").append(ipAddress).append(", browserVersion=")
				.append(browserVersion).append("]");
		return builder.toString();
	}
	
}
