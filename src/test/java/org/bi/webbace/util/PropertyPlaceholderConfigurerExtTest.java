/*
 * Tests that PropertyPlaceholderConfigurerExt decrypts properties whose names start with encrypt
 * and leaves the others alone, and that its main prints an encrypted value. Both tests need
 * WEBBACE_ENCRYPT_KEY set to the key used for config/jdbc.properties.
 */
package org.bi.webbace.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.bi.util.EncryptByte;
import org.junit.Test;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.core.io.ClassPathResource;

public class PropertyPlaceholderConfigurerExtTest {

	@Test
	public void encryptValuesAreDecryptedAndOthersLeft() {
		DefaultListableBeanFactory factory = new DefaultListableBeanFactory();
		// A String bean built from ${jdbc_user_name}/${encrypt_jdbc_password} shows both kinds of
		// placeholder in one resolved value.
		factory.registerBeanDefinition("login", BeanDefinitionBuilder.genericBeanDefinition(String.class)
				.addConstructorArgValue("${jdbc_user_name}/${encrypt_jdbc_password}").getBeanDefinition());
		PropertyPlaceholderConfigurerExt configurer = new PropertyPlaceholderConfigurerExt();
		configurer.setLocation(new ClassPathResource("config/jdbc.properties"));
		configurer.postProcessBeanFactory(factory);
		assertEquals("webbace/PASSWORD_PLACEHOLDER", factory.getBean("login"));
	}

	@Test
	public void mainPrintsTheEncryptedPassword() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and restored in finally, so a failure in main cannot
		// leave output redirected.
		System.setOut(new PrintStream(printed));
		try {
			PropertyPlaceholderConfigurerExt.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// decrypt trims the captured text, so a trailing line break after the printed value does
		// not break Base64 decoding.
		assertEquals("PASSWORD_PLACEHOLDER", EncryptByte.decrypt(printed.toString()));
	}
}
