/*
 * Carries the details of a single visit as independent mutable fields that stay null until a
 * setter runs; the request parameters are kept as a fastjson JSONObject rather than as text, and
 * toString renders every field in one bracketed line.
 */
package org.bi.webbace.bean;

import com.alibaba.fastjson.JSONObject;

public class ConcurrentBean {
	private String visitTime = null;
	private String visitUrl = null;
	private String visitIp = null;
	private JSONObject visitParam = null;
	private String browserInfo = null;

	public String getVisitTime() {
		return visitTime;
	}

	public void setVisitTime(String visitTime) {
		this.visitTime = visitTime;
	}

	public String getVisitUrl() {
		return visitUrl;
	}

	public void setVisitUrl(String visitUrl) {
		this.visitUrl = visitUrl;
	}

	public String getVisitIp() {
		return visitIp;
	}

	public void setVisitIp(String visitIp) {
		this.visitIp = visitIp;
	}

	public String getBrowserInfo() {
		return browserInfo;
	}

	public void setBrowserInfo(String browserInfo) {
		this.browserInfo = browserInfo;
	}

	public JSONObject getVisitParam() {
		return visitParam;
	}

	public void setVisitParam(JSONObject visitParam) {
		this.visitParam = visitParam;
	}

	/**
	 * Appending a null field prints the word null, so unset values stay visible in the output.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ConcurrentBean [visitTime=").append(visitTime).append(", visitUrl=").append(visitUrl).append(", visitIp=").append(visitIp)
				.append(", visitParam=").append(visitParam).append(", browserInfo=").append(browserInfo).append("]");
		return builder.toString();
	}
}
