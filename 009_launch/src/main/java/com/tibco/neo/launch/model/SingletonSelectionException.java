package com.tibco.neo.launch.model;

/**
 * Exception thrown when a plugin cannot resolve because another singleton
 * plugin version has already been selected for resolution.
 */
public class SingletonSelectionException
    extends ResolverException
{

    /**
     * Unique id used for Java serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The singleton having already been selected.
     */
    private Plugin singleton; 

    /**
     * Basic constructor.
     * @param msg The message of this exception.
     * @param plugin The plug-in associated with this exception.
     * @param singleton The already selected singleton plug-in.
     */
    public SingletonSelectionException(String msg, Plugin plugin, Plugin singleton)
    {
        // No cause is passed. The singleton may be null when the selected plug-in could not be
        // parsed or found in the installation.
        super(null, msg, plugin);
        this.singleton = singleton;
    }

    /**
     * Gets the already selected singleton plug-in.
     * @return The already selected singleton plug-in.
     */
    public Plugin getSingleton()
    {
        return singleton;
    }

}
