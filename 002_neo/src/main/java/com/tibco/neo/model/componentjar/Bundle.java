package com.tibco.neo.model.componentjar;

import java.io.IOException;
import java.io.Writer;

/**
 * A representation of the model object '<em><b>Bundle</b></em>'. Bundle is intended for storing information
 * required for interacting with an OSGi background
 * <!-- end-model-doc -->
 *
 *
 * @see com.tibco.neo.model.componentjar.ComponentjarPackage#getBundle()
 * @model
 * @generated
 */
public interface Bundle extends ComponentDescription 
{
    void writeManifest(Writer writer) 
        throws IOException;
}
