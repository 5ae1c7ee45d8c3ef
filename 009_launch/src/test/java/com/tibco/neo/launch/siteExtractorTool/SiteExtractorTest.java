/*
 * Runs SiteExtractor.main on sites written under a TemporaryFolder and compares the sorted entry
 * names of the zip it writes. The zip holds each plug-in's manifest under the plug-in's folder or
 * jar name, and each feature's feature.xml.
 */
package com.tibco.neo.launch.siteExtractorTool;

import static org.junit.Assert.assertEquals;

import com.tibco.neo.launch.TestSite;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SiteExtractorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The manifests of directory and jar plug-ins and the feature.xml go into the zip. */
    @Test
    public void zipsTheDescriptorsOfASite() throws Exception {
        File site = TestSite.create(tmp.newFolder("site"));
        File zip = new File(tmp.getRoot(), "site.zip");

        // The arguments are the site folder, then the zip to write.
        SiteExtractor.main(new String[] { site.getPath(), zip.getPath() });

        // Jar plug-ins appear as folders named after the jar, so b's two versions give two
        // separate manifest paths.
        assertEquals(new TreeSet<String>(Arrays.asList("features/com.example.feature_1.0.0/feature.xml",
                "plugins/com.example.a_1.0.0/META-INF/MANIFEST.MF",
                "plugins/com.example.b_1.0.0.jar/META-INF/MANIFEST.MF",
                "plugins/com.example.b_1.1.0.jar/META-INF/MANIFEST.MF",
                "plugins/com.example.c_2.0.0.jar/META-INF/MANIFEST.MF")), names(zip));

        // A site without a features folder gives its plug-ins alone.
        File pluginsOnly = tmp.newFolder("plugins-only");
        // The site holds only a plugins folder with a single jar, so the zip must hold exactly
        // that one manifest.
        TestSite.plugin(new File(pluginsOnly, "plugins"), "com.example.d_1.0.0.jar", "Bundle-SymbolicName: com.example.d");
        zip = new File(tmp.getRoot(), "plugins-only.zip");
        SiteExtractor.main(new String[] { pluginsOnly.getPath(), zip.getPath() });
        assertEquals(Collections.singleton("plugins/com.example.d_1.0.0.jar/META-INF/MANIFEST.MF"), names(zip));
    }

    /**
     * A TreeSet lets the comparison ignore entry order; try-with-resources closes the zip.
     */
    private static Set<String> names(File zip) throws Exception {
        Set<String> names = new TreeSet<String>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            zipFile.stream().forEach(entry -> names.add(entry.getName()));
        }
        return names;
    }
}
