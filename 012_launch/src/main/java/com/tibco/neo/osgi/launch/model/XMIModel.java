package com.tibco.neo.osgi.launch.model;

/**
 * This model represents the XMI model.
 */
public class XMIModel
    extends Model
{
    /**
     * The version closure model.
     */
    private VersionClosureModel versionClosure;

    /**
     * The machine model.
     */
    private MachineModel machine;

    /**
     * Return the version closure model.
     *
     * @return The version closure model or <code>null</code> if it is not defined.
     */
    public VersionClosureModel getVersionClosure() {
        return this.versionClosure;
    }

    /**
     * Set the version closure model.
     *
     * @param versionClosure The version closure model.
     */
    public void setVersionClosure(VersionClosureModel versionClosure) {
        this.versionClosure = versionClosure;
    }

    /**
     * Return the machine model.
     *
     * @return The machine model.
     */
    public MachineModel getMachine() {
        return this.machine;
    }

    /**
     * Set the machine model.
     *
     * @param machine The machine model.
     */
    public void setMachine(MachineModel machine) {
        this.machine = machine;
    }

    /**
     * Return the string representation of the object.
     *
     * @return The string representation of the object.
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        // Output has the form "{XMI" + the base fields + ",machine=..." + "}".
        buffer.append("{XMI");
        this.toString(buffer);
        buffer.append("}");
        return buffer.toString();
    }

    /**
     * Return the string representation of the object in the specified buffer.
     *
     * @param buffer The string buffer.
     */
    @Override
    protected void toString(StringBuilder buffer) {
        // The base class writes its fields first, and the machine part is appended after them.
        super.toString(buffer);
        // The machine part is left out entirely when no machine is set. The version closure is
        // never written by this method.
        if (this.machine != null) {
            buffer.append(",machine=");
            buffer.append(this.machine);
        }
    }
}
