package com.tibco.neo.machine.utilities;

import com.tibco.corona.models.installation.machinemodel.Machine;
import com.tibco.corona.models.installation.machinemodel.MachinemodelFactory;
import com.tibco.corona.models.installation.machinemodel.MachinemodelPackage;
import com.tibco.neo.exception.BaseException;
import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.machine.internal.Util;
import com.tibco.neo.machine.utilities.internal.InstallComponentsContextImpl;
import com.tibco.neo.machine.utilities.internal.InternalMessageBundle;
import com.tibco.neo.machine.utilities.internal.LockMachineContextImpl;
import com.tibco.neo.machine.utilities.internal.RemoveComponentsContextImpl;
import com.tibco.neo.machine.utilities.internal.SandboxContextImpl;
import com.tibco.neo.model.componentjar.ComponentjarPackage;
import com.tibco.neo.model.componentjar.VersionClosure;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

/**
 * Provides access to machine utilities so as to support the reading and writing of machine models. An instance of this class provides
 * the ability to guarantee atomicity of ordering between threads in three ways:<p>
 * <ol>
 * <li>Per process the use of an instance of a machine may return a InvalidMachineException. See the MachineContext documentation for
 * more information.
 * <li>Inter process the use of a lock machine context, serialization and a use counter will prevent any concurrent access of a single
 * machine model.
 * <li>Ordering between processes will be non deterministic. However, the serialization of the read and write methods should cause most
 * requests to be effectively applied atomically. Clients should be designed with the knowledge that if two or more processes are
 * performing multiple reads and the operations are not large in scope, only the last read operation will be effective to the user as
 * all previous reads will be false.
 * <p>
 * <b>WARNING:</b> Since the utility can set up multiple target machine models at the same time, please be careful when doing your self
 * management and ordering of locks because locking multiple machine models at the same time can cause deadlocks with
 * multiple machine models. Multiple machine models are to enable a modeling mechanism and not to be used as a means to assist in
 * concurrency. All self managed lock acquisitioning should occur in the same order for multiple instances of this utility.
 * 
 */
public class MachineUtilities {
    
    /**
     * Returns the default machine model URI that should be shared by all tools. This URI is the location of the machine model file
     * relative to a install home directory.
     * 
     * @param installHomePath           the install home path. <b>NOTE</b>it is recommended to provide only the canonical path so as to
     *                                  support logical identification of a machine model from various clients.
     * @return                          the default machine model URI that should be shared by all tools.
     * 
     * @see #DEFAULT_RELATIVE_MACHINE_MODEL_LOCATION
     */
    public static URI getDefaultMachineModelURI(File installHomePath) {
        // A null product key selects the fixed default location; see getMachineModelFile.
        return getMachineModelURI(installHomePath, null, null);
    }
    
    /**
     * Returns the default machine model File that should be shared by all tools. This File is the location of the machine model file
     * relative to a install home directory.
     * 
     * @param installHomePath           the install home path. <b>NOTE</b>it is recommended to provide only the canonical path so as to
     *                                  support logical identification of a machine model from various clients.
     * @return                          the default machine model File that should be shared by all tools.
     * 
     * @see #DEFAULT_RELATIVE_MACHINE_MODEL_LOCATION
     */
    public static File getDefaultMachineModelFile(File installHomePath) {
        return getMachineModelFile(installHomePath, null, null);
    }
    
    /**
     * Returns the machine model URI that should be used with a given product family and product version, {@code null} referring to the
     * default. This URI is the location of the machine model file relative to a install home directory.
     * 
     * @param installHomePath           the install home path. <b>NOTE</b>it is recommended to provide only the canonical path so as to
     *                                  support logical identification of a machine model from various clients.
     * @param productKey                the product family to be used to identify the machine or {@code null} if the default is to be
     *                                  used.
     * @param version                   the product version to be used to identify the machine or {@code null} if the default is to be
     *                                  used.
     * @return                          the machine model URI.
     * 
     * @see #DEFAULT_RELATIVE_MACHINE_MODEL_LOCATION
     */
    public static URI getMachineModelURI(File installHomePath, String productKey, String version) {
        // File.toURI makes the result absolute; a relative installHomePath resolves against the
        // current working directory.
        return getMachineModelFile(installHomePath, productKey, version).toURI();
    }
    
