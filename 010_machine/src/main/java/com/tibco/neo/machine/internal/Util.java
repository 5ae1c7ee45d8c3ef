/*
 * Stateless static helpers for the machine installation model. Formatters turn components, release
 * units, members, machines and installations into localized display strings; they replace a null
 * component ID or version with the placeholder constants and choose a message format by which
 * optional parts are present. Tag helpers work as a sequence: tagEnd trims a .jar or .zip
 * extension to give the end index, splitTag finds the separator, and getTagComponentID and
 * getTagVersion cut both parts at that index. Other helpers turn path lists, quoted paths and
 * file: URIs into canonical File objects, and delete, rename or create files, retrying a bounded
 * number of times.
 */
package com.tibco.neo.machine.internal;

import com.tibco.corona.models.installation.machinemodel.BasicComponentInfo;
import com.tibco.corona.models.installation.machinemodel.Machine;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.corona.models.installation.machinemodel.TIBCOInstallation;
import com.tibco.neo.localized.BundleMessage;
import com.tibco.neo.localized.LocalizedMessage;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;
import com.tibco.neo.model.types.VersionNumberRange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;

public class Util {

	/**
	 * Placeholder used by validComponentID when a model object has no component ID, so the
	 * formatters never have to handle null.
	 */
	public static final ComponentID COMPONENT_ID = new ComponentID(
			"null.component.identifier");
	/**
	 * Placeholder version used by validVersion and by toRange when given null.
	 */
	public static final VersionNumber VERSION = new VersionNumber("0.0.0");
	public static final VersionNumberRange RANGE = VersionNumberRange.empty;
	/**
	 * Shared zero-length arrays; they are immutable, so one instance of each can be handed out
	 * freely.
	 */
	public static final TIBCOInstallation[] INSTALLATIONS = new TIBCOInstallation[0];
	public static final ReleaseUnit[] RELEASE_UNITS = new ReleaseUnit[0];
	public static final ReleaseUnitMember[] RELEASE_UNIT_MEMBERS = new ReleaseUnitMember[0];
	public static final File[] FILES = new File[0];
	public static final Object[] OBJECTS = new Object[0];
	public static final String[] STRINGS = new String[0];
	public static final StackTraceElement[] TRACE = new StackTraceElement[0];
	private static final String EMPTY = "";
	private static final String FILE_SCHEME = "file";
	/**
	 * The match against this prefix is case-sensitive in toFile(String) and toLocation, while
	 * toFile(URI) compares the scheme ignoring case.
	 */
	private static final String FILE_URI_PREFIX = FILE_SCHEME + ":";
	private static final String DOUBLE_QUOTE_DELIMITER = "\"";
	/**
	 * Separator between component ID and version in file names; splitTag looks for this same '_'
	 * character as a literal.
	 */
	public static final String TAG_FILE_SEP = "_";
	public static final String TAG_UNIQUE_SEP = ":";

	/**
	 * Returns its argument, so a check and an assignment fit in one statement; the exception
	 * message is just the parameter name.
	 */
	public static <T> T assertNotNull(T parameter, String name) {
		if (parameter == null) {
			throw new NullPointerException(name);
		}
		return parameter;
	}

	public static ComponentID validComponentID(ComponentID componentID) {
		return componentID != null ? componentID : COMPONENT_ID;
	}

	public static VersionNumber validVersion(VersionNumber version) {
		return version != null ? version : VERSION;
	}

	/**
	 * Builds a range that holds exactly one version, inclusive at both ends: 1.2.3 gives [1.2.3,
	 * 1.2.3], and null gives the range for 0.0.0.
	 */
	public static VersionNumberRange toRange(VersionNumber version) {
		if (version == null) {
			version = VERSION;
		}
		return new VersionNumberRange(version, true, version, true);
	}

