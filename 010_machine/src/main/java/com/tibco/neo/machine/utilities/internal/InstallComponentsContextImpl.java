/*
 * Reconciles each TIBCO installation in a locked machine model with what is on disk, then merges
 * registered sandboxes into it. Callers first supply release unit templates and sandboxes.
 * installComponents then takes the model from the lock context with updateMachine, processes every
 * installation and commits with flushMachine, or calls abortMachine when an error is thrown. For
 * each installation, feature directories not yet in the model are parsed and added as release
 * units, with their plugin locations resolved. Sandbox features not already present are moved into
 * the installation's features and plugins directories. Per-item problems such as bad URIs are
 * gathered as children of one ContainingException, so they do not stop the other installations.
 */
package com.tibco.neo.machine.utilities.internal;

import com.tibco.corona.models.installation.machinemodel.Machine;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.corona.models.installation.machinemodel.TIBCOInstallation;
import com.tibco.neo.exception.BaseException;
import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.machine.internal.FeatureParser;
import com.tibco.neo.machine.internal.Util;
import com.tibco.neo.machine.utilities.InstallComponentsContext;
import com.tibco.neo.machine.utilities.LockMachineContext;
import com.tibco.neo.machine.utilities.MachineUtilities;
import com.tibco.neo.machine.utilities.SandboxContext;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstallComponentsContextImpl extends ContextImpl implements InstallComponentsContext {
    public InstallComponentsContextImpl(MachineUtilities utilities, LockMachineContext lockContext) throws BaseException {
        super(utilities);
        this.lockContext = Util.assertNotNull(lockContext, "lockContext");
        templates = new ArrayList<ReleaseUnit>();
        sandboxes = new ArrayList<Sandbox>();
        logger = LoggerFactory.getLogger(InstallComponentsContextImpl.class);
    }

    /**
     * Dropping the lock context reference is the only cleanup; after destroy,
     * getLockMachineContext and installComponents fail earlier in checkDestroyed.
     */
    protected void doDestroy() {
        if (lockContext != null) {
            lockContext = null;
        }
        super.doDestroy();
    }

    public LockMachineContext getLockMachineContext() {
        synchronized (this) {
            checkDestroyed();
            return lockContext;
        }
    }

    /**
     * Templates are passed to FeatureParser on every later install, and a template without a
     * component ID is rejected up front.
     */
    public void addReleaseUnitTemplate(ReleaseUnit template) {
        if (template == null) {
            throw new NullPointerException("template");
        }

        if (template.getComponentID() == null) {
            throw new NullPointerException("template.componentID");
        }

        synchronized (this) {
            templates.add(template);
        }
    }

    /**
     * installHome is matched with URI.equals against each installation's home during install.
     */
    public void addSandbox(SandboxContext sandboxContext, URI installHome) {
        if (sandboxContext == null) {
            throw new NullPointerException("sandboxContext");
        }

        if (installHome == null) {
            throw new NullPointerException("installHome");
        }

        Sandbox sandbox = new Sandbox();
        sandbox.sandboxContext = sandboxContext;
        sandbox.installHome = installHome;
        synchronized (this) {
            sandboxes.add(sandbox);
        }
    }

    public void installComponents() throws ContainingException {
        synchronized (this) {
            checkDestroyed();
            install();
        }
    }

    /**
     * The ContainingException exists from the start so that both the per-installation steps and
     * the outer catches can add children to it. A run that only collected per-item errors still
     * flushes the machine and throws afterwards.
     */
    private void install() throws ContainingException {
        ContainingException exception = new ContainingException(InternalMessageBundle.INSTALL_COMPONENTS_CONTEXT_IMPL__INSTALL_ERROR);

        try {
            // If updateMachine itself fails, nothing has been opened, so its BaseException or
            // IOException is collected without an abort.
            Machine machine = lockContext.updateMachine();

            try {
                ReleaseUnit[] templates = this.templates.toArray(TEMPLATES);
                // The sandbox list is copied because matched sandboxes are removed from the
                // working list, which leaves the field unchanged for later calls.
                List<Sandbox> sandboxes = new ArrayList<Sandbox>(this.sandboxes);

                for (int i = 0, imax = machine.getInstallations().size(); i < imax; i++) {
                    TIBCOInstallation installation = machine.getInstallations().get(i);
                    install(machine, installation, sandboxes, templates, exception);
                }

                lockContext.flushMachine();
            } catch (BaseException cause) {
                lockContext.abortMachine();
                throw cause;
            } catch (IOException cause) {
                lockContext.abortMachine();
                throw cause;
            } catch (RuntimeException cause) {
                lockContext.abortMachine();
                throw cause;
            }
        } catch (BaseException cause) {
            exception.addChild(cause);
        } catch (IOException cause) {
            exception.addChild(cause);
        }

        // This is thrown only when something was collected, either a failure of the whole update
        // or per-item errors after a successful flush.
        if (exception.getChildCount() > 0) {
            throw exception;
        }
    }

    /**
     * Runs in three phases: it indexes the files the model already references, adds unknown
     * feature directories from disk, then merges matching sandboxes. Invalid installation URIs
     * skip the whole installation. Invalid release unit or member URIs skip only that entry. Both
     * are recorded in the exception.
     */
    private void install(Machine machine, TIBCOInstallation installation, List<Sandbox> sandboxes, ReleaseUnit[] templates,
            ContainingException exception) throws BaseException, IOException {
        URI installHome = installation.getInstallHome();

        try {
            // This call only validates the URI and its File result is discarded. A null home
            // passes because required is false.
            toFile(installation, "installHome", installHome, false);
        } catch (BaseException cause) {
            exception.addChild(cause);
            return;
        }

        File featuresDir;

        try {
            featuresDir = toFile(installation, "featuresDirectory", installation.getFeaturesDirectory(), true);
        } catch (BaseException cause) {
            exception.addChild(cause);
            return;
        }

        File pluginsDir;

        try {
            pluginsDir = toFile(installation, "pluginsDirectory", installation.getPluginsDirectory(), true);
        } catch (BaseException cause) {
            exception.addChild(cause);
            return;
        }

        // knownFiles lets the disk scan skip entries the model already points at. rus holds
        // componentID:version tags of registered release units, so a feature found again under
        // another file is not added twice.
        Set<File> knownFiles = new HashSet<File>();
        Set<String> rus = new HashSet<String>();
        Set<String> rums = new HashSet<String>();

        for (int j = 0, jmax = installation.getReleaseUnits().size(); j < jmax; j++) {
            ReleaseUnit ru = installation.getReleaseUnits().get(j);
            URI ruLocation = ru.getLocation();

            if (ruLocation != null) {
                File ruFile;

                try {
                    ruFile = toFile(ru, "location", ruLocation, true);
                } catch (BaseException cause) {
                    exception.addChild(cause);
                    continue;
                }

                knownFiles.add(ruFile);
                rus.add(Util.toTag(ru.getComponentID(), ru.getVersion(), ":"));

                for (int k = 0, kmax = ru.getMemberBundles().size(); k < kmax; k++) {
                    ReleaseUnitMember rum = ru.getMemberBundles().get(k);
                    URI rumLocation = rum.getLocation();

                    if (rumLocation != null) {
                        File rumFile;

                        try {
                            rumFile = toFile(rum, "location", rumLocation, true);
                        } catch (BaseException cause) {
                            exception.addChild(cause);
                            continue;
                        }

                        knownFiles.add(rumFile);
                        rums.add(Util.toTag(rum.getComponentID(), rum.getVersion(), ":"));
                    }
                }
            }
        }

        File[] featuresDirFiles = featuresDir.listFiles();

        // A missing or unreadable features directory yields null from listFiles, which is treated
        // as empty. Sorting gives a stable order for adding release units.
        if (featuresDirFiles == null) {
            featuresDirFiles = FILES;
        } else {
            Arrays.sort(featuresDirFiles);
        }

        for (int i = 0; i < featuresDirFiles.length; i++) {
            File feature = featuresDirFiles[i];

            if (!knownFiles.contains(feature)) {
                String ruName = feature.getName();

                if (ruName == null) {
                    continue;
                }

                // An entry whose name does not yield a tag end, a split point, a component ID and
                // a version through the Util tag helpers is not treated as a feature and is
                // skipped.
                int ruEnd = Util.tagEnd(ruName, 0, ruName.length());

                if (ruEnd == -1) {
                    continue;
                }

                int ruSplit = Util.splitTag(ruName, 0, ruEnd);

                if (ruSplit == -1) {
                    continue;
                }

                ComponentID ruComponentID = Util.getTagComponentID(ruName, 0, ruEnd, ruSplit);

                if (ruComponentID == null) {
                    continue;
                }

                VersionNumber ruVersion = Util.getTagVersion(ruName, 0, ruEnd, ruSplit);

                if (ruVersion == null) {
                    continue;
                }

                ReleaseUnit ru = FeatureParser.parse(feature, pluginsDir, templates);
                String ruTag = Util.toTag(ru.getComponentID(), ru.getVersion(), ":");

                // The tag from the parsed content is checked as well, because a feature already
                // registered under a different file name must not be added again.
                if (rus.contains(ruTag)) {
                    continue;
                }

                for (int j = 0, jmax = ru.getMemberBundles().size(); j < jmax; j++) {
                    ReleaseUnitMember rum = ru.getMemberBundles().get(j);
                    ComponentID rumComponentID = rum.getComponentID();
                    VersionNumber rumVersion = rum.getVersion();
                    String rumTag = Util.toTag(rumComponentID, rumVersion, "_");
                    String rumName = rumTag;

                    // The expected plugin name follows the member's unpack flag, and the opposite
                    // form is tried next. For example, a member tagged a_1.0 with unpack false is
                    // looked up as plugins/a_1.0.jar first, then as plugins/a_1.0; if only the
                    // directory exists, unpack is flipped to true.
                    if (!rum.isUnpack()) {
                        rumName += JAR_EXTENSION;
                    }

                    File rumFile = new File(pluginsDir, rumName);

                    if (!rumFile.exists()) {
                        rumName = rumTag;

                        if (rum.isUnpack()) {
                            rumName += JAR_EXTENSION;
                        }

                        rumFile = new File(pluginsDir, rumName);

                        if (!rumFile.exists()) {
                            if (logger.isWarnEnabled()) {
                                logger.warn(InternalMessageBundle.INSTALL_COMPONENTS_CONTEXT_IMPL__MISSING_PLUGIN_FILE_ERROR.format(rumComponentID, rumVersion,
                                        rumFile.toURI(), installation));
                            }

                            // Only this member is skipped and left without a location; the release
                            // unit is still added below.
                            continue;
                        } else {
                            // Patch the unpack mismatch.
                            rum.setUnpack(!rum.isUnpack());
                        }
                    }

                    rums.add(rumTag);
                    rum.setLocation(rumFile.toURI());
                }

                rus.add(ruTag);
                installation.getReleaseUnits().add(ru);
            }
        }

        // An installation with a null home matches every sandbox still in the list. Otherwise only
        // sandboxes registered for the same home URI are merged here.
        for (int i = 0; i < sandboxes.size(); i++) {
            Sandbox sandbox = sandboxes.get(i);

            if (installHome != null && !installHome.equals(sandbox.installHome)) {
                continue;
            }

            // Removing the matched sandbox means it is merged into one installation only. The
            // post-decrement keeps the index right: after removing index 0, i becomes -1 and the
            // loop's i++ revisits index 0, which now holds the next sandbox.
            sandboxes.remove(i--);
            SandboxContext sandboxContext = sandbox.sandboxContext;
            File sandboxDir = new File(sandboxContext.getLocation());
            File sandboxFeaturesDir = new File(sandboxDir, "features");
            File sandboxPluginsDir = new File(sandboxDir, "plugins");
            File[] sandboxFeatures = sandboxFeaturesDir.listFiles();
            // A sandbox without a readable features directory contributes nothing.
            int jmax = sandboxFeatures != null ? sandboxFeatures.length : 0;

            for (int j = 0; j < jmax; j++) {
                File ruFile = sandboxFeatures[j];
                ReleaseUnit ru = FeatureParser.parse(ruFile, sandboxPluginsDir, templates);
                String ruTag = Util.toTag(ru.getComponentID(), ru.getVersion(), ":");

                // Features whose tag is already registered stay in the sandbox and are not moved.
                if (!rus.contains(ruTag)) {
                    rus.add(ruTag);

                    // The installation's features directory may not exist yet, for example when
                    // listFiles returned null above, so it is created before the move.
                    featuresDir.mkdirs();

                    // Move the feature.
                    String ruFileName = ruFile.getName();
                    File ruDst = new File(featuresDir, ruFileName);
                    Util.renameTo(ruFile, ruDst);
                    ru.setLocation(ruDst.toURI());
                    installation.getReleaseUnits().add(ru);

                    for (int k = 0, kmax = ru.getMemberBundles().size(); k < kmax; k++) {
                        ReleaseUnitMember rum = ru.getMemberBundles().get(k);
                        String rumTag = Util.toTag(rum.getComponentID(), rum.getVersion(), "_");
                        File rumDstUnpacked = new File(pluginsDir, rumTag);
                        File rumDstPacked = new File(pluginsDir, rumTag + JAR_EXTENSION);

                        // An existing plugin in the installation takes precedence over the sandbox
                        // copy. The unpacked directory is checked before the .jar, and the unpack
                        // flag is set to match whichever form is found.
                        if (rumDstUnpacked.exists()) {
                            rum.setUnpack(true);
                            rum.setLocation(rumDstUnpacked.toURI());
                        } else if (rumDstPacked.exists()) {
                            rum.setUnpack(false);
                            rum.setLocation(rumDstPacked.toURI());
                        } else {
                            // Otherwise the member's file is moved from the location FeatureParser
                            // gave it into the installation's plugins directory, keeping its file
                            // name.
                            URI rumLocation = rum.getLocation();
                            File srcFile = new File(rumLocation);
                            File dstFile = new File(pluginsDir, srcFile.getName());
                            pluginsDir.mkdirs();
                            Util.renameTo(srcFile, dstFile);
                            rum.setLocation(dstFile.toURI());
                        }
                    }
                }
            }
        }
    }

    /**
     * model and property are used only to build error messages. A null URI returns null when it is
     * optional and throws BaseException when it is required. A conversion IOException from
     * Util.toFile is wrapped in a BaseException that keeps it as the cause.
     */
    private static File toFile(Object model, String property, URI uri, boolean required) throws BaseException {
        if (model == null) {
            throw new NullPointerException("model");
        }

        if (property == null) {
            throw new NullPointerException("property");
        }

        if (uri == null) {
            if (required) {
                throw new BaseException(InternalMessageBundle.INSTALL_COMPONENTS_CONTEXT_IMPL__MODEL_URI_NULL_ERROR.format(model, property, uri));
            }

            return null;
        }

        try {
            File file = Util.toFile(uri);
            return file;
        } catch (IOException cause) {
            throw new BaseException(InternalMessageBundle.INSTALL_COMPONENTS_CONTEXT_IMPL__MODEL_URI_INVALID_ERROR.format(
                    model, property, uri), cause);
        }
    }

    /**
     * Pairs a sandbox context with the installation home it should be merged into.
     */
    private static final class Sandbox {
        public SandboxContext sandboxContext;
        public URI installHome;
    }

    private static final File[] FILES = new File[0];

    /**
     * Passed to toArray so that a correctly sized ReleaseUnit array is allocated.
     */
    private static final ReleaseUnit[] TEMPLATES = new ReleaseUnit[0];

    private static final String PATH_FEATURES = "features";

    private static final String PATH_PLUGINS = "plugins";

    private static final String JAR_EXTENSION = ".jar";

    private Logger logger;

    private LockMachineContext lockContext;

    /**
     * Guarded by this object's monitor, like sandboxes.
     */
    private List<ReleaseUnit> templates;

    private List<Sandbox> sandboxes;
}
