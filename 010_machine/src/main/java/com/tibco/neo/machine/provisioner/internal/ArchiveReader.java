package com.tibco.neo.machine.provisioner.internal;

import static com.tibco.neo.machine.provisioner.internal.ArchiveConstants.isCopyFile;
import static com.tibco.neo.machine.provisioner.internal.InternalMessageBundle.ArchiveReader_Error;
import static com.tibco.neo.machine.provisioner.internal.InternalMessageBundle.ArchiveReader_IllegalEndElementError;
import static com.tibco.neo.machine.provisioner.internal.InternalMessageBundle.ArchiveReader_IllegalStartElementError;

import com.tibco.corona.models.installation.machinemodel.Machine;
import com.tibco.corona.models.installation.machinemodel.MachinemodelFactory;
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
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The Archive Reader reads text from an archive and replays its operations on an OpProvisioner command stack.
 */
public class ArchiveReader extends DefaultHandler {

	/**
	 * The provisioner root operation to replay the archive on.
	 */
	private OpProvisioner root;

	/**
	 * The URI location of the archive.
	 */
	private URI location;

	/**
	 * The stream containing the archive.
	 */
	private InputStream stream;

	/**
	 * The files currently being created by the reader.
	 */
	private List<File> files;

	/**
	 * The elements currently open.
	 */
	private List<Element> elements;

	/**
	 * The characters buffer containing characters read from an element.
	 */
	private StringBuilder charactersBuffer;

	/**
	 * Accumulate buffered characters?
	 */
	private boolean charactersEnabled;

	/**
	 * Taken from the entries of the <properties> element.
	 */
	private Properties properties;

	/**
	 * The root working directory of the DOM.
	 */
	private File sandboxDirectory;

	/**
	 * The root features directory of the DOM.
	 */
	private File featuresDirectory;

	/**
	 * The root plugins directory of the DOM.
	 */
	private File pluginsDirectory;

	/**
	 * A list of the model objects found, used to resolve forward references.
	 */
	private List<Model> models;

	/**
	 * The current machine model.
	 */
	private MachineModel machineModel;

	/**
	 * The current installation model.
	 */
	private Installation installation;

	/**
	 * The current feature model.
	 */
	private Feature feature;

	/**
	 * The current plugin model.
	 */
	private Plugin plugin;

	/**
	 * The current feature or plugin archive, in creation.
	 */
	private ZipOutputStream zip;

	/**
	 * Constructor.
	 * 
	 * @param root     The root OpProvisioner to replay the operations on.
	 * @param location The location of the archive to read.
	 * 
	 * @requires root != null
	 * @requires location != null
	 */
	public ArchiveReader(OpProvisioner root, URI location) {
		// This is the constructor for reading from a file location. The archive is opened only
		// when read() runs.
		this.root = Util.assertNotNull(root, "root");
		this.location = Util.assertNotNull(location, "location");
	}

	/**
	 * Constructor.
	 * 
	 * @param root   The root OpProvisioner to replay the operations on.
	 * @param stream The stream containing the archive to read.
	 * 
	 * @requires root != null
	 * @requires stream != null
	 */
	public ArchiveReader(OpProvisioner root, InputStream stream) {
		// This is the constructor for a caller's stream, which read() parses but never closes.
		this.root = Util.assertNotNull(root, "root");
		this.stream = Util.assertNotNull(stream, "stream");
	}

	/**
	 * Read the archive and compile data from it into the provisioner root.
	 */
	public void read() {
		SAXParser parser = null;
		InputStream stream = null;
		boolean closeStream = false;

		try {
			File file;

			// Each constructor sets exactly one of location and stream, and a location is opened
			// here.
			if (location != null) {
				file = Util.toFile(location);
				stream = new BufferedInputStream(new FileInputStream(file));
				closeStream = true;
			} else {
				file = File.createTempFile("archive", null);
				stream = this.stream;
			}

			// The sandbox sits next to the archive: "/a/b.xml" expands into "/a/b.xml.tmp". For a
			// caller's stream a temporary file is created only to give the sandbox a unique name,
			// e.g. "archive123.tmp" gives "archive123.tmp.tmp".
			sandboxDirectory = new File(file.toString() + ".tmp");

			// Create the expansion directory.
			Util.delete(sandboxDirectory);
			// Deleting first discards anything a previous read left there, so stale features or
			// plugins cannot mix with this archive's content.
			sandboxDirectory.mkdirs();

			// Create subdirectories for features and plugins.
			featuresDirectory = new File(sandboxDirectory, "features");
			featuresDirectory.mkdirs();

			pluginsDirectory = new File(sandboxDirectory, "plugins");
			pluginsDirectory.mkdirs();

			SAXParserFactory factory = SAXParserFactory.newInstance();
			// With namespaces off, element names arrive unsplit in the qName argument, which
			// startElement matches against Element names, so a prefixed name maps to none and is
			// rejected.
			factory.setNamespaceAware(false);
			factory.setValidating(false);
			// Do not resolve external entities.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			parser = factory.newSAXParser();
			elements = new ArrayList<Element>();
			models = new ArrayList<Model>();

			// Parse the archive, replaying it against current OpProvisioner.
			parser.parse(stream, this);
		} catch (IOException cause) {
			// Error reading the archive.
			Exception error = new ProvisionerBaseException(cause, ArchiveReader_Error, location);
			// Reading and configuration failures are only warnings, but parse failures, which
			// include every handler exception, go to the root's errors.
			root.getWarnings().add(error);
		} catch (ParserConfigurationException cause) {
			// Error configuring the parser
			Exception error = new ProvisionerBaseException(cause, ArchiveReader_Error, location);
			root.getWarnings().add(error);
		} catch (SAXException cause) {
			// Error parsing the archive.
			Exception error = new ProvisionerBaseException(cause, ArchiveReader_Error, location);
			root.getErrors().add(error);
		} finally {
			// The stacks are dropped even on failure, and a later read() creates fresh ones.
			elements = null;
			models = null;

			// Only a stream opened here is closed. A stream passed to the constructor stays open
			// for its owner.
			if (closeStream && stream != null) {
				try {
					// Close the archive stream on behalf of the caller.
					stream.close();
				} catch (IOException cause) {
					root.getErrors().add(cause);
				}
			}
		}
	}

