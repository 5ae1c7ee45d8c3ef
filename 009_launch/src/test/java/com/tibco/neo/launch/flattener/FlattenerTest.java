/*
 * Tests Flattener.main, run in this JVM, on .tra files over the shared site. One run must resolve
 * the roots into a closure and class path, write the adjuster class path, keep backslash-continued
 * roots as one value and leave a .1 backup. Three runs with tibco.tra.backups=2 must keep just two
 * backups and report an unknown root only once in the file.
 */
package com.tibco.neo.launch.flattener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tibco.neo.launch.TestSite;
import com.tibco.neo.launch.tra.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FlattenerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Closure, class path and the -adjust launcher class path are written back; continued roots stay whole. */
    @Test
    public void flattensTheRootsOfATraFileInPlace() throws Exception {
        File site = TestSite.create(tmp.newFolder("site"));
        String plugins = new File(site, "plugins") + File.separator;
        // Two launch plug-in versions are added, and the adjuster class path is expected to name
        // 1.1.0, not 2.0.0.
        for (String version : new String[] { "1.1.0", "2.0.0" }) {
            TestSite.plugin(new File(plugins), "com.tibco.neo.launch_" + version + ".jar",
                    "Bundle-SymbolicName: com.tibco.neo.launch", "Bundle-Version: " + version);
        }
        File tra = TestSite.write(new File(tmp.getRoot(), "app.tra"), "tibco.sites=site;directory=" + site + "\n"
                + "tibco.flattener.roots=plugin;symbolic-name=com.example.a,\\\n    plugin;symbolic-name=com.example.c\n");

        Flattener.main(new String[] { "-adjust", "true", "-file", tra.getPath() });

        Configuration result = new Configuration();
        try (InputStream in = new FileInputStream(tra)) {
            result.read(in);
        }
        // a's Require-Bundle range [1.0.0,2.0.0) takes b 1.1.0 over 1.0.0, and its Import-Package
        // brings in c. a is the unpacked directory, so its entry has no .jar.
        String closure = plugins + "com.example.a_1.0.0" + File.pathSeparator + plugins + "com.example.b_1.1.0.jar"
                + File.pathSeparator + plugins + "com.example.c_2.0.0.jar";
        assertEquals(closure, result.get("tibco.flattener.plugin.closure"));
        assertEquals(closure, result.get("tibco.flattener.class.path"));
        assertEquals("plugin;symbolic-name=com.example.a,plugin;symbolic-name=com.example.c",
                result.get("tibco.flattener.roots"));
        assertEquals(plugins + "com.tibco.neo.launch_1.1.0.jar", result.get("tibco.adjuster.class.path"));
        assertTrue(new File(tra.getPath() + ".1").isFile());
    }

    /** tibco.tra.backups bounds the rotated copies; a root missing from the sites is listed once in the footer. */
    @Test
    public void keepsTheConfiguredBackupsAndListsErrorsInTheFooter() throws Exception {
        File site = TestSite.create(tmp.newFolder("site"));
        File tra = TestSite.write(new File(tmp.getRoot(), "app.tra"), "tibco.tra.backups=2\ntibco.sites=site;directory="
                + site + "\ntibco.flattener.roots=plugin;symbolic-name=nosuch\n");

        // Three runs could make three backups, but with the bound of 2, .2 must exist and .3 must
        // not.
        for (int run = 0; run < 3; run++) {
            Flattener.main(new String[] { "-file", tra.getPath() });
        }

        assertTrue(new File(tra.getPath() + ".2").isFile());
        assertFalse(new File(tra.getPath() + ".3").exists());
        String text = new String(Files.readAllBytes(tra.toPath()), "ISO-8859-1");
        String error = "No plug-in named \"nosuch\" was found in the sites.";
        // indexOf equal to lastIndexOf means the message appears at most once, and the next check
        // requires that it appears at all, so reruns must not pile up copies.
        assertEquals(text, text.indexOf(error), text.lastIndexOf(error));
        assertTrue(text, text.contains(error));
    }
}
