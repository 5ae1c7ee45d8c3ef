/*
 * Writes an XML record of one provisioner run. The record holds the process environment, the
 * system and provisioner properties, and the machine, installation, release unit and member
 * models, with copies of selected files found at their locations. It ends with the list of
 * operations. open chooses the destination from the operations or from the archiveTo property,
 * then writes everything except the closing tag; close writes that tag and releases the writer.
 * Every element goes through the elementPrefix, elementAttribute, elementSuffix, elementEmpty and
 * elementEnd helpers, which share the level field for indentation. Models receive sequential
 * indices as they are written, and later operation elements refer back to them by those indices.
 */
package com.tibco.neo.machine.provisioner.internal;

import com.tibco.corona.models.installation.machinemodel.BasicComponentInfo;
import com.tibco.corona.models.installation.machinemodel.Machine;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitDependency;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.corona.models.installation.machinemodel.TIBCOInstallation;
import com.tibco.neo.machine.internal.Util;
import com.tibco.neo.machine.provisioner.ProvisionerVersionMatch;
import com.tibco.neo.machine.provisioner.internal.ArchiveConstants.Attribute;
import com.tibco.neo.machine.provisioner.internal.ArchiveConstants.Element;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;
import com.tibco.neo.model.types.VersionNumberRange;
import com.tibco.neo.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.emf.ecore.EObject;

/**
 * Meant to be used as open followed by close; the index counter is never reset, so opening the
 * same instance again would continue numbering where the previous run stopped.
 */
public class ArchiveWriter {

    /**
     * Supplies the properties, description, models, warning list and the model lookups that carry
     * the assigned indices.
     */
    private OpProvisioner root;
    /**
     * Null whenever no archive is being written; isEnabled tests exactly this, and close sets it
     * back to null.
     */
    private PrintWriter writer;
    /**
     * Current nesting depth. elementSuffix raises it and elementEnd lowers it before indenting the
     * closing tag, so every element opened with elementSuffix must be closed in reverse order for
     * the indentation, and the final depth of zero, to hold.
     */
    private int level;
    /**
     * Next index to hand out. One counter serves machines, installations, release units and
     * members alike; it starts at 0.
     */
    private int index;
    /**
     * True when the archive goes to System.out or System.err, which close flushes but leaves open.
     */
    private boolean standard;

    public ArchiveWriter(OpProvisioner root) {
        super();
        this.root = Util.assertNotNull(root, "root"); //$NON-NLS-1$
    }

    /**
     * True only between a successful open and the following close; the writing helpers print to
     * writer without checking it, so they must run only while this holds.
     */
    public boolean isEnabled() {
        if (writer != null)
            return true;
        return false;
    }

    /**
     * Failures while choosing or opening the destination only add a warning and leave the archive
     * disabled. The content sections run outside the try block, so exceptions raised there reach
     * the caller.
     */
    public void open(Op[] arguments, Op[] generated) {
        // exceptions are turned into warnings
        try {
            OpProvisioner root = this.root;
            FrameworkProperties properties = root.getProperties();
            // The framework property gives the default destination; the operations scanned below
            // can replace or clear it.
            String archiveTo = properties.getProperty("com.tibco.neo.machine.provisioner.archiveTo"); //$NON-NLS-1$
            URI location = null;
            OutputStream stream = null;
            // A null array counts as empty, leaving the property value as the only source.
            int generatedCount = (generated != null) ? generated.length : 0;
            // Scans in order, so the last relevant operation of each kind wins. Example: a
            // property op setting archiveTo to out, followed by an OpArchiveTo carrying a stream,
            // ends with that stream. The reverse order also uses the stream, because a location or
            // stream outranks the property text.
            for (int i = 0; i < generatedCount; i++) {
                Op argument = generated[i];
                if (argument instanceof OpArchiveTo) {
                    OpArchiveTo op = (OpArchiveTo) argument;
                    URI opLocation = op.getLocation();
                    OutputStream opStream = op.getStream();
                    // A location and a stream exclude each other: taking one clears the other. An
                    // OpArchiveTo carrying neither leaves the earlier choice unchanged.
                    if (opLocation != null) {
                        location = opLocation;
                        stream = null;
                    } else if (opStream != null) {
                        stream = opStream;
                        location = null;
                    }
                } else if (argument instanceof OpProperty) {
                    OpProperty op = (OpProperty) argument;
                    String key = op.getKey();
                    // A property op with a null key clears any archiveTo value seen so far,
                    // including the one from the framework properties; properties with other keys
                    // are ignored here.
                    if (key == null) {
                        archiveTo = null;
                    } else if ("com.tibco.neo.machine.provisioner.archiveTo".equals(key)) { //$NON-NLS-1$
                        archiveTo = op.getValue();
                    }
                }
            }

            // Precedence is location, then stream, then the property text. If all three are null,
            // openProperties opens nothing and the archive stays disabled.
            if (location != null)
                openLocation(location);
            else if (stream != null)
                openStream(stream);
            else
                openProperties(archiveTo);
        } catch (Exception cause) {
            // The cause is wrapped with the open-error message and collected as a warning instead
            // of being thrown.
            Exception error = new ProvisionerBaseException(cause, InternalMessageBundle.ArchiveWriter_OpenError);
            root.getWarnings().add(error);
        }

        // Section order matters: archiveModels assigns the indices that archiveArguments later
        // reads for gather, input, output and filter operations, so models must be written first.
        if (isEnabled()) {
            archiveProlog();
            archiveSystemEnvironment();
            archiveSystemProperties();
            archiveProperties();
            archiveModels();
            archiveArguments(generated);
        }
    }

