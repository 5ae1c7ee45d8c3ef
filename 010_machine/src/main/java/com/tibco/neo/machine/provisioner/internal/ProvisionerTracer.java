/*
 * Writes a readable trace of one provisioning run, framed by a prolog written when the trace opens
 * and an epilog written when it closes. open picks the destination, first from trace-to ops among
 * the generated ops and otherwise from a traceTo property. It then writes a banner, the arguments
 * and an Operations header; trace lines written between open and close fall under that header.
 * close writes the State and Results sections, all read from the shared OpProvisioner root, then
 * releases the writer. The state dump covers the environment, system and framework properties, the
 * installation, feature and plugin models, resolver bundles and resolver errors.
 */
package com.tibco.neo.machine.provisioner.internal;

import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.corona.models.installation.machinemodel.TIBCOInstallation;
import com.tibco.neo.machine.internal.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.osgi.service.resolver.BaseDescription;
import org.eclipse.osgi.service.resolver.BundleDescription;
import org.eclipse.osgi.service.resolver.BundleSpecification;
import org.eclipse.osgi.service.resolver.ExportPackageDescription;
import org.eclipse.osgi.service.resolver.HostSpecification;
import org.eclipse.osgi.service.resolver.ImportPackageSpecification;
import org.eclipse.osgi.service.resolver.NativeCodeSpecification;
import org.eclipse.osgi.service.resolver.ResolverError;
import org.slf4j.LoggerFactory;

/**
 * Writer handling and the traceLine, traceHeader and enablement checks are inherited from Tracer;
 * this subclass only chooses the destination and decides what provisioning data to print.
 */
public class ProvisionerTracer extends Tracer {

    /**
     * Source of properties, warnings, models, bundles and results for every section; the
     * constructor rejects null through Util.assertNotNull.
     */
    private OpProvisioner root;

    /**
     * nanoTime taken at construction; the epilog subtracts it, so the reported duration runs from
     * construction to close rather than from open.
     */
    private long time;

    // True when tracing to System.out or System.err, which close flushes but leaves open.
    private boolean standard;

    /**
     * The logger name is fixed to the provisioner's name, so the tracer shares its log category
     * whatever class creates it.
     */
    public ProvisionerTracer(OpProvisioner root) {

        super(LoggerFactory.getLogger("com.tibco.neo.machine.provisioner.Provisioner")); //$NON-NLS-1$

        this.root = Util.assertNotNull(root, "root"); //$NON-NLS-1$
        time = System.nanoTime();
    }

    /**
     * Generated ops are scanned in order, so the last OpTraceTo with a location or a stream wins,
     * and each choice clears the other kind. The destination priority is then location, stream,
     * property value. Any failure becomes a warning on root instead of an exception, so
     * provisioning continues without a trace file.
     */
    public void open(Op[] arguments, Op[] generated) {
        try {
            final OpProvisioner root = this.root;
            final FrameworkProperties properties = root.getProperties();
            String traceTo = properties.getProperty("com.tibco.neo.machine.provisioner.traceTo"); //$NON-NLS-1$
            URI location = null;
            OutputStream stream = null;

            // A null generated array is treated as empty, leaving only the framework property to
            // decide.
            final int imax = generated != null ? generated.length : 0;
            for (int i = 0; i < imax; i++) {
                final Op argument = generated[i];
                if (argument instanceof OpTraceTo) {
                    final OpTraceTo op = (OpTraceTo) argument;
                    final URI opLocation = op.getLocation();
                    final OutputStream opStream = op.getStream();
                    // An OpTraceTo carrying neither a location nor a stream leaves the earlier
                    // choice untouched.
                    if (opLocation != null) {
                        location = opLocation;
                        stream = null;
                    } else if (opStream != null) {
                        stream = opStream;
                        location = null;
                    }
                } else if (argument instanceof OpProperty) {
                    final OpProperty op = (OpProperty) argument;
                    final String key = op.getKey();
                    // A property op with a null key discards the traceTo value found so far,
                    // including one read from the framework properties. A later op with the
                    // traceTo key can still set it again.
                    if (key == null) {
                        traceTo = null;
                    } else if ("com.tibco.neo.machine.provisioner.traceTo".equals(key)) { //$NON-NLS-1$
                        traceTo = op.getValue();
                    }
                }
            }

            // Example: generated ops [traceTo(stream S), traceTo(location L)] leave location = L
            // and stream = null, so only L is opened and S is ignored.
            if (location != null) {
                openLocation(location);
            } else if (stream != null) {
                openStream(stream);
            } else {
                openProperties(traceTo);
            }
        } catch (final Exception cause) {
            final Exception cause2 = new ProvisionerBaseException(cause,
                    InternalMessageBundle.TraceWriter_OpenError);
            root.getWarnings().add(cause2);
        }

        // Runs even when opening failed; the prolog itself returns at once unless isEnabled or
        // isTraceEnabled reports true.
        traceProlog(arguments);
    }

