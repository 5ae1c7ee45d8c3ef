/*
 * A ResolverException for a plugin that also holds the FrameworkProperties given when it was
 * created. Its constructor is package-private, so only this package can raise it.
 */
package com.tibco.neo.launch.model;

public class PlatformFilterException extends ResolverException
{
    private FrameworkProperties frameworkProperties;

    PlatformFilterException(Throwable cause, String message, Plugin plugin, FrameworkProperties frameworkProperties)
    {
        super(cause, message, plugin);
        this.frameworkProperties = frameworkProperties;
    }

    public FrameworkProperties getFrameworkProperties()
    {
        return frameworkProperties;
    }
    private static final long serialVersionUID = 1L;

}
