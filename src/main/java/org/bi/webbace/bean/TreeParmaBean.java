/*
 * Mutable holder for the inputs of a tree query, all null until set.
 * SqlStamentBaceUtils.getTreeSql reads the user, the dimension, the search text and the clicked
 * dimension and code from it, then passes them on unchanged.
 */
package org.bi.webbace.bean;

/**
 * 树形数据查询参数
 */
public class TreeParmaBean {
	private String dimId = null;
	private String searchText = null;
	private String clickCode = null;
	private String clickDimId = null;
	/**
	 * getTreeSql reads neither this field nor filterType.
	 */
	private String companyId = null;
	private String filterType = null;
	private String userId = null;

	public String getDimId() {
		return dimId;
	}

	public void setDimId(String dimId) {
		this.dimId = dimId;
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public String getClickCode() {
		return clickCode;
	}

	public void setClickCode(String clickCode) {
		this.clickCode = clickCode;
	}

	public String getClickDimId() {
		return clickDimId;
	}

	public void setClickDimId(String clickDimId) {
		this.clickDimId = clickDimId;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getFilterType() {
		return filterType;
	}

	public void setFilterType(String filterType) {
		this.filterType = filterType;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
