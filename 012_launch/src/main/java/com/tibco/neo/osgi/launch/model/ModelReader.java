/*
 * Parses an XML machine description from a stream into a MachineModel graph of installations,
 * release units, member bundles, runtimes and OS processes. The static read method runs a
 * namespace-aware DOM parse; readModel then picks the machine element, either the document root or
 * a single Machine element found under a single version closure, and sets the reference prefixes
 * to match. readMachine reads the machine's attributes, then installations, runtimes and OS
 * processes, in that order, because runtimes refer to installations and member bundles, and
 * processes refer to runtimes, by positional path strings. Those paths are rebuilt from the
 * already-built model, so the prefixes are state shared between readModel and the later readers.
 * Any missing, unknown or unresolved item fails the whole read with an error from
 * LaunchMessageBundle.
 */
package com.tibco.neo.osgi.launch.model;

import com.tibco.neo.osgi.launch.internal.LaunchMessageBundle;

import java.io.InputStream;
import java.net.URI;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Read an XML form of the machine model into an implementation of the java
 * model.
 */
public class ModelReader {

    /*
     * The machine model namespace
     */
    private static final String machineModelNamespace = "http://xsd.tns.tibco.com/corona/models/installation/machinemodel"; //$NON-NLS-1$

    /*
     * The machine element name
     */
    private static final String machineName = "Machine"; //$NON-NLS-1$

    /*
     * The XML Schema instance namespace
     */
    private static final String xsiNamespace = "http://www.w3.org/2001/XMLSchema-instance"; //$NON-NLS-1$

    /**
     * Namespace of the VersionClosure element that readModel looks for. Its presence decides which
     * reference prefixes are used.
     */
    private static final String componentJarNamespace = "http://xsd.tns.tibco.com/neo/model/componentjar"; //$NON-NLS-1$

    /*
     * The default eclipse components installation relative base directory
     */
    private static final String eclipseBaseDirectory = "components/eclipse/"; //$NON-NLS-1$

    /*
     * The default features relative directory
     */
    private static final String defaultFeaturesDirectory = eclipseBaseDirectory
            + "features/"; //$NON-NLS-1$

    /*
     * The default plugins relative directory
     */
    private static final String defaultPluginsDirectory = eclipseBaseDirectory
            + "plugins/"; //$NON-NLS-1$

    /*
     * The default temporary relative directory
     */
    private static final String defaultTemporaryDirectory = eclipseBaseDirectory
            + "tmp/"; //$NON-NLS-1$

    /*
     * The symbolic name and version separator
     */
    private static final String nameSeparator = "_"; //$NON-NLS-1$

    /*
     * The name of JAR file extension
     */
    private static final String jarExtension = ".jar"; //$NON-NLS-1$