	/**
	 * The caller must feed the returned flag back in, as in first = toString(first, b, "%s", x).
	 * Starting with true, the first call appends no comma and returns false, and each later call
	 * puts a ',' before its text.
	 */
	public static boolean toString(boolean first, StringBuilder b,
			String format, Object... args) {
		if (first) {
			first = false;
		} else {
			b.append(",");
		}
		b.append(String.format(format, args));
		return first;
	}

	public static LocalizedMessage toMessage(BundleMessage bmsg,
			Object... args) {
		return new LocalizedMessage(bmsg, args);
	}

	/**
	 * Subtypes are tested first so that release units and members get their own message formats.
	 * Any other component falls back to the generic format, with or without a location depending
	 * on whether getLocation returned null.
	 */
	public static String formatBasicComponentInfo(BasicComponentInfo component) {
		component = assertNotNull(component, "info");
		if (component instanceof ReleaseUnit) {
			return formatReleaseUnit((ReleaseUnit) component);
		} else if (component instanceof ReleaseUnitMember) {
			return formatReleaseUnitMember((ReleaseUnitMember) component);
		} else {
			ComponentID componentID = validComponentID(component.getComponentID());
			VersionNumber version = validVersion(component.getVersion());
			URI location = component.getLocation();
			if (location != null) {
				return InternalMessageBundle.UTIL__BASIC_COMPONENT_INFO_LOCATION_FORMAT
						.format(formatComponentID(componentID),
								formatVersion(version), formatLocation(location));
			} else {
				return InternalMessageBundle.UTIL__BASIC_COMPONENT_INFO_FORMAT
						.format(formatComponentID(componentID),
								formatVersion(version));
			}
		}
	}

	/**
	 * Callers pass values already passed through validComponentID, so the argument is not null
	 * here.
	 */
	public static String formatComponentID(ComponentID componentID) {
		return componentID.toString();
	}

	/**
	 * Wraps the path in double quotes with no escaping; a null file prints as "null" because
	 * StringBuilder appends null as that word.
	 */
	public static String formatFile(File file) {
		StringBuilder b = new StringBuilder();
		b.append('"');
		b.append(file);
		b.append('"');
		return b.toString();
	}

	public static String formatLocation(URI location) {
		return location.toString();
	}

	/**
	 * Returns the named format when the machine has a name, and the no-argument format otherwise.
	 */
	public static String formatMachine(Machine machine)
			throws NullPointerException {
		assertNotNull(machine, "machine");
		String name = machine.getName();
		if (name != null) {
			return InternalMessageBundle.UTIL__MACHINE_NAME_FORMAT
					.format(name);
		} else {
			return InternalMessageBundle.UTIL__MACHINE_FORMAT.format();
		}
	}

	/**
	 * @throws NullPointerException
	 *             if releaseUnit is null
	 */
	public static String formatReleaseUnit(ReleaseUnit releaseUnit)
			throws NullPointerException {
		releaseUnit = assertNotNull(releaseUnit, "releaseUnit");
		ComponentID componentID = validComponentID(releaseUnit
				.getComponentID());
		VersionNumber version = validVersion(releaseUnit.getVersion());
		URI location = releaseUnit.getLocation();
		if (location != null) {
			return InternalMessageBundle.UTIL__RELEASE_UNIT_LOCATION_FORMAT
					.format(formatComponentID(componentID),
							formatVersion(version), formatLocation(location));
		} else {
			return InternalMessageBundle.UTIL__RELEASE_UNIT_FORMAT.format(
					formatComponentID(componentID), formatVersion(version));
		}
	}

	/**
	 * @throws NullPointerException
	 *             if releaseUnitMember is null
	 */
	public static String formatReleaseUnitMember(
			ReleaseUnitMember releaseUnitMember) throws NullPointerException {
		releaseUnitMember = assertNotNull(releaseUnitMember,
				"releaseUnitMember");
		ComponentID componentID = validComponentID(releaseUnitMember
				.getComponentID());
		VersionNumber version = validVersion(releaseUnitMember.getVersion());
		URI location = releaseUnitMember.getLocation();
		if (location != null) {
			return InternalMessageBundle.UTIL__RELEASE_UNIT_MEMBER_LOCATION_FORMAT
					.format(formatComponentID(componentID),
							formatVersion(version), formatLocation(location));
		} else {
			return InternalMessageBundle.UTIL__RELEASE_UNIT_MEMBER_FORMAT
					.format(formatComponentID(componentID),
							formatVersion(version));
		}
	}

