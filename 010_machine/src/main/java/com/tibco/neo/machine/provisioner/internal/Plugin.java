/*
 * Models one installable plugin: its Bundle-ClassPath, Bundle-NativeCode and Fragment-Host header
 * values, its feature, its OSGi bundle description, lazily created host, fragment and error lists,
 * and status flags kept through the inherited flag methods. appendClassPath, called on a host,
 * works out which class path entries the host and its attached fragments supply, and adds the
 * resulting files to a caller-owned set. appendLibraryPath parses Bundle-NativeCode, checks each
 * library against the unpacked plugin directory, and drops clauses that don't fit the framework
 * properties. It then sorts the remaining clauses and records the chosen libraries in the caller's
 * shared name, file and directory sets, so those sets span every plugin processed.
 */
package com.tibco.neo.machine.provisioner.internal;

import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.neo.machine.internal.Util;
import com.tibco.neo.model.types.VersionNumberRange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.osgi.service.resolver.BundleDescription;
import org.eclipse.osgi.util.ManifestElement;
import org.osgi.framework.BundleException;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;

public final class Plugin extends Component {

  public static final Plugin[] ARRAY = new Plugin[0];

  /**
   * Immutable empty list returned by getHosts and getFragments while nothing has been added;
   * callers must use addHost or addFragment rather than add to the returned list.
   */
  private static final List<Plugin> LIST = Collections.emptyList();

  /**
   * Each flag value comes from the inherited createFlag as the class initialises, and is read and
   * written only through isFlag and setFlag.
   */
  private static final int FLAG_FLATTEN_SINGLETON = createFlag();

  private static final int FLAG_RESOLVED = createFlag();

  private static final int FLAG_WIRED = createFlag();

  private static final int FLAG_ERROR_ACTIVE = createFlag();

  private static final int FLAG_CLASS_PATH = createFlag();

  private static final int FLAG_LIBRARY_PATH = createFlag();

  /**
   * In Bundle-ClassPath, "." stands for the plugin's own root rather than an entry inside it.
   */
  private static final String DOT_PATH = ".";

  /**
   * In Bundle-NativeCode, a clause consisting only of "*" makes the whole header optional.
   */
  private static final String OPTIONAL = "*";

  /**
   * Returns the Plugin stored as the bundle description's user object; the cast gives null when no
   * user object was set.
   */
  public static Plugin getPluginFor(BundleDescription bundle) {
    bundle = Util.assertNotNull(bundle, "bundle");
    return (Plugin) bundle.getUserObject();
  }

  private Feature feature;

  private String bundleClassPath;

  private String bundleNativeCode;

  private String fragmentHost;

  /**
   * Null until the first addError; getErrors substitutes ErrorLink.ERRORS, so callers must add
   * errors through addError.
   */
  private List<ErrorLink> errors;

  private BundleDescription bundle;

  /**
   * Fragments and hosts are linked lists created on first add; null means none, and no duplicate
   * check is made, so adding the same plugin twice lists it twice.
   */
  private List<Plugin> fragments;

  private List<Plugin> hosts;

  /**
   * The release unit member becomes the component info, which getReleaseUnitMember casts back.
   */
  public Plugin(int id, ReleaseUnitMember releaseUnitMember) {
    super(id, Util.assertNotNull(releaseUnitMember, "releaseUnitMember"));
  }

  public ReleaseUnitMember getReleaseUnitMember() {
    return (ReleaseUnitMember) getInfo();
  }

  public Feature getFeature() {
    return feature;
  }

  public void setFeature(Feature value) {
    feature = value;
  }

  public List<ErrorLink> getErrors() {
    return (errors != null) ? errors : ErrorLink.ERRORS;
  }

  public BundleDescription getBundle() {
    return bundle;
  }

  public void setBundle(BundleDescription value) {
    bundle = value;
  }

  public String getBundleClassPath() {
    return bundleClassPath;
  }

  public void setBundleClassPath(String value) {
    bundleClassPath = value;
  }

