/*
 * Looks up a component's Bundle by string or ComponentID; ComponentRegistry checks its own map
 * first, then getParent() when the boolean allows.
 */
package com.tibco.neo.component;

import com.tibco.neo.model.componentjar.Bundle;
import com.tibco.neo.model.types.ComponentID;

/**
 * A resolver of components.
 * 
 */
public interface ComponentResolver
{
    public ComponentResolver getParent();

    public Bundle resolve(String id);

    public Bundle resolve(String id, boolean recurse);

    public Bundle resolve(ComponentID id);

    public Bundle resolve(ComponentID id, boolean recurse);
}