	/**
	 * Four cases: description and home, description only, home only, and neither. In the last case
	 * the object's own toString is used, because there is no message for it.
	 */
	public static String formatTIBCOInstallation(
			TIBCOInstallation tibcoInstallation) {
		assertNotNull(tibcoInstallation, "tibcoInstallation");
		String description = tibcoInstallation.getDescription();
		URI home = tibcoInstallation.getInstallHome();
		if (description != null && home != null) {
			return InternalMessageBundle.UTIL__TIBCO_INSTALLATION_DESCRIPTION_HOME_FORMAT
					.format(formatString(description), formatLocation(home));
		} else if (description != null) {
			return InternalMessageBundle.UTIL__TIBCO_INSTALLATION_DESCRIPTION_FORMAT
					.format(formatString(description));
		} else if (home != null) {
			return InternalMessageBundle.UTIL__TIBCO_INSTALLATION_HOME_FORMAT
					.format(formatLocation(home));
		} else {
			return tibcoInstallation.toString();
		}
	}

	public static String formatRange(VersionNumberRange range) {
		return range.toString();
	}

	/**
	 * A null or empty array gives "[]"; {"a","b"} gives ["a","b"]. Elements are not escaped, so an
	 * embedded quote appears as is.
	 */
	public static String formatStrings(String[] strings) {
		StringBuilder b = new StringBuilder();
		b.append('[');
		for (int i = 0, imax = strings != null ? strings.length
				: 0; i < imax; i++) {
			if (i > 0) {
				b.append(',');
			}
			b.append('"');
			b.append(strings[i]);
			b.append('"');
		}
		b.append(']');
		return b.toString();
	}

	public static String formatString(String string) {
		StringBuilder b = new StringBuilder();
		b.append('"');
		b.append(string);
		b.append('"');
		return b.toString();
	}

	/**
	 * Escapes only CR, LF and tab, as backslash-r, backslash-n and backslash-t, so a value that
	 * spans several lines prints on one line; quotes and backslashes are copied unchanged.
	 */
	public static String formatEncodedString(String string) {
		StringBuilder b = new StringBuilder();
		b.append('"');
		for (int i = 0, imax = string.length(); i < imax; i++) {
			char c = string.charAt(i);
			switch (c) {
			case '\r':
				b.append("\\r");
				break;
			case '\n':
				b.append("\\n");
				break;
			case '\t':
				b.append("\\t");
				break;
			default:
				b.append(c);
			}
		}
		b.append('"');
		return b.toString();
	}

	public static String formatThrowable(Throwable throwable) {
		return throwable.toString();
	}

	public static String formatVersion(VersionNumber version) {
		return version.toString();
	}

	/**
	 * Joins the string forms of its parts: a component ID com.x, version 1.0.0 and separator "_"
	 * give com.x_1.0.0. The explicit null checks stop the word "null" from ending up in a tag.
	 */
	public static String toTag(ComponentID componentID, VersionNumber version,
			String separator) {
		if (componentID == null) {
			throw new NullPointerException("componentID");
		}
		if (version == null) {
			throw new NullPointerException("version");
		}
		if (separator == null) {
			throw new NullPointerException("separator");
		}
		StringBuilder b = new StringBuilder();
		b.append(componentID);
		b.append(separator);
		b.append(version);
		return b.toString();
	}

