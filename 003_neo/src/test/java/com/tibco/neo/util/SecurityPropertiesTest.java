package com.tibco.neo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** SecurityProperties writes and reads xml under its lock, with multi-line values and %%name%% substitution. */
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

		// An explicit close inside try-with-resources closes the locked stream twice.
		try (LockedOutputStream out = new LockedOutputStream(file)) {
			out.close();
		}
	}

	/** .properties by name; %%vars%% from the lookup scheme and system properties, unknown ones dropped; a path list
	 *  gives several local files, and an update turns the old ones into deletes. */
	@Test
	public void propertiesFormatLookupAndLocalDeletes() throws Exception
	{
		File conf = tmp.newFolder("conf");
		File file = new File(tmp.getRoot(), "security.properties");
		String dir = "%%com.tibco.configuration.directory%%";
		Properties in = new Properties();
		in.setProperty("path", dir + "/b.jks" + File.pathSeparator + " " + dir + "/a.jks");
		in.setProperty("user", "%%java.specification.version%%-%%no.such.variable%%:%%com.tibco.trinity.lookup.scheme%%");
		SecurityProperties.write(in, file, null);
		assertFalse(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("<?xml"));

		SecurityProperties read = SecurityProperties.read(file, null, conf, "osgi");
		assertEquals(System.getProperty("java.specification.version") + "-:osgi", read.get("user"));
		File[] old = {new File(conf, "a.jks"), new File(conf, "b.jks")};
		assertArrayEquals(old, read.getLocalFiles());
		Properties next = new Properties();
		next.setProperty("k", dir + "/c.jks");
		read.update(next);
		assertArrayEquals(new File[] {new File(conf, "c.jks")}, read.getLocalFiles());
		File[] deletes = read.delete();
		Arrays.sort(deletes);
		assertArrayEquals(old, deletes);
		assertEquals(0, read.getLocalDeletes().length);
	}
}
