package com.tibco.neo.machine.launch.internal;

import com.tibco.neo.machine.internal.Util;
import com.tibco.neo.machine.launch.LaunchException;
import com.tibco.neo.model.types.VersionNumber;
import com.tibco.neo.model.types.VersionNumberRange;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Iterator;
import java.util.List;

import org.eclipse.osgi.util.ManifestElement;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;

/**
 * Proxy object to represent an OSGI bundle or a URI.
 */
public class OSGiComponent {

/**
 * The location prefix used for Equinox framework initial bundles.  It must be ignored.
 */
private static final String INITIAL_PREFIX = "initial@"; //$NON-NLS-1$

/**
 * The file location prefix.
 */
private static final String FILE_PREFIX = "file:"; //$NON-NLS-1$

/**
 * The location prefix used for Eclipse file-based bundles.  It must be ignored.
 */
private static final String REFERENCE_PREFIX = "reference:"; //$NON-NLS-1$

/**
 * The value of a directive for true.
 */
private static final String TRUE = "true"; //$NON-NLS-1$

/**
 * The object representing a null value.
 */
private static final Object NULL = new Object();

/**
 * The object representing a version of zero.
 */
private static final VersionNumber VERSION = new VersionNumber("0.0.0");

/**
 * The bundle this object represents if any.
 */
private BundleProxy bundle;

/**
 * The value received from the Bundle-SymbolicName header.
 */
private Object bundleSymbolicName;

/**
 * The object received from the Bundle-Version header.
 */
private Object bundleVersion;

/**
 * Whether this bundle is an extension bundle.
 */
private Object extension;

/**
 * The file corresponding to {@link #uri} if any.
 */
private Object file;

/**
 * The bundle proxy main location.
 */
private Object location;

/**
 * The headers received from the manifest.
 */
private Object headers;

/**
 * The value received from the Bundle-SymbolicName header.
 */
private Object headerBundleSymbolicName;

/**
 * The value received from the Fragment-Host header.
 */
private Object headerFragmentHost;

/**
 * The value received from the TIBCO-BundleType header.
 */
private Object headerTIBCOBundleType;

/**
 * Whether this bundle is unmanaged.
 */
private Object unmanaged;

/**
 * The URI of this bundle if any.
 */
private Object uri;

/**
 * Constructs a new empty OSGI component object.
 * @param bundle The bundle this object represents.
 */
public OSGiComponent(BundleProxy bundle) {
    // Each constructor sets exactly one of bundle or uri. Every other field is derived lazily from
    // whichever one was given.
    this.bundle = Util.assertNotNull(bundle,"bundle");
}

/**
 * Constructs a new empty OSGi component object.
 * @param uri The URI of the component.
 */
public OSGiComponent(URI uri) {
    this.uri = Util.assertNotNull(uri,"uri");
}

/**
 * Returns the bundle represented by the object.
 * @return The bundle.
 * @throws LaunchException If the
 * bundle could not be accessed.
 */
public BundleProxy getBundle() throws LaunchException {
    BundleProxy bundle = assertBundle();
    return bundle;
}

/**
 * Returns the value of the first component of the Bundle-SymbolicName header.
 * @return The value.
 * @throws LaunchException If the symbolic name is not accessible or is malformed.
 */
public String getBundleSymbolicName() throws LaunchException {
    // Fields typed Object act as a memo. Null means not yet computed, and any other value is the
    // cached result. A LaunchException is a cached failure, rethrown on every later call without
    // retrying.
    if (bundleSymbolicName == null) {
        try {
            ManifestElement[] header = getBundleSymbolicNameHeader();
            if (header != null) bundleSymbolicName = header[0].getValueComponents()[0];
        } catch (LaunchException cause) {
            // A failure to read or parse the header is remembered here and thrown again on each
            // later call.
            bundleSymbolicName = cause;
        }
    }
    if (bundleSymbolicName instanceof LaunchException) throw (LaunchException)bundleSymbolicName;
    return (String)bundleSymbolicName;
}

/**
 * Returns the value of the Bundle-SymbolicName header.
 * @return The manifest element array or null if there are no headers.
 * @throws LaunchException If the headers could not be acquired or parsed.
 */
public ManifestElement[] getBundleSymbolicNameHeader() throws LaunchException {
    // The NULL sentinel marks a header that is absent or not a string. That case is cached too,
    // which plain null could not express, and it is returned to callers as null.
    if (headerBundleSymbolicName == null) {
        try {
            // Initialize the result.
            ManifestElement[] result = null;
            // Get the location of the bundle.
            String location = getLocation();
            // Get the headers associated with the bundle.
            Dictionary<?,?> headers = getHeaders();
            // If the headers are not null...
            if (headers != null) {
                // Get the Bundle-SymbolicName attribute's value.
                Object header = headers.get(Constants.BUNDLE_SYMBOLICNAME);
                // If the value is not null and a string...
                if (header instanceof String) {
                    // Only one clause with one value component is accepted. For example,
                    // "a.b;singleton:=true" passes, but "a.b,c.d" (two clauses) and "a.b;c.d" (two
                    // value components) both fail.
                    try {
                        // Parse the header.
                        result = ManifestElement.parseHeader(Constants.BUNDLE_SYMBOLICNAME,(String)header);
                        // If the header is null or not a single valued array/list or the symbolic name is not a single valued array/list...
                        if (result == null || result.length != 1 || result[0].getValueComponents() == null || result[0].getValueComponents().length != 1) {
                            // Fail.
                            throw new LaunchException(InternalMessageBundle.OSGI_COMPONENT__MALFORMED_BUNDLE_SYMBOLIC_NAME_HEADER_ERROR,location,header);
                        }
                    } catch (BundleException cause) {
                        // Fail.
                        throw new LaunchException(cause,InternalMessageBundle.OSGI_COMPONENT__MALFORMED_BUNDLE_SYMBOLIC_NAME_HEADER_ERROR,location,header);
                    }
                }
            }
            // Assign the result.
            headerBundleSymbolicName = result != null ? result : NULL;
        } catch (LaunchException cause) {
            headerBundleSymbolicName = cause;
        }
    }
    // The sentinel is turned back into null so callers see "no header" rather than a marker
    // object.
    if (headerBundleSymbolicName instanceof LaunchException) throw (LaunchException)headerBundleSymbolicName;
    else return headerBundleSymbolicName != NULL ? (ManifestElement[])headerBundleSymbolicName : null;
}

/**
 * Returns whether the bundle is an extension bundle.
 * @return Whether the bundle is an extension bundle.
 * @throws LaunchException If the bundle could not be accessed.
 */
public boolean isExtensionBundle() throws LaunchException {
    if (extension == null) {
        try {
            boolean extension = false;
            ManifestElement[] header = getFragmentHostHeader();
            String hostSymbolicName = header != null ? header[0].getValueComponents()[0] : null;
            if ("system.bundle".equalsIgnoreCase(hostSymbolicName)) extension = true; //$NON-NLS-1$
            this.extension = extension;
        } catch (LaunchException cause) {
            // The boolean declared in the try block is out of scope here, so this assigns the
            // field and caches the failure.
            extension = cause;
        }
    }
    if (extension instanceof LaunchException) throw (LaunchException)extension;
    else return (Boolean)extension;
}

/**
 * Returns the file corresponding to this proxy's URI.
 * @return The file.
 * @throws LaunchException If the file could not be acquired.
 */
public File getFile() throws LaunchException {
    if (file == null) {
        try {
            URI uri = getURI();
            // getURI sets the file field as a side effect when it derives the URI from a bundle
            // location. The field is checked again so that File is reused, not rebuilt.
            if (file == null) {
                try {
                    // new File(URI) throws IllegalArgumentException for a URI that is not an
                    // absolute, hierarchical file: URI. That case is reported as "URI not a file".
                    file = new File(uri);
                } catch (IllegalArgumentException cause) {
                    throw new LaunchException(cause,InternalMessageBundle.OSGI_COMPONENT__URI_NOT_FILE_ERROR,uri);
                }
            }
        } catch (LaunchException cause) {
            file = cause;
        }
    }
    if (file instanceof LaunchException) throw (LaunchException)file;
    else return (File)file;
}

/**
 * Returns the value of the Fragment-Host header.
 * @return The manifest element array or null if there are no headers.
 * @throws LaunchException If the headers could not be acquired or parsed.
 */
public ManifestElement[] getFragmentHostHeader() throws LaunchException {
    // Same memo scheme as the Bundle-SymbolicName header: null is not computed, NULL is an absent
    // header, and a LaunchException is a cached failure.
    if (headerFragmentHost == null) {
        try {
            // Initialize the result.
            ManifestElement[] result = null;
            // Get the location of the bundle.
            String location = getLocation();
            // Get the headers associated with the bundle.
            Dictionary<?,?> headers = getHeaders();
            // If the headers are not null...
            if (headers != null) {
                // Get the Fragment-Host attribute's value.
                Object header = headers.get(Constants.FRAGMENT_HOST);
                // If the value is not null and a string...
                if (header instanceof String) {
                    try {
                        // Parse the header.
                        result = ManifestElement.parseHeader(Constants.FRAGMENT_HOST,(String)header);
                        // If the header is null or not a single valued array/list or the host name is not a single valued array/list...
                        if (result == null || result.length != 1 || result[0].getValueComponents() == null || result[0].getValueComponents().length != 1) {
                            // Fail.
                            throw new LaunchException(InternalMessageBundle.OSGI_COMPONENT__MALFORMED_FRAGMENT_HOST_HEADER_ERROR,location,header);
                        }
                    } catch (BundleException cause) {
                        // Fail.
                        throw new LaunchException(cause,InternalMessageBundle.OSGI_COMPONENT__MALFORMED_FRAGMENT_HOST_HEADER_ERROR,location,header);
                    }
                }
            }
            // Assign the result.
            headerFragmentHost = result != null ? result : NULL;
        } catch (LaunchException cause) {
            headerFragmentHost = cause;
        }
    }
    if (headerFragmentHost instanceof LaunchException) throw (LaunchException)headerFragmentHost;
    else return headerFragmentHost != NULL ? (ManifestElement[])headerFragmentHost : null;
}

/**
 * Returns the fragment bundle hosts among the given components.
 * @param components The components to search.
 * @return The fragment hosts or the empty list if none.
 * @throws LaunchException If a header could not be acquired or parsed.
 */
public Iterable<OSGiComponent> getFragmentHosts(Iterator<OSGiComponent> components) throws LaunchException {
    // Create a list to hold the hosts.
    List<OSGiComponent> hosts = new ArrayList<OSGiComponent>();
    // Assert the components are not null.
    Util.assertNotNull(components,"components");
    // Get the fragment host header.
    ManifestElement[] header = getFragmentHostHeader();
    // Get the bundle symbolic name of the host.
    String targetSymbolicName = header[0].getValueComponents()[0];
    // Holds the target range.
    VersionNumberRange targetRange = null;
    // An unparsable version attribute is ignored and leaves no range. Every component with the
    // host's symbolic name then matches, whatever its version.
    try {
        // Get the version attribute of the host header.
        String versionAttribute = header[0].getAttribute("version");
        // If it exists...
        if (versionAttribute != null) {
            // Create a range from it.
            targetRange = new VersionNumberRange(versionAttribute);
        }
    } catch (IllegalArgumentException ignore) {}
    // While there are more components...
    while (components.hasNext()) {
        // Acquire the next component.
        OSGiComponent component = components.next();
        // Get the bundle symbolic name of the component.
        String componentSymbolicName = component.getBundleSymbolicName();
        // If the bundle symbolic name of the component in question is not the symbolic name of the host...
        if (!targetSymbolicName.equals(componentSymbolicName)) {
            // Skip this host.
            continue;
        }
        // If there was a target range...
        if (targetRange != null) {
            // Get the version of the component.
            VersionNumber componentVersion = component.getBundleVersion();
            // If the component does not match the version of the target range...
            if (!targetRange.includes(componentVersion)) {
                // Skip this host.
                continue;
            }
        }
        // Add the component to the hosts.
        hosts.add(component);
    }
    // Done.
    return hosts;
}

/**
 * Returns whether this component represents a fragment bundle.
 * @return Whether this component represents a fragment bundle.
 * @throws LaunchException If the component does not represent a bundle.
 */
public boolean isFragment() throws LaunchException {
    // A well-formed Fragment-Host header means a fragment, and an absent header gives false. A
    // malformed header throws instead of returning false.
    ManifestElement[] header = getFragmentHostHeader();
    if (header != null) return true;
    return false;
}

/**
 * Returns the manifest headers of the bundle if any.
 * @return The manifest headers.
 * @throws LaunchException If the headers could not be acquired.
 * @see Bundle#getHeaders()
 */
public Dictionary<?,?> getHeaders() throws LaunchException {
    // Headers come only from an existing bundle. These caches are never cleared, so a failure
    // cached before install() is still thrown after a bundle has been assigned.
    if (headers == null) {
        try {
            BundleProxy bundle = assertBundle();
            headers = bundle.getHeaders();
        } catch (LaunchException cause) {
            headers = cause;
        }
    }
    if (headers instanceof LaunchException) throw (LaunchException)headers;
    else return (Dictionary<?,?>)headers;
}

/**
 * Returns the main location of the bundle.
 * @return The location.
 * @throws LaunchException If the bundle could not be accessed or has no location.
 */
public String getLocation() throws LaunchException {
    // A bundle supplies its own location. A URI-only component builds one from its file, e.g.
    // /opt/p/a.jar becomes "reference:file:/opt/p/a.jar", the same prefixed form getURI strips
    // off.
    if (location == null) {
        try {
            if (bundle != null) {
                location = bundle.getLocation();
                // The field is briefly null here, but the exception is caught below and cached in
                // its place.
                if (location == null) throw new LaunchException(InternalMessageBundle.OSGI_COMPONENT__LOCATION_NULL_ERROR,bundle);
            } else {
                File file = getFile();
                StringBuilder b = new StringBuilder();
                b.append(REFERENCE_PREFIX);
                b.append(FILE_PREFIX);
                b.append(file.toString());
                location = b.toString();
            }
        } catch (LaunchException cause) {
            location = cause;
        }
    }
    if (location instanceof LaunchException) throw (LaunchException)location;
    else return (String)location;
}

/**
 * Returns the value of the TIBCO-BundleType header.
 * @return The manifest element array or null if there are no headers.
 * @throws LaunchException If the headers could not be acquired or parsed.
 */
public ManifestElement[] getTIBCOBundleTypeHeader() throws LaunchException {
    if (headerTIBCOBundleType == null) {
        try {
            // Initialize the result.
            ManifestElement[] result = null;
            // Get the location of the bundle.
            String location = getLocation();
            // Get the headers associated with the bundle.
            Dictionary<?,?> headers = getHeaders();
            // If the headers are not null...
            if (headers != null) {
                // Get the TIBCO-BundleType attribute's value.
                Object header = headers.get("TIBCO-BundleType"); //$NON-NLS-1$
                // If the value is not null and a string...
                if (header instanceof String) {
                    try {
                        // Parse the header.
                        result = ManifestElement.parseHeader("TIBCO-BundleType",(String)header); //$NON-NLS-1$
                        // If the header is null or not a single valued array/list or the bundle type is not a single valued array/list...
                        if (result == null || result.length != 1 || result[0].getValueComponents() == null || result[0].getValueComponents().length != 1) {
                            // Fail.
                            throw new LaunchException(InternalMessageBundle.OSGI_COMPONENT__MALFORMED_TIBCO_BUNDLE_TYPE_HEADER_ERROR,location,header);
                        }
                    } catch (BundleException cause) {
                        // Fail.
                        throw new LaunchException(cause,InternalMessageBundle.OSGI_COMPONENT__MALFORMED_TIBCO_BUNDLE_TYPE_HEADER_ERROR,location,header);
                    }
                }
            }
            // Assign the result.
            headerTIBCOBundleType = result != null ? result : NULL;
        } catch (LaunchException cause) {
            headerTIBCOBundleType = cause;
        }
    }
    if (headerTIBCOBundleType instanceof LaunchException) throw (LaunchException)headerTIBCOBundleType;
    else return headerTIBCOBundleType != NULL ? (ManifestElement[])headerTIBCOBundleType : null;
}

/**
 * Returns whether this bundle is unmanaged.
 * @return Whether this bundle is unmanaged.
 * @throws LaunchException If the values could not be acquired or parsed.
 */
public boolean isUnmanaged() throws LaunchException {
    if (unmanaged == null) {
        try {
            boolean unmanaged = false;
            ManifestElement[] header = getTIBCOBundleTypeHeader();
            if (header != null) {
                // The directive must equal "true" exactly, case-sensitively, as in
                // "x;unmanaged:=true". Any other value, or no directive, leaves the bundle
                // managed.
                String directive = header[0].getDirective("unmanaged");  //$NON-NLS-1$
                if (TRUE.equals(directive)) unmanaged = true;
            }
            this.unmanaged = unmanaged;
        } catch (LaunchException cause) {
            unmanaged = cause;
        }
    }
    if (unmanaged instanceof LaunchException) throw (LaunchException)unmanaged;
    else return (Boolean)unmanaged;
}

/**
 * Returns the URI of the proxy.
 * @return The URI.
 * @throws LaunchException If the URI could not be acquired.
 */
public URI getURI() throws LaunchException {
    if (uri == null) {
        try {
            // This is only reached for components built from a bundle, since the URI constructor
            // fills the field.
            String location = bundle.getLocation();
            if (location == null) throw new LaunchException(InternalMessageBundle.OSGI_COMPONENT__LOCATION_NULL_ERROR,bundle);

            String string = location;

            // The prefixes are stripped in this order, so "initial@reference:file:/opt/a.jar"
            // becomes "file:/opt/a.jar". A "reference:" placed before "initial@" would not be
            // removed.
            if (string.startsWith(INITIAL_PREFIX)) string = string.substring(INITIAL_PREFIX.length());
            if (string.startsWith(REFERENCE_PREFIX)) string = string.substring(REFERENCE_PREFIX.length());

            // Error messages carry the original location, not the stripped string, so the reported
            // value matches what the bundle returned.
            if (!string.startsWith(FILE_PREFIX)) throw new LaunchException(InternalMessageBundle.OSGI_COMPONENT__LOCATION_NOT_FILE_ERROR,location);
            URL url;
            try {
                url = new URL(string);
            } catch (MalformedURLException cause) {
                throw new LaunchException(cause,InternalMessageBundle.OSGI_COMPONENT__LOCATION_NOT_URL_ERROR,location);
            }
            String path = url.getPath();
            if (path == null) throw new LaunchException(InternalMessageBundle.OSGI_COMPONENT__LOCATION_NOT_PATH_ERROR,location);
            File file = new File(path);
            // A relative path is rejected rather than resolved against the working directory.
            if (!file.isAbsolute()) throw new LaunchException(InternalMessageBundle.OSGI_COMPONENT__LOCATION_NOT_ABSOLUTE_ERROR,location);
            try {
                file = Util.canonicalFile(file);
            } catch (IOException cause) {
                throw new LaunchException(cause,InternalMessageBundle.OSGI_COMPONENT__LOCATION_NOT_CANONICAL_ERROR,location);
            }
            URI uri = file.toURI();
            // Both fields are set together so getFile returns this same File instead of converting
            // the URI back.
            this.file = file;
            this.uri = uri;
        } catch (LaunchException cause) {
            uri = cause;
        }
    }
    if (uri instanceof LaunchException) throw (LaunchException)uri;
    else return (URI)uri;
}

/**
 * Returns whether the bundle is the system bundle proxy.
 * @return Whether the bundle is the system bundle proxy.
 * @throws LaunchException If the bundle could not be accessed.
 */
public boolean isSystemBundle() throws LaunchException {
    BundleProxy bundle = assertBundle();
    long bundleId = bundle.getBundleId();
    // Bundle id 0 is the OSGi system bundle.
    if (bundleId == 0) return true;
    return false;
}

/**
 * Returns the version of the bundle.
 * @return The version of the bundle, or version zero if the header does not exist.
 * @throws LaunchException If the version could not be acquired due to the header being malformed.
 */
public VersionNumber getBundleVersion() throws LaunchException {
    // A missing or non-string Bundle-Version yields 0.0.0 rather than null, so range checks always
    // have a value. For example, a range of "[1.0,2.0)" excludes a host with no version header.
    if (bundleVersion == null) {
        try {
            VersionNumber version = null;
            // Get the location of the bundle.
            String location = getLocation();
            // Get the headers associated with the bundle.
            Dictionary<?,?> headers = getHeaders();
            // If the headers are not null...
            if (headers != null) {
                // Get the Bundle-Version attribute's value.
                Object header = headers.get(Constants.BUNDLE_VERSION);
                // If the header is not null and a string...
                if (header instanceof String) {
                    try {
                        // Parse the header.
                        ManifestElement[] result = ManifestElement.parseHeader(Constants.BUNDLE_VERSION,(String)header);
                        // If the header is null or not a single valued array/list or the version is not a single valued array/list...
                        if (result == null || result.length != 1 || result[0].getValueComponents() == null || result[0].getValueComponents().length != 1) {
                            // Fail.
                            throw new LaunchException(InternalMessageBundle.OSGI_COMPONENT__MALFORMED_BUNDLE_VERSION_HEADER_ERROR,location,header);
                        }
                        // The single value component is parsed separately. A value such as "abc"
                        // passes the header check but fails here and is reported as a malformed
                        // version header.
                        try {
                            // Parse the version.
                            version = new VersionNumber(result[0].getValueComponents()[0]);
                        } catch (IllegalArgumentException cause) {
                            // Fail.
                            throw new LaunchException(cause,InternalMessageBundle.OSGI_COMPONENT__MALFORMED_BUNDLE_VERSION_HEADER_ERROR,location,header);
                        }
                    } catch (BundleException cause) {
                        // Fail.
                        throw new LaunchException(cause,InternalMessageBundle.OSGI_COMPONENT__MALFORMED_BUNDLE_VERSION_HEADER_ERROR,location,header);
                    }
                }
            }
            // Assign the version.
            bundleVersion = version != null ? version : VERSION;
        } catch (LaunchException cause) {
            // Once cached, a malformed version makes every later call throw, including those made
            // through getFragmentHosts on other components.
            bundleVersion = cause;
        }
    }
    if (bundleVersion instanceof LaunchException) throw (LaunchException)bundleVersion;
    else return (VersionNumber)bundleVersion;
}

/**
 * Tells the component to install itself.
 * @param bundleContext The bundle context to use.
 * @throws LaunchException If the component is already installed, or if its location cannot be accessed.
 * @see BundleContext#installBundle(String)
 */
public void install(BundleContextProxy bundleContext) throws LaunchException {
    // Assert the bundle context is not null.
    Util.assertNotNull(bundleContext,"bundleContext");
    // Assert there is currently no bundle.
    assertNoBundle();
    // Get the location.
    String location = getLocation();
    // Ask the bundle context to install the bundle. 
    BundleProxy bundle = bundleContext.installBundle(location);
    // Store the result.
    this.bundle = bundle;
}

/**
 * Tells the component to start itself.
 * @throws LaunchException If this component does not yet have a bundle.
 * @see Bundle#start()
 */
public void start() throws LaunchException {
    // Assert that this component has a bundle.
    BundleProxy bundle = assertBundle();
    // Start the bundle.
    bundle.start();
}

/**
 * Tells the component to uninstall itself.
 * @throws LaunchException If this component does not yet have a bundle.
 * @see Bundle#uninstall()
 */
public void uninstall() throws LaunchException {
    // Assert that this component has a bundle.
    BundleProxy bundle = assertBundle();
    // Uninstall the bundle.
    bundle.uninstall();
}

/**
 * Tells the component to update itself.
 * @throws LaunchException If this component does not yet have a bundle.
 * @see Bundle#update()
 */
public void update() throws LaunchException {
    // Assert that this component has a bundle.
    BundleProxy bundle = assertBundle();
    // Update the bundle.
    bundle.update();
}

/**
 * Returns either the string of the bundle provided by the proxy or of the {@link #getURI() URI}.
 * @return The string representation of this component.
 */
public String toString() {
    // The uri field may hold a cached LaunchException, so its type is checked before it is used as
    // a URI.
    if (bundle != null) return bundle.toString();
    else if (uri instanceof URI) return ((URI)uri).toString();
    else return super.toString();
}

/**
 * Fails if the component represents a bundle.
 * @throws LaunchException If it does.
 */
private void assertNoBundle() throws LaunchException {
    // install() relies on this to refuse installing a component that already has a bundle.
    if (bundle != null) throw new LaunchException(InternalMessageBundle.OSGI_COMPONENT__BUNDLE_NOT_NULL_ERROR);
}

/**
 * Returns the bundle, failing if there is none.
 * @return The bundle proxy.
 * @throws LaunchException If the bundle is null.
 */
private BundleProxy assertBundle() throws LaunchException {
    // URI-only components fail here until install() assigns the bundle returned by the framework.
    if (bundle == null) throw new LaunchException(InternalMessageBundle.OSGI_COMPONENT__BUNDLE_NULL_ERROR);
    return bundle;
}

}
