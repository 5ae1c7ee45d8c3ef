package com.tibco.neo.common;

import java.util.Locale;

/**
 * An object that has a human readable message that can be localized.
 */
public interface LocalizableMessage {
    /**
     * Returns the unique identifier of the message.
     * @return the unique identifier of the message
     */
    public String getIdentifier();
    
    /**
     * Gets the human readable message that explains the object.  This is
     * roughly analogous to <code>java.lang.Throwable.getMessage()</code>.
     * @return the message
     */
    public String getMessage();
    
    /**
     * Gets the human readable message that explains the object from the
     * perspective of a reader of the <code>locale</code> {@link java.util.Locale}.
     * The <code>locale</code> specifies the language used for the message.
     * @param locale the target language of the message to be retrieved
     * @return a message of the object represented by this objects that matches
     * the language specified by the <code>locale</code> parameter.
     */
    public String getLocalizedMessage(Locale locale);
}
