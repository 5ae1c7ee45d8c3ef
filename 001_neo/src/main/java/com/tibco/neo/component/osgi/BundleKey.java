/*
 * Identifies an OSGi bundle by its symbolic name together with its Bundle-Version manifest header.
 * Equality and hashing both use these two values, so instances can serve as map or set keys.
 */
package com.tibco.neo.component.osgi;

import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;

import org.osgi.framework.Bundle;

/**
 * A key of a bundle version.
 */
class BundleKey {

    private VersionNumber version;

    private ComponentID componentId;

    public BundleKey(Bundle bundle) {

        componentId = new ComponentID(bundle.getSymbolicName());

        // Takes the version as the raw header string cast to String, not as a parsed framework
        // version.
        version = new VersionNumber
                ((String) bundle.getHeaders().get("Bundle-Version"));

    }

    public ComponentID getComponentID() {

        return componentId;

    }

    public VersionNumber getVersion() {

        return version;

    }

    public String toString() {

        return componentId.toString() + ' ' + version;

    }

    public int hashCode() {

        // Combines both field hashes with XOR, matching the two fields that equals compares.
        return componentId.hashCode() ^ version.hashCode();

    }

    public boolean equals(Object obj) {

        if (obj == this)
            return true;

        if (!(obj instanceof BundleKey))
            return false;

        // Two versions of the same bundle are unequal keys.
        if (componentId.equals(((BundleKey) obj).componentId) &&
                version.equals(((BundleKey) obj).version))
            return true;

        return false;

    }

}
