/*
 * Mutable holder for a label's code, name and parent code, all null until set. The parent code is
 * meant to match another label's code, and nothing here checks that it does.
 */
package org.bi.bace;

/**
 * 标签信息：编码、名称、上级编码
 */
public class LabelBean {
	private String labelCode = null;
	private String labelName = null;
	private String parentCode = null;

	public String getLabelCode() {
		return labelCode;
	}

	public void setLabelCode(String labelCode) {
		this.labelCode = labelCode;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public String getParentCode() {
		return parentCode;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}
}
