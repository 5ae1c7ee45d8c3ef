/*
 * Checks VersionRange parsing, containment, intersection and emptiness, and that malformed range
 * text throws a LaunchException whose message contains the expected phrase.
 */
package com.tibco.neo.launch.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tibco.neo.launch.LaunchException;

import org.junit.Test;

public class VersionRangeTest {

    /** Each end takes its own bracket, a bare version means "at least"; malformed text gets the code's own message. */
    @Test
    public void bracketsSetTheEndsAndMalformedTextIsReported() {
        VersionRange halfOpen = new VersionRange("[1.0, 2.0)");
        VersionRange openLow = new VersionRange("(1.0,2.0]");
        // 1.9.9.z is inside [1.0,2.0); (1.0,2.0] leaves out 1.0 but takes 1.0.0.a, which the
        // qualifier puts above 1.0.0.
        assertTrue(halfOpen.contains(new Version("1.0")) && halfOpen.contains(new Version("1.9.9.z")));
        assertFalse(halfOpen.contains(new Version("2.0")) || openLow.contains(new Version("1.0")));
        assertTrue(openLow.contains(new Version("1.0.0.a")) && openLow.contains(new Version("2.0")));
        // A bare "1.2" is a floor with no ceiling, so 1.1.9 is out and Version.MAX is in.
        assertFalse(new VersionRange("1.2").contains(new Version("1.1.9")));
        assertTrue(new VersionRange("1.2").contains(Version.MAX));
        // The intersection takes the higher low end and the lower high end, each with its open
        // bracket: (1.0.0,2.0.0).
        assertEquals("(1.0.0,2.0.0)", halfOpen.intersect(openLow).toString());
        // [1,1) both takes and leaves out 1, so it holds no version.
        assertTrue(new VersionRange("[1,1)").isEmpty());

        // Expected messages mark the failing position between « and », as in "[1.0«;»2.0]", where
        // a comma was expected.
        for (String[] bad : new String[][] { { "[1.0;2.0]", "at \"[1.0\u00ab;\u00bb2.0]\": expected \",\"" },
                { "[1.0,2.0", "expected \"]\" or \")\"" }, { " 1.0", "expected \"[\" or \"(\"" },
                { "1.", "Illegal minor version at \"1.\u00ab\u00bb\"" }, { "1.2.", "Illegal micro version" },
                { "1.2.3.", "Illegal version qualifier" } }) {
            try {
                new VersionRange(bad[0]);
                fail(bad[0]);
            } catch (LaunchException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(bad[1]));
            }
        }
    }
}
