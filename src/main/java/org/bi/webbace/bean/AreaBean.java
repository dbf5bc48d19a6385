/*
 * Mutable holder for one place as province, city and county strings plus a flag, all null until
 * set. The flag is a String, not a number or boolean, so it is compared as text.
 */
package org.bi.webbace.bean;

/**
 * 地域信息，mcpFlag：1表示直辖市，0表示非直辖市
 */
public class AreaBean {
	private String province = null;
	private String city = null;
	private String county = null;
	private String mcpFlag = null;

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getMcpFlag() {
		return mcpFlag;
	}

	public void setMcpFlag(String mcpFlag) {
		this.mcpFlag = mcpFlag;
	}
}