  public String getBundleNativeCode() {
    return bundleNativeCode;
  }

  public void setBundleNativeCode(String value) {
    bundleNativeCode = value;
  }

  public String getFragmentHost() {
    return fragmentHost;
  }

  public void setFragmentHost(String value) {
    fragmentHost = value;
  }

  public List<Plugin> getHosts() {
    return (hosts != null) ? hosts : LIST;
  }

  public void addHost(Plugin host) {
    if (hosts == null) {
      hosts = new LinkedList<Plugin>();
    }
    hosts.add(host);
  }

  public List<Plugin> getFragments() {
    return (fragments != null) ? fragments : LIST;
  }

  public void addFragment(Plugin fragment) {
    if (fragments == null) {
      fragments = new LinkedList<Plugin>();
    }
    fragments.add(fragment);
  }

  /**
   * Any non-null Fragment-Host value, even an empty one, makes this plugin a fragment.
   */
  public boolean isFragment() {
    return (fragmentHost != null);
  }

  public boolean isFlattenSingleton() {
    return isFlag(FLAG_FLATTEN_SINGLETON);
  }

  public void setFlattenSingleton(boolean value) {
    setFlag(FLAG_FLATTEN_SINGLETON, value);
  }

  public boolean isResolved() {
    return isFlag(FLAG_RESOLVED);
  }

  public void setResolved(boolean value) {
    setFlag(FLAG_RESOLVED, value);
  }

  public boolean isErrorActive() {
    return isFlag(FLAG_ERROR_ACTIVE);
  }

  public void setErrorActive(boolean value) {
    setFlag(FLAG_ERROR_ACTIVE, value);
  }

  public boolean isWired() {
    return isFlag(FLAG_WIRED);
  }

  public void setWired(boolean value) {
    setFlag(FLAG_WIRED, value);
  }

  public boolean isClassPath() {
    return isFlag(FLAG_CLASS_PATH);
  }

  public void setClassPath(boolean value) {
    setFlag(FLAG_CLASS_PATH, value);
  }

  public boolean isLibraryPath() {
    return isFlag(FLAG_LIBRARY_PATH);
  }

  public void setLibraryPath(boolean value) {
    setFlag(FLAG_LIBRARY_PATH, value);
  }

  public void addError(ErrorLink error) {
    Util.assertNotNull(error, "error");
    if (errors == null) {
      errors = new ArrayList<ErrorLink>();
    }
    errors.add(error);
  }

