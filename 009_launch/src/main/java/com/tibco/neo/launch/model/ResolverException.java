package com.tibco.neo.launch.model;

import com.tibco.neo.launch.LaunchException;

import java.io.File;
import java.text.MessageFormat;
import java.util.Iterator;

import org.eclipse.osgi.service.resolver.BundleDescription;
import org.eclipse.osgi.service.resolver.BundleSpecification;
import org.eclipse.osgi.service.resolver.HostSpecification;
import org.eclipse.osgi.service.resolver.ImportPackageSpecification;
import org.eclipse.osgi.service.resolver.ResolverError;
import org.eclipse.osgi.service.resolver.VersionConstraint;

/**
 * Exceptions thrown when plugin resolution fails.
 */
public class ResolverException
    extends LaunchException
{

    /**
     * Unique id used for Java serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The plugin with the constraint problem.
     */
    private Plugin plugin; 

    /**
     * Maps the results of resolving to a valid {@link LaunchException} if
     * possible.
     * @param error The resolver error (or <code>null</code>).
     * @param installation The installation (or <code>null</code>).
     */
    static ResolverException valueOf(ResolverError error, Installation installation)
    {

        // Null input case...
        if (error == null)
        {
            // A null error maps to a null result rather than an exception, so callers must check
            // the return value.
            return null;
        }

        // Extract information...
        String msg = error.toString();
        String data = error.getData();
        VersionConstraint constraint = error.getUnsatisfiedConstraint();
        BundleDescription bundle = error.getBundle();
        Plugin plugin = null;
        // The plug-in is known only when the bundle carries a Plugin as its user object. Otherwise
        // every exception created below gets a null plug-in.
        Object o = (bundle == null) ? null : bundle.getUserObject();
        if (o instanceof Plugin)
        {
            plugin = (Plugin)o;
        }

        // Switch on the resolver error type...
        switch (error.getType())
        {
            // The type values are single-bit flags. Types without a case here, such as 16, 32 and
            // 64, fall to the generic exception in the default branch.
            case ResolverError.MISSING_IMPORT_PACKAGE:
                return createMissingImportPackage(msg, plugin, constraint);
            case ResolverError.MISSING_REQUIRE_BUNDLE:
                return createMissingRequireBundle(msg, plugin, constraint);
            case ResolverError.MISSING_FRAGMENT_HOST:
                return createMissingFragmentHost(msg, plugin, constraint);
            case ResolverError.SINGLETON_SELECTION:
                // For a singleton selection the error data is treated as the file path of the
                // plug-in already selected, which is then looked up in the installation.
                return createSingletonSelection(msg, plugin, data, installation);

            // The permission types differ only in the Type passed, and each keeps the resolver
            // message unchanged.
            case ResolverError.IMPORT_PACKAGE_PERMISSION:
                return new MissingPermissionException(msg, plugin, MissingPermissionException.Type.IMPORT_PACKAGE);
            case ResolverError.EXPORT_PACKAGE_PERMISSION:
                return new MissingPermissionException(msg, plugin, MissingPermissionException.Type.EXPORT_PACKAGE);
            case ResolverError.REQUIRE_BUNDLE_PERMISSION:
                return new MissingPermissionException(msg, plugin, MissingPermissionException.Type.REQUIRE_BUNDLE);
            case ResolverError.PROVIDE_BUNDLE_PERMISSION:
                return new MissingPermissionException(msg, plugin, MissingPermissionException.Type.PROVIDE_BUNDLE);
            case ResolverError.HOST_BUNDLE_PERMISSION:
                return new MissingPermissionException(msg, plugin, MissingPermissionException.Type.HOST_BUNDLE);
            case ResolverError.FRAGMENT_BUNDLE_PERMISSION:
                return new MissingPermissionException(msg, plugin, MissingPermissionException.Type.FRAGMENT_BUNDLE);

            case ResolverError.PLATFORM_FILTER:
                // The error data is passed on as the platform filter text used in the rewritten
                // message.
                return createPlatformFilter(msg, data, bundle, constraint, plugin, installation);
            case ResolverError.MISSING_EXECUTION_ENVIRONMENT:
                // Framework properties are attached only when an installation is known.
                return new MissingExecutionEnvironmentException(msg, plugin, 
                        installation == null ? null : installation.getFrameworkProperties());
            default:
                // The default exception carries no cause and keeps the resolver message as it is.
                return new ResolverException(null, msg, plugin);
            
        }

    }

    /**
     * Creates a {@link MissingImportPackageException}.
     * @param msg The resolver message.
     * @param importer The importing plug-in (or <code>null</code>).
     * @param cst The import package constraint (or <code>null</code>).
     * @return The missing import package exception.
     */
    private static MissingImportPackageException createMissingImportPackage(String msg, Plugin importer, VersionConstraint cst)
    {

        // Extract information...
        ImportPackage ip = null;
        // Any failure while reading the constraint or the plug-in's imports leaves ip null. An
        // exception is still returned even when the import cannot be identified.
        try
        {

            // Extract package information...
            String symbolicName = null;
            VersionRange importerVersion = null;
            String packageName = null;
            String resolution = null;
            VersionRange packageVersion = null;
            if (cst instanceof ImportPackageSpecification)
            {
                ImportPackageSpecification ips = (ImportPackageSpecification)cst;
                symbolicName = ips.getBundleSymbolicName();
                if (ips.getBundleVersionRange() != null)
                {
                    // The resolver's range is rebuilt through its string form as the model's
                    // VersionRange, so that equalsOrNull compares values of the same type.
                    importerVersion = new VersionRange(ips.getBundleVersionRange().toString());
                }
                packageName = ips.getName();
                // The resolution directive is read raw. It is null when absent, and then matches
                // only imports with no resolution.
                resolution = (String)ips.getDirective("resolution");
                if (ips.getVersionRange() != null)
                {
                    packageVersion = new VersionRange(ips.getVersionRange().toString());
                }
            }

            // Match against importer; an ambiguous match yields no package...
            if (importer != null)
            {
                Iterator<ImportPackage> i = importer.getImportPackages().iterator();
                while (i.hasNext())
                {
                    ImportPackage next = i.next();
                    // Every field must match exactly, and a null on the constraint side matches
                    // only a null on the import side; it is not a wildcard. If the constraint is
                    // not an import package specification, only an import whose fields are all
                    // null can match.
                    if (equalsOrNull(symbolicName, next.getBundleSymbolicName()) &&
                            equalsOrNull(importerVersion, next.getBundleVersion()) &&
                            equalsOrNull(packageName, next.getPackage()) &&
                            equalsOrNull(packageVersion, next.getVersion()) &&
                            equalsOrNull(resolution, next.getResolution()))
                    {
                        // A second match clears the result and stops the scan. A duplicate import
                        // therefore yields no package rather than the first one.
                        if (ip == null)
                        {
                            ip = next;
                        }
                        else
                        {
                            ip = null;
                            break;
                        }
                    }
                }
            }

        }
        catch (Throwable t)
        {
            ip = null;
        }

        // Return the exception...
        return new MissingImportPackageException(msg, importer, ip);

    }

    /**
     * Creates a {@link MissingRequireBundleException}.
     * @param msg The resolver message.
     * @param importer The importing plug-in (or <code>null</code>).
     * @param cst The require bundle constraint (or <code>null</code>).
     * @return The missing require bundle exception.
     */
    private static MissingRequireBundleException createMissingRequireBundle(String msg, Plugin importer, VersionConstraint cst)
    {

        // Extract information...
        RequireBundle rb = null;
        // Any failure here leaves rb null rather than preventing the exception from being built.
        try
        {

            // Extract require information...
            Boolean reexport = null;
            Boolean optional = null;
            String symbolicName = null;
            VersionRange versionRange = null;
            if (cst instanceof BundleSpecification)
            {
                BundleSpecification bs = (BundleSpecification)cst;
                // The flags are boxed so that a missing specification leaves them null. The
                // plug-in side is always a non-null Boolean, so no bundle can then match.
                reexport = Boolean.valueOf(bs.isExported());
                optional = Boolean.valueOf(bs.isOptional());
                symbolicName = bs.getName();
                if (bs.getVersionRange() != null)
                {
                    versionRange = new VersionRange(bs.getVersionRange().toString());
                }
            }

            // Match against importer; an ambiguous match yields no bundle...
            if (importer != null)
            {
                Iterator<RequireBundle> i = importer.getRequireBundles().iterator();
                while (i.hasNext())
                {
                    RequireBundle next = i.next();
                    if (equalsOrNull(reexport, Boolean.valueOf(next.isReexport())) &&
                            equalsOrNull(optional, Boolean.valueOf(next.isOptional())) &&
                            equalsOrNull(symbolicName, next.getSymbolicName()) &&
                            equalsOrNull(versionRange, next.getVersionRange()))
                    {
                        // As with imports, two matching entries make the requirement ambiguous,
                        // and none is reported.
                        if (rb == null)
                        {
                            rb = next;
                        }
                        else
                        {
                            rb = null;
                            break;
                        }
                    }
                }
            }

        }
        catch (Throwable t)
        {
            rb = null;
        }

        // Return the exception...
        return new MissingRequireBundleException(msg, importer, rb);

    }

    /**
     * Creates a {@link MissingFragmentHostException}.
     * @param msg The resolver message.
     * @param importer The importing plug-in (or <code>null</code>).
     * @param cst The fragment host constraint (or <code>null</code>).
     * @return The missing fragment host exception.
     */
    private static MissingFragmentHostException createMissingFragmentHost(String msg, Plugin importer, VersionConstraint cst)
    {

        // Keep the original message as cause...
        LaunchException cause = null;
        // The resolver message is wrapped only when the plug-in is known, because only then is the
        // message replaced below.
        if (importer != null)
        {
            cause = new LaunchException(msg);
        }
        FragmentHost fh = null;
        // Any failure while extracting or matching leaves fh null, which selects the shorter
        // message below.
        try
        {

            // Extract fragment host information...
            String symbolicName = null;
            VersionRange versionRange = null;
            if (cst instanceof HostSpecification)
            {
                HostSpecification hs = (HostSpecification)cst;
                symbolicName = hs.getName();
                if (hs.getVersionRange() != null)
                {
                    versionRange = new VersionRange(hs.getVersionRange().toString());
                }
            }

            // Match against importer...
            if (importer != null)
            {
                // The plug-in exposes a single host, so no ambiguity check is needed. A mismatch
                // leaves fh null.
                FragmentHost next = importer.getFragmentHost();
                if (equalsOrNull(symbolicName, next.getSymbolicName()) &&
                        equalsOrNull(versionRange, next.getVersionRange()))
                {
                    fh = next;
                }
            }

        }
        catch (Throwable t)
        {
            fh = null;
        }

        // Generate message...
        if (importer != null)
        {
            if (fh != null)
            {
                // The host's string form is appended after two spaces. With no plug-in, the
                // resolver message is kept unchanged.
                msg = MessageFormat.format("Plugin fragment at \"{0}\" cannot resolve its host plugin:  {1}", importer.getFile(), fh);
            }
            else
            {
                msg = MessageFormat.format("Plugin fragment at \"{0}\" cannot resolve its host plugin.", importer.getFile());
            }
        }

        // Return the exception...
        return new MissingFragmentHostException(cause, msg, importer, fh);

    }

    /**
     * Creates a {@link PlatformFilterException}.
     * @param msg The resolver message.
     * @param filter The resolver platform filter (or <code>null</code>).
     * @param bundle The bundle to be matched (or <code>null</code>).
     * @param cst The filter constraint (or <code>null</code>).
     * @param importer The importing plug-in (or <code>null</code>).
     * @param installation The installation (or <code>null</code>).
     * @return The platform filter exception.
     */
    private static PlatformFilterException createPlatformFilter(String msg, String filter, BundleDescription bundle, VersionConstraint cst, Plugin importer, Installation installation)
    {

        // Keep the original message as cause...
        LaunchException cause = null;
        // As for fragment hosts, the original message is wrapped only when it is about to be
        // replaced.
        if (importer != null)
        {
            cause = new LaunchException(msg);
        }

        // Generate message...
        if (importer != null)
        {
            if (filter != null)
            {
                // The filter is the raw error data string.
                msg = MessageFormat.format("Plugin at \"{0}\" does not match the platform filter:  {1}", importer.getFile(), filter);
            }
            else
            {
                msg = MessageFormat.format("Plugin at \"{0}\" does not match the platform filter.", importer.getFile());
            }
        }

        // Return the exception...
        FrameworkProperties fp = (installation == null ? null : installation.getFrameworkProperties());
        // Framework properties are null when no installation is given.
        return new PlatformFilterException(cause, msg, importer, fp);

    }

    /**
     * Creates a {@link SingletonSelectionException}.
     * @param msg The resolver message.
     * @param importer The importing plug-in (or <code>null</code>).
     * @param selected The file path of the already selected singleton plug-in.
     * @param installation The installation (or <code>null</code>).
     * @return The singleton selection exception.
     */
    private static SingletonSelectionException createSingletonSelection(String msg, Plugin importer, String selected, Installation installation)
    {

        // Extract selected singleton...
        Plugin s = null;
        // The selected path must name a parseable plug-in file. A null path or an unparseable name
        // throws, and s stays null.
        try
        {
            File f = new File(selected);
            Tag t = new Tag(f);
            // The tag is parsed even without an installation, but the lookup needs one, so s is
            // then null.
            if (installation != null)
            {
                // Match up...
                s = installation.getPlugin(t);
            }
        }
        catch (Throwable t)
        {
            s = null;
        }

        // Return the exception...
        return new SingletonSelectionException(msg, importer, s);

    }

    /**
     * Null-aware <code>equals()</code> utility method.
     * @param o1 First object (or <code>null</code>).
     * @param o2 Second object (or <code>null</code>).
     * @return <code>true</code> if <code>o1</code> equals <code>o2</code>.
     */
    private static boolean equalsOrNull(Object o1, Object o2)
    {

        // Switch...
        if (o1 != null)
        {
            // Null matches only null, so a null criterion is never a wildcard. A non-null
            // comparison relies on o1's equals.
            return o1.equals(o2);
        }
        return o2 == null;

    }

    /**
     * Basic constructor.
     * @param cause The underlying cause of this exception.
     * @param msg The message of this exception.
     * @param plugin The plug-in associated with this exception.
     */
    protected ResolverException(Throwable cause, String msg, Plugin plugin)
    {
        super(msg);
        this.plugin = plugin;
    }

    /**
     * Gets the plug-in associated with this exception.
     * @return The plug-in associated with this exception.
     */
    public Plugin getPlugin()
    {
        return plugin;
    }

}
