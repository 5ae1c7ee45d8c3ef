/*
 * Command-line tool that prints each plugin of a .tra configuration as "name : version", read
 * either from a file or from standard input. parseArgs first sets the option fields, and
 * generateReport then reads them. The report lists either the Adjuster's resolved closure or, with
 * -allPlugins, every plugin in the installation. With -showUpdate the input is read a second time
 * to flatten the "tibco.flattener.roots" key, and any plugin whose version differs there is marked
 * with "==>" and counted. Standard input is buffered once so both reads see the same bytes.
 */
package com.tibco.neo.launch.componentListTool;

import com.tibco.neo.launch.adjuster.Adjuster;
import com.tibco.neo.launch.internal.Application;
import com.tibco.neo.launch.model.Plugin;
import com.tibco.neo.launch.tra.Configuration;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Stack;

public class ComponentList {

    /**
     * Create an instance. The constructor parses the commandline using
     * parseArgs(). If doHelpOnly() returns true, the report will not be generated.
     * <p>
     *
     * @param args array of command line argument strings -- see usage
     */
    public ComponentList(String[] args) {
        // Both a help request and an argument error make parseArgs return true, so either case
        // prints usage and suppresses the report.
        if (parseArgs(args, false)) {
            usage();
            helpOnly = true;
        }
    }

    public ComponentList() {
    }

    public boolean parseArgs(String[] args, boolean quietInvalidArgs) {
        // Reset on every call so the result reflects only these arguments.
        hadError = false;
        Stack<String> s = new Stack<String>();

        // Arguments are pushed from last down to index 1, so args[1] ends on top. args[0] is
        // pushed only if it is an option, so a leading non-option word is dropped: {"x",
        // "-sortByName"} parses only "-sortByName".
        for (int i = args.length - 1; i > 0; i--) {
            s.push(args[i]);
        }

        if (args.length > 0 && args[0].startsWith("-")) {
            s.push(args[0]);
        }

        while (!s.isEmpty()) {
            String arg = s.peek();

            // Parsing stops at the first token that is not an option; it and everything after it
            // are ignored.
            if (!arg.startsWith("-")) {
                break;
            }

            s.pop();

            // Option names are matched case-insensitively.
            if (arg.equalsIgnoreCase("-traFile")) {
                if (s.isEmpty()) {
                    if (!quietInvalidArgs) {
                        System.err.println(bundle.getString("Error.tool.ComponentList.11200")
                            + arg);
                    }
                    hadError = true;
                } else {
                    inputTRAFile = s.pop();
                }
            } else if (arg.equalsIgnoreCase("-product")) {
                if (s.isEmpty()) {
                    if (!quietInvalidArgs) {
                        System.err.println(bundle.getString("Error.tool.ComponentList.11201")
                            + arg);
                    }
                    hadError = true;
                } else {
                    // resolveProduct returns null, so -product clears inputTRAFile and input comes
                    // from standard input.
                    inputTRAFile = resolveProduct(s.pop());
                }
            } else if (arg.equalsIgnoreCase("-site")) {
                if (s.isEmpty()) {
                    if (!quietInvalidArgs) {
                        System.err.println(bundle.getString("Error.tool.ComponentList.11200")
                            + arg);
                    }
                    hadError = true;
                } else {
                    site = s.pop();
                }
            } else if (arg.equalsIgnoreCase("-report")) {
                if (s.isEmpty()) {
                    if (!quietInvalidArgs) {
                        System.err.println(bundle.getString("Error.tool.ComponentList.11200")
                            + arg);
                    }
                    hadError = true;
                } else {
                    reportFile = s.pop();
                }
            } else if (arg.equalsIgnoreCase("-namePadding")) {
                if (s.isEmpty()) {
                    if (!quietInvalidArgs) {
                        System.err.println(bundle.getString("Error.tool.ComponentList.11200")
                            + arg);
                    }
                    hadError = true;
                } else {
                    // A non-numeric value is reported as an argument error.
                    // Values above MAX_NAME_PADDING are clamped with a warning.
                    try {
                        namePadding = Integer.parseInt(s.pop());
                    } catch (NumberFormatException nfe) {
                        if (!quietInvalidArgs) {
                            System.err.println(bundle.getString("Error.tool.ComponentList.11200")
                                + arg);
                        }
                        hadError = true;
                    }

                    // This check also runs after a parse failure, in which case it tests the
                    // earlier value. Only the upper bound is enforced, e.g. 150 becomes 100, while
                    // negative values pass through unchanged.
                    if (namePadding > MAX_NAME_PADDING) {
                        if (!quietInvalidArgs) {
                            System.err
                                .println(MessageFormat.format(bundle
                                    .getString("Warn.tool.ComponentList.11240"), arg,
                                    (MAX_NAME_PADDING), (namePadding)));
                        }

                        namePadding = MAX_NAME_PADDING;
                    }
                }
            } else if (arg.equalsIgnoreCase("-sortByName")) {
                sortByName = true;
            } else if (arg.equalsIgnoreCase("-allPlugins")) {
                allPlugins = true;
            } else if (arg.equalsIgnoreCase("-showUpdate")) {
                showUpdate = true;
            } else if (arg.equalsIgnoreCase("-help") || arg.equalsIgnoreCase("-?")) {
                // Returns at once, leaving the remaining arguments unparsed and hadError as it
                // stands.
                return true;
            } else {
                if (!quietInvalidArgs) {
                    System.err.println(bundle.getString("Error.tool.ComponentList.11202")
                        + arg);
                }
                hadError = true;
            }
        }

        return hadError;
    }