  /**
   * Parses the Bundle-ClassPath of this plugin and of each fragment, opens each plugin file once
   * to see which named entries it contains, then adds the host's entries in header order, each
   * resolved from the first plugin that has it. Each fragment's own entries follow. Because
   * classPath is a set, a file already present is not added twice.
   */
  public void appendClassPath(Tracer tracer, Set<File> classPath) throws ProvisionerBaseException {
    if (isClassPath()) {
      return;
    }
    // The flag is set before any work, so later calls return at once; it stays set even if parsing
    // then throws.
    setClassPath(true);
    // A fragment already attached to a host is covered when the host runs this method, so it adds
    // nothing on its own.
    if (isFragment() && (getHosts().size() > 0)) {
      return;
    }
    // allPaths collects every entry other than "." across all the plugins, so that each file is
    // probed for all of them in one pass.
    Set<String> allPaths = new HashSet<String>();
    List<File> pluginsFile = new ArrayList<File>();
    List<Set<String>> pluginsClassPath = new ArrayList<Set<String>>();
    List<Set<String>> pluginsEntries = new ArrayList<Set<String>>();
    List<Plugin> plugins = new ArrayList<Plugin>();
    plugins.add(this);
    plugins.addAll(getFragments());
    int pluginsSize = plugins.size();
    // The three lists are filled with nulls first so that set(i) can store each plugin's data at
    // the plugin's own index.
    for (int i = 0; i < pluginsSize; i++) {
      pluginsFile.add(null);
      pluginsClassPath.add(null);
      pluginsEntries.add(null);
    }
    for (int i = 0; i < pluginsSize; i++) {
      Plugin plugin = plugins.get(i);
      // The file may be null, and every later loop skips such a plugin.
      pluginsFile.set(i, plugin.getFile());
      Set<String> pluginClassPath = new LinkedHashSet<String>();
      pluginsClassPath.set(i, pluginClassPath);
      String classPathHeader = plugin.getBundleClassPath();
      String headerName = "Bundle-ClassPath";
      ManifestElement[] header;
      try {
        header = ManifestElement.parseHeader(headerName, classPathHeader);
      }
      catch (BundleException cause) {
        throw OpProvisioner.createMetadataException(cause, plugin, headerName);
      }
      // A null header, as with no Bundle-ClassPath, yields no clauses here.
      for (int j = 0, jmax = (header != null) ? header.length : 0; j < jmax; j++) {
        ManifestElement clause = header[j];
        String path = clause.getValue();
        pluginClassPath.add(path);
        if (!path.equals(DOT_PATH)) {
          allPaths.add(path);
        }
      }
      // An absent or empty header falls back to "." alone, making the plugin root its only entry.
      if (pluginClassPath.size() == 0) {
        pluginClassPath.add(DOT_PATH);
      }
    }
    for (int i = 0; i < pluginsSize; i++) {
      File file = pluginsFile.get(i);
      if (file != null) {
        Set<String> pluginEntries = new HashSet<String>();
        pluginsEntries.set(i, pluginEntries);
        Loader loader = new Loader(file);
        // The loader is destroyed in finally so its file is released even if hasPath throws.
        try {
          for (String path : allPaths) {
            if (loader.hasPath(path)) {
              pluginEntries.add(path);
            }
          }
        }
        finally {
          loader.destroy();
        }
      }
    }
    // For each host entry, the host is searched first and then the fragments in order, stopping at
    // the first match. For example, with host header "lib/a.jar,." and only the fragment
    // containing lib/a.jar, the entries added are fragmentFile/lib/a.jar, then the host file.
    for (String path : pluginsClassPath.get(0)) {
      for (int i = 0; i < pluginsSize; i++) {
        File file = pluginsFile.get(i);
        if (file != null) {
          if (path.equals(DOT_PATH)) {
            classPath.add(file);
            break;
          }
          else {
            Set<String> entries = pluginsEntries.get(i);
            if (entries.contains(path)) {
              classPath.add(new File(file, path));
              break;
            }
          }
        }
      }
    }
    // Fragments start at index 1 and append their own entries after the host's; an entry that a
    // fragment lacks is silently skipped.
    for (int i = 1; i < pluginsSize; i++) {
      File file = pluginsFile.get(i);
      if (file != null) {
        for (String path : pluginsClassPath.get(i)) {
          if (path.equals(DOT_PATH)) {
            classPath.add(file);
            continue;
          }
          else {
            Set<String> entries = pluginsEntries.get(i);
            if (entries.contains(path)) {
              classPath.add(new File(file, path));
            }
          }
        }
      }
    }
  }

