/*
 * Extends Spring's placeholder configurer so that every property whose name starts with "encrypt"
 * is decrypted with EncryptByte before substitution, while all other values pass through
 * unchanged.
 */
package org.bi.webbace.util;

import org.bi.util.EncryptByte;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

public class PropertyPlaceholderConfigurerExt extends PropertyPlaceholderConfigurer {
	protected String convertProperty(String propertyName, String propertyValue) {
		if(isEncryptPropertyVal(propertyName)){
			System.out.println("需要解密的属性："+propertyName);
			return EncryptByte.decrypt(propertyValue);
		}
		
		return propertyValue;
	}
	
	private boolean isEncryptPropertyVal(String propertyName){
		// The prefix test is case-sensitive.
		if(propertyName.startsWith("encrypt")){
			return true;
		}
		return false;
	}
	//测试
	public static void main(String[] args) {
		System.out.println(EncryptByte.encrypt("PASSWORD_PLACEHOLDER"));
	}
}
