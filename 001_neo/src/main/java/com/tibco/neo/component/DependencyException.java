package com.tibco.neo.component;

import com.tibco.neo.exception.BaseException;
import com.tibco.neo.model.componentjar.Dependency;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;

/**
 * An exception indicating a dependency resolution failure.
 *
 */
public class DependencyException extends BaseException
{
    /**
     * Create new exception.
     * 
     * @param dependencyOwner the component whose dependency was invalid
     * @param dependency the dependency that could not be resolved
     * @param actualVersion the actual version of the component, for
     *      indicating why it was incompatible with the dependency
     */
    public DependencyException(ComponentID dependencyOwner, Dependency dependency,
                              VersionNumber actualVersion)
    {
        // The message gets three arguments in this order: owner, dependency, actual version. The
        // same values are kept in fields so handlers can read them without parsing the text.
        super(ComponentMessageBundle.DEPENDENCY_EXCEPTION_DEPENDENCY_ERROR,
              new Object[] {dependencyOwner, dependency, actualVersion});
        
        this.dependencyOwner = dependencyOwner;
        this.dependency = dependency;
        this.actualVersion = actualVersion;
    }
    
    /**
     * Get the component that owned the dependency.
     * 
     * @return The component whose dependency could not be resolved.
     */
    public ComponentID getDependencyOwner()
    {
        return dependencyOwner;
    }
    
    /**
     * Get the dependency that could not be resolved.
     * 
     * @return The dependency that could not be resolved.
     */
    public Dependency getDependency()
    {
        return dependency;
    }
    
    /**
     * Get the version of the component that failed the dependency check.
     * 
     * @return The version of the resolved dependency component.
     */
    public VersionNumber getActualVersion()
    {
        // In ComponentRegistry this is the version of the component that did resolve but fell
        // outside the dependency's range.
        return actualVersion;
    }
    
    /*
     * Data.
     */
    private static final long serialVersionUID = 1L;
    private ComponentID dependencyOwner;
    private Dependency dependency;
    private VersionNumber actualVersion;
}
