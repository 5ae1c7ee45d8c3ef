package com.tibco.neo.machine.provisioner.internal;

import com.tibco.neo.model.types.VersionNumber;
import com.tibco.neo.model.types.VersionNumberRange;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.osgi.internal.framework.AliasMapper;

/**
 * The framework properties of the resolver state (a Dictionary) and of the native code selection.
 * They start from the system properties; initialize() fills the framework properties that are
 * still unset, with the framework's alias tables and its execution environment profile.
 */
public class FrameworkProperties extends Properties {

	private static final long serialVersionUID = 1L;

	private static final String OS_NAME = "org.osgi.framework.os.name"; //$NON-NLS-1$
	private static final String OS_VERSION = "org.osgi.framework.os.version"; //$NON-NLS-1$
	private static final String PROCESSOR = "org.osgi.framework.processor"; //$NON-NLS-1$
	private static final String LANGUAGE = "org.osgi.framework.language"; //$NON-NLS-1$
	private static final String EXECUTION_ENVIRONMENT = "org.osgi.framework.executionenvironment"; //$NON-NLS-1$
	private static final String SYSTEM_PACKAGES = "org.osgi.framework.system.packages"; //$NON-NLS-1$
	private static final String SYSTEM_CAPABILITIES = "org.osgi.framework.system.capabilities"; //$NON-NLS-1$

	private static final AliasMapper ALIASES = new AliasMapper();

	public FrameworkProperties() {
		putAll(System.getProperties());
	}

	/**
	 * Fills each framework property that is not set yet from this machine.
	 */
	public void initialize() {
		String osName = System.getProperty("os.name", ""); //$NON-NLS-1$ //$NON-NLS-2$
		String arch = System.getProperty("os.arch", ""); //$NON-NLS-1$ //$NON-NLS-2$
		Locale locale = Locale.getDefault();
		setDefault(OS_NAME, ALIASES.getCanonicalOSName(osName));
		setDefault(OS_VERSION, toVersion(System.getProperty("os.version", "0")).toString()); //$NON-NLS-1$ //$NON-NLS-2$
		setDefault(PROCESSOR, ALIASES.getCanonicalProcessor(arch));
		setDefault(LANGUAGE, locale.getLanguage());
		String os = osName.toLowerCase(Locale.ENGLISH);
		String osgiOS = os.startsWith("windows") ? "win32" : os.startsWith("mac os") ? "macosx" : os.equals("sunos") ? "solaris" : os.replace("-", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		setDefault("osgi.os", osgiOS); //$NON-NLS-1$
		setDefault("osgi.ws", osgiOS.equals("win32") ? "win32" : osgiOS.equals("macosx") ? "cocoa" : "gtk"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		setDefault("osgi.arch", arch.equals("amd64") ? "x86_64" : arch.matches("i[3-6]86") ? "x86" : arch); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		setDefault("osgi.nl", locale.toString()); //$NON-NLS-1$
		if (getProperty(EXECUTION_ENVIRONMENT) == null || getProperty(SYSTEM_PACKAGES) == null || getProperty(SYSTEM_CAPABILITIES) == null) {
			Properties profile = loadProfile();
			setDefault(EXECUTION_ENVIRONMENT, profile.getProperty(EXECUTION_ENVIRONMENT));
			setDefault(SYSTEM_PACKAGES, profile.getProperty(SYSTEM_PACKAGES));
			setDefault(SYSTEM_CAPABILITIES, profile.getProperty(SYSTEM_CAPABILITIES));
		}
	}

	public String[] getOSNames() {
		return toArray(ALIASES.getOSNameAliases(getProperty(OS_NAME, ""))); //$NON-NLS-1$
	}

	public String[] getProcessors() {
		return toArray(ALIASES.getProcessorAliases(getProperty(PROCESSOR, ""))); //$NON-NLS-1$
	}

	public VersionNumber getOSVersion() {
		return toVersion(getProperty(OS_VERSION, "0")); //$NON-NLS-1$
	}

	public String getLanguage() {
		return getProperty(LANGUAGE);
	}

	public boolean matchesOSName(String osName) {
		return matches(getOSNames(), ALIASES.getOSNameAliases(osName), osName);
	}

	public boolean matchesProcessor(String processor) {
		return matches(getProcessors(), ALIASES.getProcessorAliases(processor), processor);
	}

	public boolean matchesOSVersion(VersionNumberRange range) {
		return range.includes(getOSVersion());
	}

	public boolean matchesLanguage(String language) {
		return language.equalsIgnoreCase(getLanguage());
	}

	private void setDefault(String key, String value) {
		if (getProperty(key) == null && value != null) {
			setProperty(key, value);
		}
	}

	private static boolean matches(String[] own, Collection<String> aliases, String name) {
		for (String value : own) {
			if (value.equalsIgnoreCase(name)) {
				return true;
			}
			for (String alias : aliases) {
				if (value.equalsIgnoreCase(alias)) {
					return true;
				}
			}
		}
		return false;
	}

	private static String[] toArray(Collection<String> values) {
		return values.toArray(new String[values.size()]);
	}

	/**
	 * The leading numbers of a version such as "5.15.0-105-generic".
	 */
	private static VersionNumber toVersion(String value) {
		Matcher m = Pattern.compile("(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?").matcher(value); //$NON-NLS-1$
		if (!m.lookingAt()) {
			return new VersionNumber(0, 0, 0, null);
		}
		return new VersionNumber(Integer.parseInt(m.group(1)), m.group(2) == null ? 0 : Integer.parseInt(m.group(2)), m.group(3) == null ? 0 : Integer.parseInt(m.group(3)), null);
	}

	/**
	 * The framework's profile of this Java (JavaSE-9 for later versions, which are added to its
	 * execution environments and osgi.ee capabilities).
	 */
	private static Properties loadProfile() {
		String spec = System.getProperty("java.specification.version", "1.8"); //$NON-NLS-1$ //$NON-NLS-2$
		int feature = spec.startsWith("1.") ? 8 : Integer.parseInt(spec); //$NON-NLS-1$
		Properties profile = new Properties();
		try (InputStream in = AliasMapper.class.getResourceAsStream(feature > 8 ? "/JavaSE-9.profile" : "/JavaSE-1.8.profile")) { //$NON-NLS-1$ //$NON-NLS-2$
			if (in != null) {
				profile.load(in);
			}
		} catch (IOException e) {
			return profile;
		}
		StringBuilder environments = new StringBuilder();
		StringBuilder versions = new StringBuilder();
		for (int i = 10; i <= feature; i++) {
			environments.append(",JavaSE-").append(i); //$NON-NLS-1$
			versions.append(", ").append(i).append(".0"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String ee = profile.getProperty(EXECUTION_ENVIRONMENT);
		String caps = profile.getProperty(SYSTEM_CAPABILITIES);
		if (ee != null && caps != null) {
			profile.setProperty(EXECUTION_ENVIRONMENT, ee + environments);
			profile.setProperty(SYSTEM_CAPABILITIES, caps.replaceAll("(osgi\\.ee=\"JavaSE[^\"]*\"; *version:List<Version>=\"[^\"]*)\"", "$1" + versions + "\"")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return profile;
	}
}
