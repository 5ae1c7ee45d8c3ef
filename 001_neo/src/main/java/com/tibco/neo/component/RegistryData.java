package com.tibco.neo.component;

import java.io.InputStream;

/**
 * This class represents a generic plug-in manifest file or plug-in XML file.
 * It provides the text of the file as a stream for parsing and the relative
 * path to the plugin base directory.
 */


public class RegistryData
{
    /**
     * Constructor for RegistryData.
     * 
     * @param inputStream  Stream containing data for a manifest file.
     * @param streamURI  URI for this stream.
     * @param baseURI  URI for the plugin directory containing the above URI.
     * @param resourceResolver  Resolver providing translations for this data.
     */
    
    public RegistryData(InputStream inputStream, String streamURI, String baseURI, ResourceResolver resourceResolver)
    {
        // Values are stored as given, without checks. This class neither reads nor closes the
        // stream, so whoever consumes getInputStream owns it.
        this.inputStream = inputStream;
        this.streamURI = streamURI;
        this.baseURI = baseURI;
        this.resourceResolver = resourceResolver;
    }
    
    
    /**
     * Return the input stream.
     */
    
    public InputStream getInputStream()
    {
        return inputStream;
    }
    
    /**
     * Return the URI of the file represented by this stream.
     */
    
    public String getStreamURI()
    {
        return streamURI;
    }
    
    /**
     * Return the base directory of the file represented by this stream.
     */
    
    public String getBaseURI()
    {
        return baseURI;
    }
    
    /**
     * Return the resource resolver which provides translations for this RegistryData object.
     */
    
    public ResourceResolver getResourceResolver()
    {
        return resourceResolver;
    }
    
    
    private InputStream inputStream;
    private String streamURI;
    private String baseURI;
    private ResourceResolver resourceResolver;
}