    /**
     * "out" and "err" select the standard streams, null means no trace, a value starting with
     * "file:" is parsed as a URI, and anything else is taken as a path. For example "trace.log" is
     * opened for appending, whereas a "file:" URI goes through openLocation and truncates the
     * file.
     */
    private void openProperties(String traceTo) throws IOException, URISyntaxException {
        if ("out".equals(traceTo)) { //$NON-NLS-1$
            openStream(System.out);
        } else if ("err".equals(traceTo)) { //$NON-NLS-1$
            openStream(System.err);
        } else if (traceTo == null) {
            // no trace
        } else if (traceTo.startsWith("file:")) { //$NON-NLS-1$
            URI location = new URI(traceTo);
            openLocation(location);
        } else {
            File file = new File(traceTo);
            openFile(file);
        }
    }

    private void openFile(File file) throws IOException {
        // Opened in append mode, so output from earlier runs written to the same path is kept.
        OutputStream stream = new FileOutputStream(file, true);
        openStream(stream);
    }

    private void openLocation(URI location) throws IOException {
        File file = Util.toFile(location);
        // Opened without append, unlike openFile, so an existing file at this location is
        // overwritten.
        OutputStream stream = new FileOutputStream(file);
        openStream(stream);
    }

    private void openStream(OutputStream stream) throws IOException {

        // Output is always encoded as UTF-8, independent of the platform default charset.
        OutputStreamWriter writer = new OutputStreamWriter(stream, "UTF-8");//$NON-NLS-1$

        setWriter(new PrintWriter(writer));
        // The check is by identity, so only the actual System.out or System.err objects count as
        // standard; any other stream is closed by close.
        standard = stream == System.out || stream == System.err;
    }

    /**
     * The epilog is written first, while the writer is still set. Standard streams are only
     * flushed, because closing the PrintWriter would also close the process's System.out or
     * System.err. Other streams are closed through Util.close. The writer is cleared at the end in
     * either case.
     */
    public void close() {
        traceEpilog();
        if (standard) {
            getWriter().flush();
        } else {
            Util.close(getWriter());
        }
        setWriter(null);
    }

    /**
     * Order: banner, invocation time, optional description, legend, then the Arguments section. It
     * ends with an Operations header that later trace lines fill.
     */
    private void traceProlog(Op[] arguments) {

        if (!isEnabled() && !isTraceEnabled()) {
            return;
        }

        final String description = root.getDescription();

        traceHeader(""); //$NON-NLS-1$
        traceHeader("Provisioner"); //$NON-NLS-1$
        traceHeader(""); //$NON-NLS-1$
        traceHeader("Copyright (c) 2008-2009 Acme Corp."); //$NON-NLS-1$
        traceHeader("All Rights Reserved."); //$NON-NLS-1$
        traceHeader(""); //$NON-NLS-1$
        // Stamped with the current time when the prolog runs, not when the tracer was constructed.
        traceHeader("Invoked: %1$s", new Date());//$NON-NLS-1$
        if (description != null) {
            traceHeader("Description: %1$s", description); //$NON-NLS-1$
        }
        traceHeader(""); //$NON-NLS-1$
        traceHeader("Every trace line has a unique number."); //$NON-NLS-1$
        traceHeader("Every model has a unique <id>."); //$NON-NLS-1$
        traceHeader("Every bundle has a unique [id]."); //$NON-NLS-1$
        traceHeader(""); //$NON-NLS-1$

        traceLine(""); //$NON-NLS-1$

        traceHeader(""); //$NON-NLS-1$
        traceHeader("Arguments"); //$NON-NLS-1$
        traceHeader(""); //$NON-NLS-1$

        // A null arguments array is treated as empty and null entries are skipped; each op is
        // printed through its toString after a blank line.
        final int imax = arguments != null ? arguments.length : 0;
        for (int i = 0; i < imax; i++) {
            final Op op = arguments[i];
            if (op != null) {
                traceLine(""); //$NON-NLS-1$
                traceLine("%1$s", op); //$NON-NLS-1$
            }
        }

        traceLine(""); //$NON-NLS-1$

        traceHeader(""); //$NON-NLS-1$
        traceHeader("Operations"); //$NON-NLS-1$
        traceHeader(""); //$NON-NLS-1$

        traceLine(""); //$NON-NLS-1$
    }