    /**
     * This method generates a report encoding all of the plugins in this
     * classpath.
     *
     * <b>NOTE:</b> This method is not thread-safe and is not intended to be called
     * multiple times for one ComponentList instance.
     *
     * @param ps the report will be written to this print stream
     * @exception IOException if a component list file has been specified but
     *                            cannot be created
     */
    public void generateReport(PrintStream ps) throws IOException {
        // Only a stream opened here is closed at the end; a stream passed in by the caller stays
        // open.
        boolean ownStream = (ps == null);
        if (ps == null) {
            ps = openReportStream();
        }

        List<Plugin> plugins = getPluginList();

        // Read after the main list so that, with standard input, both reads use the cached bytes.
        if (showUpdate) {
            getReflattenedPluginList();
        }

        final List<?> sortedPlugins;

        // Sorting relies on Plugin's natural ordering, since Arrays.sort here takes no comparator.
        if (sortByName) {
            Plugin[] p = new Plugin[plugins.size()];
            plugins.toArray(p);

            Arrays.sort(p);

            sortedPlugins = Arrays.asList(p);
        } else {
            sortedPlugins = plugins;
        }

        for (Iterator<?> it = sortedPlugins.iterator(); it.hasNext();) {
            printPlugin(ps, (Plugin)it.next());
        }

        if (showUpdate) {
            // Printed last because numUpdated is accumulated while the plugin lines are written.
            ps.println("\n# " + bundle.getString("Info.tool.ComponentList.11130") + " : "
                + numUpdated);
        }

        // System.out is returned by openReportStream when no report file is given, and is never
        // closed.
        if (ownStream && ps != System.out) {
            ps.close();
        }
    }

    /**
     * A convenience method for generating the report in String form. Actually
     * creates a ByteArrayOutputStream and converts it into a String for you.
     *
     * <b>NOTE:</b> This method is not thread-safe and is not intended to be called
     * multiple times for one ComponentList instance.
     *
     * @exception IOException
     */
    public String generateReport() throws IOException {
        // The PrintStream and toString both use the platform default charset, so the bytes
        // round-trip.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(os);

        generateReport(ps);

        return os.toString();
    }

    public boolean doHelpOnly() {
        return helpOnly;
    }

    public static void usage() {
        System.out.println(bundle.getString("Info.tool.ComponentList.11000"));
        System.out.println();
        System.out.println(bundle.getString("Info.tool.ComponentList.11005"));
        System.out.println("   -traFile     " + bundle.getString("Info.tool.ComponentList.11111"));
        System.out.println("   -product     " + bundle.getString("Info.tool.ComponentList.11112"));
        System.out.println("   -site        " + bundle.getString("Info.tool.ComponentList.11118"));
        System.out.println("   -report      " + bundle.getString("Info.tool.ComponentList.11113"));
        System.out.println("   -allPlugins  "
            + bundle.getString("Info.tool.ComponentList.11114"));
        System.out.println("   -showUpdate  "
            + bundle.getString("Info.tool.ComponentList.11117"));
        System.out.println("   -sortByName  "
            + bundle.getString("Info.tool.ComponentList.11115"));
        System.out.println("   -namePadding "
            + bundle.getString("Info.tool.ComponentList.11116"));
        System.out.println("   -help        " + bundle.getString("Info.tool.ComponentList.11120"));
    }

