package com.tibco.neo.launch.model;

import com.tibco.neo.launch.LaunchException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This class represents a plug-in site.
 */
public class Site
{

    /**
     * Maps a site header to an unmodifiable site list, one site per clause.
     * @param header The site header.
     * @return The resulting site list.
     */
    public static List<Site> parseSiteList(String header)
    {

        // Verify...
        if (header == null)
        {
            throw new NullPointerException(Res.format(Res.SITE_NULL_HEADER_ERROR));
        }

        // Parse header clauses...
        Header h = null;
        try
        {
            h = new Header(header);
        }
        catch (Throwable t)
        {
            throw new LaunchException(t, Res.format(Res.SITE_HEADER_ERROR, header));
        }

        // Process clauses...
        List<Site> siteList = new ArrayList<Site>();
        Iterator<Clause> clauses = h.getClauses().iterator();
        while (clauses.hasNext())
        {
            Clause clause = clauses.next();
            // Each clause must be a site clause with a directory attribute. One bad clause aborts
            // the whole list.
            siteList.add(new Site(clause));
        }

        // Return the list...
        return Collections.unmodifiableList(siteList);

    }

    /**
     * This file represents the site directory.
     */
    private File siteDirectory;

    /**
     * This file represents the site plug-ins directory.
     */
    private File pluginsDirectory;

    /**
     * This file represents the site features directory.
     */
    private File featuresDirectory;

    /**
     * The plug-in files found in this site.
     */
    private List<File> pluginFiles;

    /**
     * Constructs a site from a site clause.
     * @param clause The site clause.
     * @throws NullPointerException If the received clause is <code>null</code>.
     * @throws LaunchException If the clause is not a site clause.
     */
    public Site(Clause clause)
    {

        // Check arguments...
        if (clause == null)
        {
            throw new NullPointerException(Res.format(Res.SITE_NULL_CLAUSE_ERROR));
        }
        List<String> values = clause.getValues();
        // The clause must have exactly the single value "site".
        if ((values.size() != 1) || !"site".equals(values.get(0)))
        {
            throw new LaunchException(Res.format(Res.SITE_CLAUSE_VALUE_ERROR, clause.toString()));
        }

        // Get clause directory listing...
        String directory = clause.getAttribute("directory");
        if (directory == null)
        {
            throw new LaunchException(Res.format(Res.SITE_CLAUSE_DIRECTORY_ERROR, clause.toString()));
        }

        // Get directory...
        this.siteDirectory = new File(directory);

    }

    /**
     * Constructs a site corresponding to a given file.
     * @param siteDirectory The site directory.
     * @throws NullPointerException If the received file is <code>null</code>.
     */
    public Site(File siteDirectory)
    {

        // Check arguments...
        if (siteDirectory == null)
        {
            throw new NullPointerException(Res.format(Res.SITE_NULL_FILE_ERROR));
        }

        // Canonicalize file...
        try
        {
            // If canonicalization fails, the path is kept as given. The clause constructor never
            // canonicalizes.
            siteDirectory = siteDirectory.getCanonicalFile();
        }
        catch (Throwable t)
        {
        }

        // Store...
        this.siteDirectory = siteDirectory;

    }

    /**
     * Gets the site root directory.
     * @return The site root directory.
     * @NeverThrows
     */
    public File getSiteDirectory()
    {
        return siteDirectory;
    }

    /**
     * Gets the site features directory.
     * @return The site features directory.
     * @NeverThrows
     */
    public File getFeaturesDirectory()
    {
        if (featuresDirectory == null)
        {
            // Derived lazily from the site directory: for site /opt/s this is /opt/s/features.
            featuresDirectory = new File(siteDirectory, "features");
        }
        return featuresDirectory;
    }

    /**
     * Gets the site plug-ins directory.
     * @return The site plug-ins directory.
     * @NeverThrows
     */
    public File getPluginsDirectory()
    {
        if (pluginsDirectory == null)
        {
            // Derived lazily: for site /opt/s this is /opt/s/plugins.
            pluginsDirectory = new File(siteDirectory, "plugins");
        }
        return pluginsDirectory;
    }

    /**
     * Lists the plug-in files of this site:  the entries of the plug-ins
     * directory that are directories or jar files and not hidden.  The list is
     * computed once, sorted and unmodifiable.
     * @return The plugin files of this site.
     * @NeverThrows
     */
    public List<File> getPluginFiles()
    {
        if (pluginFiles == null)
        {
            // The field is set before scanning, so the finally block always seals it. An exception
            // escaping the scan still caches a partial, sorted, unmodifiable list that later calls
            // return.
            pluginFiles = new ArrayList<File>();
            try
            {
                File pluginsDirectory = getPluginsDirectory();
                if (pluginsDirectory.isDirectory())
                {
                    File[] files = pluginsDirectory.listFiles();
                    // listFiles returns null on an I/O error, which is treated as an empty
                    // directory.
                    int filesCount = (files == null ? 0 : files.length);
                    for (int i = 0; i < filesCount; i++)
                    {
                        try
                        {
                            // A failure on one entry skips only that entry.
                            File file = files[i];
                            String name = file.getName().toLowerCase();
                            // Names starting with a dot are skipped. Directories are kept whatever
                            // their name, and plain files only with a .jar suffix in any case, so
                            // "A.JAR" is kept and "a.zip" is not.
                            if (name.startsWith(".") || (file.isFile() && !name.endsWith(".jar")))
                            {
                                continue;
                            }
                            pluginFiles.add(file);
                        }
                        catch (Throwable t)
                        {
                        }
                    }
                }
            }
            finally
            {
                ((ArrayList<File>)pluginFiles).trimToSize();
                // Sorting uses File's natural path order, which depends on the platform.
                Collections.sort(pluginFiles);
                pluginFiles = Collections.unmodifiableList(pluginFiles);
            }
        }
        return pluginFiles;
    }

}
