package com.tibco.neo.machine.osgi;

import com.tibco.neo.machine.osgi.internal.Util;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Instances of this mutable class represent an OSGi launch member, those being bundles and RPF members of a launch,
 * either a framework or a release unit.
 */
public class LaunchMemberModel {
    /**
     * This stays null until setLaunch is called from within this package. Until then,
     * addThrowable(throwable, true) records the throwable only on this member.
     */
    private LaunchModel launch; // parent launch
    /**
     * This list is never null, so hasThrowables and the encoder can iterate it without a check.
     */
    private List<Throwable> throwables = new ArrayList<Throwable>();
    private Integer bundleStartLevel;
    private String componentID;
    private URI uri;
    private String version;

    /** Constructor. */
    public LaunchMemberModel() {
        super();
    }

    /**
     * Called to return the bundle start level.
     * 
     * @return the bundle start level if set, <code>null</code> otherwise
     */
    public Integer getBundleStartLevel() {
        return bundleStartLevel;
    }

    /**
     * Called to set bundle start level.
     * 
     * @param level bundle start level
     */
    public void setBundleStartLevel(final Integer level) {
        this.bundleStartLevel = level;
    }

    /**
     * Called to get component identifier associated to this member.
     * 
     * @return component identifier associated to this member
     * @see #getVersion()
     */
    public String getComponentID() {
        return componentID;
    }

    /**
     * Called to set the component identifier associated to this member; it shall correspond to bundle symbolic name or
     * RPF name this member represents and must be unique in a given launch.
     * 
     * @param componentID component identifier associated to this member
     * @see #setVersion(String)
     */
    public void setComponentID(String componentID) {
        this.componentID = componentID;
    }

    /**
     * Called to get the launch model that this member is part of.
     * 
     * @return parent launch model for this member
     */
    public LaunchModel getLaunch() {
        return launch;
    }

    /**
     * Called to set the parent launch object for this member.
     * 
     * @param launch parent launch
     */
    void setLaunch(final LaunchModel launch) {
        this.launch = launch;
    }

    /**
     * Returns all problems encountered while provisioning bundle/RPF this member represents.
     * 
     * @return a list of problems provision RPF represented by this member
     */
    public List<Throwable> getThrowables() {
        // This returns the live list, not a copy. Changes made by callers affect this member
        // directly.
        return throwables;
    }

    /**
     * Called to check if there are errors associated to this member.
     * 
     * @return <code>true</code> if there are errors, <code>false</code> otherwise
     */
    public boolean hasThrowables() {
        return !(throwables.isEmpty());
    }

    /**
     * Called to get the URI of the deployed bundle or an URI associated to the RPF (<code>null</code> if none set).
     * 
     * @return the URI or <code>null</code> if there is none
     */
    public URI getURI() {
        return uri;
    }

    /**
     * Called to set the URI of the deployed bundle or an URI associated to the RPF.
     * 
     * @param uri URI to set for the deployed bundle or an URI to associated to the RPF
     */
    public void setURI(final URI uri) {
        this.uri = uri;
    }

    /**
     * Called to get the version associated to an RPF or a bundle.
     * 
     * @return the version associated to an RPF or a bundle (<code>null</code> if none was set)
     */
    public String getVersion() {
        return version;
    }

    /**
     * Called to set the version associated to an RPF or a bundle.
     * 
     * @param version the version associated to an RPF or a bundle
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Called to add a detected throwable while doing bundle operations for corresponding bundle this member represents.
     * 
     * @param throwable a detected throwable
     */
    public void addThrowable(final Throwable throwable) {
        addThrowable(throwable, false);
    }

    /**
     * Called to add a detected throwable while doing bundle operations for corresponding bundle this member represents.
     * 
     * @param throwable a detected throwable
     * @param addToLaunch <code>true</code> to also add throwable to parent corresponding launch, <code>false</code>
     *            otherwise
     */
    public void addThrowable(final Throwable throwable, final boolean addToLaunch) {
        // A null throwable is ignored and is never forwarded to the launch.
        if (throwable != null) {
            this.throwables.add(throwable);
            // The throwable goes to the parent launch as well only when asked to and when a parent
            // is set.
            if (addToLaunch && this.launch != null) {
                this.launch.addThrowable(throwable);
            }
        }
    }

    // Object
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        // dump this object
        builder.append("LaunchMember{");
        boolean any = true;
        if (this.componentID != null) {
            any = Util.toString(any, builder, "componentID=\"%1$s\"", componentID);
        }
        if (this.version != null) {
            any = Util.toString(any, builder, "version=\"%1$s\"", version);
        }
        if (this.uri != null) {
            any = Util.toString(any, builder, "uri=\"%1$s\"", uri);
        }
        if (this.bundleStartLevel != null) {
            any = Util.toString(any, builder, "bundleStartLevel=\"%1$s\"", bundleStartLevel);
        }
        any = Util.toString(any, builder, this.throwables, "throwables");
        builder.append("}");
        return builder.toString();
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LaunchMemberModel)) {
            return false;
        }
        // Identity is componentID plus version only. URI, start level, throwables and parent
        // launch are ignored. Two members with equal IDs and versions from different launches are
        // therefore equal.
        if (!Objects.equals(((LaunchMemberModel) obj).getComponentID(), this.componentID) || !Objects.equals(((LaunchMemberModel) obj).getVersion(), this.version)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // This stays consistent with equals, using only componentID and version, with null counted
        // as 0. Both fields are mutable. Changing either one while the member is in a hash-based
        // collection leaves it under its old hash.
        return (this.componentID == null ? 0 : this.componentID.hashCode()) ^ (this.version == null ? 0 : this.version.hashCode());
    }
}
