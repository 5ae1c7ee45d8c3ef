package com.tibco.neo.exception;

import com.tibco.neo.common.LocalizableMessage;

/**
 * A facet interface that adds the ability for a
 * {@see java.lang.Exception} to hold a 
 * {@see com.tibco.neo.common.LocalizableMessage}, i.e. a
 * {@see java.util.Locale} specific and human readable message.
 */
public interface LocalizableException {
    /**
     * Returns the {@see com.tibco.neo.common.LocalizableMessage}
     * object contained by this exception.
     * @return the wrapper <code>LocalizableMessage</code> object
     */
    public LocalizableMessage getLocalizableMessage();
}
