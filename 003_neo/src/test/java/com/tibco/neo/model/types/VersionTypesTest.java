package com.tibco.neo.model.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Blob;

import org.junit.Test;

import com.tibco.neo.exception.BaseException;
import com.tibco.neo.util.Base64;

/** Version ranges parse and include or exclude; bad specs give the bundle's text. */
public class VersionTypesTest
{
	@Test
	public void rangesIncludeAndExclude() throws Exception
	{
		VersionNumberRange r = new ComponentVersionRangeInfo("com.acme.x:[1.0.0,2.0.0)").getVersionRange();
		assertTrue(r.includes(new VersionNumber("1.0.0")));
		assertTrue(r.includes(new VersionNumber("1.9.9.qual")));
		assertFalse(r.includes(new VersionNumber("2.0.0")));
		assertFalse(new VersionNumberRange("(1.0,2.0]").includes(new VersionNumber("1.0")));

		VersionNumberRange bare = new VersionNumberRange("  1.2 ");
		assertTrue(bare.includes(new VersionNumber("7.0")));
		assertFalse(bare.includes(new VersionNumber("1.1.9")));

		try {
			new ComponentVersionInfo("com.acme.x:1.x");
			fail();
		} catch (BaseException e) {
			assertEquals("The version \"1.x\" is invalid.", e.getMessage());
		}
	}

	/** Numbers order numerically, a qualifier sorts after none, hotfixes by number; malformed versions give the bundle's text. */
	@Test
	public void versionOrderAndRejectedVersions()
	{
		assertTrue(v("1.10").compareTo(v("1.9")) > 0);
		assertTrue(v("1.0.0").compareTo(v("1.0.0.a")) < 0);
		assertTrue(v("1.0.0.HF9").compareTo(v("1.0.0.HF10")) < 0);
		assertTrue(v("1.0.0.HF1").compareTo(v("1.0.0.HF1_v2")) < 0);
		for (String bad : new String[] {"", "1..2", "-1", "1.2.3.a.b"})
			rejects("The version number \"" + bad + "\" is invalid.", () -> v(bad));
		rejects("The version number \"1.2.3.a+b\" contains the invalid character \"+\".", () -> v("1.2.3.a+b"));
	}

	/** Range ends: [v,v] holds v alone, open ends exclude; after "id:" a bare version is exact, no range is any version. */
	@Test
	public void rangeEndsAndSpecs() throws Exception
	{
		VersionNumberRange exact = new VersionNumberRange("[1.0,1.0]");
		assertTrue(exact.includes(v("1.0.0")));
		assertFalse(exact.includes(v("1.0.0.a")));
		assertFalse(new VersionNumberRange("(1.0,2.0)").includes(v("2.0")));
		assertFalse(new ComponentVersionRangeInfo("x:1.2").getVersionRange().includes(v("1.3")));
		assertTrue(new ComponentVersionRangeInfo("x").getVersionRange().includes(v("99")));
		// A malformed range is reported with its own text.
		for (String bad : new String[] {"[1,2", "{1,2}", "[1;2]", "[1,2)x"})
			rejects(bad, () -> new VersionNumberRange(bad));
		String[][] specs = {{"x:", "The version range is missing."}, {":1", "The component ID is missing."},
			{"x:[1,2", "The version range \"[1,2\" is invalid."}};
		for (String[] spec : specs) {
			try {
				new ComponentVersionRangeInfo(spec[0]);
				fail(spec[0]);
			} catch (BaseException e) {
				assertEquals(spec[1], e.getMessage());
			}
		}
	}

	/** Extension IDs split at the last dot and only extension names allow a space; limited strings stop at their limit. */
	@Test
	public void idRulesAndLengthLimits()
	{
		ExtensionID ext = new ExtensionID("a.b.my ext");
		assertEquals("a.b", ext.getComponentID().getStr());
		assertEquals(new ExtensionID("a.b", "my ext"), ext);
		rejects("The extension point name \"my pt\" contains the invalid character \" \"; only letters, digits, \"-\", \"_\" and \".\" are allowed.",
			() -> new ExtensionPointID("a", "my pt"));
		assertEquals(128, new IndexableString("x".repeat(128)).getStr().length());
		rejects("The value is 129 characters long, more than the 128 characters allowed.", () -> new IndexableString("x".repeat(129)));
	}

	/** ModelBlob: 1-based positions, truncate hides the tail, writes may start at length + 1 but no further. */
	@Test
	public void modelBlobPositionsTruncateAndWrites() throws Exception
	{
		Blob b = ModelBlob.createBlobFromString(Base64.encode("hello world".getBytes("UTF-8")));
		assertEquals(8, b.position("o".getBytes("UTF-8"), 6));
		b.truncate(5);
		assertEquals(-1, b.position("world".getBytes("UTF-8"), 1));
		b.setBytes(6, "!!".getBytes("UTF-8"));
		try {
			b.setBytes(9, new byte[1]);
			fail();
		} catch (IndexOutOfBoundsException expected) {
		}
		b.setBinaryStream(8).write("ab".getBytes("UTF-8"));
		assertEquals("hello!!ab", new String(Base64.decode(ModelBlob.convertBlobToString(b)), "UTF-8"));
	}

	private static VersionNumber v(String s)
	{
		return new VersionNumber(s);
	}

	/** Runs the call and expects an IllegalArgumentException with the given message. */
	private static void rejects(String message, Runnable call)
	{
		try {
			call.run();
			fail(message);
		} catch (IllegalArgumentException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