    /**
     * Only an IOException is caught; any other exception from report generation propagates out of
     * main.
     */
    public static void main(String[] args) {
        ComponentList cl = new ComponentList(args);

        if (cl.doHelpOnly()) {
            return;
        }

        try {
            cl.generateReport(null);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    protected List<Plugin> getPluginList() throws IOException {
        InputStream in;

        // A null inputTRAFile means standard input, whether no -traFile was given or -product
        // cleared it.
        if (inputTRAFile == null) {
            in = stdinInput();
        } else {
            in = new BufferedInputStream(new FileInputStream(inputTRAFile));
        }

        Configuration config = new Configuration();
        try {
            config.read(in);
        } finally {
            in.close();
        }

        String errorMessage = bundle.getString("Error.tool.ComponentList.11210");
        final List<Plugin> plugins;

        if (allPlugins) {
            // -allPlugins lists every plugin in the installation, where the -site option overrides
            // "tibco.sites".
            plugins = Application.createInstallation(sitesFor(config), errorMessage).getPlugins();
        } else {
            // The Adjuster reads "tibco.sites" from the configuration itself, so -site has no
            // effect here. Its constructor records failures instead of throwing, so this may
            // return a partial list.
            plugins = new Adjuster(config).getPlugins();
        }

        return plugins;
    }

    protected void getReflattenedPluginList() throws IOException {
        InputStream in;

        if (inputTRAFile == null) {
            in = stdinInput();
        } else {
            in = new BufferedInputStream(new FileInputStream(inputTRAFile));
        }

        Configuration config = new Configuration();
        try {
            config.read(in);
        } finally {
            in.close();
        }

        String errorMessage = bundle.getString("Error.tool.ComponentList.11210");
        // Builds a fresh closure from the "tibco.flattener.roots" key, using the same site choice
        // as the main list.
        final List<Plugin> plugins = Application.createClosure(
            Application.createInstallation(sitesFor(config), errorMessage),
            config.get("tibco.flattener.roots"), errorMessage, true).getPlugins();

        // The capacity is twice the plugin count, which keeps the map under the default load
        // factor without rehashing.
        reflattenedPlugins = new HashMap<String, Plugin>(plugins.size() * 2);

        for (Iterator<Plugin> i = plugins.iterator(); i.hasNext();) {
            Plugin p = i.next();

            // Keyed by symbolic name only, so if two versions share a name, the later one in the
            // list wins.
            reflattenedPlugins.put(p.getBundleSymbolicName().getSymbolicName(), p);
        }
    }

    /**
     * Standard input can be read only once, so the first call buffers it all in 4096-byte chunks
     * until EOF. Each call then returns a new stream over the same bytes.
     */
    private InputStream stdinInput() throws IOException {
        if (stdinBytes == null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = System.in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            stdinBytes = bos.toByteArray();
        }
        return new ByteArrayInputStream(stdinBytes);
    }

    private String sitesFor(Configuration config) {
        String sites;

        if (site != null) {
            // For example, "-site /opt/x" becomes "site;directory=/opt/x".
            sites = "site;directory=" + site;
        } else {
            sites = config.get("tibco.sites");
        }

        return sites;
    }

    private void printPlugin(PrintStream ps, Plugin p) {
        String newVersion = null;

        // A newer version is shown only when the re-flattened plugin exists and its version
        // differs from the listed one; plugins missing from the map print without an arrow.
        if (showUpdate && (reflattenedPlugins != null)) {
            Plugin rfp = reflattenedPlugins.get(p.getBundleSymbolicName().getSymbolicName());

            if (rfp != null) {
                if (!rfp.getBundleVersion().equals(p.getBundleVersion())) {
                    newVersion = rfp.getBundleVersion().toString();
                }
            }
        }

        writePluginLine(ps, p, newVersion);
    }

    private void writePluginLine(PrintStream ps, Plugin p, String newVersion) {
        StringBuffer sb = new StringBuffer(p.getBundleSymbolicName().getSymbolicName());

        int nameLen = sb.length();

        // Pads with spaces up to namePadding characters, e.g. a 10-character name with padding 45
        // gets 35 spaces. Names already at or beyond the width are left as they are.
        for (int i = namePadding; i > nameLen; i--) {
            sb.append(' ');
        }

        sb.append(" : ");
        sb.append(p.getBundleVersion());

        if (newVersion != null) {
            // Counts every plugin line that shows a new version; the counter is never reset, so a
            // second report adds to it.
            numUpdated++;

            sb.append("  ==> ");
            sb.append(newVersion);
        }

        ps.println(sb.toString());
    }

    private PrintStream openReportStream() throws java.io.IOException {
        if (reportFile == null) {
            return System.out;
        }

        File f = new File(reportFile);

        // The PrintStream(File) constructor truncates an existing file, so the report replaces any
        // earlier contents.
        if (!f.exists()) {
            f.createNewFile();
        }

        return new PrintStream(f);
    }

    // Product lookup is not supported; always yields no .tra file.
    private String resolveProduct(String product) {
        return null;
    }

    String inputTRAFile = null;
    String reportFile = null;
    String site = null;
    boolean hadError = false;
    boolean helpOnly = false;
    boolean sortByName = false;
    boolean allPlugins = false;
    boolean showUpdate = false;
    int numUpdated = 0;
    /**
     * The width the symbolic name is padded to before " : " and the version.
     */
    int namePadding = 45;
    /**
     * Stays null unless -showUpdate caused a re-flattened list to be read.
     */
    HashMap<String, Plugin> reflattenedPlugins = null; // name -> Plugin
    /**
     * Holds all of standard input after the first read, so later reads can replay it.
     */
    private byte[] stdinBytes = null;

    private static final ResourceBundle bundle = ResourceBundle
        .getBundle("com.tibco.neo.launch.componentListTool.Resources");

    /**
     * The highest value -namePadding accepts; larger values are clamped to it with a warning.
     */
    protected static int MAX_NAME_PADDING = 100;
}
