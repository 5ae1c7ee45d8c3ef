/*
 * Starts an Equinox framework found through ServiceLoader, installs the launch bundle from its
 * compiled classes and starts it, then reads back the state of every bundle. The tibco.* system
 * properties set by each test steer what that start installs and starts. The @After method clears
 * them so one test's settings never reach the next. Each launch gets its own storage folder, and
 * the framework is stopped after the states are collected.
 */
package com.tibco.neo.launch.osgi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tibco.neo.launch.TestSite;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

public class ActivatorTest {

    /**
     * All system properties these tests may set; clearProperties removes each one after every
     * test.
     */
    private static final String[] KEYS = { "tibco.sites", "tibco.osgi.roots", "tibco.osgi.installs", "tibco.osgi.starts" };

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearProperties() {
        for (String key : KEYS) {
            System.clearProperty(key);
        }
    }

    /** The launch bundle (target/classes) installs the closure of tibco.osgi.roots and starts the roots with a start level. */
    @Test
    public void launchBundleInstallsAndStartsTheRootClosure() throws Exception {
        // TestSite.create lays out a site with com.example.a_1.0.0, b_1.0.0, b_1.1.0 and c_2.0.0,
        // the names checked below.
        File site = TestSite.create(tmp.newFolder("site"));
        System.setProperty("tibco.sites", "site;directory=" + site);
        System.setProperty("tibco.osgi.roots", "plugin;symbolic-name=com.example.a;start-level=4");
        Map<String, Integer> states = launch();
        // Only the root a, which has a start level, is ACTIVE; b_1.1.0 and c_2.0.0 are pulled in
        // and RESOLVED, while b_1.0.0 is never installed.
        assertEquals(Integer.valueOf(Bundle.ACTIVE), states.get("com.example.a_1.0.0"));
        assertEquals(Integer.valueOf(Bundle.RESOLVED), states.get("com.example.b_1.1.0"));
        assertEquals(Integer.valueOf(Bundle.RESOLVED), states.get("com.example.c_2.0.0"));
        assertNull(states.get("com.example.b_1.0.0"));
    }

    /** With tibco.osgi.installs and tibco.osgi.starts set, exactly those are installed and started. */
    @Test
    public void launchBundleInstallsExactlyTheGivenPlugins() throws Exception {
        File plugins = new File(TestSite.create(tmp.newFolder("site")), "plugins");
        System.setProperty("tibco.sites", "site;directory=" + plugins.getParent());
        // tibco.osgi.installs lists jar paths joined with File.pathSeparator; tibco.osgi.starts
        // names only c.
        System.setProperty("tibco.osgi.installs", new File(plugins, "com.example.b_1.0.0.jar") + File.pathSeparator
                + new File(plugins, "com.example.c_2.0.0.jar"));
        System.setProperty("tibco.osgi.starts", new File(plugins, "com.example.c_2.0.0.jar").getPath());
        Map<String, Integer> states = launch();
        // c is started, and b_1.0.0 stays INSTALLED; a and b_1.1.0, not listed, are absent because
        // no roots are used.
        assertEquals(Integer.valueOf(Bundle.ACTIVE), states.get("com.example.c_2.0.0"));
        assertEquals(Integer.valueOf(Bundle.INSTALLED), states.get("com.example.b_1.0.0"));
        assertNull(states.get("com.example.a_1.0.0"));
        assertNull(states.get("com.example.b_1.1.0"));
    }

    /** Starts Equinox, installs and starts the launch bundle, and returns the bundle states by name_version. */
    private Map<String, Integer> launch() throws Exception {
        Map<String, String> config = new HashMap<String, String>();
        config.put("org.osgi.framework.storage", tmp.newFolder("storage").getPath());
        config.put("osgi.install.area", tmp.getRoot().toURI().toString());
        // osgi.framework names the location of the jar holding the framework classes.
        config.put("osgi.framework", FrameworkUtil.class.getProtectionDomain().getCodeSource().getLocation().toString());
        // The first FrameworkFactory on the class path creates the framework.
        Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
        framework.start();
        try {
            File classes = new File(Activator.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            // The "reference:" prefix makes Equinox use the classes folder in place; the states
            // are read right after start returns.
            framework.getBundleContext().installBundle("reference:" + classes.toURI()).start();
            Map<String, Integer> states = new HashMap<String, Integer>();
            for (Bundle bundle : framework.getBundleContext().getBundles()) {
                // Keys look like com.example.a_1.0.0; the framework's own bundle is included too.
                states.put(bundle.getSymbolicName() + "_" + bundle.getVersion(), bundle.getState());
            }
            return states;
        } finally {
            framework.stop();
            // Waits at most 10000 ms for the framework to stop, so its storage is released before
            // TemporaryFolder deletes it.
            framework.waitForStop(10000);
        }
    }
}
