/*
 * Writes plug-in bundles and features to disk for the launch tests, and runs a main class in a
 * child JVM. create lays out a fixed site through plugin and write, and tests add more plug-ins
 * with plugin, whose name decides between a jar and an unpacked directory holding
 * META-INF/MANIFEST.MF. run exists for programs that end by exiting the JVM, so a test can read
 * their exit code.
 */
package com.tibco.neo.launch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * Builds the tests' small site: plugins/com.example.a_1.0.0 (directory, Require-Bundle b,
 * Import-Package c.api, plugin.xml), com.example.b 1.0.0 and 1.1.0 and com.example.c 2.0.0 (jars),
 * and features/com.example.feature_1.0.0/feature.xml.
 */
public final class TestSite {

    /**
     * Returns the same directory it was given, so callers can build further paths from the result.
     */
    public static File create(File site) throws IOException {
        File plugins = new File(site, "plugins");
        File a = plugin(plugins, "com.example.a_1.0.0", "Bundle-SymbolicName: com.example.a", "Bundle-Version: 1.0.0",
                "Require-Bundle: com.example.b;bundle-version=\"[1.0.0,2.0.0)\"", "Import-Package: com.example.c.api");
        write(new File(a, "plugin.xml"), "<plugin><extension-point id=\"greeters\"/></plugin>");
        // Both b versions lie inside a's required range [1.0.0,2.0.0), so resolution has a choice;
        // the flattener test expects 1.1.0.
        for (String v : new String[] { "1.0.0", "1.1.0" }) {
            plugin(plugins, "com.example.b_" + v + ".jar", "Bundle-SymbolicName: com.example.b", "Bundle-Version: " + v,
                    "Export-Package: com.example.b");
        }
        plugin(plugins, "com.example.c_2.0.0.jar", "Bundle-SymbolicName: com.example.c", "Bundle-Version: 2.0.0",
                "Export-Package: com.example.c.api;version=2.0.0");
        write(new File(site, "features/com.example.feature_1.0.0/feature.xml"),
                "<feature id=\"com.example.feature\" version=\"1.0.0\"/>");
        return site;
    }

    /** Writes a plug-in: a jar when the name ends in .jar, else a directory; headers are "Name: value". */
    public static File plugin(File plugins, String name, String... headers) throws IOException {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
        manifest.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
        for (String header : headers) {
            // Splits at the first ": ", so the value may contain further colons. "Require-Bundle:
            // com.example.b;bundle-version=..." gives the name Require-Bundle. A header with no ":
            // " makes indexOf return -1 and substring throw.
            int colon = header.indexOf(": ");
            manifest.getMainAttributes().putValue(header.substring(0, colon), header.substring(colon + 2));
        }
        File file = new File(plugins, name);
        file.getParentFile().mkdirs();
        if (name.endsWith(".jar")) {
            // The jar holds nothing but its manifest.
            new JarOutputStream(new FileOutputStream(file), manifest).close();
        } else {
            new File(file, "META-INF").mkdirs();
            try (OutputStream out = new FileOutputStream(new File(file, "META-INF/MANIFEST.MF"))) {
                manifest.write(out);
            }
        }
        return file;
    }

    public static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        // Written as ISO-8859-1, the encoding the flattener test reads the .tra back with.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        return file;
    }

    /** Runs a program's main in a new JVM on this class path (for mains that call System.exit). */
    public static int run(Class<?> main, String... args) throws Exception {
        String[] command = new String[args.length + 4];
        command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        command[3] = main.getName();
        System.arraycopy(args, 0, command, 4, args.length);
        // inheritIO shows the child's output with the test's own. Standard input is then switched
        // to a pipe and closed at once, so a child that reads it sees end of stream instead of
        // waiting.
        Process process = new ProcessBuilder(command).inheritIO().redirectInput(ProcessBuilder.Redirect.PIPE).start();
        process.getOutputStream().close();
        // A child still running after 60 seconds is killed, and the test fails with
        // IllegalStateException.
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new IllegalStateException(main.getName() + " did not end");
        }
        return process.exitValue();
    }
}
