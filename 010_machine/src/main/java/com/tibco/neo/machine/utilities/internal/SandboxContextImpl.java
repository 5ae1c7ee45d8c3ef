/*
 * Manages a sandbox directory on disk and exposes its location. One constructor creates a fresh,
 * uniquely named directory by reserving a temporary file name and turning it into a directory. The
 * other adopts a given path, creating it if needed. The delete flag decides whether doDestroy
 * removes the directory, falling back to removal at JVM exit when that fails.
 */
package com.tibco.neo.machine.utilities.internal;

import com.tibco.neo.machine.internal.Util;
import com.tibco.neo.machine.utilities.MachineUtilities;
import com.tibco.neo.machine.utilities.SandboxContext;

import java.io.File;
import java.io.IOException;
import java.net.URI;

public class SandboxContextImpl extends ContextImpl implements SandboxContext {

    private static String       PREFIX = "sandbox";

    private File                file;
    private boolean             delete;
    private URI                 location;



    /**
     * Create a sandbox context in a new temporary directory, under the given parent if any.
     */
    public SandboxContextImpl(MachineUtilities utils, URI parent)
            throws IOException {
        super(utils);

        // When this stays null, createTempFile uses the system temporary directory.
        File dir = null;

        if (parent != null) {
            dir = new File(parent);
            dir.mkdirs();
        }

        // createTempFile reserves a unique name with the sandbox prefix and the default suffix.
        // Deleting that file and making a directory of the same name turns it into the sandbox,
        // and if either step fails, an IOException is raised.
        this.file = File.createTempFile(PREFIX, null, dir);
        this.file = this.file.getCanonicalFile();

        dir = this.file.getParentFile();
        dir.mkdirs();

        if (this.file.delete() && this.file.mkdir()) {
            this.location = this.file.toURI();
            this.delete = true;
        } else {
            throw new IOException(InternalMessageBundle.SANDBOX_CONTEXT_IMPL__INVALID_ERROR.format(this.file));
        }
    }



    /**
     * Create an instance of this class.
     */
    public SandboxContextImpl(MachineUtilities utilities, URI sandbox, boolean delete)
            throws IOException {
        super(utilities);

        boolean rollback = false;
        try {
            this.file = Util.toFile(sandbox);
            // mkdirs returns true only if this call created the directory, so rollback is armed
            // only then. On failure, finally removes what was just made and never a path that
            // already existed.
            rollback = this.file.mkdirs();

            if (this.file.exists() && this.file.isDirectory()) {
                this.delete = delete;
                this.location = this.file.toURI();
                rollback = false;
            } else {
                throw new IOException(InternalMessageBundle.SANDBOX_CONTEXT_IMPL__INVALID_ERROR.format(this.file));
            }
        } finally {
            if (rollback) {
                Util.delete(file);
            }
        }
    }


    /**
     * Delete the sandbox if requested, then destroy this context.
     */
    protected void doDestroy() {
        if (delete) {
            try {
                // If recursive deletion fails, deleteOnExit is registered instead, which removes
                // the directory at exit only if it is empty by then.
                Util.delete(file);
            } catch (IOException cause) {
                file.deleteOnExit();
            }
        }

        super.doDestroy();
    }


    public URI getLocation() {
        return location;
    }


    public boolean isDelete() {
        return delete;
    }
}
