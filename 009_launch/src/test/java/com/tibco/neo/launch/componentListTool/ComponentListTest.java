/*
 * Tests ComponentList's report for a .tra file on the shared site, read once through -traFile and
 * once from standard input. The report is sorted by name, padded, and shows updates.
 */
package com.tibco.neo.launch.componentListTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tibco.neo.launch.TestSite;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ComponentListTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The closure's plug-ins with versions, and the version a new flattening would pick. */
    @Test
    public void listsTheClosureWithUpdates() throws Exception {
        File site = TestSite.create(tmp.newFolder("site"));
        String plugins = new File(site, "plugins") + File.separator;
        File tra = TestSite.write(new File(tmp.getRoot(), "app.tra"), "tibco.sites=site;directory=" + site + "\n"
                + "tibco.flattener.roots=plugin;symbolic-name=com.example.a\n"
                + "tibco.flattener.plugin.closure=" + plugins + "com.example.b_1.0.0.jar" + File.pathSeparator + plugins
                + "com.example.c_2.0.0.jar\n");

        String report = new ComponentList(new String[] { "-traFile", tra.getPath(), "-showUpdate", "-sortByName",
                "-namePadding", "14" }).generateReport();

        // Names are padded to 14 characters. b shows "==> 1.1.0" because a new flattening would
        // pick the higher b inside a's range, while c has only 2.0.0 and shows no arrow.
        assertTrue(report, report.startsWith("com.example.b  : 1.0.0  ==> 1.1.0" + System.lineSeparator()
                + "com.example.c  : 2.0.0" + System.lineSeparator()));
        assertTrue(report, report.trim().endsWith(": 1"));

        // the same .tra piped on standard input gives the same report
        InputStream in = System.in;
        // Without -traFile the .tra is read from System.in. The original stream is restored in
        // finally so later tests keep it.
        System.setIn(new FileInputStream(tra));
        try {
            assertEquals(report, new ComponentList(new String[] { "-showUpdate", "-sortByName", "-namePadding", "14" })
                    .generateReport());
        } finally {
            System.setIn(in);
        }
    }
}