    /**
     * Returns the machine model File that should be used with a given product family and product version, {@code null} referring to the
     * default. This File is the location of the machine model file relative to a install home directory.
     * 
     * @param installHomePath           the install home path. <b>NOTE</b>it is recommended to provide only the canonical path so as to
     *                                  support logical identification of a machine model from various clients.
     * @param productKey                the product family to be used to identify the machine or {@code null} if the default is to be
     *                                  used.
     * @param version                   the product version to be used to identify the machine or {@code null} if the default is to be
     *                                  used.
     * @return                          the machine model File.
     * 
     * @see #DEFAULT_RELATIVE_MACHINE_MODEL_LOCATION
     */
    public static File getMachineModelFile(File installHomePath, String productKey, String version) {
        // Without a product key the version is ignored and the default location is used.
        if (productKey == null) {
            return new File(installHomePath, DEFAULT_RELATIVE_MACHINE_MODEL_LOCATION);
        }
        
        // A missing version with a product key falls back to DEFAULT_VERSION. For example, key "p"
        // gives tools/machinemodel/p/1.0.0/machine.xmi under the install home.
        if (version == null) {
            version = DEFAULT_VERSION;
        }
        return new File(installHomePath, MessageFormat.format(MACHINE_MODEL_TEMPLATE, productKey, version));
    }
    
    /**
     * Writes a machine model to an output stream.
     * 
     * @param location                  the diagnostic location for the machine.
     * @param machine                   the machine model to be serialized.
     * @param out                       the output stream to be used.
     * 
     * @throws BaseException            if the machine's resource does not hold exactly one machine.
     * @throws IOException              if the serialization failed.
     */
    public void serializeMachine(URI location, Machine machine, OutputStream out) throws BaseException, IOException {
        Util.assertNotNull(location, "location");
        Util.assertNotNull(machine, "machine");
        Util.assertNotNull(out, "out");
        
        // Only the path of the location is used, so any scheme, host or query is dropped. The path
        // names the EMF resource and appears in error messages.
        org.eclipse.emf.common.util.URI emfLocation = org.eclipse.emf.common.util.URI.createFileURI(location.getPath());
        
        // The lock belongs to this instance, so it serializes reads and writes made through the
        // same MachineUtilities but not those made through separate instances.
        synchronized (lockRegistry) {
            initSerialization();
            Resource res = machine.eResource();
            // A machine not yet in any resource is added to a new one here and stays attached
            // after the call. Later calls reuse that resource and its first location.
            if (res == null) {
                res = new XMIResourceFactoryImpl().createResource(emfLocation);
                res.getContents().add(machine);
                
            } else {
                EList<EObject> contents = res.getContents();
                int size = contents.size();
                // A resource holding other roots besides the machine is refused rather than
                // written out with them.
                if (size != 1) {
                    throw new BaseException(InternalMessageBundle.MACHINE_UTILITIES__SERIALIZE_SIZE_ERROR, new Object[] {location, size});
                }
                
                EObject obj = contents.get(0);
                // Checks the resource's single root, which may be an object containing the given
                // machine rather than the machine itself.
                if (obj instanceof Machine == false) {
                    String type = obj.getClass().getName();
                    throw new ClassCastException(InternalMessageBundle.MACHINE_UTILITIES__DESERIALIZE_TYPE_ERROR.format(location, type));
                }
            }
            // Writes with the shared options: UTF-8 encoding and recording of unknown features.
            res.save(out, OPTIONS);
        }
    }
    