    /**
     * Returns early under the same enablement test as the prolog. The State section is followed by
     * Results lists, each numbered from 1 with the counter reset for every list. Warnings and
     * errors come next, then the elapsed time.
     */
    private void traceEpilog() {

        if (!isEnabled() && !isTraceEnabled()) {
            return;
        }

        traceLine(""); //$NON-NLS-1$

        traceHeader(""); //$NON-NLS-1$
        traceHeader("State"); //$NON-NLS-1$
        traceHeader(""); //$NON-NLS-1$

        traceSystemEnvironment();
        traceSystemProperties();
        traceFrameworkProperties();
        traceStateInstallations();
        traceStateFeatures();
        traceStatePlugins();
        traceStateBundles();
        traceStateErrors();

        traceLine(""); //$NON-NLS-1$

        traceHeader(""); //$NON-NLS-1$
        traceHeader("Results"); //$NON-NLS-1$
        traceHeader(""); //$NON-NLS-1$

        int index = 0;
        traceLine(""); //$NON-NLS-1$
        traceHeader("TIBCO Installations"); //$NON-NLS-1$
        for (Installation installation : root.getProvisionedInstallations()) {
            traceLine("");  //$NON-NLS-1$
            // %4d right-aligns the index in four columns, so the first entry prints as "[   1]".
            traceLine("[%1$4d] %2$s", ++index, installation); //$NON-NLS-1$
        }

        index = 0;
        traceLine("");  //$NON-NLS-1$
        traceHeader("Release Units"); //$NON-NLS-1$
        for (Feature feature : root.getProvisionedFeatures()) {
            traceLine("");  //$NON-NLS-1$
            traceLine("[%1$4d] %2$s", ++index, feature); //$NON-NLS-1$
        }

        index = 0;
        traceLine("");  //$NON-NLS-1$
        traceHeader("Release Unit Members"); //$NON-NLS-1$
        for (Plugin plugin : root.getProvisionedPlugins()) {
            traceLine("");  //$NON-NLS-1$
            traceLine("[%1$4d] %2$s", ++index, plugin); //$NON-NLS-1$
        }

        index = 0;
        traceLine("");  //$NON-NLS-1$
        traceHeader("Class Path Members"); //$NON-NLS-1$
        for (File classPath : root.getProvisionedClassPath()) {
            traceLine("");  //$NON-NLS-1$
            traceLine("[%1$4d] %2$s", ++index, Util.formatFile(classPath)); //$NON-NLS-1$
        }

        index = 0;
        traceLine("");  //$NON-NLS-1$
        traceHeader("Library Path Members"); //$NON-NLS-1$
        for (File libraryPath : root.getProvisionedLibraryPath()) {
            traceLine("");  //$NON-NLS-1$
            traceLine("[%1$4d] %2$s", ++index, Util.formatFile(libraryPath)); //$NON-NLS-1$
        }

        index = 0;
        traceLine("");  //$NON-NLS-1$
        traceHeader("Library Files Members"); //$NON-NLS-1$
        for (File libraryFile : root.getProvisionedLibraryFiles()) {
            traceLine("");  //$NON-NLS-1$
            traceLine("[%1$4d] %2$s", ++index, Util.formatFile(libraryFile)); //$NON-NLS-1$
        }

        index = 0;
        traceLine("");  //$NON-NLS-1$
        traceHeader("Warnings"); //$NON-NLS-1$
        // Any warning added when opening the trace failed also appears here, alongside the
        // provisioner's own warnings.
        for (Throwable warning : root.getWarnings()) {
            traceThrowable(++index, warning);
        }

        index = 0;
        traceLine(""); //$NON-NLS-1$
        traceHeader("Errors"); //$NON-NLS-1$
        for (Throwable error : root.getErrors()) {
            traceThrowable(++index, error);
        }

        // This local shadows the field and holds the elapsed nanoseconds since construction.
        final long time = System.nanoTime() - this.time;

        traceLine(""); //$NON-NLS-1$
        traceHeader(""); //$NON-NLS-1$
        traceHeader(""); //$NON-NLS-1$
        traceHeader("Provisioned in:"); //$NON-NLS-1$
        // Dividing by 1e9 gives seconds, and %f prints six decimals; for example 2,500,000,000 ns
        // prints "2.500000 seconds".
        traceHeader("%1$f seconds", time / 1000000000D); //$NON-NLS-1$
        traceHeader(""); //$NON-NLS-1$
        traceHeader(""); //$NON-NLS-1$

        traceLine(""); //$NON-NLS-1$
    }

    /**
     * Keys are sorted before printing so the output order does not depend on the map's iteration
     * order.
     */
    private void traceSystemEnvironment() {

        traceLine(""); //$NON-NLS-1$
        traceHeader("System Environment"); //$NON-NLS-1$
        traceLine(""); //$NON-NLS-1$

        final Map<String, String> map = System.getenv();

        // Util.STRINGS only supplies the array type for toArray; a larger array is allocated when
        // the map has more entries.
        final String[] keys = map.keySet().toArray(Util.STRINGS);
        Arrays.sort(keys);

        for (int i = 0; i < keys.length; i++) {
            final String key = keys[i];
            final String value = map.get(key);
            traceEntry(key, value);
        }
    }