    /**
     * The closing provisioner tag is written only when enabled, pairing it with the opening tag
     * from archiveProlog.
     */
    public void close() {
        if (isEnabled()) {
            archiveEpilog();
        }
        // Standard streams are flushed but kept open for the rest of the process; any other
        // destination is closed through Util.close.
        if (standard)
            writer.flush();
        else
            Util.close(writer);
        // Clearing the writer disables the archive, so a repeated close writes no second epilog.
        writer = null;
    }

    /**
     * Reads the archiveTo text. The literals out and err select the process streams, text starting
     * with file: is parsed as a URI, and anything else is taken as a file path. Null opens
     * nothing. Example: run.xml becomes a File, and FileOutputStream creates or truncates it.
     */
    private void openProperties(String traceTo) throws IOException, URISyntaxException {
        if ("out".equals(traceTo)) //$NON-NLS-1$
            openStream(System.out);
        else if ("err".equals(traceTo)) //$NON-NLS-1$
            openStream(System.err);
        else if (traceTo != null) {
            if (traceTo.startsWith("file:")) { //$NON-NLS-1$
                // A malformed URI throws URISyntaxException, which open turns into a warning.
                URI location = new URI(traceTo);
                openLocation(location);
            } else {
                File file = new File(traceTo);
                openFile(file);
            }
        }
    }

    /**
     * FileOutputStream creates or truncates the file; failures surface as IOException and open
     * records them as warnings.
     */
    private void openFile(File file) throws IOException {
        OutputStream stream = new FileOutputStream(file);
        openStream(stream);
    }

    private void openLocation(URI location) throws IOException {
        // Util.toFile turns the URI into a local file before it is opened for writing.
        File file = Util.toFile(location);
        OutputStream stream = new FileOutputStream(file);
        openStream(stream);
    }

    private void openStream(OutputStream stream) throws IOException {
        // The writer encodes UTF-8, matching the declaration that archiveProlog writes first.
        OutputStreamWriter writer = new OutputStreamWriter(stream, "UTF-8"); //$NON-NLS-1$
        this.writer = new PrintWriter(writer);
        // An identity comparison with System.out and System.err decides whether close may close
        // the underlying stream.
        standard = stream == System.out || stream == System.err;
    }

