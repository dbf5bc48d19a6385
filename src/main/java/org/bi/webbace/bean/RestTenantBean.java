/*
 * Mutable holder for a tenant's id, name and role id strings, all null until set, with no
 * validation and with Object's default equality.
 */
package org.bi.webbace.bean;

/**
 * OC管理端的租户（项目）信息
 */
public class RestTenantBean {
	private String id = null;
	private String name = null;
	private String roleId = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
}