    private void traceSystemProperties() {

        traceLine(""); //$NON-NLS-1$
        traceHeader("System Properties"); //$NON-NLS-1$
        traceLine(""); //$NON-NLS-1$

        // Arrays.sort on Object[] uses natural ordering, so the keys must be mutually Comparable,
        // as String keys are.
        final Map<Object, Object> map = System.getProperties();

        final Object[] keys = map.keySet().toArray(Util.OBJECTS);
        Arrays.sort(keys);

        for (int i = 0; i < keys.length; i++) {
            final Object key = keys[i];
            final Object value = map.get(key);
            traceEntry(key, value);
        }
    }

    private void traceFrameworkProperties() {

        traceLine(""); //$NON-NLS-1$
        traceHeader("Framework Properties"); //$NON-NLS-1$
        traceLine(""); //$NON-NLS-1$

        // Framework properties are dumped the same way as system properties: sorted keys, then one
        // encoded key=value entry each.
        final Map<Object, Object> map = root.getProperties();

        final Object[] keys = map.keySet().toArray(Util.OBJECTS);
        Arrays.sort(keys);

        for (int i = 0; i < keys.length; i++) {
            final Object key = keys[i];
            final Object value = map.get(key);
            traceEntry(key, value);
        }
    }

    /**
     * Builds "key=value" from the encoded forms and splits it into chunks. The first chunk holds
     * up to 100 characters at indent 0; every later chunk holds up to 96 characters at indent 1.
     * Example: 250 characters print as 100, 96 and 54. The builder is never empty at first because
     * '=' is always appended.
     */
    private void traceEntry(Object key, Object value) {

        final StringBuilder b = new StringBuilder();
        b.append(encode(key));
        b.append('=');
        b.append(encode(value));

        int indent = 0;
        int max = 100;
        while (b.length() > 0) {
            final String line = b.substring(0, Math.min(max, b.length()));
            b.delete(0, line.length());
            traceLine(indent, "%1$s", new Object[] { line }); //$NON-NLS-1$
            // max shrinks only once, on the switch from the first chunk to continuation chunks;
            // after that every chunk keeps the same indent and limit.
            if (indent == 0) {
                indent = 1;
                max -= 4;
            }
        }
    }

    /**
     * null prints as the literal "null"; any other value goes through its toString and
     * Util.formatEncodedString.
     */
    private String encode(Object object) {
        return object != null ? Util.formatEncodedString(object.toString()) : "null"; //$NON-NLS-1$
    }

    /**
     * Prints each known installation, then indents under it the feature model that root.modelFor
     * returns for each release unit. Installations without an installation model, and null release
     * units, print nothing beneath the installation line.
     */
    private void traceStateInstallations() {

        traceLine(""); //$NON-NLS-1$
        traceHeader("Installations (TIBCOInstallations)"); //$NON-NLS-1$

        for (Installation installation : root.getInstallations()) {

            traceLine(""); //$NON-NLS-1$
            traceLine("%1$s", installation); //$NON-NLS-1$

            final TIBCOInstallation tibcoInstallation = installation.getTIBCOInstallation();
            if (tibcoInstallation != null) {
                final int imax = tibcoInstallation.getReleaseUnits().size();
                for (int i = 0; i < imax; i++) {
                    final ReleaseUnit releaseUnit = tibcoInstallation.getReleaseUnits().get(i);
                    if (releaseUnit != null) {
                        final Feature feature = root.modelFor(releaseUnit);
                        traceLine(1, "%1$s", feature); //$NON-NLS-1$
                    }
                }
            }
        }
    }

    /**
     * Walks the feature registry in its own order. Each feature prints its location, fault chain,
     * owning installation and the plugin models of its release unit's member bundles. The registry
     * iterator is released after the loop.
     */
    private void traceStateFeatures() {

        traceLine(""); //$NON-NLS-1$
        traceHeader("Features (ReleaseUnits)"); //$NON-NLS-1$

        final Registry.Iter<Feature> featureIter = root.getFeatureRegistry().iterator();
        while (featureIter.hasNext()) {

            final Feature feature = featureIter.next();

            traceLine(""); //$NON-NLS-1$
            traceLine("%1$s", feature); //$NON-NLS-1$

            final URI location = feature.getLocation();
            if(location != null) {
                traceLine(1, "at %1$s", location); //$NON-NLS-1$
            }

            traceFault(feature.getFault());

            final Installation installation = feature.getInstallation();
            if(installation != null) {
                traceLine(1,"%1$s",installation);
            }

            final ReleaseUnit releaseUnit = feature.getReleaseUnit();
            if (releaseUnit != null) {
                // The member list is fetched again by index on each pass; null members are skipped
                // rather than mapped.
                final int imax = releaseUnit.getMemberBundles().size();
                for (int i = 0; i < imax; i++) {
                    final ReleaseUnitMember releaseUnitMember = releaseUnit.getMemberBundles().get(i);
                    if (releaseUnitMember != null) {
                        final Plugin plugin = root.modelFor(releaseUnitMember);
                        traceLine(1, "%1$s", plugin); //$NON-NLS-1$
                    }
                }
            }
        }
        featureIter.release();
    }

