/*
 * Gathers class path entries for the provisioned output: for each bundle known to the root op, the
 * matching Plugin adds its entries to the root's provisioned class path set, skipping plugins that
 * have a fault or are not output. A ProvisionerBaseException ends the loop and is reported through
 * an OpError whose result decides the return value.
 */
package com.tibco.neo.machine.provisioner.internal;

import com.tibco.neo.localized.LocalizedMessage;
import com.tibco.neo.machine.internal.Util;

import java.io.File;
import java.util.Set;

import org.eclipse.osgi.service.resolver.BundleDescription;

public class OpClassPath extends Op
{     
    
    public OpClassPath(final Op parent)
    {
        super(parent);
    }
    
    
    @Override
    protected LocalizedMessage toThrowableMessage()
    {
        return (Util.toMessage(InternalMessageBundle.OpClassPath_Message));
    }
    
    
    @Override
    public boolean invoke()
    {
        traceBegin(this);
        
        boolean result = true;
        
        try
        {
            final OpProvisioner root = getRoot();
            final Tracer tracer = root.getProvisionerTracer();
            // The set belongs to the root and is filled in place, so nothing is returned from the
            // loop.
            Set<File> classPath = root.getProvisionedClassPath();
            
            final BundleDescription[] bundles = root.getBundles();
            
            for (int i = 0; i < bundles.length; i++)
            {
                final BundleDescription bundle = bundles[i];
                final Plugin plugin = Plugin.getPluginFor(bundle);
                
                final Op fault = plugin.getFault();
                
                if ((fault == null) && plugin.isOutput())
                {
                    plugin.appendClassPath(tracer, classPath);
                }
            }
        }
            
        catch (final ProvisionerBaseException cause)
        {
            // Bundles after the one that threw are not visited.
            result &= new OpError(this, cause).invoke();
        }
        
        return (traceEnd(this, result));
    }
    
    
    @Override
    protected void toString(final StringBuilder b)
    {
        b.append("OpClassPath");
    }
}
