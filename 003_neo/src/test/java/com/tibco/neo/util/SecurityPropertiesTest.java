package com.tibco.neo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** C5: SecurityProperties writes and reads xml under its lock, with multi-line values and %%name%% substitution. */
public class SecurityPropertiesTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writeReadSubstitute() throws Exception
	{
		File conf = tmp.newFolder("conf");
		File file = new File(tmp.getRoot(), "security.xml");
		Properties in = new Properties();
		in.setProperty("keystore", "%%com.tibco.configuration.directory%%/ks.jks");
		in.setProperty("hosts", "\n\nalpha\nbeta");
		in.setProperty("long.value", "x".repeat(2000));
		SecurityProperties.write(in, file, null);

		SecurityProperties read = SecurityProperties.read(file, null, conf, null);
		assertEquals(conf + "/ks.jks", read.get("keystore"));
		assertArrayEquals(new String[] {"alpha", "beta"}, (String[]) read.get("hosts"));
		assertEquals(new File(conf, "ks.jks"), read.getLocalFiles()[0]);

		// A shorter rewrite of the same locked file leaves no old tail behind.
		read.remove("long.value");
		read.write();
		SecurityProperties again = SecurityProperties.read(file, SecurityProperties.XML_FORMAT, conf, null);
		assertNull(again.get("long.value"));
		assertEquals("%%com.tibco.configuration.directory%%/ks.jks", again.get(".template.keystore"));
	}
}
