package com.tibco.neo.model.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.tibco.neo.exception.BaseException;

/** C2: version ranges parse and include or exclude; bad specs give the bundle's text. */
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
}