	/**
	 * Start Element.
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String elementURI, String elementLocalName, String elementName, Attributes attributes) throws SAXException {
		try {
			Element top = peekElement();

			// Convert the incoming element name into local type.
			Element element = element(elementName);

			// Push the element onto the top of the stack.
			pushElement(element);

			// Each case accepts its element only under the parent kinds listed in its inner switch
			// and returns from there. Any other parent leaves the inner switch, reaches the break
			// and falls to the exception after the outer switch.
			switch (element) {
				case none: {
					switch (top) {
						case none: {
							return;
						}
					}
				}
					break;

				// <archiveFrom uri="..">
				case archiveFrom: {
					switch (top) {
						case arguments: {
							return;
						}
					}
				}
					break;

				// </archiveTo uri="">
				case archiveTo: {
					switch (top) {
						case arguments: {
							return;
						}
					}
				}
					break;

				// </arguments>
				case arguments: {
					switch (top) {
						case provisioner: {
							return;
						}
					}
				}
					break;

				// <description text="...">
				case description: {
					switch (top) {
						case arguments: {
							// Extract attributes of the original environment..
							String description = attributeString(attributes, Attribute.description);
							if (description != null) {
								root.setDescription(description);
								// The description is applied to the root now and also enqueued, so
								// replay records it as an operation.
								new OpDescription(root, description).enqueue();
							}
							return;
						}
					}
				}
					break;

				// <directory path="">
				case directory: {
					switch (top) {
						case directory:
						case releaseUnit:
						case releaseUnitMember: {
							// Extract attributes of the original environment..
							String path = attributeString(attributes, Attribute.path);
							File parent = peekFile();
							// childFile throws when the path leaves the parent, which ends the
							// parse.
							File directory = childFile(parent, path);
							// mkdir creates one level only. Parents come from the enclosing unit
							// or directory elements, which were created before their children.
							directory.mkdir();
							pushFile(directory);
							return;
						}
					}
				}
					break;

				// <entry key="" value=""/>
				case entry: {
					switch (top) {
						case environmentProperties:
						case systemProperties: {
							// Entries under environmentProperties and systemProperties are
							// accepted but their values are not used.
							return;
						}

						case properties: {
							// Extract the raw key and value.
							String key = attributeString(attributes, Attribute.key);
							String value = attributeString(attributes, Attribute.value);

							if ((key != null) && (value != null)) {
								// Entries missing a key or a value are skipped rather than stored.
								properties.put(key, value);
							}
							return;
						}
					}
				}
					break;

				// <environmentProperties>
				case environmentProperties: {
					switch (top) {
						case provisioner: {
							return;
						}
					}
				}
					break;

				// <gatherMachine/>
				// <gatherMachine index="3"/>
				case gatherMachine: {
					switch (top) {
						case arguments: {
							Integer index;
							if ((index = attributeIndex(attributes, Attribute.index)) != null) {
								// The index must name a model already read and of the expected
								// kind. An index past the end throws IndexOutOfBoundsException,
								// and one naming another kind throws ClassCastException. Both end
								// the parse through the SAXException wrapper below.
								MachineModel machineModel = (MachineModel) models.get(index);
								Machine machine = machineModel.getMachine();

								// Instruct provisioner to replay OpGatherMachine.
								new OpGatherMachine(root, machine).enqueue();
							}
							return;
						}
					}
				}
					break;

				// <gatherReleaseUnit/>
				// <gatherReleaseUnit index="5"/>
				case gatherReleaseUnit: {
					switch (top) {
						case arguments: {
							Integer index;
							if ((index = attributeIndex(attributes, Attribute.index)) != null) {
								Feature feature = (Feature) models.get(index);
								ReleaseUnit releaseUnit = feature.getReleaseUnit();

								// Instruct provisioner to replay OpGatherReleaseUnit.
								new OpGatherReleaseUnit(root, releaseUnit).enqueue();
							}
							return;
						}
					}
				}
					break;

				// <gatherReleaseUnitFilter/>
				// <gatherReleaseUnitFilter index="5"/>
				// <gatherReleaseUnitFilter componentID=""/>
				// <gatherReleaseUnitFilter componentID="" version=""/>
				// <gatherReleaseUnitFilter componentID="" match=""/>
				// <gatherReleaseUnitFilter componentID="" range=""/>
				case gatherReleaseUnitFilter: {
					switch (top) {
						case arguments: {
							Integer index;
							if ((index = attributeIndex(attributes, Attribute.index)) != null) {
								Feature feature = (Feature) models.get(index);
								ReleaseUnit releaseUnit = feature.getReleaseUnit();
								new OpGatherReleaseUnitFilter(root, releaseUnit).enqueue();
							} else {
								ComponentID componentID = attributeComponentID(attributes, Attribute.componentID);
								VersionNumber version = attributeVersion(attributes, Attribute.version);
								ProvisionerVersionMatch match = attributeMatch(attributes, Attribute.match);

								// An index takes precedence over everything else. Without one, a
								// version or match selects the exact-version form, and otherwise
								// the range form is used. The range and componentID are passed as
								// null when their attributes are absent.
								if ((version != null) || (match != null)) {
									// Instruct provisioner to replay OpGatherReleaseUnitFilter.
									new OpGatherReleaseUnitFilter(root, componentID, version, match).enqueue();
								} else {
									// Instruct provisioner to replay OpGatherReleaseUnitFilter.
									VersionNumberRange range = attributeRange(attributes, Attribute.range);
									new OpGatherReleaseUnitFilter(root, componentID, range).enqueue();
								}
							}
							return;
						}
					}
				}
					break;

				// <gatherReleaseUnitMember/>
				// <gatherReleaseUnitMember index="7"/>
				case gatherReleaseUnitMember: {
					switch (top) {
						case arguments: {
							Integer index;
							if ((index = attributeIndex(attributes, Attribute.index)) != null) {
								Plugin plugin = (Plugin) models.get(index);
								ReleaseUnitMember releaseUnitMember = plugin.getReleaseUnitMember();
								new OpGatherReleaseUnitMember(root, releaseUnitMember).enqueue();
							}
							return;
						}
					}
				}
					break;

				// <gatherReleaseUnitMemberFilter/>
				// <gatherReleaseUnitMemberFilter index="7"/>
				// <gatherReleaseUnitMemberFilter componentID=""/>
				// <gatherReleaseUnitMemberFilter componentID="" version=""/>
				// <gatherReleaseUnitMemberFilter componentID="" match=""/>
				// <gatherReleaseUnitMemberFilter componentID="" range=""/>
				case gatherReleaseUnitMemberFilter: {
					switch (top) {
						case arguments: {
							Integer index;
							if ((index = attributeIndex(attributes, Attribute.index)) != null) {
								Plugin plugin = (Plugin) models.get(index);
								final ReleaseUnitMember releaseUnitMember = plugin.getReleaseUnitMember();
								new OpGatherReleaseUnitMemberFilter(root, releaseUnitMember).enqueue();
							} else {
								ComponentID componentID = attributeComponentID(attributes, Attribute.componentID);
								VersionNumber version = attributeVersion(attributes, Attribute.version);
								ProvisionerVersionMatch match = attributeMatch(attributes, Attribute.match);

								if ((version != null) || (match != null)) {
									// Instruct provisioner to replay OpGatherReleaseUnitMemberFilter.
									new OpGatherReleaseUnitMemberFilter(root, componentID, version, match).enqueue();
								} else {
									// Instruct provisioner to replay OpGatherReleaseUnitMemberFilter.
									VersionNumberRange range = attributeRange(attributes, Attribute.range);
									new OpGatherReleaseUnitMemberFilter(root, componentID, range).enqueue();
								}
							}
							return;
						}
					}
				}
					break;

				// <gatherTIBCOInstallation/>
				// <gatherTIBCOInstallation index="76"/>
				case gatherTIBCOInstallation: {
					switch (top) {
						case arguments: {
							Integer index;
							if ((index = attributeIndex(attributes, Attribute.index)) != null) {
								Installation installation = (Installation) models.get(index);
								new OpGatherTIBCOInstallation(root, installation).enqueue();
							}
							return;
						}
					}
				}
					break;

				// <inputReleaseUnit/>
				// <inputReleaseUnit index="56"/>
				// <inputReleaseUnit componentID=""/>
				// <inputReleaseUnit componentID="" version=""/>
				// <inputReleaseUnit componentID="" match=""/>
				// <inputReleaseUnit componentID="" range=""/>
				case inputReleaseUnit: {
					switch (top) {
						case arguments: {
							Integer index;
							if ((index = attributeIndex(attributes, Attribute.index)) != null) {
								Feature feature = (Feature) models.get(index);
								ReleaseUnit releaseUnit = feature.getReleaseUnit();

								// Instruct provisioner to replay OpInputReleaseUnit.
								new OpInputReleaseUnit(root, releaseUnit, false).enqueue();
							} else {
								ComponentID componentID = attributeComponentID(attributes, Attribute.componentID);
								VersionNumber version = attributeVersion(attributes, Attribute.version);
								ProvisionerVersionMatch match = attributeMatch(attributes, Attribute.match);

								if ((version != null) || (match != null)) {
									// Instruct provisioner to replay OpInputReleaseUnit.
									new OpInputReleaseUnit(root, componentID, version, match, false).enqueue();
								} else {
									// Instruct provisioner to replay OpInputReleaseUnit.
									VersionNumberRange range = attributeRange(attributes, Attribute.range);
									new OpInputReleaseUnit(root, componentID, range, false).enqueue();
								}
							}
							return;
						}
					}
				}
					break;

				// <inputReleaseUnitFilter/>
				// <inputReleaseUnitFilter index="56"/>
				// <inputReleaseUnitFilter componentID=""/>
				// <inputReleaseUnitFilter componentID="" version=""/>
				// <inputReleaseUnitFilter componentID="" match=""/>
				// <inputReleaseUnitFilter componentID="" range=""/>
				case inputReleaseUnitFilter: {
					switch (top) {
						case arguments: {
							Integer index;
							if ((index = attributeIndex(attributes, Attribute.index)) != null) {
								Feature feature = (Feature) models.get(index);
								ReleaseUnit releaseUnit = feature.getReleaseUnit();
								new OpInputReleaseUnitFilter(root, releaseUnit).enqueue();
							} else {
								ComponentID componentID = attributeComponentID(attributes, Attribute.componentID);
								VersionNumber version = attributeVersion(attributes, Attribute.version);
								ProvisionerVersionMatch match = attributeMatch(attributes, Attribute.match);

								if ((version != null) || (match != null)) {
									// Instruct provisioner to replay OpInputReleaseUnitFilter.
									new OpInputReleaseUnitFilter(root, componentID, version, match).enqueue();
								} else {
									// Instruct provisioner to replay OpInputReleaseUnitFilter.
									VersionNumberRange range = attributeRange(attributes, Attribute.range);
									new OpInputReleaseUnitFilter(root, componentID, range).enqueue();
								}
							}
							return;
						}
					}
				}
					break;

				// <inputReleaseUnitMember/>
				// <inputReleaseUnitMember index="76"/>
				// <inputReleaseUnitMember componentID=""/>
				// <inputReleaseUnitMember componentID="" version=""/>
				// <inputReleaseUnitMember componentID="" match=""/>
				// <inputReleaseUnitMember componentID="" range=""/>
				case inputReleaseUnitMember: {
					switch (top) {
						case arguments: {
							Integer index;
							if ((index = attributeIndex(attributes, Attribute.index)) != null) {
								Plugin plugin = (Plugin) models.get(index);
								ReleaseUnitMember releaseUnitMember = plugin.getReleaseUnitMember();

								// Instruct provisioner to replay OpInputReleaseUnitMember.
								new OpInputReleaseUnitMember(root, releaseUnitMember, false).enqueue();
							} else {
								ComponentID componentID = attributeComponentID(attributes, Attribute.componentID);
								VersionNumber version = attributeVersion(attributes, Attribute.version);
								ProvisionerVersionMatch match = attributeMatch(attributes, Attribute.match);

								if ((version != null) || (match != null)) {
									// Instruct provisioner to replay OpInputReleaseUnitMember.
									new OpInputReleaseUnitMember(root, componentID, version, match, false).enqueue();
								} else {
									// Instruct provisioner to replay OpInputReleaseUnitMember.
									VersionNumberRange range = attributeRange(attributes, Attribute.range);
									new OpInputReleaseUnitMember(root, componentID, range, false).enqueue();
								}
							}
							return;
						}
					}
				}
					break;

				// <inputReleaseUnitMemberFilter/>
				// <inputReleaseUnitMemberFilter index="76"/>
				// <inputReleaseUnitMemberFilter componentID=""/>
				// <inputReleaseUnitMemberFilter componentID="" version=""/>
				// <inputReleaseUnitMemberFilter componentID="" match=""/>
				// <inputReleaseUnitMemberFilter componentID="" range=""/>
				case inputReleaseUnitMemberFilter: {
					switch (top) {
						case arguments: {
							Integer index;
							if ((index = attributeIndex(attributes, Attribute.index)) != null) {
								Plugin plugin = (Plugin) models.get(index);
								ReleaseUnitMember releaseUnitMember = plugin.getReleaseUnitMember();
								new OpInputReleaseUnitMemberFilter(root, releaseUnitMember).enqueue();
							} else {
								ComponentID componentID = attributeComponentID(attributes, Attribute.componentID);
								VersionNumber version = attributeVersion(attributes, Attribute.version);
								ProvisionerVersionMatch match = attributeMatch(attributes, Attribute.match);

								if ((version != null) || (match != null)) {
									// Instruct provisioner to replay OpInputReleaseUnitMemberFilter.
									new OpInputReleaseUnitMemberFilter(root, componentID, version, match).enqueue();
								} else {
									// Instruct provisioner to replay OpInputReleaseUnitMemberFilter.
									VersionNumberRange range = attributeRange(attributes, Attribute.range);
									new OpInputReleaseUnitMemberFilter(root, componentID, range).enqueue();
								}
							}
							return;
						}
					}
				}
					break;

				// <file>
				case file: {
					switch (top) {
						case directory:
						case releaseUnit:
						case releaseUnitMember: {
							// Extract attributes of the original environment..
							String path = attributeString(attributes, Attribute.path);
							File parent = peekFile();
							File file = childFile(parent, path);
							pushFile(file);
							// The file's text is its base64 content, decoded and written when the
							// file element ends.
							startCharacters();
							return;
						}
					}
				}
					break;

				// <flatten>
				case flatten: {
					switch (top) {
						case arguments: {
							// Instruct provisioner to replay OpFlatten.
							new OpFlatten(root).enqueue();
							return;
						}
					}
				}
					break;

				// <machine>
				case machine: {
					switch (top) {
						case provisioner: {
							Machine machine = MachinemodelFactory.eINSTANCE.createMachine();

							// <machine name="">
							String name = attributeString(attributes, Attribute.name);
							if (name != null) {
								machine.setName(name);
							}

							// machineModel stays set until the machine end tag clears it.
							machineModel = root.modelFor(machine, null);
							// A model's index is its position in models, so the first model read
							// is 0. After a machine (0), a tibcoInstallation (1) and a releaseUnit
							// (2), the next releaseUnitMember gets 3, and any index attribute it
							// carries must also be 3.
							machineModel.setIndex(models.size());
							models.add(machineModel);

							Integer index = attributeIndex(attributes, Attribute.index);
							// The index attribute is optional. When present it must equal the
							// position just assigned, otherwise the archive and this reader
							// disagree on numbering and every later index lookup would fetch the
							// wrong model.
							if ((index != null) && (machineModel.getIndex() != index.intValue())) {
								throw new IllegalStateException("index mismatch");
							}
							return;
						}
					}
				}
					break;

				// <outputReleaseUnit/>
				// <outputReleaseUnit index="56"/>
				// <outputReleaseUnit componentID=""/>
				// <outputReleaseUnit componentID="" version=""/>
				// <outputReleaseUnit componentID="" match=""/>
				// <outputReleaseUnit componentID="" range=""/>
				case outputReleaseUnit: {
					switch (top) {
						case arguments: {
							Integer index;
							if ((index = attributeIndex(attributes, Attribute.index)) != null) {
								Feature feature = (Feature) models.get(index);
								ReleaseUnit releaseUnit = feature.getReleaseUnit();

								// Instruct provisioner to replay OpOutputReleaseUnit.
								new OpOutputReleaseUnit(root, releaseUnit, false).enqueue();
							} else {
								ComponentID componentID = attributeComponentID(attributes, Attribute.componentID);
								VersionNumber version = attributeVersion(attributes, Attribute.version);
								ProvisionerVersionMatch match = attributeMatch(attributes, Attribute.match);

								if ((version != null) || (match != null)) {
									// Instruct provisioner to replay OpOutputReleaseUnit.
									new OpOutputReleaseUnit(root, componentID, version, match, false).enqueue();
								} else {
									// Instruct provisioner to replay OpOutputReleaseUnit.
									VersionNumberRange range = attributeRange(attributes, Attribute.range);
									new OpOutputReleaseUnit(root, componentID, range, false).enqueue();
								}
							}
							return;
						}
					}
				}
					break;

				// <outputReleaseUnitFilter/>
				// <outputReleaseUnitFilter index="56"/>
				// <outputReleaseUnitFilter componentID=""/>
				// <outputReleaseUnitFilter componentID="" version=""/>
				// <outputReleaseUnitFilter componentID="" match=""/>
				// <outputReleaseUnitFilter componentID="" range=""/>
				case outputReleaseUnitFilter: {
					switch (top) {
						case arguments: {
							Integer index;
							if ((index = attributeIndex(attributes, Attribute.index)) != null) {
								Feature feature = (Feature) models.get(index);
								ReleaseUnit releaseUnit = feature.getReleaseUnit();
								new OpOutputReleaseUnitFilter(root, releaseUnit).enqueue();
							} else {
								ComponentID componentID = attributeComponentID(attributes, Attribute.componentID);
								VersionNumber version = attributeVersion(attributes, Attribute.version);
								ProvisionerVersionMatch match = attributeMatch(attributes, Attribute.match);

								if ((version != null) || (match != null)) {
									// Instruct provisioner to replay OpOutputReleaseUnitFilter.
									new OpOutputReleaseUnitFilter(root, componentID, version, match).enqueue();
								} else {
									// Instruct provisioner to replay OpOutputReleaseUnitFilter.
									VersionNumberRange range = attributeRange(attributes, Attribute.range);
									new OpOutputReleaseUnitFilter(root, componentID, range).enqueue();
								}
							}
							return;
						}
					}
				}
					break;

				// <outputReleaseUnitMember/>
				// <outputReleaseUnitMember index="76"/>
				// <outputReleaseUnitMember componentID=""/>
				// <outputReleaseUnitMember componentID="" version=""/>
				// <outputReleaseUnitMember componentID="" match=""/>
				// <outputReleaseUnitMember componentID="" range=""/>
				case outputReleaseUnitMember: {
					switch (top) {
						case arguments: {
							Integer index;
							if ((index = attributeIndex(attributes, Attribute.index)) != null) {
								Plugin plugin = (Plugin) models.get(index);
								ReleaseUnitMember releaseUnitMember = plugin.getReleaseUnitMember();

								// Instruct provisioner to replay OpOutputReleaseUnitMember.
								new OpOutputReleaseUnitMember(root, releaseUnitMember, false).enqueue();
							} else {
								ComponentID componentID = attributeComponentID(attributes, Attribute.componentID);
								VersionNumber version = attributeVersion(attributes, Attribute.version);
								ProvisionerVersionMatch match = attributeMatch(attributes, Attribute.match);

								if ((version != null) || (match != null)) {
									// Instruct provisioner to replay OpOutputReleaseUnitMember.
									new OpOutputReleaseUnitMember(root, componentID, version, match, false).enqueue();
								} else {
									// Instruct provisioner to replay OpOutputReleaseUnitMember.
									VersionNumberRange range = attributeRange(attributes, Attribute.range);
									new OpOutputReleaseUnitMember(root, componentID, range, false).enqueue();
								}
							}
							return;
						}
					}
				}
					break;

				// <outputReleaseUnitMemberFilter/>
				// <outputReleaseUnitMemberFilter index="76"/>
				// <outputReleaseUnitMemberFilter componentID=""/>
				// <outputReleaseUnitMemberFilter componentID="" version=""/>
				// <outputReleaseUnitMemberFilter componentID="" match=""/>
				// <outputReleaseUnitMemberFilter componentID="" range=""/>
				case outputReleaseUnitMemberFilter: {
					switch (top) {
						case arguments: {
							Integer index;
							if ((index = attributeIndex(attributes, Attribute.index)) != null) {
								Plugin plugin = (Plugin) models.get(index);
								ReleaseUnitMember releaseUnitMember = plugin.getReleaseUnitMember();
								new OpOutputReleaseUnitMemberFilter(root, releaseUnitMember).enqueue();
							} else {
								ComponentID componentID = attributeComponentID(attributes, Attribute.componentID);
								VersionNumber version = attributeVersion(attributes, Attribute.version);
								ProvisionerVersionMatch match = attributeMatch(attributes, Attribute.match);

								if ((version != null) || (match != null)) {
									// Instruct provisioner to replay OpOutputReleaseUnitMemberFilter.
									new OpOutputReleaseUnitMemberFilter(root, componentID, version, match).enqueue();
								} else {
									// Instruct provisioner to replay OpOutputReleaseUnitMemberFilter.
									VersionNumberRange range = attributeRange(attributes, Attribute.range);
									new OpOutputReleaseUnitMemberFilter(root, componentID, range).enqueue();
								}
							}
							return;
						}
					}
				}
					break;

				// <path path="">
				case path: {
					switch (top) {
						case path:
						case releaseUnit:
						case releaseUnitMember: {
							String path = attributeString(attributes, Attribute.path);
							ZipEntry entry = new ZipEntry(path);
							// This needs zip to be open, so a path must sit inside a releaseUnit
							// or releaseUnitMember declared with unpacked="false". putNextEntry
							// closes any entry still open, so a nested path ends the outer entry's
							// data.
							zip.putNextEntry(entry);
							// Only non-directory entries that isCopyFile accepts carry base64
							// content. Other entries are written with no data, and a name ending
							// in "/" is a directory entry.
							if (!entry.isDirectory() && isCopyFile(path.toLowerCase())) {
								startCharacters();
							}
							return;
						}
					}
				}
					break;

				// <properties>
				case properties: {
					switch (top) {
						case provisioner: {
							properties = new Properties();
							return;
						}
					}
				}
					break;

				// <property key="" value=""/>
				case property: {
					switch (top) {
						case arguments: {
							return;
						}
					}
				}
					break;

				// <provisioner>
				case provisioner: {
					switch (top) {
						case none: {
							// provisioner is accepted only as the document's root element.
							return;
						}
					}
				}
					break;

				// <releaseUnit componentID="com.tcibo..." version="1.0" index="100" .../>
				case releaseUnit: {
					switch (top) {
						// The writer puts a unit outside any installation directly under provisioner.
						case provisioner:
						case tibcoInstallation: {
							ReleaseUnit releaseUnit = MachinemodelFactory.eINSTANCE.createReleaseUnit();

							ComponentID componentID = attributeComponentID(attributes, Attribute.componentID);
							releaseUnit.setComponentID(componentID);

							VersionNumber version = attributeVersion(attributes, Attribute.version);
							releaseUnit.setVersion(version);

							feature = root.modelFor(releaseUnit);
							feature.setIndex(models.size());
							models.add(feature);

							// Check that the model index is set correctly to match what was expected.
							Integer index = attributeIndex(attributes, Attribute.index);
							if ((index != null) && (feature.getIndex() != index.intValue())) {
								throw new IllegalStateException("index mismatch");
							}

							// Link the verison with the TIBCOInstallation model.
							if (installation != null) {
								// installation is set only inside a tibcoInstallation, so it is
								// the enclosing installation's model here. Its end tag clears it
								// again.
								feature.setInstallation(installation);
								TIBCOInstallation tibcoInstallation = installation.getTIBCOInstallation();
								tibcoInstallation.getReleaseUnits().add(releaseUnit);
							}

							// Without an unpacked attribute no file or directory is created and
							// nothing is pushed, so nested directory, file and path content has no
							// target.
							Boolean unpacked = attributeBoolean(attributes, Attribute.unpacked);
							if (unpacked != null) {
								// Create a new directory or JAR for the feature.
								String name = String.format("ru_%1$d_%2$s_%3$s", feature.getIndex(), componentID,
										version);

								// The model index comes first in the name, so two units with the
								// same componentID and version still get distinct names. Index 2
								// with unpacked="false" gives a name starting "ru_2_" and ending
								// ".jar", while unpacked="true" makes a directory of the same name
								// without ".jar".
								if (unpacked == false) {
									name += ".jar";
								}

								File file = new File(featuresDirectory, name);

								if (unpacked) {
									file.mkdirs();
								} else {
									createZip(file);
								}

								releaseUnit.setLocation(file.toURI());
								pushFile(file);
							}
							return;
						}
					}
				}
					break;

				// <releaseUnitDependency/>
				case releaseUnitDependency: {
					switch (top) {
						case releaseUnit: {
							ReleaseUnitDependency dependency = MachinemodelFactory.eINSTANCE
									.createReleaseUnitDependency();

							ComponentID componentID = attributeComponentID(attributes, Attribute.componentID);
							dependency.setComponentID(componentID);

							VersionNumber rangeLow = attributeVersion(attributes, Attribute.rangeLow);
							dependency.setRangeLow(rangeLow);

							Boolean lowInclusive = attributeBoolean(attributes, Attribute.lowInclusive);
							if (lowInclusive != null) {
								dependency.setLowInclusive(lowInclusive);
							}

							VersionNumber rangeHigh = attributeVersion(attributes, Attribute.rangeHigh);
							// Inclusivity of the upper bound is read only when an upper bound is
							// given. Without rangeHigh the dependency keeps its default high
							// settings.
							if (rangeHigh != null) {
								dependency.setRangeHigh(rangeHigh);

								Boolean highInclusive = attributeBoolean(attributes, Attribute.highInclusive);
								if (highInclusive != null) {
									dependency.setHighInclusive(highInclusive);
								}
							}

							// Append to the ReleaseUnit's ReleaseUnitDependencys..
							ReleaseUnit releaseUnit = feature.getReleaseUnit();
							// feature is the enclosing releaseUnit's model, the only parent
							// allowed for a dependency.
							releaseUnit.getDependencies().add(dependency);
							return;
						}
					}
				}
					break;

				// <releaseUnitMember componentID="com.tcibo..." version="1.0" index="100" .../>
				case releaseUnitMember: {
					switch (top) {
						// Likewise a member outside any unit, such as the synthesized system bundle.
						case provisioner:
						case releaseUnit: {
							ReleaseUnitMember releaseUnitMember = MachinemodelFactory.eINSTANCE
									.createReleaseUnitMember();

							ComponentID componentID = attributeComponentID(attributes, Attribute.componentID);
							releaseUnitMember.setComponentID(componentID);

							VersionNumber version = attributeVersion(attributes, Attribute.version);
							releaseUnitMember.setVersion(version);

							plugin = root.modelFor(releaseUnitMember);
							plugin.setIndex(models.size());
							models.add(plugin);

							// Check that the model index is set correctly to match what was expected.
							Integer index = attributeIndex(attributes, Attribute.index);
							if ((index != null) && (plugin.getIndex() != index.intValue())) {
								throw new IllegalStateException("index mismatch");
							}

							// Link the verison with the ReleaseUnit model.
							if (feature != null) {
								// feature is set only inside a releaseUnit, the enclosing unit of
								// the member.
								plugin.setFeature(feature);
								ReleaseUnit releaseUnit = feature.getReleaseUnit();
								releaseUnit.getMemberBundles().add(releaseUnitMember);
							}

							// <releaseUnitMember unpacked="...">
							Boolean unpacked = attributeBoolean(attributes, Attribute.unpacked);
							if (unpacked != null) {
								// Generate a new filesystem object to hold the PATH(s) for the member.
								String name = String.format("rum_%1$d_%2$s_%3$s", plugin.getIndex(), componentID,
										version);

								// The naming follows releaseUnit but uses the "rum_" prefix under
								// the plugins directory, for example index 3 packed ends up as
								// "rum_3_....jar".
								if (unpacked == false) {
									name += ".jar";
								}

								File file = new File(pluginsDirectory, name);

								if (unpacked) {
									file.mkdirs();
								} else {
									// The unit's own paths all come before its members, so its
									// jar is complete and is closed before the member's opens.
									closeZip();
									createZip(file);
								}

								releaseUnitMember.setLocation(file.toURI());
								pushFile(file);
							}
							return;
						}
					}
				}
					break;

				// systemProperties is accepted only directly under provisioner, and its entries
				// are ignored.
				case systemProperties: {
					switch (top) {
						case provisioner: {
							return;
						}
					}
				}
					break;

				case tibcoInstallation: {
					switch (top) {
						case machine:
						case provisioner: {
							TIBCOInstallation tibcoInstallation = MachinemodelFactory.eINSTANCE
									.createTIBCOInstallation();

							// @description="description"
							String description = attributeString(attributes, Attribute.description);
							if (description != null) {
								tibcoInstallation.setDescription(description);
							}

							// The installation points at the sandbox, so the units and members
							// created under it resolve to the features and plugins directories
							// made in read().
							tibcoInstallation.setInstallHome(sandboxDirectory.toURI());
							tibcoInstallation.setFeaturesDirectory(featuresDirectory.toURI());
							tibcoInstallation.setPluginsDirectory(pluginsDirectory.toURI());

							// Under a machine the installation joins that machine, as it was written.
							if (machineModel != null) {
								machineModel.getMachine().getInstallations().add(tibcoInstallation);
							}
							installation = root.modelFor(tibcoInstallation);
							installation.setIndex(models.size());
							models.add(installation);

							Integer index = attributeIndex(attributes, Attribute.index);
							if ((index != null) && (installation.getIndex() != index.intValue())) {
								throw new IllegalStateException("index mismatch");
							}
							return;
						}
					}
				}
					break;

				// traceTo is accepted under arguments and has no effect.
				case traceTo: {
					switch (top) {
						case arguments: {
							return;
						}
					}
				}
					break;
			}

			// Reached for every element/parent pairing not accepted above, including an unknown
			// element name anywhere but the document root.
			throw new IllegalStateException(ArchiveReader_IllegalStartElementError.format(elementName, top));
		} catch (Exception cause) {
			// Every failure in this handler, including index mismatches and bad attribute text, is
			// rethrown as SAXException, so read() records it in the root's errors.
			cause.printStackTrace();
			throw new SAXException(cause);
		}
	}

	/**
	 * Characters.
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (charactersEnabled) {
			// SAX may split one element's text across several calls, so text is collected until
			// the end tag and decoded in one piece.
			charactersBuffer.append(ch, start, length);
		}
	}

	/**
	 * End Element.
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		try {
			Element element = popElement();
			// After the pop the top is the parent, which is only used in the error message.
			Element top = peekElement();

			switch (element) {
				case traceTo:
				case property:
				case arguments:
				case archiveFrom:
				case archiveTo:
				case description:
				case releaseUnitDependency:
				case environmentProperties:
				case systemProperties:
				case inputReleaseUnit:
				case inputReleaseUnitMember:
				case inputReleaseUnitFilter:
				case inputReleaseUnitMemberFilter:
				case outputReleaseUnit:
				case outputReleaseUnitMember:
				case outputReleaseUnitFilter:
				case outputReleaseUnitMemberFilter:
				case gatherMachine:
				case gatherReleaseUnit:
				case gatherReleaseUnitMember:
				case gatherReleaseUnitFilter:
				case gatherReleaseUnitMemberFilter:
				case gatherTIBCOInstallation:
				case properties:
				case provisioner:
				case entry:
				case flatten: {
					return;
				}

				case machine: {
					// Clearing the current model keeps a later sibling from linking to this one.
					machineModel = null;
					return;
				}

				case releaseUnit: {
					// Only a unit with content (and so a location) pushed its file or directory.
					if (feature.getReleaseUnit().getLocation() != null) {
						popFile();
					}
					// Closing the stream completes the jar written by the nested path elements.
					closeZip();
					feature = null;
					return;
				}

				case releaseUnitMember: {
					if (plugin.getReleaseUnitMember().getLocation() != null) {
						popFile();
					}
					closeZip();
					plugin = null;
					return;
				}

				case tibcoInstallation: {
					// Cleared so a later releaseUnit cannot attach to a finished installation.
					installation = null;
					return;
				}

				case path: {
					if (charactersEnabled) {
						// Characters are only enabled when the start tag judged the entry a copy
						// file, so other entries close empty.
						writeStream(zip, endCharacters());
					}
					zip.closeEntry();
					return;
				}

				case file: {
					// The popped file is the one pushed by the matching start tag, and it is
					// created or overwritten with the decoded bytes.
					writeFile(popFile(), endCharacters());
					return;
				}

				case directory: {
					popFile();
					return;
				}
			}

			// Reached only for element none, which has no end handling.
			throw new IllegalStateException(ArchiveReader_IllegalEndElementError.format(name, top));
		} catch (Exception cause) {
			// Wrapped like startElement failures so read() records them in the root's errors.
			throw new SAXException(cause);
		}
	}

	/**
	 * Restore properties that were recorded from the original <properties> element.
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#endDocument()
	 */
	@Override
	public void endDocument() throws SAXException {
		// Replace the provisioner's properties.
		if (properties != null) {
			// The recorded properties replace the provisioner's properties entirely rather than
			// merging. Nothing changes if the archive had no properties element.
			FrameworkProperties properties = root.getProperties();
			properties.clear();
			properties.putAll(this.properties);
		}
	}

