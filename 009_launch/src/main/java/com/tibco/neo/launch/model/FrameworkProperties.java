/*
 * Builds a framework configuration from the running JVM. It starts by copying every system
 * property, then fills each framework key that is still unset, using a profile picked by Java
 * specification version, the default locale, and the OS name, version and architecture. Any value
 * already present, whether set as a system property or otherwise, is kept as is. Profiles are
 * loaded once per class from two property resources and shared by all instances.
 */
package com.tibco.neo.launch.model;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Framework properties.
 *
 */
public class FrameworkProperties extends Properties {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructs and initializes a new FrameworkProperties instance from the
	 * system properties, filling in the framework properties that are not set.
	 */
	public FrameworkProperties() {
		// initialize with system properties
		this.putAll(System.getProperties());

		// The OS values are read from this object after the copy, so they reflect the system
		// properties at construction time.
		final Locale locale = Locale.getDefault();
		final String osArch = getProperty(OS_ARCH);
		final String osName = getProperty(OS_NAME);
		final String osVersion = getProperty(OS_VERSION);
		String specVersion = getProperty(JAVA_SPECIFICATION_VERSION);
		// Only "1.5" and "1.6" are keys, so any other version, for example "1.7", falls back to
		// the 1.5 profile.
		Map<String, String> profile = PROFILES.get(specVersion);
		if (profile == null) {
			profile = PROFILES.get(PROFILE_1_5);
		}

		// boot delegation
		if (getProperty("org.osgi.framework.bootdelegation") == null) {
			// If no profile was found, this key and the other profile-based keys stay unset.
			if (profile != null) {
				setProperty("org.osgi.framework.bootdelegation",
						profile.get("org.osgi.framework.bootdelegation"));
			} 
		}
		// execution environment
		if (getProperty("org.osgi.framework.executionenvironment") == null) {
			if (profile != null) {
				setProperty("org.osgi.framework.executionenvironment",
						profile.get("org.osgi.framework.executionenvironment"));
			} 
		}
		// language
		if (getProperty("org.osgi.framework.language") == null) {
			// Only the language part of the locale is used, so en_US gives "en".
			setProperty("org.osgi.framework.language", locale.getLanguage());
		}
		// os name
		if (getProperty("org.osgi.framework.os.name") == null) {
			String bundleName;
			// Known OS names are matched case-insensitively to fixed spellings, so "windows xp"
			// gives "WindowsXP". Any other name is lower-cased, so "SunOS" gives "sunos".
			if ("linux".equalsIgnoreCase(osName)) {
				bundleName = "Linux";
			} else if ("mac os x".equalsIgnoreCase(osName)) {
				bundleName = "mac os x";
			} else if ("windows 95".equalsIgnoreCase(osName)) {
				bundleName = "Windows95";
			} else if ("windows 98".equalsIgnoreCase(osName)) {
				bundleName = "Windows98";
			} else if ("windows 2000".equalsIgnoreCase(osName)) {
				bundleName = "Windows2000";
			} else if ("windows CE".equalsIgnoreCase(osName)) {
				bundleName = "WindowsCE";
			} else if ("windows NT".equalsIgnoreCase(osName)) {
				bundleName = "WindowsNT";
			} else if ("windows XP".equalsIgnoreCase(osName)) {
				bundleName = "WindowsXP";
			} else {
				// Default is to lower-case the os name.
				bundleName = osName.toLowerCase();
			}
			setProperty("org.osgi.framework.os.name", bundleName);
		}
		// os version
		if (getProperty("org.osgi.framework.os.version") == null) {
			setProperty("org.osgi.framework.os.version", osVersion);
		}
		// processor
		if (getProperty("org.osgi.framework.processor") == null) {
			setProperty("org.osgi.framework.processor", osArch);
		}
		// system packages
		if (getProperty("org.osgi.framework.system.packages") == null) {
			if (profile != null) {
				setProperty("org.osgi.framework.system.packages",
						profile.get("org.osgi.framework.system.packages"));
			}
		}
		// osgi.arch
		if (getProperty(OSGI_ARCH) == null) {
			String value = "unknown";
			// Only the x86 family names map to "x86". Any other architecture, for example "amd64",
			// is recorded as "unknown".
			if ("i386".equalsIgnoreCase(osArch) || "i486".equalsIgnoreCase(osArch) || "i586".equalsIgnoreCase(osArch)
					|| "i686".equalsIgnoreCase(osArch) || "pentium".equalsIgnoreCase(osArch)
					|| "x86".equalsIgnoreCase(osArch)) {
				value = "x86";
			}
			setProperty(OSGI_ARCH, value);
		}
		// osgi.nl
		if (getProperty(OSGI_NL) == null) {
			// Unlike the framework language above, this keeps the full locale string, for example
			// "en_US".
			setProperty(OSGI_NL, locale.toString());
		}
		// osgi.os
		if (getProperty(OSGI_OS) == null) {
			// The Windows names listed here all collapse to "win32". Any OS not listed gives
			// "unknown".
			String value = "unknown";
			if ("linux".equalsIgnoreCase(osName)) {
				value = "linux";
			} else if ("mac os x".equalsIgnoreCase(osName)) {
				value = "macosx";
			} else if ("windows 95".equalsIgnoreCase(osName) || "windows 98".equalsIgnoreCase(osName)
					|| "windows 2000".equalsIgnoreCase(osName) || "windows ce".equalsIgnoreCase(osName)
					|| "windows nt".equalsIgnoreCase(osName) || "windows xp".equalsIgnoreCase(osName)) {
				value = "win32";
			}
			setProperty(OSGI_OS, value);
		}
		// osgi.ws
		if (getProperty(OSGI_WS) == null) {
			// The windowing value follows the same OS name tests as osgi.os, but maps Linux to
			// "gtk" and Mac OS X to "carbon".
			String value = "unknown";
			if ("linux".equalsIgnoreCase(osName)) {
				value = "gtk";
			} else if ("mac os x".equalsIgnoreCase(osName)) {
				value = "carbon";
			} else if ("windows 95".equalsIgnoreCase(osName) || "windows 98".equalsIgnoreCase(osName)
					|| "windows 2000".equalsIgnoreCase(osName) || "windows ce".equalsIgnoreCase(osName)
					|| "windows nt".equalsIgnoreCase(osName) || "windows xp".equalsIgnoreCase(osName)) {
				value = "win32";
			}
			setProperty(OSGI_WS, value);
		}
	}

