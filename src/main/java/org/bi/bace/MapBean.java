/*
 * Mutable key and value strings, both null until set, with Object's default equality and hashing
 * rather than equality by key.
 */
package org.bi.bace;

/**
 * 键值对信息
 */
public class MapBean {
	private String mapKey = null;
	private String mapValue = null;

	public String getMapKey() {
		return mapKey;
	}

	public void setMapKey(String mapKey) {
		this.mapKey = mapKey;
	}

	public String getMapValue() {
		return mapValue;
	}

	public void setMapValue(String mapValue) {
		this.mapValue = mapValue;
	}
}
