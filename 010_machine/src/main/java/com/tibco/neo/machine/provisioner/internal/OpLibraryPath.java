package com.tibco.neo.machine.provisioner.internal;

import com.tibco.neo.localized.LocalizedMessage;
import com.tibco.neo.machine.internal.Util;

import java.io.File;
import java.util.Set;

import org.eclipse.osgi.service.resolver.BundleDescription;

/**
    Op which appends the library paths of all non-faulted output plugins
    to the provisioned library path, files and stems. */
public class OpLibraryPath
    extends Op {
    public OpLibraryPath(Op parent) {
        super(parent);
    }

    /**
        Get message identifying prereq.
        @return Message. */
    @Override
    protected LocalizedMessage toThrowableMessage() {
        return Util.toMessage(InternalMessageBundle.OpLibraryPath_Message);
    }

    /**
        Initiate this Op.
        @return True if no error, false if error occurred.
            A false classifies the result of invoking this method, not its inner ops. */
    @Override
    public boolean invoke() {
        traceBegin(this);

        // Presume no error.
        boolean result = true;

        try {

            OpProvisioner root = getRoot();

            ProvisionerTracer tracer = root.getProvisionerTracer();

            FrameworkProperties properties = root.getProperties();

            // These three sets belong to the root and appendLibraryPath fills them in place, so
            // entries from every output plugin build up across the loop.
            Set<File> libraryPath = root.getProvisionedLibraryPath();
            Set<File> libraryFiles = root.getProvisionedLibraryFiles();
            Set<String> libraryStems = root.getProvisionedLibraryStems();

            // Get all bundles.
            BundleDescription[] bundles = root.getBundles();

            for ( int i = 0; i < bundles.length; i++ ) {

                // Get individual bundle.
                BundleDescription bundle = bundles[i];

                // Get corresponding plugin.
                Plugin plugin = Plugin.getPluginFor(bundle);

                // Faulted or non-output plugins add nothing to the path, files or stems.
                if ( !plugin.hasFault() && plugin.isOutput() ) {
                    plugin.appendLibraryPath(tracer, properties, libraryPath, libraryFiles, libraryStems);
                }
            }

        }
        catch ( ProvisionerBaseException cause ) {
            // A failure stops the loop at the failing bundle. Entries added before it stay in the
            // root's sets, and the result becomes the outcome of the OpError.
            result &= new OpError(this, cause).invoke();
        }

        // Return.
        return traceEnd(this, result);
    }

    /**
        Print Op.
        @param b Buffer. */
    @Override
    protected void toString(StringBuilder b) {
        b.append(OpLibraryPath.class.getSimpleName());
    }
}
