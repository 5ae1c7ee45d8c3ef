/*
 * Gathers, as interface constants, the manifest header names, clause attribute and directive
 * names, framework property keys and directive values used when reading bundle manifests. Other
 * classes refer to these names instead of repeating the literals. RequireBundle, for example,
 * reads the bundle-version attribute and the resolution and visibility directives through them,
 * then compares the directive values against the value constants at the end.
 */
package com.tibco.neo.launch.model;

/**
 * Interface fields are implicitly public, so every constant here can be read from any package
 * without implementing the interface.
 */
public interface OSGi
{

    static final String BUNDLE_CLASSPATH_HEADER = "Bundle-Classpath";
    static final String BUNDLE_NAME_HEADER = "Bundle-Name";

    static final String BUNDLE_NATIVE_CODE_HEADER = "Bundle-NativeCode";
    static final String BUNDLE_LOCALIZATION_HEADER = "Bundle-Localization";

    static final String BUNDLE_MANIFEST_VERSION_HEADER = "Bundle-ManifestVersion";
    static final String BUNDLE_SYMBOLIC_NAME_HEADER = "Bundle-SymbolicName";
    static final String BUNDLE_VERSION_HEADER = "Bundle-Version";

    static final String DYNAMIC_IMPORT_PACKAGE_HEADER = "DynamicImport-Package";
    static final String EXPORT_PACKAGE_HEADER = "Export-Package";
    static final String IMPORT_PACKAGE_HEADER = "Import-Package";

    static final String FRAGMENT_HOST_HEADER = "Fragment-Host";

    static final String MANIFEST_VERSION_HEADER = "Manifest-Version";

    static final String REQUIRE_BUNDLE_HEADER = "Require-Bundle";

    /**
     * Attribute names appear after a clause's values as name=value pairs. RequireBundle turns
     * BUNDLE_VERSION_ATTRIBUTE into the version range it requires.
     */
    static final String BUNDLE_SYMBOLIC_NAME_ATTRIBUTE = "bundle-symbolic-name";
    static final String BUNDLE_VERSION_ATTRIBUTE = "bundle-version";
    static final String LANGUAGE_ATTRIBUTE = "language";
    static final String OSNAME_ATTRIBUTE = "osname";
    static final String OSVERSION_ATTRIBUTE = "osversion";
    static final String PROCESSOR_ATTRIBUTE = "processor";
    static final String SELECTION_FILTER_ATTRIBUTE = "selection-filter";

    /**
     * This key is a manifest header name, even though it lacks the _HEADER suffix the other header
     * constants carry.
     */
    static final String ECLIPSE_PLATFORM_FILTER = "Eclipse-PlatformFilter";

    static final String SPECIFICATION_VERSION_ATTRIBUTE = "specification-version";
    static final String VERSION_ATTRIBUTE = "version";

    /**
     * Directive names are looked up with Clause.getDirective. RequireBundle reads
     * RESOLUTION_DIRECTIVE and VISIBILITY_DIRECTIVE.
     */
    static final String EXCLUDE_DIRECTIVE = "exclude";
    static final String EXTENSION_DIRECTIVE = "extension";
    static final String FRAGMENT_ATTACHMENT_DIRECTIVE = "fragment-attachment";
    static final String INCLUDE_DIRECTIVE = "include";
    static final String MANDATORY_DIRECTIVE = "mandatory";
    static final String RESOLUTION_DIRECTIVE = "resolution";
    static final String SINGLETON_DIRECTIVE = "singleton";
    static final String USES_DIRECTIVE = "uses";
    static final String VISIBILITY_DIRECTIVE = "visibility";

    /**
     * These are framework property keys, not manifest headers.
     */
    static final String ORG_OSGI_FRAMEWORK_BOOTDELEGATION_PROPERTY = "org.osgi.framework.bootdelegation";
    static final String ORG_OSGI_FRAMEWORK_EXECUTIONENVIRONMENT_PROPERTY = "org.osgi.framework.executionenvironment";
    static final String ORG_OSGI_FRAMEWORK_LANGUAGE_PROPERTY = "org.osgi.framework.language";
    static final String ORG_OSGI_FRAMEWORK_OS_NAME_PROPERTY = "org.osgi.framework.os.name";
    static final String ORG_OSGI_FRAMEWORK_OS_VERSION_PROPERTY = "org.osgi.framework.os.version";
    static final String ORG_OSGI_FRAMEWORK_PROCESSOR_PROPERTY = "org.osgi.framework.processor";
    static final String ORG_OSGI_FRAMEWORK_SYSTEM_PACKAGES_PROPERTY = "org.osgi.framework.system.packages";

    /**
     * Directive values are compared with equals, so they match only with exactly this lowercase
     * spelling. RequireBundle tests resolution against mandatory and optional, and visibility
     * against private and reexport.
     */
    static final String ALWAYS_VALUE = "always";
    static final String BOOTCLASSPATH_VALUE = "bootclasspath";
    static final String FALSE_VALUE = "false";
    static final String FRAMEWORK_VALUE = "framework";
    static final String MANDATORY_VALUE = "mandatory";
    static final String NEVER_VALUE = "never";
    static final String OPTIONAL_VALUE = "optional";
    static final String PRIVATE_VALUE = "private";
    static final String REEXPORT_VALUE = "reexport";
    static final String RESOLVE_TIME_VALUE = "resolve-time";
    static final String TRUE_VALUE = "true";

}
