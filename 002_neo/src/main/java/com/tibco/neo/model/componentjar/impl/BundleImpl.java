package com.tibco.neo.model.componentjar.impl;

import com.tibco.neo.model.componentjar.Bundle;
import com.tibco.neo.model.componentjar.ComponentjarPackage;
import com.tibco.neo.model.componentjar.Dependency;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Bundle</b></em>'.
 * <!-- begin-user-doc -->
 *
 * This class implements a representation of the model object '<em><b>Bundle</b></em>'. A concrete class that should be used for modelling an OSGi bundle.
 * This class provides convenience methods for construction and storage of an OSGi manifest describing this item.
 * 
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.tibco.neo.model.componentjar.impl.BundleImpl#getComponentID <em>Component ID</em>}</li>
 *   <li>{@link com.tibco.neo.model.componentjar.impl.BundleImpl#getVersion <em>Version</em>}</li>
 *   <li>{@link com.tibco.neo.model.componentjar.impl.BundleImpl#getDependencies <em>Dependencies</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class BundleImpl extends ComponentDescriptionImpl implements Bundle 
{
    /**
     * Simple constructor.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected BundleImpl()
    {
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected EClass eStaticClass() 
    {
        return ComponentjarPackage.Literals.BUNDLE;
    }
    
    /**
     * Utility method to write the manifest information into a Writer.
     * @param writer An open, writable Writer instance.
     * @throws IOException if there is a problem with storing the data.
     * @see Writer
     */
    public void writeManifest(Writer writer) 
        throws IOException
    {
        BufferedWriter w = new BufferedWriter(writer);

        try
        {
            w.write("Manifest-Version: 1.0"); 
            w.newLine();
            w.write("Bundle-ManifestVersion: 2"); 
            w.newLine();
            w.write("Bundle-SymbolicName: ");
            w.write(getComponentID().toString());
            w.newLine();
            w.write("Bundle-Version: ");
            w.write(getVersion().toString());
            w.newLine();
            w.write("Bundle-Localization: plugin");
            w.newLine();
            
            if(getDependencies().size() > 0)
            {
                Iterator<Dependency> i = getDependencies().iterator();
                
                w.write("Require-Bundle: ");
                writeDependency(w, i.next());
                
                // Entries are comma separated; each further entry goes on a continuation line
                while(i.hasNext())
                {
                    w.write(',');
                    w.newLine();
                    w.write(' ');
                    writeDependency(w, i.next());
                }
                w.newLine();
            }
            w.flush();
        }
        finally
        {
            try
            {
                w.close();
            }
            catch(IOException e)
            {
                // Absorb.
            }
        }
    }

    /**
     * Utility method to write out a Dependency in the manifest format.
     * @param w A BufferedWriter
     * @param d A Dependency
     * @throws IOException In the event of a writing problem
     */
    private void writeDependency(BufferedWriter w, Dependency d)
        throws IOException
    {
        w.write(d.getComponentID().toString());
        
        if(!d.getVisibility().equals("private"))
        {
            w.write(";visibility:=\"");
            w.write(d.getVisibility());
            w.write('\"');
        }

        if(!d.getResolution().equals("mandatory"))
        {
            w.write(";resolution:=\"");
            w.write(d.getResolution());
            w.write('\"');
        }

        w.write(";bundle-version=\"");
        w.write(d.versionRangeToString());
        w.write('\"');
    }
}