  /**
   * Chooses one Bundle-NativeCode clause and registers its libraries. libraryStems, libraryFiles
   * and libraryPath are shared across calls, so the first plugin to claim a mapped name or a
   * canonical file keeps it.
   */
  public void appendLibraryPath(Tracer tracer, FrameworkProperties properties, Set<File> libraryPath, Set<File> libraryFiles, Set<String> libraryStems) throws ProvisionerBaseException {
    String header = getBundleNativeCode();
    if (header == null) {
      return;
    }
    String headerName = "Bundle-NativeCode";
    ManifestElement[] manifestElements;
    try {
      manifestElements = ManifestElement.parseHeader(headerName, header);
    }
    catch (Exception cause) {
      throw OpProvisioner.createMetadataException(cause, this, headerName);
    }
    // position numbers the non-optional clauses from 1 in header order; base is resolved on the
    // first library seen.
    List<BundleNativeCode> clauses = new ArrayList<BundleNativeCode>();
    boolean optional = false;
    int position = 0;
    File base = null;
    for (int i = 0, imax = (manifestElements != null) ? manifestElements.length : 0; i < imax; i++) {
      ManifestElement manifestElement = manifestElements[i];
      String[] libraries = manifestElement.getValueComponents();
      // A clause with no value components is skipped without being validated, numbered or
      // filtered.
      if ((libraries == null) || (libraries.length == 0)) {
        continue;
      }
      for (int j = 0, jmax = libraries.length; j < jmax; j++) {
        String library = libraries[j];
        // "*" must be the only value in its clause and may appear once, and the check below makes
        // it the last clause; breaking any of these throws.
        if (OPTIONAL.equals(library)) {
          if (jmax != 1) {
            throw new ProvisionerBaseException(InternalMessageBundle.OpLibraryPathPlugin_OptionalNotOnlyValueError, ProvisionerUtil.formatPlugin(this), header);
          }
          if (optional) {
            throw new ProvisionerBaseException(InternalMessageBundle.OpLibraryPathPlugin_OptionalMultipleTimesError, ProvisionerUtil.formatPlugin(this), header);
          }
          optional = true;
        }
        else {
          if (optional) {
            throw new ProvisionerBaseException(InternalMessageBundle.OpLibraryPathPlugin_OptionalNotLastValueError, ProvisionerUtil.formatPlugin(this), header);
          }
          // Libraries are resolved as files under the plugin, so a plugin file that is not a
          // directory is rejected.
          if (base == null) {
            base = getFile();
            if (!base.isDirectory()) {
              throw new ProvisionerBaseException(InternalMessageBundle.OpLibraryPathPlugin_PackedError, ProvisionerUtil.formatPlugin(this));
            }
          }
          File file = new File(base, library);
          if (!file.exists()) {
            throw new ProvisionerBaseException(InternalMessageBundle.OpLibraryPathPlugin_PathNotFoundError, ProvisionerUtil.formatPlugin(this), library);
          }
          if (!file.isFile()) {
            throw new ProvisionerBaseException(InternalMessageBundle.OpLibraryPathPlugin_PathNotFileError, ProvisionerUtil.formatPlugin(this), library);
          }
        }
      }
      // The optional marker is added without attribute parsing or filtering, so it always survives
      // to the sort.
      if (optional) {
        clauses.add(BundleNativeCode.OPTIONAL);
        continue;
      }
      String[] osNames = getOSNames(properties, manifestElement);
      String[] processors = getProcessors(properties, manifestElement);
      VersionNumberRange[] osVersions = getOSVersions(properties, manifestElement);
      String[] languages = getLanguages(properties, manifestElement);
      Filter[] selectionFilters = getSelectionFilters(properties, manifestElement);
      BundleNativeCode clause = new BundleNativeCode(libraries, osNames, processors, osVersions, languages, selectionFilters, ++position);
      // The filters run in this order, and the first mismatch traces its reason and drops the
      // clause. A clause lacking an osname or processor attribute is dropped, while missing
      // osversion, language or selection-filter attributes drop nothing.
      if (filterOSName(properties, osNames)) {
        tracer.traceLine("%1$s filtered because of osname mismatch on %2$s", clause, Util.formatStrings(properties.getOSNames()));
      }
      else if (filterProcessor(properties, processors)) {
        tracer.traceLine("%1$s filtered because of processor mismatch on %2$s", clause, Util.formatStrings(properties.getProcessors()));
      }
      else if (filterOSVersions(properties, osVersions)) {
        tracer.traceLine("%1$s filtered because of osversion mismatch on %2$s", clause, properties.getOSVersion());
      }
      else if (filterLanguage(properties, languages)) {
        tracer.traceLine("%1$s filtered because of language mismatch on %2$s", clause, properties.getLanguage());
      }
      else if (filterSelectionFilters(properties, selectionFilters)) {
        tracer.traceLine("%1$s filtered because of selectionFilter", clause);
      }
      else {
        tracer.traceLine("%1$s", clause);
        clauses.add(clause);
      }
    }
    // This fails only when no clause survived and the header had no "*".
    if (clauses.size() == 0) {
      tracer.traceLine("no matching native code clause");
      throw new ProvisionerBaseException(InternalMessageBundle.OpLibraryPathPlugin_NoMatchError, ProvisionerUtil.formatPlugin(this));
    }
    // The sort uses the natural order of BundleNativeCode, whose first element is taken as the
    // selection.
    if (clauses.size() > 1) {
      Collections.sort(clauses);
      tracer.traceLine("multiple clauses sort as follows (best match first)");
      for (BundleNativeCode clause : clauses) {
        tracer.traceLine("%1$s", clause);
      }
    }
    BundleNativeCode clause = clauses.get(0);
    // When the optional marker comes first, nothing is installed.
    if (clause == BundleNativeCode.OPTIONAL) {
      tracer.traceLine("skipping; no match but optional");
      return;
    }
    // install the libraries
    tracer.traceLine("selected %1$s", clause);
    for (String path : clause.getLibraries()) {
      // base is set here, since every non-optional clause has at least one library, and reaching
      // one sets base.
      File file = new File(base, path);
      // find the canonical path
      try {
        file = Util.canonicalFile(file);
      }
      catch (IOException cause) {
        throw new ProvisionerBaseException(cause, InternalMessageBundle.OpLibraryPathPlugin_CanonicalFileError, file);
      }
      // map to the platform library name
      String name = file.getName();
      // The platform's library naming is applied to the file's name, so on Linux "foo" becomes
      // "libfoo.so".
      name = System.mapLibraryName(name);
      tracer.traceLine("processing native library named \"%1$s\" at %2$s", name, Util.formatFile(file));
      // double check that library name is unique
      if (!libraryStems.add(name)) {
        tracer.traceLine("duplicate library name; skipping");
        continue;
      }
      // double check that library file is unique
      if (!libraryFiles.add(file)) {
        tracer.traceLine("duplicate library file; skipping");
        continue;
      }
      // find directory for native library
      File directory = file.getParentFile();
      // add directory to library paths
      if (!libraryPath.add(directory)) {
        tracer.traceLine("duplicate library directory; skipping");
        continue;
      }
    }
  }

