package com.tibco.neo.launch.model;

import com.tibco.neo.launch.LaunchException;

import java.io.File;

/**
 * This is a value object representing the symbolic name and the version of a
 * plug-in.  The string representation of a plug-in tag is:  symbolicName_version.
 */
public class Tag
    implements Cloneable, Comparable<Tag>
{

    /**
     * This variable stores the symbolic name of the tag.
     */
    private String symbolicName; 

    /**
     * This variable stores the version of the tag.
     */
    private Version version; 

    /**
     * The string representation is created and stored on demand.
     */
    private String cachedString; 

    /**
     * Constructs a tag from a given file.  If this method is called with a
     * <code>null</code> file, a <code>NotAPluginException</code> is thrown.
     * @param file The file to tag.
     * @throws NotAPluginException If the given file does not represent a
     * plug-in.
     */
    public Tag(File file)
    {

        // Verify...
        if (file == null)
        {
            // A null file is reported as not a plug-in rather than as a NullPointerException.
            throw new NotAPluginException(Res.NULL_FILE_ERROR, file);
        }

        // Get the file name as string...
        String name = file.getName();
        if (name.toLowerCase().endsWith(".jar"))
        {
            // The .jar suffix is matched in any case and removed before splitting.
            name = name.substring(0, name.length() - 4);
        }

        // Find the first underscore followed by a digit...
        int index;
        int length = name.length();
        for (index = 0; index < length; index++)
        {
            // Underscores followed by anything else belong to the symbolic name. For
            // "my_lib_2.1.jar" the first underscore is skipped because 'l' follows it, giving
            // symbolic name "my_lib" and version "2.1".
            index = name.indexOf('_', index);
            if ((index == -1) || (index == length - 1) || Parser.isNum(name.charAt(index + 1)))
            {
                break;
            }
        }
        if (index == -1)
        {
            // With no such underscore the index moves to the end, and the substring after it
            // throws, so the file is reported as not a plug-in.
            index = name.length();
        }

        // Set...
        try
        {
            symbolicName = Util.validateSymbolicName(name.substring(0, index));
            String s = name.substring(index + 1);
            version = new Version(s);
        }
        catch (Exception e)
        {
            // Any parse failure, including an invalid symbolic name or version, becomes
            // NotAPluginException.
            throw new NotAPluginException(e, Res.PLUGIN_FILE_PARSE_ERROR, file);
        }

    }

    /**
     * Constructs a tag from the string representation of a tag.
     * @param tag The string representation of the tag to create.
     */
    public Tag(String tag)
    {

        // Check null-op...
        if (tag == null)
        {
            // A null tag is treated as empty, which then fails symbolic name validation.
            tag = "";
        }

        // Find the first underscore followed by a digit...
        int index;
        int length = tag.length();
        for (index = 0; index < length; index++)
        {
            index = tag.indexOf('_', index);
            if ((index == -1) || (index == length - 1) || Parser.isNum(tag.charAt(index + 1)))
            {
                break;
            }
        }
        if (index == -1)
        {
            index = tag.length();
        }

        // Set...
        symbolicName = Util.validateSymbolicName(tag.substring(0, index));
        String s = tag.substring(index + 1);
        version = new Version(s);

    }

    /**
     * Constructs a tag using a symbolic name and a version.
     * @param symbolicName The symbolic name of this plug-in tag, which cannot
     * be <code>null</code> and must follow the symbolic name syntax.
     * @param version The version of this plug-in tag, which cannot be <code>null</code>.
     * @throws LaunchException If the symbolic name or version is <code>null</code>.
     * @throws IllegalArgumentException If the symbolic name does not follow the
     * symbolic name rules.
     */
    public Tag(String symbolicName, Version version)
    {

        // Check arguments...
        if (symbolicName == null)
        {
            // Nulls raise LaunchException here, not NullPointerException.
            throw new LaunchException(Res.format(Res.NULL_SYMBOLIC_NAME_ERROR));
        }
        if (version == null)
        {
            throw new LaunchException(Res.format(Res.NULL_VERSION_ERROR));
        }

        // Construct tag...
        this.symbolicName = Util.validateSymbolicName(symbolicName);
        this.version = version;

    }

    /**
     * Gets the symbolic name of this tag.
     * @return The symbolic name of this tag.
     * @NeverThrows
     */
    public String getSymbolicName()
    {
        return symbolicName;
    }

    /**
     * Gets the version of this tag.
     * @return The version of this tag.
     * @NeverThrows
     */
    public Version getVersion()
    {
        return version;
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Tag tag)
    {

        // The order first by symbolic name, then by decreasing version...
        int i = this.symbolicName.compareTo(tag.symbolicName);
        if (i == 0)
        {
            // The version comparison is negated so that, within one symbolic name, sorting puts
            // the highest version first.
            i = -this.version.compareTo(tag.version);
        }
        return i;

    }

    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    public Object clone()
    {
        return this;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }
        if (o instanceof Tag)
        {
            Tag tag = (Tag)o;
            if (tag.symbolicName.equals(this.symbolicName) && tag.version.equals(this.version))
            {
                return true;
            }
        }
        return false;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        // The hash is taken from the cached name_version string.
        return toString().hashCode();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public synchronized String toString()
    {
        // The string is built once and cached. Synchronization guards the lazy cache across
        // threads.
        if (cachedString == null)
        {
            StringBuffer sb = new StringBuffer();
            sb.append(symbolicName);
            sb.append('_');
            sb.append(version);
            cachedString = sb.toString();
        }
        return cachedString;
    }

}
