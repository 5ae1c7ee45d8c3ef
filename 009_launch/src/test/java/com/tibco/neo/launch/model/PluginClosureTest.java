/*
 * Builds throwaway plug-in sites under a TemporaryFolder and loads them with
 * Application.createInstallation. It checks the PluginClosure that Application.createClosure
 * derives from a list of root plug-ins: which plug-ins it selects, the start order, the class
 * path, the native library path and the errors it records. Most plug-ins are jars made by the
 * private helper; h_1.0.0 is a directory so it can carry an inner class path folder.
 */
package com.tibco.neo.launch.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tibco.neo.launch.TestSite;
import com.tibco.neo.launch.internal.Application;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PluginClosureTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A fragment root brings its host in range and joins its class path; starts go by level; an optional
     * requirement may be missing, a mandatory one is an error; version plus specification-version exports.
     */
    @Test
    public void selectsHostsFragmentsRequirementsAndStartLevels() throws Exception {
        File site = tmp.newFolder("site");
        File plugins = new File(site, "plugins");
        // A directory plug-in is used so that its Bundle-ClassPath entries "." and "inner" map to
        // the folder itself and its inner folder, the first two expected class path entries.
        File h1 = TestSite.plugin(plugins, "h_1.0.0", "Bundle-SymbolicName: h", "Bundle-Version: 1.0.0",
                "Bundle-ClassPath: .,inner");
        new File(h1, "inner").mkdir();
        // h_2.0.0 lies outside [1.0,2.0), the range of both the fragment host and the h root, so
        // the closure picks h_1.0.0.
        plugin(plugins, "h", "2.0.0");
        plugin(plugins, "f", "1.0.0", "Fragment-Host: h;bundle-version=\"[1.0,2.0)\"");
        // The optional requirement on a missing bundle adds no error, while req's mandatory
        // requirement on missing2 gives the single expected error.
        plugin(plugins, "opt", "1.0.0", "Require-Bundle: missing;resolution:=optional");
        plugin(plugins, "req", "1.0.0", "Require-Bundle: missing2");
        plugin(plugins, "x", "1.0.0", "Export-Package: com.x;version=\"1.1\";specification-version=\"1.1\"");
        plugin(plugins, "y", "1.0.0", "Import-Package: com.x;version=\"[1.0,2.0)\"");
        Installation installation = Application.createInstallation("site;directory=" + site, "error");
        // a quoted value may end with a slash
        assertEquals(installation.getPlugins().toString(),
                Application.createInstallation("site;directory=\"" + site + "/\"", "error").getPlugins().toString());

        // Start levels are f=3, opt=2 and h=1; req and y have none. The expected starts therefore
        // run h, opt, f by rising level, and y is not started. The expected plug-ins leave out
        // req, whose requirement fails, and end with x, which enters only through y's import of
        // com.x: version 1.1 lies in [1.0,2.0).
        PluginClosure closure = Application.createClosure(installation, "plugin;symbolic-name=f;start-level=3,"
                + "plugin;symbolic-name=opt;start-level=2,plugin;symbolic-name=h;version-range=\"[1.0,2.0)\";start-level=1,"
                + "plugin;symbolic-name=req,plugin;symbolic-name=y", "error", true);

        assertEquals("[f_1.0.0, h_1.0.0, opt_1.0.0, y_1.0.0, x_1.0.0]", closure.getPlugins().toString());
        assertEquals("[h_1.0.0, opt_1.0.0, f_1.0.0]", closure.getStarts().toString());
        // The fragment's jar follows its host's two entries, so the fragment joins the host's
        // class path right after the host.
        assertEquals(Arrays.asList(h1, new File(h1, "inner"), new File(plugins, "f_1.0.0.jar")),
                closure.getClassPath().subList(0, 3));
        assertEquals(1, closure.getErrors().size());
        assertTrue(closure.getErrors().get(0).getMessage().endsWith("missing2"));
        // the whole installation keeps both versions of h unless flattened
        assertTrue(Application.createClosure(installation, null, "error", false).getPlugins().toString()
                .contains("h_1.0.0, h_2.0.0"));
        assertTrue(Application.createClosure(installation, null, "error", true).getPlugins().toString()
                .matches("\\[f_1.0.0, h_2.0.0, [^h]*"));
        // without a manifest, fragment.xml makes a fragment; "equivalent" spans the minor version
        File g = TestSite.write(new File(plugins, "g_1.0.0/fragment.xml"), "<fragment id=\"g\" version=\"1.0.0\" "
                + "plugin-id=\"h\" plugin-version=\"1.2.3\" match=\"equivalent\"/>").getParentFile();
        // plugin-version 1.2.3 with match "equivalent" becomes [1.2.3,1.3.0): same major and
        // minor, any higher micro.
        assertEquals("h;bundle-version=[1.2.3,1.3.0)", new Plugin(g).getFragmentHost().toString());
    }

    /** Bundle-NativeCode entries must match OS, processor, language and filter; one with an osversion comes first. */
    @Test
    public void libraryPathTakesTheBestMatchingNativeCode() throws Exception {
        // The machine's own OS name and processor go into here as ";osname=...;processor=...", so
        // entries built from it match this machine.
        FrameworkProperties properties = new FrameworkProperties();
        String os = properties.getProperty("org.osgi.framework.os.name");
        String here = ";osname=\"" + os + "\";processor=\"" + properties.getProperty("org.osgi.framework.processor") + "\"";
        File plugins = new File(tmp.newFolder("site"), "plugins");
        // a.so names the other OS (Linux when this one starts with Win, else Win32) with this
        // processor; b.so wants language zz; c.so has a filter on osgi.os=nosuch. Only plain/d.so
        // matches fully, so n contributes its plain folder.
        File n = TestSite.plugin(plugins, "n_1.0.0", "Bundle-SymbolicName: n", "Bundle-Version: 1.0.0",
                "Bundle-NativeCode: other/a.so;osname=" + (os.startsWith("Win") ? "Linux" : "Win32") + here.substring(here.indexOf(";p"))
                        + ", lang/b.so" + here + ";language=zz, filter/c.so" + here
                        + ";selection-filter=\"(osgi.os=nosuch)\", plain/d.so" + here);
        // Both of m's entries match; the one with an osversion range is preferred, so m
        // contributes versioned instead of plain.
        File m = TestSite.plugin(plugins, "m_1.0.0", "Bundle-SymbolicName: m", "Bundle-Version: 1.0.0",
                "Bundle-NativeCode: plain/d.so" + here + ", versioned/e.so" + here + ";osversion=\"[0.0,100000)\"");
        Installation installation = Application.createInstallation("site;directory=" + plugins.getParent(), "error");

        PluginClosure closure = Application.createClosure(installation, "plugin;symbolic-name=n,plugin;symbolic-name=m",
                "error", true);

        // The library path holds the folder of each chosen entry, not the library file.
        assertEquals(Arrays.asList(new File(n, "plain"), new File(m, "versioned")), closure.getLibraryPath());
        assertTrue(closure.getErrors().toString(), closure.getErrors().isEmpty());
    }

    /**
     * Puts the symbolic-name and version headers after the given ones and names the jar
     * name_version.jar, the naming the expected strings rely on.
     */
    private static File plugin(File plugins, String name, String version, String... headers) throws Exception {
        String[] all = Arrays.copyOf(headers, headers.length + 2);
        all[headers.length] = "Bundle-SymbolicName: " + name;
        all[headers.length + 1] = "Bundle-Version: " + version;
        return TestSite.plugin(plugins, name + "_" + version + ".jar", all);
    }
}