    /**
     * Reads a machine model from an input stream.
     * 
     * @param location                  the diagnostic location for the machine.
     * @param in                        the input stream to be used.
     * @return                          the deserialized machine.
     * 
     * @throws BaseException            if the content is not exactly one machine.
     * @throws IOException              if the deserialization failed.
     */
    public Machine deserializeMachine(URI location, InputStream in) throws BaseException, IOException {
        Util.assertNotNull(location, "location");
        Util.assertNotNull(in, "in");
        
        org.eclipse.emf.common.util.URI emfLocation = org.eclipse.emf.common.util.URI.createFileURI(location.getPath());
        
        synchronized (lockRegistry) {
            // Registers the model packages before loading so root elements resolve to Machine and
            // VersionClosure types.
            initSerialization();
            Resource res = new XMIResourceFactoryImpl().createResource(emfLocation);
            res.load(in, OPTIONS);
            EList<EObject> contents = res.getContents();
            // A leading version closure is not part of the machine model.
            if (contents.size() > 0) {
                // Only a VersionClosure in first position is removed; one elsewhere still counts
                // toward the size check.
                if (contents.get(0) instanceof VersionClosure) {
                    contents.remove(0);
                }
            }
            
            int size = contents.size();
            // An empty file or several roots fail here, with the count in the message.
            if (size != 1) {
                throw new BaseException(InternalMessageBundle.MACHINE_UTILITIES__DESERIALIZE_SIZE_ERROR, new Object[] {location, size});
            }
            
            Object obj = contents.get(0);
            if (obj instanceof Machine == false) {
                if (obj == null) {
                    throw new BaseException(InternalMessageBundle.MACHINE_UTILITIES__DESERIALIZE_NULL_ERROR, new Object[] {location});
                }
                
                String type = obj.getClass().getName();
                // An AnyType class name means the root element was not recognized as a registered
                // model type, which is reported separately from other wrong types.
                if (type.contains("AnyType")) {
                    throw new BaseException(InternalMessageBundle.MACHINE_UTILITIES__DESERIALIZE_ANYTYPE_ERROR, new Object[] {location});
                }
                throw new ClassCastException(InternalMessageBundle.MACHINE_UTILITIES__DESERIALIZE_TYPE_ERROR.format(location, type));
            }
            return (Machine)obj;
        }
    }
    
    /**
     * Creates a machine model file. If a file already exists at the specified path then an IOException is thrown.
     * 
     * @param location                  the location of the machine model.
     * @param machine                   the machine to be created as, or {@code null} for a new empty machine.
     * 
     * @throws BaseException            if the machine model could not be written.
     * @throws IOException              if the file already exists or there is a problem creating a directory or the file.
     */
    public void createMachine(URI location, Machine machine) throws BaseException, IOException {
        Util.assertNotNull(location, "location");
        // A null machine is replaced with a new, empty one from the model factory.
        if (machine == null) {
            machine = MachinemodelFactory.eINSTANCE.createMachine();
        }
        
        File file = Util.toFile(location);
        // Refuses to overwrite an existing file; the parent directory is created only when the
        // file is absent.
        if (file.exists()) {
            throw new IOException(InternalMessageBundle.MACHINE_UTILITIES__MACHINE_EXISTS_ERROR.format(location));
        } else {
            Util.createDirectory(file.getParentFile());
        }
        
        OutputStream out = null;
        try {
            // The stream is closed in the finally block whether or not serialization succeeds.
            out = new BufferedOutputStream(new FileOutputStream(file));
            serializeMachine(location, machine, out);
        } finally {
            out = Util.close(out);
        }
    }
    
    /**
     * Returns an instance of the lock machine context for read and/or write operations on a machine model. Clients should ensure that
     * methods are called on the instance in a thread safe manner.
     * 
     * @param location                  the machine model's location.
     * @return                          the lock machine context for read and write operations.
     * 
     * @throws BaseException            if a problem occurs upon invocation.
     */
    public LockMachineContext lockMachine(URI location) throws BaseException {
        // Each call creates a new context; nothing is cached per location.
        return new LockMachineContextImpl(this, location);
    }
    
