/*
 * Writes .tra files into a temporary folder in ISO-8859-1 and reads them back with TRAFile. It
 * checks parsing of escapes, continued lines, duplicate keys and comments, and %name% substitution
 * through tibco.env entries, includes and an environment map. It also covers edits, write-back
 * with rotated numbered backups, and the error raised by circular includes.
 */
package com.tibco.neo.util.tra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A .tra file with an include and %var% reads, resolves, is edited and written back with a backup. */
public class TRAFileTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readResolveEditWrite() throws Exception
	{
		File main = tmp.newFile("app.tra");
		Files.write(main.toPath(), ("# app\n"
			+ "tibco.env.BASE=/opt/base\n"
			+ "tibco.include.tra=inc.tra\n"
			+ "app.home=%BASE%/app\n"
			+ "app.lib=%app.home%/lib:%INC_VAL%\n"
			+ "tab=a\\tb\n").getBytes("ISO-8859-1"));
		Files.write(tmp.newFile("inc.tra").toPath(),
			"inc.value=from-include\ntibco.env.INC_VAL=%inc.value%\n".getBytes("ISO-8859-1"));

		// With an empty environment map, %BASE% and %INC_VAL% can come only from the tibco.env
		// entries of the two files.
		TRAFile tra = new TRAFile(main, Collections.<String, String>emptyMap(), new HashMap<Object, Object>());
		tra.read();
		// BASE is /opt/base, so app.home becomes /opt/base/app. The include sets INC_VAL to
		// inc.value, "from-include", which gives "/opt/base/app/lib:from-include".
		assertEquals("/opt/base/app/lib:from-include", tra.getProperty("app.lib"));
		// The file holds a backslash and a t, which read back as a tab.
		assertEquals("a\tb", tra.get("tab"));

		// A change before the include reaches the bindings after it.
		tra.setProperty("tibco.env.BASE", "/new");
		// app.home and app.lib are resolved when read, not fixed by read(), so they follow the new
		// BASE.
		assertEquals("/new/app/lib:from-include", tra.getProperty("app.lib"));
		tra.put("extra", "x y\f");
		tra.remove("tab");
		tra.write();

		// The write moved the previous content to app.tra.1, which still holds the old BASE.
		assertTrue(new String(Files.readAllBytes(new File(main + ".1").toPath()), "ISO-8859-1").contains("BASE=/opt/base"));
		TRAFile back = new TRAFile(main);
		back.read();
		assertEquals("x y\f", back.getProperty("extra"));
		assertEquals(null, back.get("tab"));
		// The count is BASE, the include line, app.home, app.lib and extra; the comment and the
		// included file's entries are not counted. Index 3 is app.lib, resolved.
		assertEquals(5, back.size());
		assertEquals("/new/app/lib:from-include", back.values().toArray()[3]);
	}

	@Test
	public void severalIncludesAndCircularInclude() throws Exception
	{
		File main = write("m.tra", "tibco.include.tra=a.tra\ntibco.include.tra=b.tra\nx=%A%-%B%\n");
		write("a.tra", "tibco.env.A=1\n");
		write("b.tra", "tibco.include.tra=m.tra\ntibco.env.B=2\n");
		TRAFile tra = new TRAFile(main);
		tra.read();
		try {
			// The cycle m.tra, b.tra, m.tra is not reported by read(); it surfaces when values are
			// resolved, as the cause of an IllegalStateException.
			tra.values().toArray();
			fail();
		} catch (IllegalStateException e) {
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().startsWith("Circular include: the file "));
		}
		write("b.tra", "tibco.env.B=2\n");
		tra.read();
		// Once b.tra's include is gone, the same object reads cleanly. The include lines show as
		// the values "a.tra" and "b.tra", and x resolves to "1-2".
		assertEquals("[a.tra, b.tra, 1-2]", tra.values().toString());
	}

	private File write(String name, String text) throws Exception
	{
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
		return f;
	}

	/** Continued values, escaped keys, the last of duplicate keys, unknown %vars% dropped; written escapes read back; a short \\u fails. */
	@Test
	public void parseEscapesDuplicatesAndRoundTrip() throws Exception
	{
		// Continued lines lose their leading blanks, so "one " + "two" + "three" gives "one
		// twothree". In "k\\=x\\ y : v" the escaped "=" and space belong to the key, and ":"
		// separates it from the value.
		File f = write("p.tra", "a=one \\\n    two\\\n three\n"
			+ "k\\=x\\ y : v\n"
			+ "dup=1\ndup=2\n"
			+ "u=\\u00e9\\u20AC\n"
			+ "undef=%NOPE%z%HOME%\n"
			+ "  # indented comment\n");
		// HOME comes from the map and the unknown %NOPE% is dropped, which leaves "z/h".
		TRAFile tra = new TRAFile(f, Collections.singletonMap("HOME", "/h"), new HashMap<Object, Object>());
		tra.read();
		assertEquals("one twothree", tra.getProperty("a"));
		assertEquals("v", tra.getProperty("k=x y"));
		assertEquals("2", tra.getProperty("dup"));
		assertEquals("\u00e9\u20ac", tra.getProperty("u"));
		assertEquals("z/h", tra.getProperty("undef"));
		// removeProperty returns the surviving last value of the duplicate key.
		assertEquals("2", tra.removeProperty("dup"));
		assertFalse(tra.containsKey("dup"));

		// The leading blank, "#", ":", "=", the backslash and the non-ASCII characters must all be
		// escaped on write to read back unchanged.
		String tricky = " lead #x:y=z\\ \u00e9\u20ac";
		tra.setProperty("w s", tricky);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		tra.write(out);
		TRAFile back = new TRAFile(f);
		back.read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(tricky, back.getProperty("w s"));
		// The five keys are a, "k=x y", u, undef and "w s"; dup was removed.
		assertEquals(5, back.size());
		// A key that ends its line is continued by a value on the next line.
		back.read(new ByteArrayInputStream("key\\\n  value\n".getBytes("ISO-8859-1")));
		assertEquals("value", back.getProperty("key"));

		try {
			back.read(new ByteArrayInputStream("bad=\\u12\n".getBytes("ISO-8859-1")));
			fail();
		} catch (IOException e) {
			assertEquals("The line \"bad=\\u12\" holds an illegal Unicode escape; \\u must be followed by four hexadecimal digits.", e.getMessage());
		}
	}

	/** tibco.tra.backups caps the rotated backups; the oldest goes. */
	@Test
	public void backupsRotateUpToTheConfiguredCount() throws Exception
	{
		File f = new File(tmp.getRoot(), "r.tra");
		TRAFile tra = new TRAFile(f);
		tra.setProperty("tibco.tra.backups", "2");
		for (int i = 0; i < 4; i++) {
			tra.setProperty("n", String.valueOf(i));
			tra.write();
		}
		String[] names = tmp.getRoot().list();
		Arrays.sort(names);
		// Each write after the first moves r.tra to .1 and .1 to .2. With a cap of 2, anything
		// older is dropped.
		assertArrayEquals(new String[] {"r.tra", "r.tra.1", "r.tra.2"}, names);
		TRAFile oldest = new TRAFile(new File(f + ".2"));
		oldest.read();
		// The last write left n=3 in r.tra, .1 holds 2 and .2 holds 1; the copy holding 0 was
		// dropped.
		assertEquals("1", oldest.getProperty("n"));
	}
}
