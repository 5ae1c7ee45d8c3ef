package com.tibco.neo.component;

import java.io.IOException;

/**
 * This class provides the standard way to retrieve plugin manifest and
 * plugin XML stream objects. Both retrieval methods return null when
 * no more data is available.
 */


public abstract class RegistryDataProvider
{
    /**
     * Retrieve the next available plugin manifest file.
     *
     * @return  A RegistryData object whose input stream contains the resolved contents of
     *          the plugin's manifest file and whose base URI identifies the plugin's working
     *          directory or null if no more manifest files.
     *
     * @throws IOException: When the implementing object encounters an IO exception
     */

    public abstract RegistryData nextManifest()
        throws IOException;


    /**
     * Retrieve a RegistryData object which represents a plugin.xml file.
     *
     * @return  A RegistryData object whose input stream contains the text of the
     *          plugin's .xml file and whose base URI identifies the plugin's working
     *          directory or null if no more plugin.xml files are available.
     *
     * @throws IOException: When the implementing object encounters an IO exception
     */

    public abstract RegistryData nextPluginDesc()
        throws IOException;


    /**
     * Return the directory for the specified URI.
     *
     * @param urlStr  A string which identifies the entry we are being asked about.
     * @param leaf  The trailing portion of the URI to strip off, if present.
     */

    protected static String getBaseFromURL(String urlStr, String leaf)
    {
        final int len = urlStr.length();
        final int leafLen = leaf.length();

        // The suffix match is case-sensitive, and the separator before the leaf is kept. For
        // example, "file:/p/plugin.xml" with leaf "plugin.xml" gives "file:/p/". Without a match,
        // the input is returned unchanged.
        if (urlStr.endsWith(leaf))
            return urlStr.substring(0, len - leafLen);

        return urlStr;
    }


    protected static final String MANIFEST_MF_LEAF = "MANIFEST.MF";
    protected static final String META_INF_DIR = "META-INF";
    /**
     * Evaluates to "META-INF/MANIFEST.MF". Stripping it as a leaf yields the plugin's root.
     */
    protected static final String MANIFEST_MF_FILE = META_INF_DIR + '/' + MANIFEST_MF_LEAF;
    protected static final String PLUGIN_XML_FILE = "plugin.xml";
}