    /**
     * Returns an instance of a sandbox context. Clients should ensure that methods are called on the instance in a thread safe manner.
     * 
     * @param parentDirectory           the directory that parents the sandbox.
     * @return                          the sandbox.
     * 
     * @throws IOException              if a problem occurs upon invocation.
     * 
     * @see SandboxContext#getSandboxDirectory()
     */
    public SandboxContext createSandbox(URI parentDirectory) throws IOException {
        return new SandboxContextImpl(this, parentDirectory);
    }
    
    /**
     * Returns an instance of a sandbox context. Clients should ensure that methods are called on the instance in a thread safe manner.
     * 
     * @param sandboxDirectory          the directory that will be the sandbox.
     * @param delete                    if <code>true</code> then any existing directory will be deleted.
     * @return                          the sandbox.
     * 
     * @throws IOException              if a problem occurs upon invocation.
     * 
     * @see SandboxContext#getSandboxDirectory()
     */
    public SandboxContext createSandbox(URI sandboxDirectory, boolean delete) throws IOException {
        return new SandboxContextImpl(this, sandboxDirectory, delete);
    }
    
    /**
     * Returns an instance of the install components context to perform the installation of Components. Clients should ensure that 
     * methods are called on the instance in a thread safe manner.
     * 
     * @param lockMachineContext        the current lock machine context for updating and locking the machine model.
     * @return                          the install components context.
     * 
     * @throws BaseException            if any problem occurs upon invocation.
     */
    public InstallComponentsContext installComponents(LockMachineContext lockMachineContext) throws BaseException {
        return new InstallComponentsContextImpl(this, lockMachineContext);
    }
    
    /**
     * Returns an instance of the remove components context to perform the removal of Components. Clients should ensure that 
     * methods are called on the instance in a thread safe manner.
     * 
     * @param lockMachineContext        the current lock machine context for updating and locking the machine model.
     * @return                          the remove components context.
     * 
     * @throws BaseException            if any problem occurs upon invocation.
     */
    public RemoveComponentsContext removeComponents(LockMachineContext lockMachineContext) throws BaseException {
        return new RemoveComponentsContextImpl(this, lockMachineContext);
    }
    
    private void initSerialization() throws ContainingException {
        // Runs under lockRegistry, so each instance does this once. Reading eINSTANCE registers
        // the package with EMF's global registry, which loading needs to map XML elements to model
        // classes.
        if (!initialized) {
            // Touching the packages registers them with EMF.
            ComponentjarPackage.eINSTANCE.getClass();
            MachinemodelPackage.eINSTANCE.getClass();
            initialized = true;
        }
    }
    
    /** Guards serialization and deserialization. */
    private final Object lockRegistry = new Object();
    
    /** Provides initialization information. */
    private volatile boolean initialized;
    
    /** The xml serialization options. */
    private static final Map<Object, Object> OPTIONS = new HashMap<Object, Object>();
    static {
        // The map is shared by every instance and only filled here, so it must not be changed
        // after class initialization.
        OPTIONS.put(XMLResource.OPTION_ENCODING, "UTF-8");
        // Unknown elements and attributes are recorded instead of reported as errors, so files
        // with unrecognized content still load.
        OPTIONS.put(XMLResource.OPTION_RECORD_UNKNOWN_FEATURE, Boolean.TRUE);
    }
    
    /**
     * {0} is the product key and {1} the version. Both are inserted as given, so a key containing
     * a separator adds directory levels.
     */
    private static final String MACHINE_MODEL_TEMPLATE = "tools/machinemodel/{0}/{1}/machine.xmi";

    /** The default machine model location. */
    private static final String DEFAULT_RELATIVE_MACHINE_MODEL_LOCATION = "tools/machinemodel/machine.xmi";
    
    /**
     * Used only when a product key is given without a version.
     */
    private static final String DEFAULT_VERSION = "1.0.0";
}