    /**
     * Read the model from an input stream.
     * 
     * @param baseUri
     *            the base URI for resolving relative URIs
     * 
     * @param input
     *            the input stream from which to read the model (it is the
     *            caller's responsibility to close it)
     * 
     * @return the machine model
     */
    public static MachineModel read(URI baseUri, InputStream input) {
        // A fresh reader per call, so the reference prefixes that readModel may change are not
        // shared between reads.
        ModelReader reader = new ModelReader(baseUri);
        MachineModel machine = new MachineModel();
        // With a null stream nothing is parsed, and the result is an empty MachineModel rather
        // than an error.
        if (input != null) {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Coalescing merges CDATA sections into the surrounding text nodes, so getText
                // sees one value per command-line argument element. Namespace awareness is needed
                // because all lookups use getElementsByTagNameNS and getAttributeNodeNS.
                factory.setCoalescing(true);
                factory.setNamespaceAware(true);
                // Do not resolve external entities or DTDs
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
                // Each setFeature call throws ParserConfigurationException if the parser does not
                // support that feature; the catch below reports it as a read error.
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
                // Wrapping the stream in an InputSource leaves it open, which matches the contract
                // that the caller closes it.
                Document document = factory.newDocumentBuilder().parse(new InputSource(input));
                reader.readModel(machine, document);
            } catch (Exception exception) {
                // Parse failures, bad URIs, number formats and model errors raised below all
                // surface as one read error tagged with the base URI.
                throw LaunchMessageBundle.error(exception,
                                                LaunchMessageBundle.MODELREADER_READ_ERROR, baseUri);
            }
        }
        // The machine is filled in place by readModel; on failure nothing is returned because the
        // error is thrown.
        return machine;
    }

    /*
     * The base URI of the model
     */
    private URI baseUri;

    /*
     * Construct a model reader. The base URI of the machine model location must
     * be provided so that relative URIs used in the model can be resolved.
     */
    private ModelReader(URI baseUri) {
        // Kept for resolving installHome; every other directory and location is resolved from that
        // home.
        this.baseUri = baseUri;
    }

    /*
     * Read the model from a document
     */
    private void readModel(MachineModel machine, Document document) throws Exception {
        // Starts as the document root. It is replaced by the nested Machine element only when a
        // version closure is present.
        Element machineElement = document.getDocumentElement();
        String componentJarNamespace = ModelReader.componentJarNamespace;
        // getElementsByTagNameNS matches descendants at any depth, so the closure may sit anywhere
        // under the root. getChildElements gives null, not an empty list, when nothing matches.
        NodeList versionClosures = getChildElements(machineElement, componentJarNamespace,
                                                    versionClosureName);
        // A null list means no closure. The else branch then switches both reference prefixes to
        // the "//@" form used when the machine is the root.
        if (versionClosures != null) {
            switch (versionClosures.getLength()) {
                case 0:
                    throw LaunchMessageBundle.error(LaunchMessageBundle.MODELREADER_MISSING_CLOSURE_ERROR,
                                                    baseUri);
                case 1:
                    // Each closure member must carry a componentID and a version. A member without
                    // them fails the read before the machine is looked at.
                    readClosure(document, (Element) versionClosures.item(0));
                    // With a closure the machine is a separate Machine element in the machine
                    // model namespace; exactly one must exist under the root.
                    NodeList machines = getChildElements(machineElement, machineModelNamespace,
                                                         "Machine"); //$NON-NLS-1$
                    // machines can be null when no Machine element exists, so null is counted as
                    // zero and hits the missing-machine error.
                    switch (machines != null ? machines.getLength() : 0) {
                        case 0:
                            throw LaunchMessageBundle.error(LaunchMessageBundle.MODELREADER_MISSING_MACHINE_ERROR,
                                                            baseUri);
                        case 1:
                            machineElement = (Element) machines.item(0);
                            break;
                        default:
                            throw LaunchMessageBundle.error(LaunchMessageBundle.MODELREADER_MULTIPLE_MACHINES_ERROR,
                                                            baseUri);
                    }
                    break;
                default:
                    throw LaunchMessageBundle.error(LaunchMessageBundle.MODELREADER_MULTIPLE_CLOSURES_ERROR,
                                                    baseUri);
            }
        } else {
            // Example: with these prefixes the first installation is referenced as
            // "//@installations.0" and the second runtime as "//@runtimes.1". With a closure the
            // defaults give "/1/@installations.0" and "/1/@runtimes.1".
            installationRefPrefix = "//@installations."; //$NON-NLS-1$
            runtimeRefPrefix = "//@runtimes."; //$NON-NLS-1$
        }
        // Runs for both layouts, after the prefixes are settled, because readRuntimes and
        // readOsProcesses build their lookup keys from them.
        readMachine(machine, machineElement);
    }

    /**
     * Reads the closure's member elements, which have no namespace; an absent member list yields
     * no work and no error.
     */
    private void readClosure(Document document, Element closureElement) throws Exception {
        String namespace = null;
        // Insertion-ordered map keyed by component id, so a repeated component id keeps its first
        // position but takes the later version.
        Map<ComponentIDModel, VersionModel> componentsMap = new LinkedHashMap<ComponentIDModel, VersionModel>();
        NodeList versionClosureMembers = getChildElements(closureElement, namespace, membersName);
        readClosureMembers(componentsMap, versionClosureMembers);
    }

    /**
     * Validates and collects closure members into compsMap. componentID is checked before version,
     * so a member lacking both reports the missing component id.
     */
    private void readClosureMembers(Map<ComponentIDModel, VersionModel> compsMap,
                                    NodeList members) throws Exception {
        // A null list from getChildElements counts as zero members; the same guard appears in
        // every list reader below.
        int count = members != null ? members.getLength() : 0;
        String namespace = null;
        for (int i = 0; i < count; i++) {
            Element member = (Element) members.item(i);
            ComponentIDModel compId = getComponentIdAttribute(member, namespace, componentIdName);
            if (compId == null) {
                throw LaunchMessageBundle.error(LaunchMessageBundle.MODELREADER_MISSING_CLOSURE_MEMBER_COMPONENT_ID_ERROR);
            } else {
                VersionModel version = getVersionAttribute(member, namespace, versionName);
                if (version == null) {
                    throw LaunchMessageBundle.error(LaunchMessageBundle.MODELREADER_MISSING_CLOSURE_MEMBER_VERSION_ERROR);
                } else {
                    compsMap.put(compId, version);
                }
            }
        }
    }

    /*
     * Read the machine
     */
    private void readMachine(MachineModel machine, Element machineElement) throws Exception {
        /*
         * Read attributes
         */
        String namespace = null;
        // All machine attributes are optional and have no namespace; an absent one is stored as
        // null. Capabilities come next as key/value pairs with long values, then installations,
        // runtimes and OS processes. That order must hold, since runtime and process references
        // are resolved against what earlier sections built.
        machine.setName(getStringAttribute(machineElement, namespace, nameName));
        machine.setDescription(getStringAttribute(machineElement, namespace, descriptionName));
        machine.setOsName(getStringAttribute(machineElement, namespace, osNameName));
        machine.setOsVersion(getStringAttribute(machineElement, namespace, osVersionName));
        machine.setArch(getStringAttribute(machineElement, namespace, archName));
        /*
         * Read the capabilities
         */
        readLongProperties(machine.getCapabilities(),
                           getChildElements(machineElement, namespace, capabilitiesName));
        /*
         * Read the TIBCO installations
         */
        readInstallations(machine,
                          getChildElements(machineElement, namespace, installationsName));
        /*
         * Read the runtimes
         */
        readRuntimes(machine, getChildElements(machineElement, namespace, runtimesName));
        /*
         * Read the OS processes
         */
        readOsProcesses(machine, getChildElements(machineElement, namespace, osProcessesName));
    }

    /**
     * Fills map from key/value attribute pairs. An absent value reads as 0, and a value that is
     * not a decimal long throws NumberFormatException, which read reports as a read error.
     */
    private void readLongProperties(Map<String, Long> map, NodeList propertyList) throws Exception {
        int count = propertyList != null ? propertyList.getLength() : 0;
        String namespace = null;
        for (int i = 0; i < count; i++) {
            Element property = (Element) propertyList.item(i);
            // A repeated key replaces the earlier entry, so the last pair in document order wins.
            map.put(getStringAttribute(property, namespace, keyName),
                    getLongAttribute(property, namespace, valueName));
        }
    }

    /**
     * Builds one installation model per element and adds it to the machine's installation set. Its
     * release units are read before the add, and the directories it stores are later used as bases
     * for release unit and bundle locations.
     */
    private void readInstallations(MachineModel machine, NodeList installationList)
            throws Exception {
        Set<TIBCOInstallationModel> installations = machine.getInstallations();
        int count = installationList != null ? installationList.getLength() : 0;
        String namespace = null;
        for (int i = 0; i < count; i++) {
            Element installation = (Element) installationList.item(i);
            // No default base is passed here, so the raw attribute value is kept; installHome is
            // required.
            URI installHome = getUriAttribute(installation, namespace, installHomeName, null);
            if (installHome == null) {
                throw LaunchMessageBundle.error(LaunchMessageBundle.MODELREADER_MISSING_INSTALL_HOME_ERROR);
            }
            // Relative homes are resolved against the model's own location. Example: base
            // file:/a/b/machine.xml and installHome "../inst/" give file:/a/inst/.
            installHome = baseUri.resolve(installHome);
            URI featuresDirectory = getUriAttribute(installation, namespace, featuresDirectoryName,
                                                    null);
            if (featuresDirectory == null) {
                // Default layout under the home. Example: home file:/a/inst/ gives
                // file:/a/inst/components/eclipse/features/. The trailing slash on the home
                // matters, since without it resolve replaces the last path segment.
                featuresDirectory = installHome.resolve(defaultFeaturesDirectory);
            }
            // A relative featuresDirectory attribute is taken relative to the install home; an
            // absolute one passes through unchanged.
            featuresDirectory = installHome.resolve(featuresDirectory);
            URI pluginsDirectory = getUriAttribute(installation, namespace, pluginsDirectoryName,
                                                   null);
            if (pluginsDirectory == null) {
                pluginsDirectory = installHome.resolve(defaultPluginsDirectory);
            }
            pluginsDirectory = installHome.resolve(pluginsDirectory);
            URI temporaryDirectory = getUriAttribute(installation, namespace,
                                                     temporaryDirectoryName, null);
            if (temporaryDirectory == null) {
                temporaryDirectory = installHome.resolve(defaultTemporaryDirectory);
            }
            temporaryDirectory = installHome.resolve(temporaryDirectory);
            // Directories are set on the model before readReleaseUnits runs, because that method
            // reads the features and plugins directories back from it.
            TIBCOInstallationModel tibcoInstallation = new TIBCOInstallationModel();
            tibcoInstallation.setFeaturesDirectory(featuresDirectory);
            tibcoInstallation.setInstallHome(installHome);
            tibcoInstallation.setPluginsDirectory(pluginsDirectory);
            tibcoInstallation.setTemporaryDirectory(temporaryDirectory);
            tibcoInstallation.setDescription(getStringAttribute(installation, namespace, descriptionName));
            readReleaseUnits(tibcoInstallation,
                             getChildElements(installation, namespace, releaseUnitsName));
            installations.add(tibcoInstallation);
        }
    }

    /**
     * Reads release units of one installation. The xsi:type attribute picks the class, unit
     * locations resolve against the features directory, and member bundle locations resolve
     * against the plugins directory.
     */
    private void readReleaseUnits(TIBCOInstallationModel installation, NodeList releaseUnitList)
            throws Exception {
        Set<ReleaseUnitModel> releaseUnits = installation.getReleaseUnits();
        URI featuresDirectory = installation.getFeaturesDirectory();
        URI pluginsDirectory = installation.getPluginsDirectory();
        int count = releaseUnitList != null ? releaseUnitList.getLength() : 0;
        String namespace = null;
        for (int i = 0; i < count; i++) {
            Element releaseUnit = (Element) releaseUnitList.item(i);
            // The type is compared as a literal string, prefix included, so it must be written as
            // "machinemodel:ReleaseUnit" or "machinemodel:Product"; an absent type means a plain
            // release unit.
            String type = getStringAttribute(releaseUnit, xsiNamespace, typeName);
            ReleaseUnitModel releaseUnitModel;
            if (type == null || type.equals(releaseUnitType)) {
                releaseUnitModel = new ReleaseUnitModel();
            } else if (type.equals(productType)) {
                releaseUnitModel = new ProductModel();
            } else {
                throw LaunchMessageBundle.error(LaunchMessageBundle.MODELREADER_UNKNOWN_RELEASE_UNIT_TYPE_ERROR,
                                                type);
            }
            // ProductModel is assigned to a ReleaseUnitModel variable, so products also get every
            // common release unit field read in this block.
            if (releaseUnitModel instanceof ReleaseUnitModel) {
                releaseUnitModel.setLocation(getUriAttribute(releaseUnit, namespace, locationName,
                                                             featuresDirectory));
                // componentID and version are optional here: an absent one is stored as null
                // rather than raising an error.
                releaseUnitModel.setComponentID(getComponentIdAttribute(releaseUnit, namespace, componentIdName));
                releaseUnitModel.setVersion(getVersionAttribute(releaseUnit, namespace, versionName));
                releaseUnitModel.setName(getStringAttribute(releaseUnit, namespace, nameName));
                releaseUnitModel.setDescription(getStringAttribute(releaseUnit, namespace, descriptionName));
                releaseUnitModel.setDeleted(getBooleanAttribute(releaseUnit, namespace, deletedName));
                readDependencies(releaseUnitModel,
                                 getChildElements(releaseUnit, namespace, dependenciesName));
                readMemberBundles(releaseUnitModel,
                                  getChildElements(releaseUnit, namespace, memberBundlesName),
                                  pluginsDirectory);
                readStringProperties(releaseUnitModel.getCustomProperties(),
                                     getChildElements(releaseUnit, namespace, customPropertiesName));
            }
            // Product-only fields are read after the common ones. The product install directory
            // resolves against the install home rather than the features directory.
            if (releaseUnitModel instanceof ProductModel) {
                ProductModel product = (ProductModel) releaseUnitModel;
                product.setBrandingPlugin(getComponentIdAttribute(releaseUnit, namespace, brandingPluginName));
                product.setProductInstallDirectory(getUriAttribute(releaseUnit, namespace,
                                                                   productInstallDirectoryName,
                                                                   installation.getInstallHome()));
                readProductFeatures(product,
                                    getChildElements(releaseUnit, namespace, productFeaturesName));
            }
            // Units go into the installation's set in document order of reading; readRuntimes
            // later numbers them by that set's iteration order.
            releaseUnits.add(releaseUnitModel);
        }
    }

    /**
     * Adds one feature entry per element to the product. Each needs a componentID and a version;
     * optional defaults to false when absent.
     */
    private void readProductFeatures(ProductModel product, NodeList productFeatureList)
            throws Exception {
        Collection<ProductFeatureModel> productFeatures = product.getProductFeatures();
        int count = productFeatureList != null ? productFeatureList.getLength() : 0;
        String namespace = null;
        for (int i = 0; i < count; i++) {
            Element productFeature = (Element) productFeatureList.item(i);
            ProductFeatureModel productFeatureModel = new ProductFeatureModel();
            ComponentIDModel compId = getComponentIdAttribute(productFeature, namespace,
                                                              componentIdName);
            // The component id is checked first, so an element missing both attributes reports the
            // component id error.
            if (compId == null) {
                throw LaunchMessageBundle.error(LaunchMessageBundle.MODELREADER_MISSING_PRODUCT_FEATURE_COMPONENT_ID_ERROR);
            } else {
                productFeatureModel.setComponentID(compId);
                VersionModel version = getVersionAttribute(productFeature, namespace, versionName);
                if (version == null) {
                    throw LaunchMessageBundle.error(LaunchMessageBundle.MODELREADER_MISSING_PRODUCT_FEATURE_VERSION_ERROR);
                } else {
                    productFeatureModel.setVersion(version);
                    productFeatureModel.setOptional(getBooleanAttribute(productFeature, namespace,
                                                                        optionalName));
                    // Only fully validated features are added; an error leaves earlier features in
                    // the collection but aborts the whole read.
                    productFeatures.add(productFeatureModel);
                }
            }
        }
    }

    /**
     * Reads version-range dependencies of one release unit. Only componentID is required; an
     * absent rangeLow or rangeHigh is stored as null and absent inclusive or optional flags read
     * as false.
     */
    private void readDependencies(ReleaseUnitModel releaseUnit, NodeList dependencyList)
            throws Exception {
        Set<ReleaseUnitDependencyModel> dependencies = releaseUnit.getDependencies();
        int count = dependencyList != null ? dependencyList.getLength() : 0;
        String namespace = null;
        for (int i = 0; i < count; i++) {
            Element dependency = (Element) dependencyList.item(i);
            ReleaseUnitDependencyModel dependencyModel = new ReleaseUnitDependencyModel();
            ComponentIDModel compId = getComponentIdAttribute(dependency, namespace,
                                                              componentIdName);
            if (compId == null) {
                // The owning unit's id and version go into the message; either may be null, since
                // both are optional on release units.
                throw LaunchMessageBundle.error(LaunchMessageBundle.MODELREADER_MISSING_DEPENDENCY_COMPONENT_ID_ERROR,
                                                releaseUnit.getComponentID(),
                                                releaseUnit.getVersion());
            } else {
                dependencyModel.setComponentID(compId);
                dependencyModel.setRangeLow(getVersionAttribute(dependency, namespace, rangeLowName));
                dependencyModel.setRangeHigh(getVersionAttribute(dependency, namespace, rangeHighName));
                dependencyModel.setLowInclusive(getBooleanAttribute(dependency, namespace,
                                                                    lowInclusiveName));
                dependencyModel.setHighInclusive(getBooleanAttribute(dependency, namespace,
                                                                     highInclusiveName));
                dependencyModel.setOptional(getBooleanAttribute(dependency, namespace, optionalName));
                dependencies.add(dependencyModel);
            }
        }
    }

    /**
     * Reads member bundles of a release unit. The plugins directory serves both as the base for
     * relative locations and for building a default location when none is given.
     */
    private void readMemberBundles(ReleaseUnitModel releaseUnit, NodeList memberBundleList,
                                   URI defaultLocation) throws Exception {
        Set<ReleaseUnitMemberModel> memberBundles = releaseUnit.getMemberBundles();
        int count = memberBundleList != null ? memberBundleList.getLength() : 0;
        String namespace = null;
        for (int i = 0; i < count; i++) {
            Element memberBundle = (Element) memberBundleList.item(i);
            ReleaseUnitMemberModel memberModel = new ReleaseUnitMemberModel();
            // The version is checked before the component id here, the reverse of the other
            // readers, so a member missing both reports the version error.
            VersionModel version = getVersionAttribute(memberBundle, namespace, versionName);
            if (version == null) {
                throw LaunchMessageBundle.error(LaunchMessageBundle.MODELREADER_MISSING_RELEASE_UNIT_MEMBER_VERSION_ERROR);
            } else {
                memberModel.setVersion(version);
                ComponentIDModel compId = getComponentIdAttribute(memberBundle, namespace,
                                                                  componentIdName);
                if (compId == null) {
                    throw LaunchMessageBundle.error(LaunchMessageBundle.MODELREADER_MISSING_RELEASE_UNIT_MEMBER_COMPONENT_ID_ERROR);
                } else {
                    memberModel.setComponentID(compId);
                    // Read before the location because it decides whether the default file name
                    // gets the .jar suffix.
                    boolean unpack = getBooleanAttribute(memberBundle, namespace, unpackName);
                    memberModel.setUnpack(unpack);
                    // Returns null only when the location attribute is absent; a present relative
                    // value is resolved against the plugins directory.
                    URI location = getUriAttribute(memberBundle, namespace, locationName,
                                                   defaultLocation);
                    if (location == null) {
                        // Default name from the string forms of the id and version. Example: id
                        // a.b, version 1.0.0 and unpack false give a.b_1.0.0.jar; with unpack true
                        // the name stays a.b_1.0.0, a directory.
                        String name = compId.toString() + nameSeparator + version.toString();
                        if (!unpack) {
                            name += jarExtension;
                        }
                        // Example: plugins directory file:/a/inst/components/eclipse/plugins/ and
                        // name a.b_1.0.0.jar give
                        // file:/a/inst/components/eclipse/plugins/a.b_1.0.0.jar.
                        location = defaultLocation.resolve(name);
                    }
                    memberModel.setLocation(location);
                    memberBundles.add(memberModel);
                }
            }
        }
    }

    /**
     * Reads runtimes, first indexing installations and member bundles by positional path so that
     * whitespace-separated reference attributes can be resolved. This depends on readInstallations
     * having run first for the same machine.
     */
    private void readRuntimes(MachineModel machine, NodeList runtimeList) throws Exception {
        // The three lookup maps hold paths built from the current prefixes and the iteration order
        // of the model's sets.
        Map<String, TIBCOInstallationModel> installationMap = new HashMap<String, TIBCOInstallationModel>();
        Map<String, ReleaseUnitModel> releaseUnitMap = new HashMap<String, ReleaseUnitModel>();
        Map<String, ReleaseUnitMemberModel> memberMap = new HashMap<String, ReleaseUnitMemberModel>();
        int installationIndex = 0;
        for (TIBCOInstallationModel installation : machine.getInstallations()) {
            // Indices count from zero per level. Example with a closure: the second installation
            // is "/1/@installations.1".
            String installationRef = installationRefPrefix + installationIndex++;
            installationMap.put(installationRef, installation);
            int releaseUnitIndex = 0;
            for (ReleaseUnitModel releaseUnit : installation.getReleaseUnits()) {
                // Example: the first release unit of the second installation is
                // "/1/@installations.1/@releaseUnits.0".
                String releaseUnitRef = installationRef + releaseUnitsRefPath + releaseUnitIndex++;
                releaseUnitMap.put(releaseUnitRef, releaseUnit);
                int memberIndex = 0;
                // Example: its third member bundle is
                // "/1/@installations.1/@releaseUnits.0/@memberBundles.2".
                for (ReleaseUnitMemberModel member : releaseUnit.getMemberBundles())
                    memberMap.put(releaseUnitRef + memberBundlesRefPath + memberIndex++, member);
            }
        }
        // Runtime names are required and must be unique within this document; the set tracks those
        // seen so far.
        Set<String> runtimeNameSet = new HashSet<String>();
        Set<RuntimeModel> runtimes = machine.getRuntimes();
        int count = runtimeList != null ? runtimeList.getLength() : 0;
        String namespace = null;
        for (int i = 0; i < count; i++) {
            Element runtime = (Element) runtimeList.item(i);
            // xsi:type selects the runtime class by literal string; absent means a plain
            // RuntimeModel and an unrecognised value fails the read.
            String type = getStringAttribute(runtime, xsiNamespace, typeName);
            RuntimeModel runtimeModel;
            if (type == null || type.equals(runtimeType)) {
                runtimeModel = new RuntimeModel();
            } else if (type.equals(javaRuntimeType)) {
                runtimeModel = new JavaRuntimeModel();
            } else if (type.equals(osgiRuntimeType)) {
                runtimeModel = new OSGiRuntimeModel();
            } else {
                throw LaunchMessageBundle.error(LaunchMessageBundle.MODELREADER_UNKNOWN_RUNTIME_TYPE_ERROR,
                                                type);
            }
            // Java and OSGi runtime models are assignable to RuntimeModel, so every runtime passes
            // through this common block.
            if (runtimeModel instanceof RuntimeModel) {
                String name = getStringAttribute(runtime, namespace, nameName);
                if (name == null) {
                    throw LaunchMessageBundle.error(LaunchMessageBundle.MODELREADER_MISSING_RUNTIME_NAME_ERROR);
                }
                // Set.add returns false for a name already seen, which turns a repeated name into
                // a duplicate-name error.
                if (!runtimeNameSet.add(name)) {
                    throw LaunchMessageBundle.error(LaunchMessageBundle.MODELREADER_DUPLICATE_RUNTIME_NAME_ERROR,
                                                    name);
                }
                runtimeModel.setName(name);
                runtimeModel.setDescription(getStringAttribute(runtime, namespace, descriptionName));
                runtimeModel.setVersion(getVersionAttribute(runtime, namespace, versionName));
                // The installations attribute is a list of reference paths; an absent attribute
                // leaves the runtime with no installations.
                resolveInstallations(runtimeModel.getInstallations(),
                                     getStringAttribute(runtime, namespace, installationsListName),
                                     installationMap);
            }
            if (runtimeModel instanceof JavaRuntimeModel) {
            }
            if (runtimeModel instanceof OSGiRuntimeModel) {
                OSGiRuntimeModel osgiRuntime = (OSGiRuntimeModel) runtimeModel;
                // OSGi runtimes list their bundles by member references, resolved against the same
                // member map as the framework members below.
                resolveReleaseUnitMembers(osgiRuntime.getReleaseUnitMembers(),
                                          getStringAttribute(runtime, namespace,
                                                             releaseUnitMembersName), memberMap);
                readStringProperties(osgiRuntime.getFrameworkProperties(),
                                     getChildElements(runtime, namespace, frameworkPropertiesName));
                // Framework members are resolved independently of the bundle list; a member may
                // appear in both sets.
                resolveReleaseUnitMembers(osgiRuntime.getFrameworkMembers(),
                                          getStringAttribute(runtime, namespace,
                                                             frameworkMembersName), memberMap);
            }
            // Runtimes are added in document order of reading, and readOsProcesses numbers them by
            // the iteration order of this set.
            runtimes.add(runtimeModel);
        }
    }

    /**
     * Splits installationRefs on whitespace and adds each referenced installation. The first
     * unknown path fails the read; a null attribute adds nothing.
     */
    private void resolveInstallations(Set<TIBCOInstallationModel> installations,
                                      String installationRefs,
                                      Map<String, TIBCOInstallationModel> installationMap)
            throws Exception {
        if (installationRefs != null) {
            // StringTokenizer with default delimiters splits on spaces, tabs, newlines, carriage
            // returns and form feeds, and skips empty tokens.
            StringTokenizer tokenizer = new StringTokenizer(installationRefs);
            while (tokenizer.hasMoreTokens()) {
                String installationRef = tokenizer.nextToken();
                TIBCOInstallationModel installation = installationMap.get(installationRef);
                // Lookup is an exact string match, so the path must use the same prefix form that
                // readModel chose.
                if (installation == null) {
                    throw LaunchMessageBundle.error(LaunchMessageBundle.MODELREADER_UNRESOLVED_TIBCO_INSTALLATION_REFERENCE_ERROR,
                                                    installationRef);
                } else {
                    installations.add(installation);
                }
            }
        }
    }

    private void resolveReleaseUnitMembers(Set<ReleaseUnitMemberModel> members,
                                           String memberRefs,
                                           Map<String, ReleaseUnitMemberModel> memberMap)
            throws Exception {
        if (memberRefs != null) {
            // Whitespace-separated paths; consecutive delimiters produce no empty tokens.
            StringTokenizer tokenizer = new StringTokenizer(memberRefs);
            while (tokenizer.hasMoreTokens()) {
                String memberRef = tokenizer.nextToken();
                ReleaseUnitMemberModel member = memberMap.get(memberRef);
                if (member == null) {
                    throw LaunchMessageBundle.error(LaunchMessageBundle.MODELREADER_UNRESOLVED_RELEASE_UNIT_MEMBER_REFERENCE_ERROR,
                                                    memberRef);
                } else {
                    members.add(member);
                }
            }
        }
    }

    /**
     * Reads OS processes after runtimes exist, so each process's runtimes attribute can be
     * resolved by positional path.
     */
    private void readOsProcesses(MachineModel machine, NodeList osProcessList) throws Exception {
        Map<String, RuntimeModel> runtimeMap = new HashMap<String, RuntimeModel>();
        int i = 0;
        for (RuntimeModel runtime : machine.getRuntimes()) {
            // Example: with a closure the first runtime is keyed "/1/@runtimes.0"; without one,
            // "//@runtimes.0".
            runtimeMap.put(runtimeRefPrefix + i++, runtime);
        }
        Collection<OSProcessModel> processes = machine.getOsProcesses();
        int count = osProcessList != null ? osProcessList.getLength() : 0;
        String namespace = null;
        // i is reused from the indexing loop and reset to zero here.
        for (i = 0; i < count; i++) {
            Element process = (Element) osProcessList.item(i);
            // Process class comes from the literal xsi:type value; absent means a plain OS
            // process.
            String type = getStringAttribute(process, xsiNamespace, typeName);
            OSProcessModel osProcess;
            if (type == null || type.equals(osProcessType)) {
                osProcess = new OSProcessModel();
            } else if (type.equals(javaProcessType)) {
                osProcess = new JavaProcessModel();
            } else {
                throw LaunchMessageBundle.error(LaunchMessageBundle.MODELREADER_UNKNOWN_OS_PROCESS_TYPE_ERROR,
                                                type);
            }
            // Name and description are optional for processes and are not checked for duplicates,
            // unlike runtime names.
            osProcess.setName(getStringAttribute(process, namespace, nameName));
            osProcess.setDescription(getStringAttribute(process, namespace, descriptionName));
            readCommandLineArgs(osProcess,
                                getChildElements(process, namespace, commandLineArgsName));
            // The runtimes attribute holds whitespace-separated runtime paths; an unknown path
            // fails the read.
            resolveRuntimes(osProcess.getRuntimes(),
                            getStringAttribute(process, namespace, runtimesTagName), runtimeMap);
            readStringProperties(osProcess.getEnvironmentProperties(),
                                 getChildElements(process, namespace, environmentPropertiesName));
            // Only Java processes read system properties; any systemProperties element on a plain
            // process is ignored.
            if (osProcess instanceof JavaProcessModel) {
                readStringProperties(((JavaProcessModel) osProcess).getSystemProperties(),
                                     getChildElements(process, namespace, systemPropertiesName));
            }
            processes.add(osProcess);
        }
    }

    /**
     * Collects arguments in element order; an argument element's whole text content becomes one
     * argument, including any surrounding whitespace.
     */
    private void readCommandLineArgs(OSProcessModel process, NodeList commandLineArgList)
            throws Exception {
        Collection<String> args = process.getCommandLineArgs();
        int count = commandLineArgList != null ? commandLineArgList.getLength() : 0;
        for (int i = 0; i < count; i++) {
            // getTextContent concatenates text from nested elements too; an empty element gives an
            // empty string.
            args.add(getText((Element) commandLineArgList.item(i)));
        }
    }

    /**
     * Resolves runtime paths for one process; a null attribute adds nothing, and the first unknown
     * path raises an error.
     */
    private void resolveRuntimes(Set<RuntimeModel> runtimes, String runtimeRefs,
                                 Map<String, RuntimeModel> runtimeMap) throws Exception {
        if (runtimeRefs != null) {
            StringTokenizer tokenizer = new StringTokenizer(runtimeRefs);
            while (tokenizer.hasMoreTokens()) {
                String runtimeRef = tokenizer.nextToken();
                RuntimeModel runtimeModel = runtimeMap.get(runtimeRef);
                if (runtimeModel == null) {
                    throw LaunchMessageBundle.error(LaunchMessageBundle.MODELREADER_UNRESOLVED_RUNTIME_REFERENCE_ERROR,
                                                    runtimeRef);
                } else {
                    runtimes.add(runtimeModel);
                }
            }
        }
    }

    /**
     * Fills a string map from key/value attributes. An absent value is stored as null, and a
     * repeated key keeps the last value.
     */
    private void readStringProperties(Map<String, String> properties, NodeList propertyList)
            throws Exception {
        int count = propertyList != null ? propertyList.getLength() : 0;
        String namespace = null;
        for (int i = 0; i < count; i++) {
            Element property = (Element) propertyList.item(i);
            properties.put(getStringAttribute(property, namespace, keyName),
                           getStringAttribute(property, namespace, valueName));
        }
    }

    /**
     * Matches elements with this namespace and local name anywhere below element, in document
     * order, not only its direct children. A null namespace matches elements with no namespace.
     */
    private NodeList getChildElements(Element element, String namespace, String localName)
            throws Exception {
        NodeList list = element.getElementsByTagNameNS(namespace, localName);
        // Returns null for no match, so every caller guards against null instead of checking for
        // an empty list.
        return list.getLength() > 0 ? list : null;
    }

    /**
     * Boolean.valueOf is true only for "true" in any letter case; "yes", "1" or an absent
     * attribute give false.
     */
    private boolean getBooleanAttribute(Element element, String namespace, String localName)
            throws Exception {
        Attr attr = element.getAttributeNodeNS(namespace, localName);
        return attr != null ? Boolean.valueOf(attr.getValue()).booleanValue() : false;
    }

    /**
     * Returns null when absent, which callers use to detect a missing required component id.
     */
    private ComponentIDModel getComponentIdAttribute(Element element, String namespace,
                                                     String localName) throws Exception {
        Attr attr = element.getAttributeNodeNS(namespace, localName);
        return attr != null ? new ComponentIDModel(attr.getValue()) : null;
    }

    /**
     * An absent attribute reads as 0; a malformed number throws NumberFormatException.
     */
    private long getLongAttribute(Element element, String namespace, String localName)
            throws Exception {
        Attr attr = element.getAttributeNodeNS(namespace, localName);
        return attr != null ? Long.valueOf(attr.getValue()).longValue() : 0L;
    }

    /**
     * A null namespace matches attributes written without a prefix, which is how every non-type
     * attribute here is read.
     */
    private String getStringAttribute(Element element, String namespace, String localName)
            throws Exception {
        Attr attr = element.getAttributeNodeNS(namespace, localName);
        return attr != null ? attr.getValue() : null;
    }

    private String getText(Element element) {
        return element.getTextContent();
    }

    /**
     * Parses the attribute as a URI and, when defaultBase is given, resolves it against that base.
     * An absent attribute gives null even with a base, and a malformed value throws
     * URISyntaxException.
     */
    private URI getUriAttribute(Element element, String namespace, String localName,
                                URI defaultBase) throws Exception {
        URI uri = null;
        Attr attr = element.getAttributeNodeNS(namespace, localName);
        if (attr != null) {
            uri = new URI(attr.getValue());
        }
        // resolve keeps absolute URIs unchanged. Example: base file:/x/features/ and "f1/" give
        // file:/x/features/f1/.
        if (defaultBase != null && uri != null) {
            uri = defaultBase.resolve(uri);
        }
        return uri;
    }

    /**
     * Returns null when absent; parsing of the value is left to VersionModel.
     */
    private VersionModel getVersionAttribute(Element element, String namespace, String localName)
            throws Exception {
        Attr attr = element.getAttributeNodeNS(namespace, localName);
        return attr != null ? new VersionModel(attr.getValue()) : null;
    }

    /*
     * Installation reference prefix for a machine wrapped in a version
     * closure; replaced in readModel when there is no version closure
     */
    private String installationRefPrefix = "/" + 1 + "/@installations."; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Path segment inserted between a release unit path and a member bundle index when building
     * member references.
     */
    private static final String memberBundlesRefPath = "/@memberBundles."; //$NON-NLS-1$

    /**
     * Path segment inserted between an installation path and a release unit index.
     */
    private static final String releaseUnitsRefPath = "/@releaseUnits."; //$NON-NLS-1$

    /*
     * Runtime reference prefix for a machine wrapped in a version closure;
     * replaced in readModel when there is no version closure
     */
    private String runtimeRefPrefix = "/" + 1 + "/@runtimes."; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Element local names below are matched with no namespace, as readers pass a null namespace.
     */
    private static final String capabilitiesName = "capabilities"; //$NON-NLS-1$

    private static final String commandLineArgsName = "commandLineArgs"; //$NON-NLS-1$

    private static final String customPropertiesName = "customProperties"; //$NON-NLS-1$

    private static final String dependenciesName = "dependencies"; //$NON-NLS-1$

    private static final String environmentPropertiesName = "environmentProperties"; //$NON-NLS-1$

    private static final String frameworkPropertiesName = "frameworkProperties"; //$NON-NLS-1$

    private static final String installationsName = "installations"; //$NON-NLS-1$

    private static final String memberBundlesName = "memberBundles"; //$NON-NLS-1$

    private static final String membersName = "members"; //$NON-NLS-1$

    private static final String osProcessesName = "osProcesses"; //$NON-NLS-1$

    private static final String productFeaturesName = "productFeatures"; //$NON-NLS-1$

    private static final String releaseUnitsName = "releaseUnits"; //$NON-NLS-1$

    private static final String runtimesName = "runtimes"; //$NON-NLS-1$

    private static final String systemPropertiesName = "systemProperties"; //$NON-NLS-1$

    /**
     * Local name of the wrapper element searched in the component JAR namespace by readModel.
     */
    private static final String versionClosureName = "VersionClosure"; //$NON-NLS-1$

    private static final String archName = "arch"; //$NON-NLS-1$

    private static final String brandingPluginName = "brandingPlugin"; //$NON-NLS-1$

    private static final String componentIdName = "componentID"; //$NON-NLS-1$

    private static final String deletedName = "deleted"; //$NON-NLS-1$

    private static final String descriptionName = "description"; //$NON-NLS-1$

    private static final String featuresDirectoryName = "featuresDirectory"; //$NON-NLS-1$

    private static final String frameworkMembersName = "frameworkMembers"; //$NON-NLS-1$

    private static final String highInclusiveName = "highInclusive"; //$NON-NLS-1$

    private static final String installHomeName = "installHome"; //$NON-NLS-1$

    /**
     * Same text as installationsName, but used as the runtime attribute that lists installation
     * reference paths, not as an element name.
     */
    private static final String installationsListName = "installations"; //$NON-NLS-1$

    private static final String keyName = "key"; //$NON-NLS-1$

    private static final String locationName = "location"; //$NON-NLS-1$

    private static final String lowInclusiveName = "lowInclusive"; //$NON-NLS-1$

    private static final String nameName = "name"; //$NON-NLS-1$

    private static final String optionalName = "optional"; //$NON-NLS-1$

    private static final String osNameName = "osName"; //$NON-NLS-1$

    private static final String osVersionName = "osVersion"; //$NON-NLS-1$

    private static final String pluginsDirectoryName = "pluginsDirectory"; //$NON-NLS-1$

    private static final String productInstallDirectoryName = "productInstallDirectory"; //$NON-NLS-1$

    private static final String rangeLowName = "rangeLow"; //$NON-NLS-1$

    private static final String rangeHighName = "rangeHigh"; //$NON-NLS-1$

    private static final String releaseUnitMembersName = "releaseUnitMembers"; //$NON-NLS-1$

    /**
     * Used as the attribute on an OS process that lists runtime reference paths, while
     * runtimesName names the machine's runtime elements.
     */
    private static final String runtimesTagName = "runtimes"; //$NON-NLS-1$

    private static final String temporaryDirectoryName = "temporaryDirectory"; //$NON-NLS-1$

    /**
     * Local name of the type attribute, looked up in the XML Schema instance namespace.
     */
    private static final String typeName = "type"; //$NON-NLS-1$

    private static final String unpackName = "unpack"; //$NON-NLS-1$

    private static final String valueName = "value"; //$NON-NLS-1$

    private static final String versionName = "version"; //$NON-NLS-1$

    /**
     * Type values are compared as whole strings with the "machinemodel:" prefix, so documents must
     * use this exact prefix in xsi:type.
     */
    private static final String javaProcessType = "machinemodel:JavaProcess"; //$NON-NLS-1$

    private static final String javaRuntimeType = "machinemodel:JavaRuntime"; //$NON-NLS-1$

    private static final String osProcessType = "machinemodel:OSProcess"; //$NON-NLS-1$

    private static final String osgiRuntimeType = "machinemodel:OSGiRuntime"; //$NON-NLS-1$

    private static final String productType = "machinemodel:Product"; //$NON-NLS-1$

    /**
     * Plain release unit type, treated the same as an absent xsi:type.
     */
    private static final String releaseUnitType = "machinemodel:ReleaseUnit"; //$NON-NLS-1$

    private static final String runtimeType = "machinemodel:Runtime"; //$NON-NLS-1$

}