  /**
   * Returns null, not an empty array, when the attribute is missing or empty, which is the case
   * the filter methods test for.
   */
  private String[] getOSNames(FrameworkProperties properties, ManifestElement clause) throws ProvisionerBaseException {
    String[] results = clause.getAttributes("osname");
    return ((results == null) || (results.length == 0)) ? null : results;
  }

  /**
   * Returns true, meaning drop the clause, unless some listed name matches; a null array has no
   * names and so returns true.
   */
  private boolean filterOSName(FrameworkProperties properties, String[] osNames) {
    for (int i = 0, imax = (osNames != null) ? osNames.length : 0; i < imax; i++) {
      String osName = osNames[i];
      if (properties.matchesOSName(osName)) {
        return false;
      }
    }
    return true;
  }

  private String[] getProcessors(FrameworkProperties properties, ManifestElement clause) throws ProvisionerBaseException {
    String[] results = clause.getAttributes("processor");
    return ((results == null) || (results.length == 0)) ? null : results;
  }

  /**
   * Same rule as filterOSName: a clause without a processor attribute, or with none matching, is
   * dropped.
   */
  private boolean filterProcessor(FrameworkProperties properties, String[] processors) {
    if (processors == null) {
      return true;
    }
    for (int i = 0, imax = (processors != null) ? processors.length : 0; i < imax; i++) {
      String processor = processors[i];
      if (properties.matchesProcessor(processor)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Parses each osversion value; a value that fails to parse throws, naming the plugin and that
   * range.
   */
  private VersionNumberRange[] getOSVersions(FrameworkProperties properties, ManifestElement clause) throws ProvisionerBaseException {
    String[] ranges = clause.getAttributes("osversion");
    if ((ranges == null) || (ranges.length == 0)) {
      return null;
    }
    VersionNumberRange[] result = new VersionNumberRange[ranges.length];
    for (int i = 0; i < ranges.length; i++) {
      String range = ranges[i];
      try {
        result[i] = new VersionNumberRange(range);
      }
      catch (Exception e) {
        throw new ProvisionerBaseException(InternalMessageBundle.OpLibraryPathPlugin_OSVersionError, ProvisionerUtil.formatPlugin(this), range);
      }
    }
    return result;
  }

  /**
   * The clause is kept if any range matches the framework's OS version, or if it has no ranges.
   */
  private boolean filterOSVersions(FrameworkProperties properties, VersionNumberRange[] ranges) {
    if (ranges == null) {
      return false;
    }
    for (int i = 0; i < ranges.length; i++) {
      VersionNumberRange range = ranges[i];
      if (properties.matchesOSVersion(range)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Compiles each selection-filter; bad filter syntax throws, naming the plugin and that filter
   * text.
   */
  private Filter[] getSelectionFilters(FrameworkProperties properties, ManifestElement clause) throws ProvisionerBaseException {
    String[] filters = clause.getAttributes("selection-filter");
    if ((filters == null) || (filters.length == 0)) {
      return null;
    }
    Filter[] result = new Filter[filters.length];
    for (int i = 0; i < filters.length; i++) {
      String filter = filters[i];
      try {
        result[i] = FrameworkUtil.createFilter(filter);
      }
      catch (InvalidSyntaxException e) {
        throw new ProvisionerBaseException(InternalMessageBundle.OpLibraryPathPlugin_SelectionFilterError, ProvisionerUtil.formatPlugin(this), filter);
      }
    }
    return result;
  }

  /**
   * Only String keys are copied into the Hashtable, because Filter.match takes a Dictionary. The
   * clause is kept if any one filter matches, or if it has none.
   */
  private boolean filterSelectionFilters(FrameworkProperties properties, Filter[] filters) {
    if (filters == null) {
      return false;
    }
    Dictionary<String, Object> map = new Hashtable<String, Object>();
    for (Map.Entry<?, ?> entry : properties.entrySet()) {
      Object key = entry.getKey();
      //we really only care about Strings
      if (key instanceof String) {
        Object value = entry.getValue();
        map.put((String) key, value);
      }
    }
    for (int i = 0; i < filters.length; i++) {
      Filter filter = filters[i];
      if (filter.match(map)) {
        return false;
      }
    }
    return true;
  }

  private String[] getLanguages(FrameworkProperties properties, ManifestElement clause) throws ProvisionerBaseException {
    String[] languages = clause.getAttributes("language");
    return ((languages == null) || (languages.length <= 0)) ? null : languages;
  }

  /**
   * The clause is kept if any listed language matches, or if there is no language attribute.
   */
  private boolean filterLanguage(FrameworkProperties properties, String[] languages) {
    if (languages == null) {
      return false;
    }
    for (int i = 0; i < languages.length; i++) {
      String language = languages[i];
      if (properties.matchesLanguage(language)) {
        return false;
      }
    }
    return true;
  }

  @Override
  protected void toString(StringBuilder b) {
    b.append("Plugin");
  }

  /**
   * Adds to the superclass's parts the bundle id and the flatten-singleton, resolved and wired
   * flags; first carries the separator state from part to part.
   */
  @Override
  protected boolean toString(boolean first, StringBuilder b) {
    first = super.toString(first, b);
    if (bundle != null) {
      first = Util.toString(first, b, "BUNDLE[%1$d]", Long.valueOf(bundle.getBundleId()));
    }
    if (isFlattenSingleton()) {
      first = Util.toString(first, b, "F-SINGLETON");
    }
    if (isResolved()) {
      first = Util.toString(first, b, "RESOLVED");
    }
    if (isWired()) {
      first = Util.toString(first, b, "WIRED");
    }
    return first;
  }
}