	/**
	 * The end index is exclusive. The extension check ignores case; for "a_1.0.0.jar" with start 0
	 * and end 11 the result is 7, which marks off "a_1.0.0".
	 */
	public static int tagEnd(String name, int start, int end) {
		// Truncate an extension.
		//
		if (isJAR(name, start, end) || isZIP(name, start, end)) {
			end = end - 4;
		}

		return end;
	}

	/**
	 * The length guard keeps the charAt(end - 4) read inside the [start, end) window.
	 */
	private static boolean isJAR(String name, int start, int end) {
		int len = end - start;
		if (len < 4) {
			return false;
		}
		if (!isDot(name.charAt(end - 4))) {
			return false;
		}
		if (!match(name.charAt(end - 3), 'j', 'J')) {
			return false;
		}
		if (!match(name.charAt(end - 2), 'a', 'A')) {
			return false;
		}
		if (!match(name.charAt(end - 1), 'r', 'R')) {
			return false;
		}
		return true;
	}

	private static boolean isZIP(String name, int start, int end) {
		int len = end - start;
		if (len < 4) {
			return false;
		}
		if (!isDot(name.charAt(end - 4))) {
			return false;
		}
		if (!match(name.charAt(end - 3), 'z', 'Z')) {
			return false;
		}
		if (!match(name.charAt(end - 2), 'i', 'I')) {
			return false;
		}
		if (!match(name.charAt(end - 1), 'p', 'P')) {
			return false;
		}
		return true;
	}

	/**
	 * Scans right to left and returns the last '_' that has a valid version after it and a valid
	 * component ID before it, or -1 if there is none. Component IDs may themselves hold '_', so
	 * for "com.foo_bar_1.2.3" the split is 11, giving com.foo_bar and 1.2.3.
	 */
	public static int splitTag(String name, int start, int end) {
		// Prefer the last file separator.
		//
		for (int split = end - 1; split >= start; --split) {
			if (name.charAt(split) == '_') {
				// This looks good.
				// We also need the version to look good.
				//
				if (isVersion(name, split + 1, end)) {
					if (isComponentID(name, start, split)) {
						return split;
					}
				}
			}
		}

		return -1;
	}

	/**
	 * Expects split to be a non-negative index from splitTag within [start, end); end is not used
	 * here.
	 */
	public static ComponentID getTagComponentID(String name, int start, int end,
			int split) {
		String string = name.substring(start, split);
		return new ComponentID(string);
	}

	public static VersionNumber getTagVersion(String name, int start, int end,
			int split) {
		String string = name.substring(split + 1, end);
		return new VersionNumber(string);
	}

	/**
	 * Grammar: tokens separated by single dots. Empty input, a leading dot or two dots in a row
	 * are rejected, while a single trailing dot, as in "a.", passes because the loop stops once
	 * that dot is consumed.
	 */
	private static boolean isComponentID(String s, int start, int end) {
		// token '.' token '.' token ...
		//
		if (start == end) {
			return false;
		}
		for (;;) {
			if (start >= end) {
				return true;
			}
			if (!isToken(s.charAt(start++))) {
				return false;
			}
			while (start < end && isToken(s.charAt(start))) {
				start += 1;
			}
			if (start < end && !isDot(s.charAt(start++))) {
				return false;
			}
		}
	}

	/**
	 * Accepts one to three numeric parts, then an optional qualifier of token characters after the
	 * third part. "1", "1.2" and "1.2.3.rc-1" pass; "1.x" fails because the second part must start
	 * with a digit.
	 */
	private static boolean isVersion(String s, int start, int end) {
		// digit+ ('.' digit+ ('.' digit+ ('.' token)))
		//
		if (start == end) {
			return false;
		}
		if (!isDigit(s.charAt(start++))) {
			return false;
		}
		while (start < end && isDigit(s.charAt(start))) {
			start += 1;
		}
		if (start < end && !isDot(s.charAt(start++))) {
			return false;
		}
		if (start < end) {
			if (!isDigit(s.charAt(start++))) {
				return false;
			}
			while (start < end && isDigit(s.charAt(start))) {
				start += 1;
			}
			if (start < end && !isDot(s.charAt(start++))) {
				return false;
			}
			if (start < end) {
				if (!isDigit(s.charAt(start++))) {
					return false;
				}
				while (start < end && isDigit(s.charAt(start))) {
					start += 1;
				}
				if (start < end && !isDot(s.charAt(start++))) {
					return false;
				}
				if (start < end) {
					if (!isToken(s.charAt(start++))) {
						return false;
					}
					while (start < end && isToken(s.charAt(start))) {
						start += 1;
					}
					// Any characters left after the qualifier, as in "1.2.3.4.5", mean this is not
					// a version.
					if (start < end) {
						return false;
					}
				}
			}
		}
		return true;
	}