    /**
     * Writes the XML declaration and a header comment carrying the invocation time and
     * description. It then opens the root provisioner element with version 1, leaving the depth at
     * 1 for everything that follows.
     */
    private void archiveProlog() {
        writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); //$NON-NLS-1$
        String description = root.getDescription();
        // A null description is written as empty text after the label rather than as the word
        // null.
        if (description == null)
            description = ""; //$NON-NLS-1$
        // Each argument becomes one framed comment line; the empty strings give blank lines around
        // the header text.
        comment("", "Provisioner", "", "Copyright (c) 2009, Acme Corp.", "All Rights Reserved.", "", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                String.format("Invoked on %1$s", new Date()), //$NON-NLS-1$
                String.format("Description: %1$s", description), ""); //$NON-NLS-1$ //$NON-NLS-2$
        // The root element stays open until archiveEpilog closes it.
        elementPrefix(Element.provisioner);
        elementAttribute(Attribute.version, "1"); //$NON-NLS-1$
        elementSuffix();
    }

    private void archiveSystemEnvironment() {
        // Writes one entry element per environment variable, sorted by name.
        writeMap(System.getenv(), Element.environmentProperties);
    }

    private void archiveSystemProperties() {
        writeProperties(System.getProperties(), Element.systemProperties);
    }

    private void archiveProperties() {
        // The provisioner's own properties are written the same way as the system properties, one
        // sorted entry per key.
        writeProperties(root.getProperties(), Element.properties);
    }

    /**
     * Writes each model exactly once, nested where possible. Machines come first, with everything
     * under them, then installations not reached from a machine, then release units not reached
     * from an installation, then loose members. Each pass removes everything reachable from its
     * roots from a working copy, so the next pass finds only what is left over.
     */
    private void archiveModels() {
        OpProvisioner root = this.root;
        Map<EObject, Model> models = root.getModels();
        // The IdentityHashMap copy keeps these removals out of the root's own map. It also matches
        // keys by reference, so model objects that are equal but distinct are tracked separately.
        models = new IdentityHashMap<EObject, Model>(models);

        List<Machine> machines = new ArrayList<Machine>();
        List<TIBCOInstallation> tibcoInstallations = new ArrayList<TIBCOInstallation>();
        List<ReleaseUnit> releaseUnits = new ArrayList<ReleaseUnit>();
        List<ReleaseUnitMember> releaseUnitMembers = new ArrayList<ReleaseUnitMember>();

        // Machines are collected before anything is removed, because removing entries while
        // iterating the entry set would break the iterator.
        for (Map.Entry<EObject, Model> entry : models.entrySet()) {
            EObject key = entry.getKey();
            if (key instanceof Machine) {
                Machine machine = (Machine) key;
                machines.add(machine);
            }
        }
        int machineCount = machines.size();
        for (int i = 0; i < machineCount; i++) {
            Machine machine = machines.get(i);
            // Removes each machine together with its installations and the release units and
            // members reachable through them, so the later passes do not pick them up again.
            models.remove(machine);

            // The nested lists are walked by index, and remove ignores objects that are not in the
            // map.
            int installationCount = machine.getInstallations().size();
            for (int j = 0; j < installationCount; j++) {
                TIBCOInstallation tibcoInstallation = machine.getInstallations().get(j);
                models.remove(tibcoInstallation);

                int releaseUnitCount = tibcoInstallation.getReleaseUnits().size();
                for (int k = 0; k < releaseUnitCount; k++) {
                    ReleaseUnit releaseUnit = tibcoInstallation.getReleaseUnits().get(k);
                    models.remove(releaseUnit);

                    int memberCount = releaseUnit.getMemberBundles().size();
                    for (int l = 0; l < memberCount; l++) {
                        ReleaseUnitMember releaseUnitMember = releaseUnit.getMemberBundles().get(l);
                        models.remove(releaseUnitMember);
                    }
                }
            }
        }

        // Installations still present have no machine among the models, so each is written at the
        // top level.
        for (Map.Entry<EObject, Model> entry : models.entrySet()) {
            EObject key = entry.getKey();
            if (key instanceof TIBCOInstallation) {
                TIBCOInstallation tibcoInstallation = (TIBCOInstallation) key;
                tibcoInstallations.add(tibcoInstallation);
            }
        }
        int installationCount = tibcoInstallations.size();
        for (int i = 0; i < installationCount; i++) {
            TIBCOInstallation tibcoInstallation = tibcoInstallations.get(i);
            models.remove(tibcoInstallation);

            int releaseUnitCount = tibcoInstallation.getReleaseUnits().size();
            for (int j = 0; j < releaseUnitCount; j++) {
                ReleaseUnit releaseUnit = tibcoInstallation.getReleaseUnits().get(j);
                models.remove(releaseUnit);

                int memberCount = releaseUnit.getMemberBundles().size();
                for (int k = 0; k < memberCount; k++) {
                    ReleaseUnitMember releaseUnitMember = releaseUnit.getMemberBundles().get(k);
                    models.remove(releaseUnitMember);
                }
            }
        }

        // Release units still present belong to no installation handled above.
        for (Map.Entry<EObject, Model> entry : models.entrySet()) {
            EObject key = entry.getKey();
            if (key instanceof ReleaseUnit) {
                ReleaseUnit releaseUnit = (ReleaseUnit) key;
                releaseUnits.add(releaseUnit);
            }
        }
        int releaseUnitCount = releaseUnits.size();
        for (int i = 0; i < releaseUnitCount; i++) {
            ReleaseUnit releaseUnit = releaseUnits.get(i);
            models.remove(releaseUnit);

            int memberCount = releaseUnit.getMemberBundles().size();
            for (int k = 0; k < memberCount; k++) {
                ReleaseUnitMember releaseUnitMember = releaseUnit.getMemberBundles().get(k);
                models.remove(releaseUnitMember);
            }
        }

        // Members still present belong to no release unit handled above.
        for (Map.Entry<EObject, Model> entry : models.entrySet()) {
            EObject key = entry.getKey();
            if (key instanceof ReleaseUnitMember) {
                ReleaseUnitMember releaseUnitMember = (ReleaseUnitMember) key;
                releaseUnitMembers.add(releaseUnitMember);
            }
        }
        int memberCount = releaseUnitMembers.size();
        for (int i = 0; i < memberCount; i++) {
            ReleaseUnitMember releaseUnitMember = releaseUnitMembers.get(i);
            models.remove(releaseUnitMember);
        }

        // Every model key must be one of the four handled types. Any other key stays in the map
        // and stops the archive with an IllegalStateException, which open does not catch.
        if (models.size() != 0)
            throw new IllegalStateException("models.size()!= 0"); //$NON-NLS-1$

        // Write order fixes the indices. Example: one machine holding one installation, with one
        // unit and one member, gets indices 0, 1, 2 and 3; a separate loose unit written
        // afterwards gets 4.
        int machineTotal = machines.size();
        for (int i = 0; i < machineTotal; i++)
            archiveMachine(machines.get(i));

        int installationTotal = tibcoInstallations.size();
        for (int i = 0; i < installationTotal; i++)
            archiveTIBCOInstallation(tibcoInstallations.get(i));

        int releaseUnitTotal = releaseUnits.size();
        for (int i = 0; i < releaseUnitTotal; i++)
            archiveReleaseUnit(releaseUnits.get(i));

        int memberTotal = releaseUnitMembers.size();
        for (int i = 0; i < memberTotal; i++)
            archiveReleaseUnitMember(releaseUnitMembers.get(i));

    }

    /**
     * Writes a machine element with its index, location and name, then nests each non-null
     * installation inside it.
     */
    private void archiveMachine(Machine machine) {
        MachineModel machineModel = root.modelFor(machine, null);

        int index = nextIndex();
        // The index is stored on the machine model so a gatherMachine operation can later name
        // this element.
        machineModel.setIndex(index);

        elementPrefix(Element.machine);
        elementAttribute(Attribute.index, index);
        URI location = machineModel.getLocation();
        if (location != null)
            elementAttribute(Attribute.location, location);
        String name = machine.getName();
        if (name != null)
            elementAttribute(Attribute.name, name);
        // The start tag ends with elementSuffix so the installations nest inside; elementEnd below
        // closes the element and restores the depth.
        elementSuffix();

        int installationCount = machine.getInstallations().size();
        for (int i = 0; i < installationCount; i++) {
            TIBCOInstallation tibcoInstallation = machine.getInstallations().get(i);
            if (tibcoInstallation != null) {
                archiveTIBCOInstallation(tibcoInstallation);
            }
        }

        elementEnd(Element.machine);
    }

    /**
     * Writes an installation element with its index and, when present, its description and
     * features and plugins directories, then nests each non-null release unit.
     */
    private void archiveTIBCOInstallation(TIBCOInstallation tibcoInstallation) {
        Installation installation = root.modelFor(tibcoInstallation);

        int index = nextIndex();
        // Storing the index on the installation model lets a later gatherTIBCOInstallation element
        // point back here.
        installation.setIndex(index);

        elementPrefix(Element.tibcoInstallation);
        elementAttribute(Attribute.index, index);
        String description = tibcoInstallation.getDescription();
        if (description != null)
            elementAttribute(Attribute.description, description);
        URI featuresDirectory = tibcoInstallation.getFeaturesDirectory();
        if (featuresDirectory != null)
            elementAttribute(Attribute.featuresDirectory, featuresDirectory);
        URI pluginsDirectory = tibcoInstallation.getPluginsDirectory();
        if (pluginsDirectory != null)
            elementAttribute(Attribute.pluginsDirectory, pluginsDirectory);
        elementSuffix();

        int releaseUnitCount = tibcoInstallation.getReleaseUnits().size();
        for (int i = 0; i < releaseUnitCount; i++) {
            ReleaseUnit releaseUnit = tibcoInstallation.getReleaseUnits().get(i);
            if (releaseUnit != null)
                archiveReleaseUnit(releaseUnit);
        }

        elementEnd(Element.tibcoInstallation);
    }

    /**
     * Writes a release unit element containing, in order, its dependency elements, copies of its
     * files and its member elements.
     */
    private void archiveReleaseUnit(ReleaseUnit releaseUnit) {
        Feature feature = root.modelFor(releaseUnit);

        int index = nextIndex();
        feature.setIndex(index);

        File file = null;
        Boolean unpacked = null;
        URI location = releaseUnit.getLocation();
        // new File(URI) accepts only an absolute file URI. A location that does not exist keeps
        // the location attribute, omits unpacked and skips copying. An existing directory counts
        // as unpacked; anything else is read as a zip.
        if (location != null) {
            file = new File(location);
            if (file.exists())
                unpacked = file.isDirectory() ? Boolean.TRUE : Boolean.FALSE;
            else
                file = null;
        }

        elementPrefix(Element.releaseUnit);
        elementAttribute(Attribute.index, index);
        ComponentID componentID = releaseUnit.getComponentID();
        if (componentID != null)
            elementAttribute(Attribute.componentID, componentID);
        VersionNumber version = releaseUnit.getVersion();
        if (version != null)
            elementAttribute(Attribute.version, version);
        if (location != null)
            elementAttribute(Attribute.location, location);
        // Unpacked is written only when the location exists on disk.
        if (unpacked != null)
            elementAttribute(Attribute.unpacked, unpacked);
        elementSuffix();

        int dependencyCount = releaseUnit.getDependencies().size();
        for (int i = 0; i < dependencyCount; i++) {
            ReleaseUnitDependency dependency = releaseUnit.getDependencies().get(i);
            if (dependency != null)
                archiveReleaseUnitDependency(dependency);
        }

        // File content is written after the dependencies and before the members inside this
        // element.
        if (file != null) {
            try {
                // unpacked is set on every path that leaves file non-null, so this unboxing always
                // has a value.
                if (unpacked)
                    copyDirectory(file);
                else
                    copyZip(file);
            } catch (IOException cause) {
                // A read failure becomes a warning. Anything already written for these files stays
                // in the archive, and the element is still closed below.
                root.getWarnings().add(cause);
            }
        }

        int memberCount = releaseUnit.getMemberBundles().size();
        for (int i = 0; i < memberCount; i++) {
            ReleaseUnitMember releaseUnitMember = releaseUnit.getMemberBundles().get(i);
            if (releaseUnitMember != null)
                archiveReleaseUnitMember(releaseUnitMember);
        }

        elementEnd(Element.releaseUnit);
    }

    /**
     * Writes one childless dependency element. Each inclusive flag appears only with its bound,
     * while optional and releaseUnit are always written. Example: a dependency with only a low
     * bound yields rangeLow, lowInclusive, optional and releaseUnit, with no high attributes.
     */
    private void archiveReleaseUnitDependency(ReleaseUnitDependency dependency) {
        elementPrefix(Element.releaseUnitDependency);

        ComponentID componentID = dependency.getComponentID();
        if (componentID != null)
            elementAttribute(Attribute.componentID, componentID);

        VersionNumber rangeLow = dependency.getRangeLow();
        if (rangeLow != null) {
            elementAttribute(Attribute.rangeLow, rangeLow);
            boolean lowInclusive = dependency.isLowInclusive();
            elementAttribute(Attribute.lowInclusive, lowInclusive ? Boolean.TRUE : Boolean.FALSE);
        }

        VersionNumber rangeHigh = dependency.getRangeHigh();
        if (rangeHigh != null) {
            elementAttribute(Attribute.rangeHigh, rangeHigh);
            boolean highInclusive = dependency.isHighInclusive();
            elementAttribute(Attribute.highInclusive, highInclusive ? Boolean.TRUE : Boolean.FALSE);
        }

        boolean optional = dependency.isOptional();
        elementAttribute(Attribute.optional, optional ? Boolean.TRUE : Boolean.FALSE);

        boolean releaseUnit = dependency.isReleaseUnit();
        elementAttribute(Attribute.releaseUnit, releaseUnit ? Boolean.TRUE : Boolean.FALSE);

        elementEmpty();
    }

    /**
     * Works like archiveReleaseUnit for a single member, without dependencies or nested children.
     */
    private void archiveReleaseUnitMember(ReleaseUnitMember releaseUnitMember) {
        Plugin plugin = root.modelFor(releaseUnitMember);

        int index = nextIndex();
        // The stored index lets gather and filter operations refer to this member by number.
        plugin.setIndex(index);

        File file = null;
        Boolean unpacked = null;
        URI location = releaseUnitMember.getLocation();
        if (location != null) {
            file = new File(location);
            if (file.exists())
                unpacked = file.isDirectory() ? Boolean.TRUE : Boolean.FALSE;
            else
                file = null;
        }

        elementPrefix(Element.releaseUnitMember);
        elementAttribute(Attribute.index, index);
        ComponentID componentID = releaseUnitMember.getComponentID();
        if (componentID != null)
            elementAttribute(Attribute.componentID, componentID);
        VersionNumber version = releaseUnitMember.getVersion();
        if (version != null)
            elementAttribute(Attribute.version, version);
        if (location != null)
            elementAttribute(Attribute.location, location);
        if (unpacked != null)
            elementAttribute(Attribute.unpacked, unpacked);
        elementSuffix();

        if (file != null) {
            try {
                if (unpacked)
                    copyDirectory(file);
                else
                    copyZip(file);
            } catch (IOException cause) {
                root.getWarnings().add(cause);
            }
        }

        elementEnd(Element.releaseUnitMember);
    }

    /**
     * Post-increment returns the current value and then advances the counter, so the first call
     * returns 0.
     */
    private int nextIndex() {
        return index++;
    }

    /**
     * Writes an arguments element with one child per recognised operation. Null entries, and
     * operation types not listed here, produce no output. The index attributes read values stored
     * by archiveModels, so this must run after it.
     */
    private void archiveArguments(Op[] arguments) {
        elementPrefix(Element.arguments);
        elementSuffix();
        int argumentCount = (arguments != null) ? arguments.length : 0;
        for (int i = 0; i < argumentCount; i++) {
            Op argument = arguments[i];
            if (argument != null) {
                if (argument instanceof OpDescription) {
                    elementPrefix(Element.description);
                    OpDescription op = (OpDescription) argument;
                    String description;
                    if ((description = op.getDescription()) != null)
                        elementAttribute(Attribute.description, description);
                    elementEmpty();
                } else if (argument instanceof OpArchiveTo) {
                    OpArchiveTo op = (OpArchiveTo) argument;
                    elementPrefix(Element.archiveTo);
                    URI location;
                    if ((location = op.getLocation()) != null)
                        elementAttribute(Attribute.location, location);
                    else {
                        OutputStream stream;
                        if ((stream = op.getStream()) != null) {
                            String streamName;
                            // Only the two process streams get a name; any other stream is
                            // recorded as stream, because where it leads is not known here.
                            if (stream == System.out)
                                streamName = "out"; //$NON-NLS-1$
                            else if (stream == System.err)
                                streamName = "err"; //$NON-NLS-1$
                            else
                                streamName = "stream"; //$NON-NLS-1$
                            elementAttribute(Attribute.stream, streamName);
                        }
                    }
                    elementEmpty();
                } else if (argument instanceof OpArchiveFrom) {
                    OpArchiveFrom op = (OpArchiveFrom) argument;
                    elementPrefix(Element.archiveFrom);
                    URI location;
                    if ((location = op.getLocation()) != null)
                        elementAttribute(Attribute.location, location);
                    elementEmpty();
                } else if (argument instanceof OpProperty) {
                    OpProperty op = (OpProperty) argument;
                    elementPrefix(Element.property);
                    String text;
                    if ((text = op.getKey()) != null)
                        elementAttribute(Attribute.key, text);
                    if ((text = op.getValue()) != null)
                        elementAttribute(Attribute.value, text);
                    elementEmpty();
                } else if (argument instanceof OpGatherMachine) {
                    elementPrefix(Element.gatherMachine);
                    OpGatherMachine op = (OpGatherMachine) argument;
                    MachineModel machineModel;
                    // The index comes from the machine model, matching the index attribute written
                    // on that machine's element.
                    if ((machineModel = op.getModel()) != null) {
                        elementAttribute(Attribute.index, machineModel.getIndex());
                        String name;
                        if ((name = machineModel.getMachine().getName()) != null)
                            elementAttribute(Attribute.name, name);
                    }
                    elementEmpty();
                } else if (argument instanceof OpGatherReleaseUnit) {
                    elementPrefix(Element.gatherReleaseUnit);
                    OpGatherReleaseUnit op = (OpGatherReleaseUnit) argument;
                    Feature feature;
                    // componentID and version are written even when null; elementAttribute then
                    // prints the text null.
                    if ((feature = op.getModel()) != null) {
                        elementAttribute(Attribute.index, feature.getIndex());
                        elementAttribute(Attribute.componentID, feature.getComponentID());
                        elementAttribute(Attribute.version, feature.getVersion());
                    }
                    elementEmpty();
                } else if (argument instanceof OpGatherReleaseUnitMember) {
                    elementPrefix(Element.gatherReleaseUnitMember);
                    OpGatherReleaseUnitMember op = (OpGatherReleaseUnitMember) argument;
                    Plugin plugin;
                    if ((plugin = op.getModel()) != null) {
                        elementAttribute(Attribute.index, plugin.getIndex());
                        elementAttribute(Attribute.componentID, plugin.getComponentID());
                        elementAttribute(Attribute.version, plugin.getVersion());
                    }
                    elementEmpty();
                } else if (argument instanceof OpGatherTIBCOInstallation) {
                    elementPrefix(Element.gatherTIBCOInstallation);
                    OpGatherTIBCOInstallation op = (OpGatherTIBCOInstallation) argument;
                    Installation installation;
                    if ((installation = op.getModel()) != null) {
                        // installHome is recorded here, though the installation element written by
                        // archiveTIBCOInstallation omits it.
                        TIBCOInstallation tibcoInstallation = installation.getTIBCOInstallation();
                        elementAttribute(Attribute.index, installation.getIndex());
                        String text;
                        if ((text = tibcoInstallation.getDescription()) != null)
                            elementAttribute(Attribute.description, text);
                        URI location;
                        if ((location = tibcoInstallation.getInstallHome()) != null)
                            elementAttribute(Attribute.installHome, location);
                        if ((location = tibcoInstallation.getFeaturesDirectory()) != null)
                            elementAttribute(Attribute.featuresDirectory, location);
                        if ((location = tibcoInstallation.getPluginsDirectory()) != null)
                            elementAttribute(Attribute.pluginsDirectory, location);
                    }
                    elementEmpty();
                } else if (argument instanceof OpGatherReleaseUnitFilter) {
                    OpGatherReleaseUnitFilter op = (OpGatherReleaseUnitFilter) argument;
                    // The filter, input and output operations share archiveArgument, which writes
                    // either an index reference or a componentID description.
                    archiveArgument(Element.gatherReleaseUnitFilter, op.getReleaseUnit(), op.getVersion(), op.getMatch(), op.getComponentID(), op.getRange());
                } else if (argument instanceof OpGatherReleaseUnitMemberFilter) {
                    OpGatherReleaseUnitMemberFilter op = (OpGatherReleaseUnitMemberFilter) argument;
                    archiveArgument(Element.gatherReleaseUnitMemberFilter, op.getReleaseUnitMember(), op.getVersion(), op.getMatch(), op.getComponentID(), op.getRange());
                } else if (argument instanceof OpFlatten) {
                    elementPrefix(Element.flatten);
                    elementEmpty();
                } else if (argument instanceof OpInputReleaseUnit) {
                    OpInputReleaseUnit op = (OpInputReleaseUnit) argument;
                    archiveArgument(Element.inputReleaseUnit, op.getReleaseUnit(), op.getVersion(), op.getMatch(), op.getComponentID(), op.getRange());
                } else if (argument instanceof OpInputReleaseUnitMember) {
                    OpInputReleaseUnitMember op = (OpInputReleaseUnitMember) argument;
                    archiveArgument(Element.inputReleaseUnitMember, op.getReleaseUnitMember(), op.getVersion(), op.getMatch(), op.getComponentID(), op.getRange());
                } else if (argument instanceof OpInputReleaseUnitFilter) {
                    OpInputReleaseUnitFilter op = (OpInputReleaseUnitFilter) argument;
                    archiveArgument(Element.inputReleaseUnitFilter, op.getReleaseUnit(), op.getVersion(), op.getMatch(), op.getComponentID(), op.getRange());
                } else if (argument instanceof OpInputReleaseUnitMemberFilter) {
                    OpInputReleaseUnitMemberFilter op = (OpInputReleaseUnitMemberFilter) argument;
                    archiveArgument(Element.inputReleaseUnitMemberFilter, op.getReleaseUnitMember(), op.getVersion(), op.getMatch(), op.getComponentID(), op.getRange());
                } else if (argument instanceof OpOutputReleaseUnit) {
                    OpOutputReleaseUnit op = (OpOutputReleaseUnit) argument;
                    archiveArgument(Element.outputReleaseUnit, op.getReleaseUnit(), op.getVersion(), op.getMatch(), op.getComponentID(), op.getRange());
                } else if (argument instanceof OpOutputReleaseUnitMember) {
                    OpOutputReleaseUnitMember op = (OpOutputReleaseUnitMember) argument;
                    archiveArgument(Element.outputReleaseUnitMember, op.getReleaseUnitMember(), op.getVersion(), op.getMatch(), op.getComponentID(), op.getRange());
                } else if (argument instanceof OpOutputReleaseUnitFilter) {
                    OpOutputReleaseUnitFilter op = (OpOutputReleaseUnitFilter) argument;
                    archiveArgument(Element.outputReleaseUnitFilter, op.getReleaseUnit(), op.getVersion(), op.getMatch(), op.getComponentID(), op.getRange());
                } else if (argument instanceof OpOutputReleaseUnitMemberFilter) {
                    OpOutputReleaseUnitMemberFilter op = (OpOutputReleaseUnitMemberFilter) argument;
                    archiveArgument(Element.outputReleaseUnitMemberFilter, op.getReleaseUnitMember(), op.getVersion(), op.getMatch(), op.getComponentID(), op.getRange());
                } else if (argument instanceof OpTraceTo) {
                    OpTraceTo op = (OpTraceTo) argument;
                    elementPrefix(Element.traceTo);
                    URI location;
                    if ((location = op.getLocation()) != null)
                        elementAttribute(Attribute.location, location);
                    else {
                        OutputStream stream;
                        if ((stream = op.getStream()) != null) {
                            String streamName;
                            if (stream == System.out)
                                streamName = "out"; //$NON-NLS-1$
                            else if (stream == System.err)
                                streamName = "err"; //$NON-NLS-1$
                            else
                                streamName = "stream"; //$NON-NLS-1$
                            elementAttribute(Attribute.stream, streamName);
                        }
                    }
                    elementEmpty();
                }
            }
        }
        elementEnd(Element.arguments);
    }

    /**
     * A concrete release unit or member is referred to by index only. Otherwise the componentID is
     * written with a version and match when either is present, else with the range.
     */
    private void archiveArgument(Element element, BasicComponentInfo info, VersionNumber version, ProvisionerVersionMatch match, ComponentID componentID,
            VersionNumberRange range) {
        elementPrefix(element);
        if (info instanceof ReleaseUnit) {
            Feature feature = root.modelFor((ReleaseUnit) info);
            elementAttribute(Attribute.index, feature.getIndex());
        } else if (info instanceof ReleaseUnitMember) {
            Plugin plugin = root.modelFor((ReleaseUnitMember) info);
            elementAttribute(Attribute.index, plugin.getIndex());
        } else {
            if (componentID != null)
                elementAttribute(Attribute.componentID, componentID);
            // Example: a version with no match writes componentID and version and omits the range
            // even if one is set. With neither version nor match, the range is written when
            // present.
            if ((version != null) || (match != null)) {
                if (version != null)
                    elementAttribute(Attribute.version, version);
                if (match != null)
                    elementAttribute(Attribute.match, match);
            } else {
                if (range != null)
                    elementAttribute(Attribute.range, range);
            }
        }
        elementEmpty();
    }

    /**
     * Closes the root element; this elementEnd brings level back to 0.
     */
    private void archiveEpilog() {
        elementEnd(Element.provisioner);
    }

    /**
     * Sorting the keys makes the output independent of the map's iteration order. Util.STRINGS
     * serves as the typed array argument for toArray.
     */
    private void writeMap(Map<String, String> map, Element element) {
        elementPrefix(element);
        elementSuffix();
        String[] keys = map.keySet().toArray(Util.STRINGS);
        Arrays.sort(keys);
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            String value = map.get(key);
            elementPrefix(Element.entry);
            elementAttribute(Attribute.key, key);
            elementAttribute(Attribute.value, value);
            elementEmpty();
        }
        elementEnd(element);
    }

    /**
     * Keys come from keySet and are read with get, so default properties chained behind this
     * object are not written. Sorting treats the keys as Comparable, so they must be mutually
     * comparable, such as all strings; otherwise Arrays.sort throws ClassCastException.
     */
    private void writeProperties(Properties properties, Element element) {
        elementPrefix(element);
        elementSuffix();
        Object[] keys = properties.keySet().toArray(Util.OBJECTS);
        Arrays.sort(keys);
        for (int i = 0; i < keys.length; i++) {
            Object key = keys[i];
            Object value = properties.get(key);
            elementPrefix(Element.entry);
            elementAttribute(Attribute.key, key);
            elementAttribute(Attribute.value, value);
            elementEmpty();
        }
        elementEnd(element);
    }

    /**
     * Lists every zip entry as a flat path element, keeping the stored name with its separators.
     * Only entries accepted by ArchiveConstants.isCopyFile on the lower-cased name also get Base64
     * content, so that match ignores case.
     */
    private void copyZip(File file) throws IOException {
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
            for (;;) {
                // getNextEntry returns null after the last entry, which ends the loop.
                ZipEntry entry = in.getNextEntry();
                if (entry == null)
                    break;
                String name = entry.getName();
                if (entry.isDirectory()) {
                    elementPrefix(Element.path);
                    elementAttribute(Attribute.path, name);
                    elementEmpty();
                    continue;
                }
                String inNormalized = name.toLowerCase();
                if (ArchiveConstants.isCopyFile(inNormalized)) {
                    elementPrefix(Element.path);
                    elementAttribute(Attribute.path, name);
                    elementSuffix();
                    // ZipInputStream reports end of stream at the end of the current entry, so
                    // encodeStream reads exactly this entry's bytes.
                    encodeStream(in);
                    elementEnd(Element.path);
                    continue;
                }
                elementPrefix(Element.path);
                elementAttribute(Attribute.path, name);
                elementEmpty();
            }
        } finally {
            // Errors while closing are ignored, so they cannot replace an exception already
            // leaving the try block.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * Writes the children in File ordering and recurses into subdirectories. listFiles returns
     * null when the path cannot be listed; Util.FILES is used in its place so the loop still runs.
     */
    private void copyDirectory(File file) throws IOException {
        File[] files = file.listFiles();
        if (files == null)
            files = Util.FILES;
        if (files.length > 1)
            Arrays.sort(files);
        for (int i = 0; i < files.length; i++)
            copyFile(files[i]);
    }

    /**
     * Unlike copyZip, directories become nested directory elements and only the simple name is
     * written as the path, so the full path follows from the nesting. Files rejected by isCopyFile
     * are listed without content.
     */
    private void copyFile(File file) throws IOException {
        String name = file.getName();
        String normalized = name.toLowerCase();
        if (file.isDirectory()) {
            elementPrefix(Element.directory);
            elementAttribute(Attribute.path, name);
            elementSuffix();
            copyDirectory(file);
            elementEnd(Element.directory);
        } else if (ArchiveConstants.isCopyFile(normalized)) {
            elementPrefix(Element.file);
            elementAttribute(Attribute.path, name);
            elementSuffix();

            InputStream in = null;
            try {
                in = new BufferedInputStream(new FileInputStream(file));
                // The stream is closed in the finally block even when encoding fails; the value
                // Util.close returns is assigned back to in.
                encodeStream(in);
            } finally {
                in = Util.close(in);
            }
            elementEnd(Element.file);
        } else {
            elementPrefix(Element.file);
            elementAttribute(Attribute.path, name);
            elementEmpty();
        }
    }

    /**
     * Reads the whole input into memory before encoding, so memory use grows with the size of the
     * file. The encoded text is printed in lines of at most 72 characters with no indentation.
     * Example: 150 encoded characters become lines of 72, 72 and 6.
     */
    private void encodeStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (;;) {
            int read = in.read(buffer);
            if (read == -1)
                break;
            out.write(buffer, 0, read);
        }
        buffer = out.toByteArray();
        String encoded = Base64.encode(buffer);
        for (;;) {
            int len = encoded.length();
            if (len == 0)
                break;
            if (len > 72)
                len = 72;
            writer.println(encoded.subSequence(0, len));
            // Each pass drops the prefix just printed, until nothing is left.
            encoded = encoded.substring(len);
        }
    }

    /**
     * Writes an XML comment at the current depth, prefixing each line with ==. The text is written
     * without escaping.
     */
    private void comment(String... lines) {
        indent(level);
        writer.print("<!--"); //$NON-NLS-1$
        writer.println();
        for (int i = 0; i < lines.length; i++) {
            indent(level);
            writer.print("  == "); //$NON-NLS-1$
            writer.print(lines[i]);
            writer.println();
        }
        indent(level);
        writer.print("  -->"); //$NON-NLS-1$
        writer.println();
    }

    /**
     * Starts a tag but leaves it unfinished so attributes can follow; elementSuffix or
     * elementEmpty must complete it.
     */
    private void elementPrefix(Element element) {
        indent(level);
        writer.print("<"); //$NON-NLS-1$
        writer.print(element);
    }

    /**
     * Escapes the characters that would end the quoted value or be lost to attribute
     * normalisation: ampersand, less-than, both quote marks, newline and carriage return. Example:
     * a"b is written as a&quot;b. A null value prints as the text null.
     */
    private void elementAttribute(Attribute attr, Object value) {
        writer.print(" "); //$NON-NLS-1$
        writer.print(attr);
        writer.print("=\""); //$NON-NLS-1$
        if (value != null) {
            String text = value.toString();
            int length = text.length();
            for (int i = 0; i < length; i++) {
                char c = text.charAt(i);
                switch (c) {
                case '&':
                    writer.print("&amp;"); //$NON-NLS-1$
                    break;
                case '<':
                    writer.print("&lt;"); //$NON-NLS-1$
                    break;
                case '\"':
                    writer.print("&quot;"); //$NON-NLS-1$
                    break;
                case '\'':
                    writer.print("&apos;"); //$NON-NLS-1$
                    break;
                case '\n':
                    writer.print("&#x0a;"); //$NON-NLS-1$
                    break;
                case '\r':
                    writer.print("&#x0d;"); //$NON-NLS-1$
                    break;
                default:
                    writer.print(c);
                }
            }
        } else
            writer.print(value);
        writer.print("\""); //$NON-NLS-1$
    }

    /**
     * Completes a start tag that will have children, and raises the depth for them.
     */
    private void elementSuffix() {
        writer.print(">"); //$NON-NLS-1$
        writer.println();
        level++;
    }

    /**
     * Completes a tag that has no children; the depth is unchanged.
     */
    private void elementEmpty() {
        writer.print("/>"); //$NON-NLS-1$
        writer.println();
    }

    /**
     * The depth is lowered before indenting, so the closing tag lines up with its start tag.
     */
    private void elementEnd(Element element) {
        level--;
        indent(level);
        writer.print("</"); //$NON-NLS-1$
        writer.print(element);
        writer.print(">"); //$NON-NLS-1$
        writer.println();
    }

    /**
     * Indents four spaces per level.
     */
    private void indent(int level) {
        for (int i = 0; i < level; i++)
            writer.print("    "); //$NON-NLS-1$
    }
}
