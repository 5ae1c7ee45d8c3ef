/*
 * Tests the Adjuster on the shared test site. Run end to end in a child JVM against a .tra file,
 * it must write a .adj file beside it whose closure swaps each plug-in for the highest version
 * with the same major, minor and micro. Called directly, it must keep b at 1.0.0 when 1.0.1
 * exists, drop an entry missing from the site and report an unparsable one as its only error.
 */
package com.tibco.neo.launch.adjuster;

import static org.junit.Assert.assertEquals;

import com.tibco.neo.launch.TestSite;
import com.tibco.neo.launch.internal.Application;
import com.tibco.neo.launch.tra.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AdjusterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Each closure entry becomes the highest compatible (same micro) version; F.tra.adj is written. */
    @Test
    public void writesTheAdjustedClosureBesideTheTraFile() throws Exception {
        File site = TestSite.create(tmp.newFolder("site"));
        String plugins = new File(site, "plugins") + File.separator;
        // 1.0.0.v2 differs from 1.0.0 only in its qualifier, so it is the newer compatible b. The
        // site's 1.1.0 differs in minor and stays out.
        TestSite.plugin(new File(plugins), "com.example.b_1.0.0.v2.jar", "Bundle-SymbolicName: com.example.b",
                "Bundle-Version: 1.0.0.v2");
        File tra = TestSite.write(new File(tmp.getRoot(), "app.tra"), "tibco.sites=site;directory=" + site + "\n"
                + "tibco.flattener.plugin.closure=" + plugins + "com.example.b_1.0.0.jar" + File.pathSeparator + plugins
                + "com.example.c_2.0.0.jar\n");

        // Run through TestSite.run in a separate JVM, where exit code 0 means success.
        assertEquals(0, TestSite.run(Adjuster.class, "-file", tra.getPath()));

        Configuration result = new Configuration();
        try (InputStream in = new FileInputStream(tra.getPath() + ".adj")) {
            result.read(in);
        }
        assertEquals(plugins + "com.example.b_1.0.0.v2.jar" + File.pathSeparator + plugins + "com.example.c_2.0.0.jar",
                result.get("tibco.flattener.plugin.closure"));
    }

    /** The next micro version is out of reach; entries missing from the sites drop silently, unparsable ones are errors. */
    @Test
    public void keepsWithinTheMicroVersionAndReportsUnparsableEntries() throws Exception {
        File site = TestSite.create(tmp.newFolder("site"));
        File plugins = new File(site, "plugins");
        TestSite.plugin(plugins, "com.example.b_1.0.1.jar", "Bundle-SymbolicName: com.example.b", "Bundle-Version: 1.0.1");

        Adjuster adjuster = new Adjuster(Application.createInstallation("site;directory=" + site, "error"),
                Arrays.asList(new File(plugins, "com.example.b_1.0.0.jar"), new File(plugins, "gone_1.0.0.jar"),
                        new File(plugins, "noversion.jar")));

        // Only b remains, still at 1.0.0. gone is absent from the site and dropped, and noversion
        // has no version to parse, which is the one error.
        assertEquals("[com.example.b_1.0.0]", adjuster.getPlugins().toString());
        assertEquals(1, adjuster.getErrors().size());
    }
}