    /**
     * Like the feature walk, but each plugin prints its owning feature and that feature's
     * installation instead of its members.
     */
    private void traceStatePlugins() {

        traceLine(""); //$NON-NLS-1$
        traceHeader("Plugins (ReleaseUnitMembers)"); //$NON-NLS-1$

        final Registry.Iter<Plugin> pluginIter = root.getPluginRegistry().iterator();
        while (pluginIter.hasNext()) {

            final Plugin plugin = pluginIter.next();

            traceLine(""); //$NON-NLS-1$
            traceLine("%1$s", plugin); //$NON-NLS-1$

            final URI location = plugin.getLocation();
            if(location != null) {
                traceLine(1, "at %1$s", location); //$NON-NLS-1$
            }

            traceFault(plugin.getFault());

            final Feature feature = plugin.getFeature();
            if (feature != null) {

                traceLine(1, "%1$s", feature); //$NON-NLS-1$

                final Installation installation = feature.getInstallation();
                if(installation != null) {
                    traceLine(1,"%1$s",installation);
                }
            }
        }
        pluginIter.release();
    }

    /**
     * Walks the fault and its parents; the first prints plainly and every later one as "caused
     * by". For example fault A with parent B prints "A" then "caused by B"; a null fault prints
     * nothing.
     */
    private void traceFault(Op fault) {

        boolean cause = false;

        for (; fault != null; fault = fault.getParent()) {

            if (cause) {
                traceLine(1, "caused by %1$s", fault); //$NON-NLS-1$
            } else {
                cause = true;
                traceLine(1, "%1$s", fault); //$NON-NLS-1$
            }
        }
    }

    /**
     * A ProvisionerBaseException from root.getBundles is reduced to a single trace line, so the
     * rest of the epilog is still written.
     */
    private void traceStateBundles() {

        traceLine(""); //$NON-NLS-1$
        traceHeader("Resolver Bundles"); //$NON-NLS-1$

        try {
            final BundleDescription[] bundles = root.getBundles();
            final int imax = bundles.length;
            for (int i = 0; i < imax; i++) {
                final BundleDescription bundle = bundles[i];
                traceBundle(bundle);
            }
        } catch (final ProvisionerBaseException cause) {
            traceLine("could not get bundles: %1$s", cause.toString()); //$NON-NLS-1$
        }
    }

