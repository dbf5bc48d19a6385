/*
 * Holds one page visit as mutable strings, plus an optional list of further visits of the same
 * type, so several records can travel in one bean. All fields start null. toString prints every
 * field, including each nested visit, for logging.
 */
package org.bi.webbace.bean;

import java.util.List;

/**
 * 访问日志信息
 */
public class VisitLoggerBean {
	private String logId = null;
	private String funcId = null;
	private String userID = null;
	private String userName = null;
	private String visitUrl = null;
	private String visitParam = null;
	private String ipAddress = null;
	private String browserInfo = null;
	/**
	 * A preformatted time string; this class neither sets nor checks its format.
	 */
	private String visitTime = null;
	private String logTableDate = null;
	/**
	 * Nested records of the same type, null unless set. Each element prints in full inside
	 * toString.
	 */
	private List<VisitLoggerBean> logList = null;

	public String getLogId() {
		return logId;
	}

	public void setLogId(String logId) {
		this.logId = logId;
	}

	public String getFuncId() {
		return funcId;
	}

	public void setFuncId(String funcId) {
		this.funcId = funcId;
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

	public String getVisitUrl() {
		return visitUrl;
	}

	public void setVisitUrl(String visitUrl) {
		this.visitUrl = visitUrl;
	}

	public String getVisitParam() {
		return visitParam;
	}

	public void setVisitParam(String visitParam) {
		this.visitParam = visitParam;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getBrowserInfo() {
		return browserInfo;
	}

	public void setBrowserInfo(String browserInfo) {
		this.browserInfo = browserInfo;
	}

	public String getVisitTime() {
		return visitTime;
	}

	public void setVisitTime(String visitTime) {
		this.visitTime = visitTime;
	}

	public String getLogTableDate() {
		return logTableDate;
	}

	public void setLogTableDate(String logTableDate) {
		this.logTableDate = logTableDate;
	}

	public List<VisitLoggerBean> getLogList() {
		return logList;
	}

	public void setLogList(List<VisitLoggerBean> logList) {
		this.logList = logList;
	}

	@Override
	public String toString() {
		// Null fields print as null, so a fresh bean gives VisitLoggerBean [logId=null,
		// funcId=null, ..., logList=null]. A logList that leads back to this bean would recurse
		// without end.
		StringBuilder builder = new StringBuilder();
		builder.append("VisitLoggerBean [logId=").append(logId).append(", funcId=").append(funcId).append(", userID=").append(userID)
				.append(", userName=").append(userName).append(", visitUrl=").append(visitUrl).append(", visitParam=").append(visitParam)
				.append(", ipAddress=").append(ipAddress).append(", browserInfo=").append(browserInfo).append(", visitTime=").append(visitTime)
				.append(", logTableDate=").append(logTableDate).append(", logList=").append(logList).append("]");
		return builder.toString();
	}
}
