package com.tibco.neo.machine.provisioner.internal;

import com.tibco.corona.models.installation.machinemodel.MachinemodelFactory;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.neo.localized.LocalizedMessage;
import com.tibco.neo.machine.internal.Util;
import com.tibco.neo.model.types.ComponentID;

/**
    Op which handles all of the various activities related to system bundle.
    This includes:
      - If no input contains the system bundle,
      then a synthesized system bundle is created. */
public class OpInputSystemBundle
    extends Op {
    /**
        Equinox bundle name. */
    private static final String EQUINOX_ID = "org.eclipse.osgi";

    public OpInputSystemBundle(Op parent) {
        super(parent);
    }

    /**
        Get message identifying prereq.
        @return Message. */
    @Override
    protected LocalizedMessage toThrowableMessage() {
        return Util.toMessage(InternalMessageBundle.OpInputSystemBundle_Message);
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

        // Determine if input contains a system bundle.
        boolean synthesize = true;

        Registry<Plugin> registry = getRoot().getPluginRegistry();
        // The system bundle is looked up by component ID alone, so a plugin of any version counts.
        ComponentID componentID = new ComponentID(EQUINOX_ID);

        Registry.Iter<Plugin> plugins = registry.iterator(componentID);
        while ( plugins.hasNext() ) {

            Plugin plugin = plugins.next();
            // Only a plugin that is both unfaulted and marked as input stops synthesis. Faulted or
            // non-input registrations do not count.
            if ( !plugin.hasFault() && plugin.isInput() ) {
                synthesize = false;
                break;
            }
        }
        // The iterator is released on both paths, after a break or after running out.
        plugins.release();

        // Synthesize if do not have system bundle.
        if ( synthesize ) {

            OpProvisioner root = getRoot();

            // The synthesized member carries only the component ID, with no version or location
            // set.
            ReleaseUnitMember releaseUnitMember = MachinemodelFactory.eINSTANCE.createReleaseUnitMember();
            releaseUnitMember.setComponentID(componentID);
            Plugin plugin = root.modelFor(releaseUnitMember);

            // The synthesized plugin is marked as input so later ops see it like a supplied one.
            // The root records it as the synthesized system bundle.
            plugin.setInput(true);

            root.setSynthesizedSystemBundle(plugin);

            traceLine("synthesized system bundle %1$s", plugin);
        }

        // Return.
        return traceEnd(this, result);
    }

    /**
        Print Op.
        @param b Buffer. */
    @Override
    protected void toString(StringBuilder b) {
        b.append(OpInputSystemBundle.class.getSimpleName());
    }
}