    /**
     * Prints a bundle's resolver description; each section appears only when it has content. The
     * builder b is reused for every manifest-style line and reset with setLength(0) each time. The
     * set tracks bundles already visited during the error walk.
     */
    private void traceBundle(final BundleDescription bundle) {

        final Set<BundleDescription> set = new HashSet<BundleDescription>();
        final StringBuilder b = new StringBuilder();

        traceLine(""); //$NON-NLS-1$
        traceLine("Bundle[%1$d] for %2$s", bundle.getBundleId(), Plugin.getPluginFor(bundle)); //$NON-NLS-1$

        if (bundle.isSingleton()) {
            traceLine(1, "SINGLETON"); //$NON-NLS-1$
        }

        final HostSpecification host = bundle.getHost();
        // Only fragments have a host specification, so the HOST section appears only for fragments
        // whose hosts are known.
        final BundleDescription[] hosts = host != null ? host.getHosts() : null;
        if (hosts != null) {
            traceLine(1, "HOST"); //$NON-NLS-1$
            for (int i = 0; i < hosts.length; i++) {
                traceLine(2, "Bundle[%1$d] for %2$s", hosts[i].getBundleId(), Plugin.getPluginFor(hosts[i])); //$NON-NLS-1$
            }
        }

        final BundleDescription[] fragments = bundle.getFragments();
        if (fragments != null && fragments.length > 0) {
            traceLine(1, "FRAGMENTS"); //$NON-NLS-1$
            for (int i = 0; i < fragments.length; i++) {
                traceLine(2, "Bundle[%1$d} for %2$s", fragments[i].getBundleId(), Plugin.getPluginFor(fragments[i])); //$NON-NLS-1$
            }
        }

        traceBundlePrerequisites(bundle);

        traceBundleDependents(bundle);

        final String[] ees = bundle.getExecutionEnvironments();
        if (ees != null && ees.length > 0) {
            traceLine(1, "EXECUTION ENVIRONMENTS"); //$NON-NLS-1$
            for (int i = 0; i < ees.length; i++) {
                traceLine(2, "%1$s", ees[i]); //$NON-NLS-1$
            }
        }

        final String pf = bundle.getPlatformFilter();
        if (pf != null) {
            traceLine(1, "PLATFORM FILTER"); //$NON-NLS-1$
            traceLine(2, "%1$s", pf); //$NON-NLS-1$
        }

        final ExportPackageDescription[] exports = bundle.getExportPackages();
        if (exports != null && exports.length > 0) {
            traceLine(1, "EXPORTED PACKAGES"); //$NON-NLS-1$
            for (int i = 0; i < exports.length; i++) {
                final ExportPackageDescription desc = exports[i];
                b.setLength(0);
                // Formats the line like a manifest header, for example "Export-Package:
                // p;x:=\"v\";version=\"1.0\"", with directives before attributes.
                appendHeader(b, "Export-Package"); //$NON-NLS-1$
                appendValue(b, desc.getName());
                appendDirectives(b, desc.getDirectives());
                appendAttributes(b, desc.getAttributes());
                traceLine(2, "%1$s", b.toString()); //$NON-NLS-1$
            }
        }

        final ImportPackageSpecification[] imports = bundle.getImportPackages();
        if (imports != null && imports.length > 0) {
            traceLine(1, "IMPORTED PACKAGES"); //$NON-NLS-1$
            for (int i = 0; i < imports.length; i++) {
                final ImportPackageSpecification desc = imports[i];
                b.setLength(0);
                appendHeader(b, "Import-Package"); //$NON-NLS-1$
                appendValue(b, desc.getName());
                appendDirectives(b, desc.getDirectives());
                appendAttributes(b, desc.getAttributes());
                traceLine(2, "%1$s", b); //$NON-NLS-1$
                // A supplier that is itself a bundle description is printed directly; any other
                // supplier, such as an exported package, is printed through the bundle it comes
                // from.
                final BaseDescription supplier = desc.getSupplier();
                if (supplier instanceof BundleDescription) {
                    BundleDescription supplierBundle = (BundleDescription) supplier;
                    traceLine(3, "Bundle[%1$d] for %2$s", supplierBundle.getBundleId(), Plugin.getPluginFor(supplierBundle)); //$NON-NLS-1$
                } else if (supplier != null) {
                    BundleDescription supplierBundle = supplier.getSupplier();
                    traceLine(3, "Bundle[%1$d] for %2$s", supplierBundle.getBundleId(), Plugin.getPluginFor(supplierBundle)); //$NON-NLS-1$
                }
            }
        }

        final BundleSpecification[] requires = bundle.getRequiredBundles();
        if (requires != null && requires.length > 0) {
            traceLine(1, "REQUIRED BUNDLES"); //$NON-NLS-1$
            for (int i = 0; i < requires.length; i++) {
                final BundleSpecification desc = requires[i];
                b.setLength(0);
                appendHeader(b, "Require-Bundle"); //$NON-NLS-1$
                appendValue(b, desc.getName());
                // The resolution and visibility directives are rebuilt from boolean flags because
                // the specification exposes them as flags rather than as a directive map.
                appendDirective(b, "resolution", desc.isOptional() ? "optional" : "mandatory"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                appendDirective(b, "visibility", desc.isExported() ? "reexport" : "private"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                appendAttribute(b, "bundle-version", desc.getVersionRange()); //$NON-NLS-1$
                traceLine(2, "%1$s", b.toString()); //$NON-NLS-1$
                final BaseDescription supplier = requires[i].getSupplier();
                if (supplier instanceof BundleDescription) {
                    final BundleDescription supplierBundle = (BundleDescription) supplier;
                    traceLine(3, "Bundle[%1$d] for %2$s", supplierBundle.getBundleId(), Plugin.getPluginFor(supplierBundle)); //$NON-NLS-1$
                } else if (supplier != null) {
                    final BundleDescription supplierBundle = supplier.getSupplier();
                    traceLine(3, "Bundle[%1$d] for %2$s", supplierBundle.getBundleId(), Plugin.getPluginFor(supplierBundle)); //$NON-NLS-1$
                }
            }
        }

        final NativeCodeSpecification natives = bundle.getNativeCodeSpecification();
        if (natives != null) {
            traceLine(1, "NATIVE CODE"); //$NON-NLS-1$
            traceLine(2, "%1$s", natives); //$NON-NLS-1$
        }

        // Errors are traced only for unresolved bundles, and the visited set is cleared so each
        // bundle's error walk starts fresh.
        if (!bundle.isResolved()) {
            traceLine(1, "ERRORS"); //$NON-NLS-1$
            set.clear();
            traceBundleError(2, set, bundle);
        }
    }

    /**
     * A null header appends nothing, not even the ": " separator.
     */
    private void appendHeader(StringBuilder b, String header) {
        if (header != null) {
            b.append(header);
            b.append(": "); //$NON-NLS-1$
        }
    }

    private void appendValue(StringBuilder b, String string) {
        if (string != null) {
            b.append(string);
        }
    }

    /**
     * Entries are appended in the map's iteration order, each through appendAttribute with "=" as
     * the separator.
     */
    private void appendAttributes(StringBuilder b, Map<?, ?> attributes) {
        if (attributes != null) {
            for (Map.Entry<?, ?> entry : attributes.entrySet()) {
                appendAttribute(b, entry.getKey(), entry.getValue());
            }
        }
    }

    @SuppressWarnings("static-method")
    private void appendAttribute(StringBuilder b, Object key, Object value) {
        appendParameter(b, key, value, "="); //$NON-NLS-1$
    }

    /**
     * Same as appendAttributes but with ":=", the manifest separator for directives.
     */
    private void appendDirectives(StringBuilder b, Map<?, ?> directives) {
        if (directives != null) {
            for (Map.Entry<?, ?> entry : directives.entrySet()) {
                appendDirective(b, entry.getKey(), entry.getValue());
            }
        }
    }

    @SuppressWarnings("static-method")
    private void appendDirective(StringBuilder b, Object key, Object value) {
        appendParameter(b, key, value, ":="); //$NON-NLS-1$
    }

    @SuppressWarnings("static-method")
    private void appendParameter(StringBuilder b, Object key, Object value, String separator) {
        if (value != null) {
            b.append(";"); //$NON-NLS-1$
            b.append(key);
            b.append(separator);
            b.append("\""); //$NON-NLS-1$
            if (value instanceof List) {
                final List<?> list = (List<?>) value;
                final int imax = list.size();
                for (int i = 0; i < imax; i++) {
                    if (i > 0) {
                        b.append(","); //$NON-NLS-1$
                    }
                    final Object element = list.get(i);
                    b.append(element);
                }
            } else if (value.getClass().isArray()) {
                // java.lang.reflect.Array reads primitive arrays as well as object arrays, boxing
                // each element before appending.
                final int imax = Array.getLength(value);
                for (int i = 0; i < imax; i++) {
                    if (i > 0) {
                        b.append(","); //$NON-NLS-1$
                    }
                    final Object element = Array.get(value, i);
                    b.append(element);
                }
            } else {
                b.append(value);
            }
            b.append("\""); //$NON-NLS-1$
        }
    }

    /**
     * Only leaf links start a tree; each tree is printed from the leaf down through its
     * antecedents with a fresh path set. A failed query is reduced to a single trace line.
     */
    private void traceStateErrors() {

        traceLine(""); //$NON-NLS-1$
        traceHeader("Resolver Errors"); //$NON-NLS-1$

        try {
            final List<ErrorLink> errors = root.getResolverErrors();
            final int imax = errors.size();
            for (int i = 0; i < imax; i++) {
                final ErrorLink link = errors.get(i);
                if (link.isLeaf()) {
                    traceLine(""); //$NON-NLS-1$
                    traceError(0, new HashSet<ErrorLink>(), link);
                }
            }
        } catch (final ProvisionerBaseException cause) {
            traceLine("could not query errors: %1$s", cause.toString()); //$NON-NLS-1$
        }
    }

    /**
     * path holds the links on the current recursion path, so a cycle such as A -> B -> A prints A
     * and B and then stops. The link is removed on return, so an antecedent shared by two branches
     * prints under each branch.
     */
    private void traceError(int depth, Set<ErrorLink> path, ErrorLink link) {

        if (!path.add(link)) {
            return;
        }

        traceLine(depth, "%1$s", link); //$NON-NLS-1$

        final List<ErrorLink> antecedents = link.getAntecedents();
        final int imax = antecedents.size();
        for (int i = 0; i < imax; i++) {
            final ErrorLink antecedent = antecedents.get(i);
            traceError(depth + 1, path, antecedent);
        }

        // Removing the link here is what limits the cycle check to the current path rather than to
        // the whole tree.
        path.remove(link);
    }

    /**
     * Like the prerequisites query, a failed dependents query prints a single line instead of
     * aborting the bundle trace.
     */
    private void traceBundleDependents(BundleDescription bundle) {
        try {
            final BundleDescription[] bundles = root.getBundleDependents(bundle);
            traceBundleGroup(bundle, "DEPENDENTS", bundles); //$NON-NLS-1$
        } catch (final ProvisionerBaseException cause) {
            traceLine("could not query dependents: %1$s", cause.toString()); //$NON-NLS-1$
        }
    }

    private void traceBundlePrerequisites(BundleDescription bundle) {
        try {
            final BundleDescription[] bundles = root.getBundlePrerequisites(bundle);
            traceBundleGroup(bundle, "PREREQUISITES", bundles); //$NON-NLS-1$
        } catch (final ProvisionerBaseException cause) {
            traceLine("could not query prerequisites: %1$s", cause.toString()); //$NON-NLS-1$
        }
    }

    /**
     * An array of fewer than two entries prints nothing, not even the label. When listing, the
     * traced bundle itself is skipped by identity.
     */
    private void traceBundleGroup(BundleDescription bundle, String label, BundleDescription[] bundles) {

        if (bundles.length < 2) {
            return;
        }

        traceLine(1, label);
        for (int i = 0; i < bundles.length; i++) {
            if (bundles[i] != bundle) {
                traceLine(2, "Bundle[%1$d] for %2$s", bundles[i].getBundleId(), Plugin.getPluginFor(bundles[i])); //$NON-NLS-1$
            }
        }
    }

    /**
     * Unlike traceError, the visited set is never pruned, so each bundle is printed at most once
     * per top-level call. A null bundle, or one already in the set, returns at once. Each error
     * link of the bundle's plugin prints one line, then the walk follows the link's target plugin
     * one indent deeper.
     */
    private void traceBundleError(
            int indent,
            Set<BundleDescription> set,
            BundleDescription bundle) {

        if (bundle == null || !set.add(bundle)) {
            return;
        }

        final Plugin plugin = Plugin.getPluginFor(bundle);
        final List<ErrorLink> links = plugin.getErrors();
        final int imax = links.size();

        for (int i = 0; i < imax; i++) {
            final ErrorLink link = links.get(i);

            final ResolverError error = link.getError();
            final String data = error.getData();

            // resolver error type bit values
            final String type;
            // Maps the resolver's type constant to its name for display; any value not listed
            // prints as UNKNOWN.
            switch (error.getType()) {
            case ResolverError.MISSING_IMPORT_PACKAGE:
                type = "MISSING_IMPORT_PACKAGE"; //$NON-NLS-1$
                break;
            case ResolverError.MISSING_REQUIRE_BUNDLE:
                type = "MISSING_REQUIRE_BUNDLE"; //$NON-NLS-1$
                break;
            case ResolverError.MISSING_FRAGMENT_HOST:
                type = "MISSING_FRAGMENT_HOST"; //$NON-NLS-1$
                break;
            case ResolverError.SINGLETON_SELECTION:
                type = "SINGLETON_SELECTION"; //$NON-NLS-1$
                break;
            case ResolverError.FRAGMENT_CONFLICT:
                type = "FRAGMENT_CONFLICT"; //$NON-NLS-1$
                break;
            case ResolverError.IMPORT_PACKAGE_USES_CONFLICT:
                type = "IMPORT_PACKAGE_USES_CONFLICT"; //$NON-NLS-1$
                break;
            case ResolverError.REQUIRE_BUNDLE_USES_CONFLICT:
                type = "REQUIRE_BUNDLE_USES_CONFLICT"; //$NON-NLS-1$
                break;
            case ResolverError.IMPORT_PACKAGE_PERMISSION:
                type = "IMPORT_PACKAGE_PERMISSION"; //$NON-NLS-1$
                break;
            case ResolverError.EXPORT_PACKAGE_PERMISSION:
                type = "EXPORT_PACKAGE_PERMISSION"; //$NON-NLS-1$
                break;
            case ResolverError.REQUIRE_BUNDLE_PERMISSION:
                type = "REQUIRE_BUNDLE_PERMISSION"; //$NON-NLS-1$
                break;
            case ResolverError.PROVIDE_BUNDLE_PERMISSION:
                type = "PROVIDE_BUNDLE_PERMISSION"; //$NON-NLS-1$
                break;
            case ResolverError.HOST_BUNDLE_PERMISSION:
                type = "HOST_BUNDLE_PERMISSION"; //$NON-NLS-1$
                break;
            case ResolverError.FRAGMENT_BUNDLE_PERMISSION:
                type = "FRAGMENT_BUNDLE_PERMISSION"; //$NON-NLS-1$
                break;
            case ResolverError.PLATFORM_FILTER:
                type = "PLATFORM_FILTER"; //$NON-NLS-1$
                break;
            case ResolverError.MISSING_EXECUTION_ENVIRONMENT:
                type = "MISSING_EXECUTION_ENVIRONMENT"; //$NON-NLS-1$
                break;
            case ResolverError.MISSING_GENERIC_CAPABILITY:
                type = "MISSING_GENERIC_CAPABILITY"; //$NON-NLS-1$
                break;
            case ResolverError.NO_NATIVECODE_MATCH:
                type = "NO_NATIVECODE_MATCH"; //$NON-NLS-1$
                break;
            case ResolverError.INVALID_NATIVECODE_PATHS:
                type = "INVALID_NATIVECODE_PATHS"; //$NON-NLS-1$
                break;
            case ResolverError.DISABLED_BUNDLE:
                type = "DISABLED_BUNDLE"; //$NON-NLS-1$
                break;
            default:
                type = "UNKNOWN"; //$NON-NLS-1$
            }

            // A null data string becomes an empty suffix, so the line simply ends after the type
            // name.
            final String suffix = data != null ? data.toString() : ""; //$NON-NLS-1$

            traceLine(indent, "Bundle[%1$d] from %2$s %3$s %4$s", bundle.getBundleId(), plugin, type, suffix); //$NON-NLS-1$

            final Plugin toPlugin = link.getTo();
            // A link pointing back to the same plugin is not followed; any other target is
            // followed through its bundle, and a null bundle there is stopped by the guard at the
            // top.
            if (toPlugin != null && toPlugin != plugin) {
                final BundleDescription toBundle = toPlugin.getBundle();
                traceBundleError(indent + 1, set, toBundle);
            }
        }
    }

}