	private static final String JAVA_SPECIFICATION_VERSION = "java.specification.version"; //$NON-NLS-1$

	private static final String OS_ARCH = "os.arch"; //$NON-NLS-1$

	private static final String OS_NAME = "os.name"; //$NON-NLS-1$

	private static final String OS_VERSION = "os.version"; //$NON-NLS-1$

	private static final String OSGI_ARCH = "osgi.arch"; //$NON-NLS-1$

	private static final String OSGI_OS = "osgi.os"; //$NON-NLS-1$

	private static final String OSGI_NL = "osgi.nl"; //$NON-NLS-1$

	private static final String OSGI_WS = "osgi.ws"; //$NON-NLS-1$

	private static final String PROFILE_1_5 = "1.5"; //$NON-NLS-1$

	private static final String PROFILE_1_6 = "1.6"; //$NON-NLS-1$

	/**
	 * Maps a Java specification version to the profile properties used for boot delegation,
	 * execution environment and system packages.
	 */
	private static final Map<String, Map<String, String>> PROFILES;

	static {
		// Filled once when the class loads, so each constructor call only looks up profiles and
		// never reloads them.
		PROFILES = new HashMap<String, Map<String, String>>();
		PROFILES.put(PROFILE_1_5,
				Util.loadConfiguration("FrameworkProperties_Profile_J2SE_1_5.properties")); //$NON-NLS-1$
		PROFILES.put(PROFILE_1_6,
				Util.loadConfiguration("FrameworkProperties_Profile_JavaSE_1_6.properties")); //$NON-NLS-1$
	}

}
