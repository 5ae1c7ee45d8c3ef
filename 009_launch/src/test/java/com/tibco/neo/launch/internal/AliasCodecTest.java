/*
 * Runs AliasCodec through TestSite on the jar that holds the OSGi framework classes. It then
 * checks that each alias table written to the output folder decodes, with java.beans.XMLDecoder,
 * to an object equal to the table of the same name beside AliasResolver.
 */
package com.tibco.neo.launch.internal;

import static org.junit.Assert.assertEquals;

import com.tibco.neo.launch.TestSite;
import com.tibco.neo.launch.model.AliasResolver;

import java.beans.XMLDecoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.FrameworkUtil;

public class AliasCodecTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The tables written from the framework jar are the ones shipped for AliasResolver. */
    @Test
    public void writesTheAliasTablesThatAliasResolverReads() throws Exception {
        // The framework jar is found from the code source of FrameworkUtil, so the test reads
        // whichever framework jar is on the test class path.
        File osgiJar = new File(FrameworkUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File out = tmp.newFolder("out");

        assertEquals(0, TestSite.run(AliasCodec.class, "-f", osgiJar.getPath(), out.getPath()));

        for (String name : new String[] { "osname.aliases", "processor.aliases" }) {
            // The table name is the assertion message, so a failure names the table that differs.
            assertEquals(name, decode(AliasResolver.class.getResourceAsStream(name)),
                    decode(new FileInputStream(new File(out, name))));
        }
    }

    /**
     * Only the first object of each stream is compared; try-with-resources closes the decoder and
     * with it the stream.
     */
    private static Object decode(InputStream in) {
        try (XMLDecoder decoder = new XMLDecoder(in)) {
            return decoder.readObject();
        }
    }
}