	private static boolean match(char ch, char lower, char upper) {
		if (ch == lower || ch == upper) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean isDot(char c) {
		if (c == '.') {
			return true;
		} else {
			return false;
		}
	}

	private static boolean isDigit(char c) {
		if (c >= '0' && c <= '9') {
			return true;
		} else {
			return false;
		}
	}

	private static boolean isAlpha(char c) {
		if (c >= 'a' && c <= 'z') {
			return true;
		} else if (c >= 'A' && c <= 'Z') {
			return true;
		} else {
			return false;
		}
	}

	private static boolean isAlphaNum(char c) {
		if (isAlpha(c)) {
			return true;
		} else if (isDigit(c)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Token characters are ASCII letters, digits, '-' and '_'; no other Unicode letter counts.
	 */
	private static boolean isToken(char c) {
		if (isAlphaNum(c)) {
			return true;
		} else if (c == '-') {
			return true;
		} else if (c == '_') {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Each close helper ignores IOException and returns null. The caller can then write jar =
	 * close(jar) and both close and clear the reference; the generic overloads keep that
	 * assignment valid without a cast.
	 */
	public static JarFile close(JarFile jar) {
		if (jar != null) {
			try {
				jar.close();
			} catch (IOException e) {
			}
		}
		return null;
	}

	public static <T extends InputStream> T close(T in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		return null;
	}

	public static <T extends OutputStream> T close(T out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
			}
		}
		return null;
	}

	public static <T extends Writer> T close(T writer) {
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
			}
		}
		return null;
	}

	/**
	 * @throws NullPointerException
	 *             if file is null
	 * @return the canonical file corresponding to the parameter
	 * @throws IOException
	 *             if a canonical file could not be determined
	 */
	public static File canonicalFile(File file) throws IOException {
		// An explicit check, so a null argument fails with the parameter name instead of failing
		// inside getCanonicalFile.
		if (file == null) {
			throw new NullPointerException("file");
		}
		// Any failure, including runtime exceptions, is rethrown as an IOException with a
		// localized message and the original exception as its cause.
		try {
			return file.getCanonicalFile();
		} catch (Exception cause) {
			IOException io = new IOException(
					InternalMessageBundle.UTIL__CANONICAL_FILE_ERROR
							.format(file));
			io.initCause(cause);
			throw io;
		}
	}

	/**
	 * @throws IOException
	 *             if one or more canonical files could not be determined
	 */
	public static File[] toFiles(String string) throws IOException {
		if (string == null) {
			throw new NullPointerException("string");
		}
		// Splits a path list on File.pathSeparatorChar and skips whitespace around each entry. An
		// entry in double quotes may contain separators, and an unclosed quote takes the rest of
		// the string. On a system using ':', ` "a b" : c ` gives the entries "a b" and "c", and
		// each one is canonicalized by toFile.
		List<File> files = new ArrayList<File>();
		int len = string.length();
		int pos = 0;
		while (pos < len) {
			for (; pos < len && Character.isWhitespace(string.charAt(pos)); ++pos) {
			}
			if (pos == len) {
				break;
			}
			char c = string.charAt(pos);
			if (c == '\"') {
				++pos;
				int mark = pos;
				for (; pos < len && string.charAt(pos) != '\"'; ++pos) {
				}
				String path = string.substring(mark, pos);
				files.add(toFile(path));
				// Skips the closing quote if there is one. Text right after it that is not a
				// separator starts a new entry, so "a"b gives a and b.
				if (pos < len) {
					++pos;
				}
			} else if (c == File.pathSeparatorChar) {
				files.add(toFile(EMPTY));
				++pos;
			} else {
				// An unquoted entry runs up to the next separator, so whitespace inside it or at
				// its end is kept: "a :b" gives "a " and "b".
				int mark = pos;
				for (; pos < len && string.charAt(pos) != File.pathSeparatorChar; ++pos) {
				}
				String path = string.substring(mark, pos);
				files.add(toFile(path));
			}
			for (; pos < len && Character.isWhitespace(string.charAt(pos)); ++pos) {
			}
			if (pos < len && string.charAt(pos) == File.pathSeparatorChar) {
				++pos;
			}
		}
		return files.toArray(new File[files.size()]);
	}

	/**
	 * <!-- begin-user-doc -->
	 * If the string looks like a quoted string, the quotes are stripped:
	 * name-quote = double-quote [^ double-quote ]* double-quote
	 * <code> "abc" </code>
	 * and the content is converted as if it were a string not a quoted string:
	 * <code> abc </code>
	 * <!-- end-user-doc -->
	 * 
	 * @throws NullPointerException
	 *             if string is null
	 * @return the file corresponding to the parameter
	 * @throws IOException
	 *             if a file could not be determined
	 */
	public static File toFile(String string) throws IOException {
		// A string starting with "file:" is parsed as a URI and goes through every check in
		// toFile(URI). Otherwise one surrounding pair of quotes is removed; a lone quote, of
		// length 1, is left alone.
		if (string == null) {
			throw new NullPointerException("string");
		}
		File file;
		if (string.startsWith(FILE_URI_PREFIX)) {
			URI uri;
			try {
				uri = new URI(string);
			} catch (URISyntaxException cause) {
				IOException exception = new IOException(
						InternalMessageBundle.UTIL__URI_SYNTAX_ERROR
								.format(string));
				exception.initCause(cause);
				throw exception;
			}
			file = toFile(uri);
		} else {
			int length = string.length();
			if (length >= 2 && string.startsWith(DOUBLE_QUOTE_DELIMITER)
					&& string.endsWith(DOUBLE_QUOTE_DELIMITER)) {
				string = string.substring(1, length - 1);
			}
			file = new File(string);
		}
		file = canonicalFile(file);
		return file;
	}

	/**
	 * Accepts only strings that start with the lowercase prefix and returns the parsed URI without
	 * the structural checks in toFile(URI). Any other string is rejected with the scheme message.
	 */
	public static URI toLocation(String string) throws IOException {
		if (string == null) {
			throw new NullPointerException("string");
		} else if (string.startsWith(FILE_URI_PREFIX)) {
			try {
				return new URI(string);
			} catch (URISyntaxException cause) {
				IOException exception = new IOException(
						InternalMessageBundle.UTIL__URI_SYNTAX_ERROR
								.format(string));
				exception.initCause(cause);
				throw exception;
			}
		} else {
			throw new IOException(
					InternalMessageBundle.UTIL__URI_SCHEME_EXCEPTION
							.format(string));
		}
	}

	/**
	 * @throws NullPointerException
	 *             if location is null
	 * @return the file corresponding to the parameter
	 * @throws IOException
	 *             if a canonical file could not be determined
	 */
	public static File toFile(URI location) throws IOException {
		if (location == null) {
			throw new NullPointerException("location");
		} else if (!location.isAbsolute()) {
			throw new IOException(
					InternalMessageBundle.UTIL__URI_NOT_ABSOLUTE_ERROR
							.format(location));
		} else if (location.isOpaque()) {
			throw new IOException(
					InternalMessageBundle.UTIL__URI_NOT_HIERARCHICAL_ERROR
							.format(location));
		} else if (!FILE_SCHEME.equalsIgnoreCase(location.getScheme())) {
			throw new IOException(
					InternalMessageBundle.UTIL__URI_NOT_FILE_SCHEME_ERROR
							.format(location));
		} else if (location.getAuthority() != null) {
			throw new IOException(
					InternalMessageBundle.UTIL__URI_HAS_AUTHORITY_ERROR
							.format(location));
		} else if (location.getFragment() != null) {
			throw new IOException(
					InternalMessageBundle.UTIL__URI_HAS_FRAGMENT_ERROR
							.format(location));
		} else if (location.getQuery() != null) {
			throw new IOException(
					InternalMessageBundle.UTIL__URI_HAS_QUERY_ERROR
							.format(location));
		} else if (EMPTY.equals(location.getPath())) {
			throw new IOException(
					InternalMessageBundle.UTIL__URI_EMPTY_PATH_ERROR
							.format(location));
		} else {
			File file;
			// The File constructor can still reject the URI; that failure is wrapped in an
			// IOException like the checks above.
			try {
				file = new File(location);
			} catch (Exception cause) {
				IOException io = new IOException(
						InternalMessageBundle.UTIL__URI_TO_FILE_ERROR
								.format(location));
				io.initCause(cause);
				throw io;
			}
			file = canonicalFile(file);
			return file;
		}
	}

	/**
	 * @throws NullPointerException
	 *             if file is null
	 * @throws IOException
	 *             if the file, or it descendants, can't be deleted
	 */
	public static void delete(File file) throws IOException {
		if (file == null) {
			throw new NullPointerException("file");
		}
		// Deletes depth-first, because a directory has to be empty before it can be deleted.
		if (file.isDirectory()) {
			for (File f : file.listFiles()) {
				delete(f);
			}
		}
		// Makes up to 25 attempts, calling System.gc() and sleeping 50 ms between them, so it
		// takes at most about 1.25 s before failing. A file that no longer exists counts as
		// deleted.
		for (int i = 0; i < 25; i++) {
			if (!file.exists()) {
				return;
			}
			if (file.delete()) {
				return;
			}
			System.gc();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
		throw new IOException(
				InternalMessageBundle.UTIL__DELETE_FAILED_ERROR.format(file));
	}

	/**
	 * @throws NullPointerException
	 *             if src or dst is null
	 * @throws IOException
	 *             if src could not be renamed to dst
	 */
	public static void renameTo(File src, File dst) throws IOException {
		if (src == null) {
			throw new NullPointerException("src");
		}
		if (dst == null) {
			throw new NullPointerException("dst");
		}
		// Makes up to 25 attempts, 50 ms apart. An existing destination fails at once and is not
		// retried, so an existing file is never replaced.
		for (int i = 0; i < 25; i++) {
			if (dst.exists()) {
				throw new IOException(
						InternalMessageBundle.UTIL__RENAME_DST_EXISTS_ERROR
								.format(src, dst));
			}
			if (src.renameTo(dst)) {
				return;
			}
			System.gc();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
		throw new IOException(
				InternalMessageBundle.UTIL__RENAME_FAILED_ERROR.format(src,
						dst));
	}

	/**
	 * @throws NullPointerException
	 *             if directory is null
	 * @throws IOException
	 *             if the directory and any missing ancestors could not be
	 *             created
	 */
	public static void createDirectory(File directory) throws IOException {
		if (directory == null) {
			throw new NullPointerException("directory");
		}
		// The result of mkdirs is not used; success is judged only by exists() afterwards, so a
		// directory that already existed does not raise an error.
		directory.mkdirs();
		if (!directory.exists()) {
			throw new IOException(
					InternalMessageBundle.UTIL__CREATE_DIRECTORY_ERROR
							.format(directory));
		}
	}
}
