/*
 * Reads OSGi-style bundle manifest headers from a raw stream, a JAR Manifest or a name/value map,
 * stores the recognised header values in fields, then decodes them and passes each decoded piece
 * to the protected found* hook methods that subclasses override. Every public parse overload runs
 * the same sequence: reset the fields, preParse, collect headers, processManifest, postParse.
 * Problems found while decoding are gathered into one ContainingException by addException and
 * thrown only at the end of processManifest, so hooks may already have run for the valid parts.
 * All parse state lives in instance fields and is reset at the start of each parse.
 */
package com.tibco.neo.component;

import com.tibco.neo.exception.BaseException;
import com.tibco.neo.exception.ContainingException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/** Parses component manifests for the <i>generic</i> plug-in repository
* handler.  Subclasses implement the repository-specific details.
*
*/
public abstract class GenericManifestMFParser
   {
   public GenericManifestMFParser()
      {
      super();
      }

   /** Parses a manifest from an input stream.
   *
   * @param inputStream the stream from which to read manifest data
   *
   * @throws ContainingException if the input stream does
   * not contain valid manifest attributes
   *
   */
   public void parse(InputStream inputStream, ResourceResolver resourceResolver)
               throws ContainingException
      {
      // Reset first so header values and errors from an earlier parse on this instance cannot leak
      // into this one; preParse runs before any header has been read.
      clearProperties();
      preParse();
      // Malformed lines make this throw straight away, before processManifest, so no found* hook
      // and no postParse is called in that case.
      parseManifest(inputStream);
      // Throws the collected errors after all hooks have run; postParse is then skipped.
      processManifest(resourceResolver);
      postParse();
      }

   /** Parses the attributes from a JAR manifest.
   *
   * @param manifest the manifest to be processed
   *
   * @throws ContainingException if the manifest does not contain
   * valid manifest attributes
   *
   */
   public void parse(Manifest manifest, ResourceResolver resourceResolver)
               throws ContainingException
      {
      clearProperties();
      preParse();
      // The Manifest has already been parsed into attributes, so here only processManifest can
      // throw.
      parseManifest(manifest);
      processManifest(resourceResolver);
      postParse();
      }

   /** Parses the attributes from a component map.
   *
   * @param componentMap the map of attribute names to values
   *
   * @throws ContainingException if the map does not contain
   * valid manifest attributes
   *
   */
   public void parse(Map<String, String> componentMap,
                     ResourceResolver resourceResolver)
                throws ContainingException
      {
      clearProperties();
      preParse();
      // Map keys are matched case-insensitively against the header names, and keys that match none
      // are ignored.
      parseManifest(componentMap);
      processManifest(resourceResolver);
      postParse();
      }

   protected void preParse() {}

   protected void postParse() {}

   /**
    * Receives the component ID, which is the Bundle-SymbolicName value with everything from the
    * first ';' removed.
    */
   protected void foundBundleSymbolicName(String id) {}

   protected void foundBundleName(String name) {}

   protected void foundBundleDescription(String description) {}

   protected void foundBundleVendor(String vendor) {}

   /**
    * Called once for each package name in each Export-Package clause; rangeLow is the clause's
    * version or "0.0.0", and usesPackages is null when the clause has no uses directive.
    */
   protected void foundExportPackageElement(String packageName,
                                            String rangeLow,
                                            List<String> usesPackages)
      {}

   /**
    * Called once per package name; rangeHigh is null when the clause gave a single version or no
    * version at all.
    */
   protected void foundImportPackageElement(String packageName,
                                            String rangeLow,
                                            boolean rangeLowInclusive,
                                            String rangeHigh,
                                            boolean rangeHighInclusive)
      {}

   protected void foundDynamicImportPackageElement(String packageName,
                                            String rangeLow,
                                            boolean rangeLowInclusive,
                                            String rangeHigh,
                                            boolean rangeHighInclusive)
      {}

   /**
    * Receives the Bundle-Classpath entries in order, from every comma-separated clause.
    */
   protected void foundBundleClassPath(List<String> paths) {}

   protected void foundBundleLocalization(String path) {}

   protected void foundBundleVersion(String bundleVersion) {}

   /**
    * resolution defaults to "mandatory" and visibility to "private" when the directive is absent
    * or malformed.
    */
   protected void foundFragmentHost(String symbolicName,
                                    String resolution,
                                    String visibility,
                                    String versionRangeLow,
                                    boolean rangeLowInclusive,
                                    String versionRangeHigh,
                                    boolean rangeHighInclusive)
      {}

   protected void foundBundleRequiresElement(String symbolicName,
                                             String resolution,
                                             String visibility,
                                             String versionRangeLow,
                                             boolean rangeLowInclusive,
                                             String versionRangeHigh,
                                             boolean rangeHighInclusive)
      {}

   /**
    * Collects a problem without stopping the parse; the root is created on the first call, and its
    * message names componentID when that is already known.
    */
   protected void addException(Exception ex)
      {
      if (exceptionRoot == null)
         if (componentID == null)
            exceptionRoot = new ContainingException(ComponentMessageBundle.MANIFEST_PARSER_PARSE_ERROR_1);
         else
            exceptionRoot = new ContainingException(ComponentMessageBundle.MANIFEST_PARSER_PARSE_ERROR_2,
                                                    new Object[] {componentID});
      // Children of a ContainingException are lifted into the root, so the result stays one level
      // deep rather than nesting wrappers.
      if (ex instanceof ContainingException)
         exceptionRoot.addChildren(((ContainingException) ex).getChildren());
      else
         exceptionRoot.addChild(ex);
      }

   private void clearProperties()
      {
      exceptionRoot = null;
      componentID = null;
      bundleDescription = null;
      bundleLocalization = null;
      bundleName = null;
      bundleSymbolicName = null;
      bundleVendor = null;
      bundleVersion = null;
      dynamicImportPackage = null;
      exportPackage = null;
      fragmentHost = null;
      importPackage = null;
      requireBundle = null;
      bundleClassPath = null;
      }

   private void parseManifest(InputStream inputStream)
                  throws ContainingException
      {
      BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
      String line, currentLine = null;

      try
         {
         // Reading stops at end of stream or at the first empty line, so only the main section
         // before the first blank line is read.
         while ((line = bufReader.readLine()) != null && line.length() > 0)
            if (line.charAt(0) == ' ')
               if (currentLine == null)
                  {
                  // A continuation with no header before it is thrown, and reading stops.
                  throw new IOException(ComponentMessageBundle.MANIFEST_PARSER_INVALID_LINE_CONTINUATION.format());
                  }
               else
                  {
                  // A continuation line drops its single leading space and is joined to the
                  // pending header, e.g. "Import-Package: a," then " b" gives "Import-Package:
                  // a,b".
                  currentLine += line.substring(1);
                  }
            else
               {
               // A new header line completes the previous one, which can only be analysed now
               // because continuation lines may have followed it.
               if (currentLine != null)
                  {
                  int idx;
                  // Name and value are split at the first ": "; the error message quotes at most
                  // the first 12 characters of the bad line.
                  if ((idx = currentLine.indexOf(": ")) == -1)
                     throw new IOException(ComponentMessageBundle.MANIFEST_PARSER_MALFORMED_MANIFEST_LINE.format(
                                              currentLine.substring(0, Math.min(12, currentLine.length()))));
                  String name = currentLine.substring(0, idx);
                  // For "Bundle-Version: 1.0.0" this yields name "Bundle-Version" and value
                  // "1.0.0".
                  String value = currentLine.substring(idx + 2);

                  analyzeManifestEntry(name, value);
                  }
               currentLine = line;
               }

         // The last header is still pending when the loop ends and must be flushed here.
         if (currentLine != null)
            {
            int idx;
            if ((idx = currentLine.indexOf(": ")) == -1)
               throw new IOException(ComponentMessageBundle.MANIFEST_PARSER_MALFORMED_MANIFEST_LINE.format(
                                           currentLine.substring(0, Math.min(12, currentLine.length()))));
            String name = currentLine.substring(0, idx);
            String value = currentLine.substring(idx + 2);

            analyzeManifestEntry(name, value);
            }
         }
      catch (IOException ex)
         {
         // Read failures and malformed lines are thrown at once as a ContainingException instead
         // of being collected through addException.
         throw new ContainingException(ComponentMessageBundle.MANIFEST_PARSER_PARSE_ERROR_1, ex);
         }
      }

   private void parseManifest(Manifest manifest)
      {
      // Only the main attributes are used; per-entry sections of the manifest are ignored.
      Attributes attributes = manifest.getMainAttributes();

      if (attributes != null)
         {
         Iterator<Map.Entry<Object, Object>> iter = attributes.entrySet()
                                                      .iterator();
         while (iter.hasNext())
            {
            Map.Entry<Object, Object> ent = iter.next();
            // Keys of Attributes are Attributes.Name objects, whose toString is the header name.
            analyzeManifestEntry(((Attributes.Name) ent.getKey()).toString(),
                                 (String) ent.getValue());
            }
         }
      }

   private void parseManifest(Map<String, String> headers)
      {
      Iterator<Map.Entry<String, String>> iter = headers.entrySet()
                                                   .iterator();

      while (iter.hasNext())
         {
         Map.Entry<String, String> ent = iter.next();
         analyzeManifestEntry(ent.getKey(), ent.getValue());
         }
      }

   /**
    * Header names match case-insensitively, unknown headers are ignored, and a repeated header
    * overwrites the earlier value.
    */
   private void analyzeManifestEntry(String name, String value)
      {
      if (name.equalsIgnoreCase(BUNDLE_DESCRIPTION))
         bundleDescription = value;
      else if (name.equalsIgnoreCase(BUNDLE_LOCALIZATION))
         bundleLocalization = value;
      else if (name.equalsIgnoreCase(BUNDLE_NAME))
         bundleName = value;
      else if (name.equalsIgnoreCase(BUNDLE_SYMBOLIC_NAME))
         bundleSymbolicName = value;
      else if (name.equalsIgnoreCase(BUNDLE_VENDOR))
         bundleVendor = value;
      else if (name.equalsIgnoreCase(BUNDLE_VERSION))
         bundleVersion = value;
      else if (name.equalsIgnoreCase(DYNAMIC_IMPORT_PACKAGE))
         dynamicImportPackage = value;
      else if (name.equalsIgnoreCase(EXPORT_PACKAGE))
         exportPackage = value;
      else if (name.equalsIgnoreCase(FRAGMENT_HOST))
         fragmentHost = value;
      else if (name.equalsIgnoreCase(IMPORT_PACKAGE))
         importPackage = value;
      else if (name.equalsIgnoreCase(REQUIRE_BUNDLE))
         requireBundle = value;
      else if (name.equalsIgnoreCase(BUNDLE_CLASSPATH))
         bundleClassPath = value;
      }

   private void processManifest(ResourceResolver resourceResolver)
                  throws ContainingException
      {
      // With no Bundle-SymbolicName nothing is reported and no error is raised, not even for a
      // missing Bundle-Version.
      if (bundleSymbolicName == null)
         return;

      // componentID is set before any addException call below, so the error root can name the
      // component.
      componentID = makeComponentID(bundleSymbolicName);
      foundBundleSymbolicName(componentID);

      String bundleLocalizationResourcePath;

      // The default path is used for translation when the header is absent, but
      // foundBundleLocalization is called only when the header is present.
      if (bundleLocalization == null)
         bundleLocalizationResourcePath = DEFAULT_BUNDLE_LOCALIZATION;
      else
         {
         bundleLocalizationResourcePath = bundleLocalization;
         foundBundleLocalization(bundleLocalization);
         }

      // Resources are loaded once, before description, name and vendor are translated; with a null
      // resolver the raw values are passed on unchanged.
      if (resourceResolver != null)
         resourceResolver.loadResources(bundleLocalizationResourcePath);
      if (bundleDescription != null)
         foundBundleDescription((resourceResolver == null) ? bundleDescription
                                                           : resourceResolver.translate(
                                                                bundleLocalizationResourcePath,
                                                                bundleDescription));
      if (bundleName != null)
         foundBundleName((resourceResolver == null) ? bundleName
                                                    : resourceResolver.translate(
                                                         bundleLocalizationResourcePath,
                                                         bundleName));
      if (bundleVendor != null)
         foundBundleVendor((resourceResolver == null) ? bundleVendor
                                                      : resourceResolver.translate(
                                                           bundleLocalizationResourcePath,
                                                           bundleVendor));
      // Each comma-separated clause (commas inside quotes do not split) may name several packages
      // sharing one range, e.g. a;b;version="[1.0,2.0)" gives two calls, each with low 1.0
      // inclusive and high 2.0 exclusive.
      if (dynamicImportPackage != null)
         {
         Iterator<String> iter = stringToList(dynamicImportPackage).iterator();

         while (iter.hasNext())
            {
            String depStr = iter.next();

            PackageState ps = parsePackage(depStr);
            // A null result means the clause's error has already been recorded; that clause is
            // skipped and the rest are still processed.
            if (ps != null)
               {
               Iterator<String> pkgIter = ps.packageNames.iterator();

               while (pkgIter.hasNext())
                  foundDynamicImportPackageElement(pkgIter.next(),
                                            ps.versionRange.rangeLow,
                                            ps.versionRange.isLowInclusive,
                                            ps.versionRange.rangeHigh,
                                            ps.versionRange.isHighInclusive);
               }
            }
         }
      // Export clauses use the same parsing, but only the lower version bound and the uses list
      // reach the hook.
      if (exportPackage != null)
         {
         Iterator<String> iter = stringToList(exportPackage).iterator();

         while (iter.hasNext())
            {
            String depStr = iter.next();

            PackageState ps = parsePackage(depStr);
            if (ps != null)
               {
               Iterator<String> pkgIter = ps.packageNames.iterator();

               while (pkgIter.hasNext())
                  foundExportPackageElement(pkgIter.next(), ps.versionRange.rangeLow,
                                         ps.usesPackages);
               }
            }
         }
      if (bundleClassPath != null)
         foundBundleClassPath(classPathToList(bundleClassPath));
      // Fragment-Host is parsed as a single dependency and is not split on commas.
      if (fragmentHost != null)
         {
         BundleDependencyState res = parseDependency(fragmentHost);
         if (res != null)
            foundFragmentHost(res.symbolicName, res.resolution, res.visibility,
                           res.versionRange.rangeLow,
                           res.versionRange.isLowInclusive,
                           res.versionRange.rangeHigh,
                           res.versionRange.isHighInclusive);
         }
      if (importPackage != null)
         {
         Iterator<String> iter = stringToList(importPackage).iterator();

         while (iter.hasNext())
            {
            String depStr = iter.next();

            PackageState ps = parsePackage(depStr);
            if (ps != null)
               {
               Iterator<String> pkgIter = ps.packageNames.iterator();

               while (pkgIter.hasNext())
                  foundImportPackageElement(pkgIter.next(), ps.versionRange.rangeLow,
                                            ps.versionRange.isLowInclusive,
                                            ps.versionRange.rangeHigh,
                                            ps.versionRange.isHighInclusive);
               }
            }
         }
      // A missing Bundle-Version is recorded as an error, but decoding continues so Require-Bundle
      // is still reported.
      if (bundleVersion == null)
         addException(new BaseException(ComponentMessageBundle.MANIFEST_PARSER_MISSING_KEY, new Object[] {BUNDLE_VERSION}));
      else
         foundBundleVersion(bundleVersion);
      if (requireBundle != null)
         {
         Iterator<String> iter = stringToList(requireBundle).iterator();

         while (iter.hasNext())
            {
            String depStr = iter.next();
            BundleDependencyState res = parseDependency(depStr);

            if (res != null)
               foundBundleRequiresElement(res.symbolicName, res.resolution,
                                       res.visibility, res.versionRange.rangeLow,
                                       res.versionRange.isLowInclusive,
                                       res.versionRange.rangeHigh,
                                       res.versionRange.isHighInclusive);
            }
         }
      // Every error collected during this pass is thrown together, after all hooks for valid parts
      // have run.
      if (exceptionRoot != null)
         throw exceptionRoot;
      }

   /**
    * For each comma clause, collects the ';'-separated entries that come before the first '=';
    * e.g. "a.jar;b.jar;foo=bar,." gives ["a.jar", "b.jar", "."], dropping "foo".
    */
   private List<String> classPathToList(String listString)
      {
      List<String> list = new ArrayList<String>();
      Iterator<String> iter = stringToList(listString).iterator();

      while (iter.hasNext())
         {
         String packageSpec = iter.next();
         int start = 0;
         int j;

         // entries up to the first attribute ('=') are collected
         for (j = 0; j < packageSpec.length(); ++j)
            {
            if (packageSpec.charAt(j) == '=')
               break;
            if (packageSpec.charAt(j) == ';')
               {
               list.add(packageSpec.substring(start, j)
                           .trim());
               start = j + 1;
               }
            }
         // The text after the last ';' counts only if the scan reached the end without meeting
         // '='.
         if (j >= packageSpec.length())
            list.add(packageSpec.substring(start)
                        .trim());
         }
      return list;
      }

   /**
    * The first ';'-separated part is the symbolic name; the remaining parts are matched as
    * attributes or directives.
    */
   private BundleDependencyState parseDependency(String dependencyExpr)
      {
      String[] dependencyParts = dependencyExpr.split("\\s*;\\s*");

      if (dependencyParts.length == 0)
         return null;

      BundleDependencyState dep = new BundleDependencyState();
      dep.symbolicName = dependencyParts[0];

      String[] versionRangeParts = (String[]) null;
      String[] visibility = (String[]) null;
      String[] resolution = (String[]) null;

      // Parts are recognised by a case-insensitive prefix, so "bundle-version=1.0" and
      // "visibility:=reexport" both match; the version is split on "=", the directives on ":=".
      for (int i = 1; i < dependencyParts.length; ++i)
         if (dependencyParts[i].regionMatches(true, 0, BUNDLE_VERSION, 0, BUNDLE_VERSION.length()))
            versionRangeParts = dependencyParts[i].split("\\s*=\\s*");
         else if (dependencyParts[i].regionMatches(true, 0, VISIBILITY, 0, VISIBILITY.length()))
            visibility = dependencyParts[i].split("\\s*:=\\s*");
         else if (dependencyParts[i].regionMatches(true, 0, RESOLUTION, 0, RESOLUTION.length()))
            resolution = dependencyParts[i].split("\\s*:=\\s*");

      // The default "mandatory" is used when the directive is absent or does not split into
      // exactly two pieces.
      if (resolution != null && resolution.length == 2)
         dep.resolution = resolution[1];
      else
         dep.resolution = "mandatory";

      if (visibility != null && visibility.length == 2)
         dep.visibility = visibility[1];
      else
         dep.visibility = "private";

      // A null versionRangeParts gives the default range starting at 0.0.0; a bad version returns
      // null and the whole dependency is dropped.
      if ((dep.versionRange = parseVersionRangeParts(versionRangeParts,
                                                     dependencyExpr)) == null)
         return null;

      return dep;
      }

   /**
    * Parts without '=' are package names; "version" and "uses" parts are decoded, and any other
    * part containing '=' is ignored.
    */
   private PackageState parsePackage(String pkgExpr)
      {
      String[] exprParts = pkgExpr.split("\\s*;\\s*");
      PackageState ps = new PackageState();

      ps.packageNames = new ArrayList<String>();
      for (int i = 0; i < exprParts.length; ++i)
         if (exprParts[i].indexOf((int) '=') == -1)
            {
            ps.packageNames.add(exprParts[i].trim());
            }
          else if (exprParts[i].regionMatches(true, 0, "version", 0, "version".length()))
            {
            // A bad version makes the whole clause return null, after the error has been recorded.
            if ((ps.versionRange = parseVersionRangeParts(exprParts[i].split("\\s*=\\s*"),
                                                          pkgExpr)) == null)
               return null;
            }
         else if (exprParts[i].regionMatches(true, 0, USES, 0, USES.length()))
            {
            // A uses value written with "=" instead of ":=" splits into one piece and is reported
            // as invalid.
            String[] usesParts = exprParts[i].split("\\s*:=\\s*");

            if (usesParts == null || usesParts.length != 2)
               {
               addException(new BaseException(ComponentMessageBundle.MANIFEST_PARSER_INVALID_USES,
                               new Object[] {pkgExpr, exprParts[i]}));
               return null;
               }

            int len = usesParts[1].length();
            int start = 0;
            int end = len - 1;

            // Surrounding quotes are stripped; e.g. "\"a,b\"" has end 4 at a quote, so end becomes
            // 3 and start 1, giving "a,b" and then [a, b]. Without a closing quote, ++end and
            // --end cancel, so the last character is kept.
            if (usesParts[1].charAt(0) == '"')
               {
               if (usesParts[1].charAt(end) != '"')
                  ++end;

               --end;
               ++start;
               }
            ps.usesPackages = stringToList(usesParts[1].substring(start, end + 1));
            }
      // A clause with no version attribute gets the default range starting at 0.0.0.
      if (ps.versionRange == null)
         ps.versionRange = parseVersionRangeParts(null, pkgExpr);
      return ps;
      }

   /**
    * Returns null only after recording an error; a null depVersion means no version was given and
    * yields an inclusive range starting at 0.0.0 with rangeHigh left null.
    */
   private VersionRangeState parseVersionRangeParts(String[] depVersion,
                                                    String dependencyExpr)
      {
      VersionRangeState versionRange = new VersionRangeState();

      if (depVersion == null)
         {
         versionRange.rangeLow = "0.0.0";
         versionRange.isLowInclusive = true;
         versionRange.isHighInclusive = false;
         return versionRange;
         }
      // "version" with no "=value" part splits into one piece and is reported as a missing
      // version.
      if (depVersion.length == 1)
         {
         addException(new BaseException(ComponentMessageBundle.MANIFEST_PARSER_MISSING_VERSION,
                         new Object[] {dependencyExpr}));
         return null;
         }

      String versionStr = depVersion[1];
      int len = versionStr.length();
      int start = 0;
      int end = len - 1;

      // The same quote-stripping as for uses: start and end move inward only when the value begins
      // with a quote.
      if (versionStr.charAt(0) == '"')
         {
         if (versionStr.charAt(end) != '"')
            ++end;
         --end;
         ++start;
         }
      // A value too short for a range (at least 5 characters such as "[1,2]", plus one for each
      // quote stripped) or not wrapped in brackets is taken as a single lower bound, e.g. "1.2.3"
      // gives low "1.2.3", inclusive, with no high.
      if (len < (5 + (start == 0 ? 0 : 1) +
                      (end == len - 1 ? 0 : 1)) ||
          (versionStr.charAt(start) != '[' &&
           versionStr.charAt(start) != '(') ||
          (versionStr.charAt(end) != ')' &&
           versionStr.charAt(end) != ']'))
         {
         versionRange.rangeLow = versionStr.substring(start, end + 1)
                                            .trim();
         versionRange.isLowInclusive = true;
         versionRange.isHighInclusive = false;
         }
      else
         {
         // The bracket type gives inclusivity: "[1.0,2.0)" has an inclusive low and an exclusive
         // high.
         versionRange.isLowInclusive = versionStr.charAt(start) == '[';
         versionRange.isHighInclusive = versionStr.charAt(end) == ']';

         // A bracketed value without a comma cannot be split into two bounds and is reported as
         // invalid.
         int idx = versionStr.indexOf((int) ',');
         if (idx == -1)
            {
            addException(new BaseException(ComponentMessageBundle.MANIFEST_PARSER_INVALID_VERSION,
                            new Object[] {dependencyExpr, versionStr}));
            return null;
            }
         // For "\"[1.0, 2.0)\"" start is 1, end 10 and the comma is at 5, so low is substring(2,5)
         // = "1.0" and high is " 2.0" trimmed to "2.0".
         versionRange.rangeLow = versionStr.substring(start + 1, idx)
                                            .trim();
         versionRange.rangeHigh = versionStr.substring(idx + 1, end).trim();
         }
      return versionRange;
      }


   /**
    * Splits on commas outside double quotes; a quote preceded by a backslash does not end the
    * quoted part. E.g. a;version="[1,2)",b gives ["a;version=\"[1,2)\"", "b"].
    */
   private static List<String> stringToList(String listString)
      {
      List<String> result = new ArrayList<String>();
      boolean inQuote = false;
      int start = 0;

      for (int i = 0; i < listString.length(); ++i)
         {
         char c = listString.charAt(i);
         if (c == '"')
            {
            if (!inQuote)
               inQuote = true;
            else if (inQuote)
               if (listString.charAt(i - 1) != '\\')
                  inQuote = false;
            }
         else if (!inQuote && c == ',')
            {
            result.add(listString.substring(start, i).trim());
            start = i + 1;
            }
         }
      // The last segment is always added, so the result is never empty: "" gives [""] and "a,"
      // gives ["a", ""].
      result.add(listString.substring(start).trim());
      return result;
      }

   /**
    * Returns the text before the first ';', e.g. "my.bundle; singleton:=true" gives "my.bundle".
    */
   private static String makeComponentID(String value)
      {
      String[] nameParts = value.split("\\s*;\\s*");

      if (nameParts.length == 0)
         throw new IllegalArgumentException();

      return nameParts[0];
      }

   /**
    * Holds one decoded Require-Bundle or Fragment-Host clause.
    */
   private class BundleDependencyState
      {
      public String symbolicName;
      public String resolution;
      public String visibility;
      public VersionRangeState versionRange;
      }


   /**
    * Holds one package clause; all names in it share the same version range and uses list.
    */
   private class PackageState
      {
      public List<String> usesPackages;
      public List<String> packageNames;
      public VersionRangeState versionRange;
      }


   /**
    * rangeHigh stays null when only a single version, or none, was given.
    */
   private class VersionRangeState
      {
      public String rangeLow;
      public boolean isLowInclusive;
      public String rangeHigh;
      public boolean isHighInclusive;
      }


   /* Manifest properties */
   private static final String BUNDLE_DESCRIPTION = "Bundle-Description";
   private static final String BUNDLE_LOCALIZATION = "Bundle-Localization";
   private static final String BUNDLE_NAME = "Bundle-Name";
   private static final String BUNDLE_SYMBOLIC_NAME = "Bundle-SymbolicName";
   private static final String BUNDLE_VENDOR = "Bundle-Vendor";
   private static final String BUNDLE_VERSION = "Bundle-Version";
   private static final String VERSION = "version";
   private static final String USES = "uses";
   /**
    * Visibility and Resolution are matched as case-insensitive prefixes of dependency directives.
    */
   private static final String VISIBILITY = "Visibility";
   private static final String RESOLUTION = "Resolution";
   private static final String DYNAMIC_IMPORT_PACKAGE = "DynamicImport-Package";
   private static final String EXPORT_PACKAGE = "Export-Package";
   private static final String FRAGMENT_HOST = "Fragment-Host";
   private static final String IMPORT_PACKAGE = "Import-Package";
   private static final String REQUIRE_BUNDLE = "Require-Bundle";
   private static final String BUNDLE_CLASSPATH = "Bundle-Classpath";

   /**
    * Used as the localization resource path when the manifest has no Bundle-Localization header.
    */
   private static final String DEFAULT_BUNDLE_LOCALIZATION = "OSGI-INF/l10n/bundle";

   /**
    * Null until the first problem is recorded; reset at the start of each parse.
    */
   private ContainingException exceptionRoot;
   private String componentID;

   /* Manifest properties */
   private String bundleDescription;
   /**
    * Raw header values as read, each null when its header is absent.
    */
   private String bundleLocalization;
   private String bundleName;
   private String bundleSymbolicName;
   private String bundleVendor;
   private String bundleVersion;
   private String dynamicImportPackage;
   private String exportPackage;
   private String fragmentHost;
   private String importPackage;
   private String requireBundle;
   private String bundleClassPath;
   }