	/**
	 * Push a file onto the stack.
	 * 
	 * @param file The file to push onto the stack.
	 * 
	 * @requires file != null
	 */
	private void pushFile(File file) {
		// The file stack is created on first use and not reset between reads.
		if (files == null) {
			files = new ArrayList<File>();
		}

		files.add(file);
	}

	/**
	 * Pop a file from the stack.
	 * 
	 * @return The file popped from the stack.
	 * 
	 * @requires files != null
	 * @requires files.size() > 0
	 * @ensures return != null
	 */
	private File popFile() {
		int depth = files.size();
		// Files are removed in reverse order of pushing, matching the nesting of the elements that
		// pushed them. The stack must not be empty.
		return files.remove(depth - 1);
	}

	/**
	 * Resolve a path relative to a parent file, requiring the result to lie within that parent.
	 * 
	 * @param parent The parent file, or null to resolve against the sandbox directory.
	 * @param path   The relative path.
	 * 
	 * @return The resolved file.
	 * 
	 * @throws IOException The path resolves to a location outside the parent.
	 */
	private File childFile(File parent, String path) throws IOException {
		File base = ((parent != null) ? parent : sandboxDirectory);
		File file = new File(parent, path);
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The separator suffix stops a sibling with a shared prefix from passing: with base
		// "/s/ru_2" the path "../ru_20/x" gives "/s/ru_20/x", which starts with "/s/ru_2" but not
		// with "/s/ru_2/", so it is rejected. Canonical paths also resolve "..", so "../../etc"
		// under "/s/plugins/rum_3" gives "/s/etc" and throws.
		if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
			throw new IOException("Path outside of archive directory: " + path);
		}
		return file;
	}

	/**
	 * Convenience method to return the top file on the stack.
	 * 
	 * @return The top file on the stack, or null if the stack is empty.
	 */
	private File peekFile() {
		int depth = ((files != null) ? files.size() : 0);
		// An empty or missing stack gives null, which childFile takes as the sandbox directory.
		return ((depth > 0) ? files.get(depth - 1) : null);
	}

	/**
	 * Convert a string into an element.
	 * 
	 * @param name The name of the element to convert.
	 * 
	 * @return The element that corresponds to the given <code>name</code> or <code>Element.none</code> if no element
	 *         was found.
	 * 
	 * @requires name != null
	 * @ensures return != null
	 */
	private Element element(String name) {
		try {
			// valueOf is case-sensitive and exact, so "Machine" or "MACHINE" map to none.
			return Element.valueOf(name);
		} catch (IllegalArgumentException cause) {
			return Element.none;
		}
	}

	/**
	 * Push an element onto the stack.
	 * 
	 * @param element The element to push onto the stack.
	 * 
	 * @requires element != null
	 * @requires elements != null
	 */
	private void pushElement(Element element) {
		elements.add(element);
	}

	/**
	 * Peek the top element from the stack without removing it.
	 * 
	 * @return The top element on the stack.
	 * 
	 * @requires elements != null
	 * @ensures return != null
	 */
	private Element peekElement() {
		int depth = elements.size();
		// An empty stack reports none, which is the parent seen by the document's root element.
		return ((depth > 0) ? elements.get(depth - 1) : Element.none);
	}

	/**
	 * Pop an element from the stack.
	 * 
	 * @return The element popped from the stack.
	 * 
	 * @requires elements != null
	 * @requires elements.size() > 0
	 * @ensures return != null
	 */
	private Element popElement() {
		int depth = elements.size();
		return elements.remove(depth - 1);
	}

	/**
	 * Helper method to return attribute boolean value.
	 * 
	 * @param attributes The attribute values.
	 * @param attribute  The attribute.
	 * 
	 * @return The attribute's boolean value.
	 * 
	 * @requires attributes != null
	 */
	private Boolean attributeBoolean(Attributes attributes, Attribute attribute) {
		String text = attributeString(attributes, attribute);
		// Boolean.valueOf returns true only for "true" in any case, and any other text reads as
		// false.
		return ((text != null) ? Boolean.valueOf(text) : null);
	}

	/**
	 * Helper method to return attribute ComponentID value.
	 * 
	 * @param attributes The attribute values.
	 * @param attribute  The attribute.
	 * 
	 * @return The attribute's ComponentID value.
	 * 
	 * @requires attributes != null
	 */
	private ComponentID attributeComponentID(Attributes attributes, Attribute attribute) {
		String text = attributeString(attributes, attribute);
		// An empty attribute still yields a ComponentID. Only an absent one gives null.
		return ((text != null) ? new ComponentID(text) : null);
	}

	/**
	 * Helper method to return attribute Integer value.
	 * 
	 * @param attributes The attribute values.
	 * @param attribute  The attribute.
	 * 
	 * @return The attribute's Integer value.
	 * 
	 * @requires attributes != null
	 */
	private Integer attributeIndex(Attributes attributes, Attribute attribute) {
		String text = attributeString(attributes, attribute);
		// Non-numeric text throws NumberFormatException, which ends the parse.
		return ((text != null) ? Integer.valueOf(text) : null);
	}

	/**
	 * Helper method to return attribute ProvisionerVersionMatch value.
	 * 
	 * @param attributes The attribute values.
	 * @param attribute  The attribute.
	 * 
	 * @return The attribute's ProvisionerVersionMatch value.
	 * 
	 * @requires attributes != null
	 */
	private ProvisionerVersionMatch attributeMatch(Attributes attributes, Attribute attribute) {
		String text = attributeString(attributes, attribute);
		// The text must be an exact constant name, otherwise IllegalArgumentException ends the
		// parse.
		return ((text != null) ? ProvisionerVersionMatch.valueOf(text) : null);
	}

	/**
	 * Helper method to return attribute VersionNumberRange value.
	 * 
	 * @param attributes The attribute values.
	 * @param attribute  The attribute.
	 * 
	 * @return The attribute's VersionNumberRange value.
	 * 
	 * @requires attributes != null
	 */
	private VersionNumberRange attributeRange(Attributes attributes, Attribute attribute) {
		String text = attributeString(attributes, attribute);
		return ((text != null) ? new VersionNumberRange(text) : null);
	}

	/**
	 * Helper method to return attribute String value.
	 * 
	 * @param attributes The attribute values.
	 * @param attribute  The attribute.
	 * 
	 * @return The attribute's String value.
	 * 
	 * @requires attributes != null
	 */
	private String attributeString(Attributes attributes, Attribute attribute) {
		return attributes.getValue(attribute.name());
	}

	/**
	 * Helper method to return attribute VersionNumber value.
	 * 
	 * @param attributes The attribute values.
	 * @param attribute  The attribute.
	 * 
	 * @return The attribute's VersionNumber value.
	 * 
	 * @requires attributes != null
	 */
	private VersionNumber attributeVersion(Attributes attributes, Attribute attribute) {
		String text = attributeString(attributes, attribute);
		return ((text != null) ? new VersionNumber(text) : null);
	}

	/**
	 * Start to accumulate character data.
	 */
	private void startCharacters() {
		if (charactersBuffer == null) {
			charactersBuffer = new StringBuilder();
		}

		charactersEnabled = true;
	}

	/**
	 * End character data accumulation.
	 * 
	 * @requires charactersBuffer != null
	 */
	private String endCharacters() {
		String result = charactersBuffer.toString();
		// The buffer is kept and emptied for reuse by the next file or path element.
		charactersBuffer.setLength(0);
		charactersEnabled = false;
		return result;
	}

	/**
	 * Generate a file from the base64 string and target file.
	 * 
	 * @param file   The file to write.
	 * @param string The base64 string to write to the file.
	 * 
	 * @throws IOException A problem occured writing the file.
	 * 
	 * @requires file != null
	 * @requires string != null
	 */
	private void writeFile(File file, String string) throws IOException {
		OutputStream stream = null;

		try {
			stream = new BufferedOutputStream(new FileOutputStream(file));
			writeStream(stream, string);
		} finally {
			Util.close(stream);
		}
	}

	/**
	 * Generate a stream from the base64 string and stream.
	 * 
	 * @param stream The stream to write.
	 * @param string The base64 string to write to the stream.
	 * 
	 * @throws IOException A problem occured writing the stream.
	 * 
	 * @requires stream != null.
	 * @requires string != null.
	 */
	private void writeStream(OutputStream stream, String string) throws IOException {
		// The whole decoded content is held in memory before writing.
		byte[] bytes = Base64.decode(string);
		stream.write(bytes);
	}

	/**
	 * Create a new ZIP output stream at the file location.
	 * 
	 * @param archive The archive file to create.
	 * 
	 * @throws IOException A problem occured while creating the Zip file.
	 * 
	 * @requires archive != null
	 * @ensures zip != null
	 */
	private void createZip(File archive) throws IOException {
		try {
			zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(archive)));
		} catch (IOException cause) {
			// A failed open goes through closeZip before rethrowing, so the field does not keep
			// pointing at an earlier stream.
			closeZip();
			throw cause;
		}
	}

	/**
	 * Close the Zip output stream if it's not already closed.
	 */
	private void closeZip() {
		zip = Util.close(zip);
	}
}
