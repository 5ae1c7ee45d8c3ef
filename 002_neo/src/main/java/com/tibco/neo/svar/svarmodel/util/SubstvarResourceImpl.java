/*
 * Saves and loads a list of substitution variables as a repository XML document in one fixed
 * namespace. doSave walks the single SubstitutionVariables root and writes each variable as a
 * globalVariable element holding escaped text properties. Loading goes through a fresh
 * SubstvarEventHandler, a SAX state machine that builds the root and its variables and adds the
 * root to the resource contents when globalVariables closes. The settable flags map to and from
 * the variable's visibility list, while modTime and constraint are read but dropped, so they do
 * not survive a load followed by a save.
 */
package com.tibco.neo.svar.svarmodel.util;

import com.tibco.neo.model.serialization.CustomResource;
import com.tibco.neo.model.serialization.SAXEventHandler;
import com.tibco.neo.svar.svarmodel.SubstitutionDataType;
import com.tibco.neo.svar.svarmodel.SubstitutionVariable;
import com.tibco.neo.svar.svarmodel.SubstitutionVariables;
import com.tibco.neo.svar.svarmodel.SvarmodelFactory;
import com.tibco.neo.svar.svarmodel.VisibilityType;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * The <b>Resource Implementation</b> associated with the package.
 * 
 */
public class SubstvarResourceImpl extends CustomResource {
	/**
	 * doSave and the handler write and match element names as literals with the same text as these
	 * constants, so renaming an element means changing both places.
	 */
	private static final String PROP_INDENT = "\t\t\t";
	private static final String GVAR_NS_URI = "http://www.tibco.com/xmlns/repo/types/2002";
	private static final String REPOSITORY_ELT = "repository";
	private static final String GVARS_ELT = "globalVariables";
	private static final String GVAR_ELT = "globalVariable";
	private static final String NAME_ELT = "name";
	private static final String VALUE_ELT = "value";
	private static final String SSET_ELT = "serviceSettable";
	private static final String DSET_ELT = "deploymentSettable";
	private static final String TYPE_ELT = "type";
	private static final String MODTIME_ELT = "modTime";
	private static final String DESCRIPTION_ELT = "description";
	private static final String OVERRIDE_ELT = "isOverride";
	private static final String USELOOKUPVALUE_ELT = "useLookupValue";
	private static final String LOOKUPVALUE_ELT = "lookupValue";
	private static final String CREDENTIALPROVIDER_ELT = "credentialProvider";
	private static final String CONSTRAINT_ELT = "constraint";

	/**
	 * Creates an instance of SubstvarResourceImpl from the specified URI.
	 * 
	 */
	public SubstvarResourceImpl(URI uri) {
		super(uri);
	}

	/**
	 * Throws IOException before writing anything unless the contents hold exactly one object and
	 * it is a SubstitutionVariables.
	 */
	protected void doSave(OutputStream os, Map options) throws IOException {
		Object o;
		if (getContents().size() != 1 || !((o = getContents().get(0)) instanceof SubstitutionVariables))
			throw new IOException(UtilMessageBundle.SVAR_RESOURCE_INVALID_RESOURCE_CONTENTS.format());
		SubstitutionVariables svlist = (SubstitutionVariables) o;
		// UTF-8 here must match the encoding named in the XML declaration written next.
		OutputStreamWriter osw = new OutputStreamWriter(os, Charset.forName("UTF-8"));
		Long.toString(System.currentTimeMillis());
		osw.write("<?xml version = \"1.0\" encoding = \"UTF-8\"?>\n");
		osw.write("<");
		osw.write("repository");
		osw.write(" xmlns:xsi = \"http://www.w3.org/2001/XMLSchema-instance\" xmlns = \"");
		osw.write("http://www.tibco.com/xmlns/repo/types/2002");
		osw.write("\">\n");
		writeElement(osw, "\t", "globalVariables", true);
		for (Iterator i = svlist.getSubstitutionVariables().iterator(); i.hasNext();) {
			SubstitutionVariable sv = (SubstitutionVariable) i.next();
			String dset = null;
			String sset = null;
			// Maps visibility to the two flags; for example, a visibility of [SERVICE] gives
			// deploymentSettable false and serviceSettable true, and an empty list gives false for
			// both.
			for (Iterator j = sv.getVisibility().iterator(); j.hasNext();) {
				VisibilityType vt = (VisibilityType) j.next();
				if (vt.equals(VisibilityType.DEPLOYMENT_ARTIFACT_LITERAL))
					dset = "true";
				if (vt.equals(VisibilityType.SERVICE_LITERAL))
					sset = "true";
			}
			if (dset == null)
				dset = "false";
			if (sset == null)
				sset = "false";
			writeElement(osw, "\t\t", "globalVariable", true);
			// writeProperty skips null values, so a variable with no name, default value,
			// credential provider, lookup value or description gets no element for it, and loading
			// it back leaves that attribute unset.
			writeProperty(osw, "\t\t\t", "name", escape(sv.getName()));
			writeProperty(osw, "\t\t\t", "value", escape(sv.getDefaultValue()));
			writeProperty(osw, "\t\t\t", "deploymentSettable", dset);
			writeProperty(osw, "\t\t\t", "serviceSettable", sset);
			// The type is written as its toString text, which the loader turns back into a type
			// with SubstitutionDataType.get; text that matches no type is reported as an invalid
			// datatype on load.
			writeProperty(osw, "\t\t\t", "type", sv.getType().toString());
			writeProperty(osw, "\t\t\t", "isOverride", sv.isOverrideValue() ? "true" : "false");
			writeProperty(osw, "\t\t\t", "credentialProvider", escape(sv.getCredentialProvider()));
			writeProperty(osw, "\t\t\t", "useLookupValue", Boolean.toString(sv.isUseLookupValue()));
			writeProperty(osw, "\t\t\t", "lookupValue", escape(sv.getLookupValue()));
			writeProperty(osw, "\t\t\t", "description", escape(sv.getDescription()));
			writeElement(osw, "\t\t", "globalVariable", false);
		}

		writeElement(osw, "\t", "globalVariables", false);
		writeElement(osw, "", "repository", false);
		// Flushes the characters buffered in the encoder into the stream without closing it,
		// leaving the stream to the caller.
		osw.flush();
	}

	/**
	 * A new handler is built for each call, so parse state never carries over from one load to the
	 * next.
	 */
	protected SAXEventHandler getEventHandler() {
		return new SubstvarEventHandler();
	}

	/**
	 * Writes one tag on its own line, an opening tag when beginEnd is true and a closing tag
	 * otherwise; elements that hold children are built from a matching pair of these calls.
	 */
	private void writeElement(Writer w, String indent, String eltName, boolean beginEnd) throws IOException {
		w.write(indent);
		if (beginEnd)
			w.write("<");
		else
			w.write("</");
		w.write(eltName);
		w.write(">\n");
	}

	/**
	 * Writes the value unchanged between its tags, so callers must escape free text first.
	 */
	private void writeProperty(Writer w, String indent, String eltName, String propValue) throws IOException {
		if (propValue != null) {
			w.write(indent);
			w.write("<");
			w.write(eltName);
			w.write(">");
			w.write(propValue);
			w.write("</");
			w.write(eltName);
			w.write(">\n");
		}
	}

	/**
	 * Replaces the five XML special characters with entities, e.g. a<b&'c' becomes
	 * a&lt;b&amp;&apos;c&apos;. Null comes back as null.
	 */
	private String escape(String value) {
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder();
		int len = value.length();
		for (int i = 0; i < len; i++) {
			char c = value.charAt(i);
			if (c == '"') {
				sb.append("&quot;");
				continue;
			}
			if (c == '\'') {
				sb.append("&apos;");
				continue;
			}
			if (c == '>') {
				sb.append("&gt;");
				continue;
			}
			if (c == '<') {
				sb.append("&lt;");
				continue;
			}
			// Each character is handled on its own, so text that already holds entities is escaped
			// again; for example, &lt; becomes &amp;lt; and reads back as the literal &lt;.
			if (c == '&')
				sb.append("&amp;");
			else
				sb.append(c);
		}
		return sb.toString();
	}
	
	/**
	 * The state names the element expected next: BEGIN expects repository, LIST expects
	 * globalVariables, VARIABLE expects globalVariable, VARIABLE_PROPERTY expects a property and
	 * PROPERTY_VALUE expects text only. Each accepted start tag moves one level in and each end
	 * tag moves one level out.
	 */
	public class SubstvarEventHandler extends SAXEventHandler {
		private static final int BEGIN = 0;
		private static final int LIST = 1;
		private static final int VARIABLE = 2;
		private static final int VARIABLE_PROPERTY = 3;
		private static final int PROPERTY_VALUE = 4;
		private int state;
		/**
		 * Local name of an unexpected element being skipped. While it is set, start tags and text
		 * are dropped, and only the first end tag with this local name clears it, so a nested
		 * element of the same name ends the skip early.
		 */
		private String ignoreUntilElement;
		private SubstitutionVariables list;
		private SubstitutionVariable currentVar;
		private StringBuffer currentText;

		public SubstvarEventHandler() {
			// Binds the handler to the enclosing resource, whose contents receive the parsed list.
			super(SubstvarResourceImpl.this);
			state = BEGIN;
			currentText = new StringBuffer();
		}

		public void startElement(String uri, String localName, String qName, Attributes attrs) {
			if (ignoreUntilElement != null)
				return;
			// Every element at any depth must be in the repository namespace; an element outside
			// it is reported and skipped together with everything it holds.
			if (!"http://www.tibco.com/xmlns/repo/types/2002".equals(uri)) {
				error(new SAXParseException(UtilMessageBundle.SVAR_RESOURCE_INVALID_NS_URI.format(),
						getDocumentLocator()));
				ignoreUntilElement = localName;
			} else {
				switch (state) {
				case BEGIN:
					if (!"repository".equals(localName)) {
						error(new SAXParseException(UtilMessageBundle.SVAR_RESOURCE_EXPECTED_ELT.format("repository"),
								getDocumentLocator()));
						ignoreUntilElement = localName;
					} else {
						state = LIST;
					}
					break;

				case LIST:
					if (!"globalVariables".equals(localName)) {
						error(new SAXParseException(UtilMessageBundle.SVAR_RESOURCE_EXPECTED_ELT.format("globalVariables"), getDocumentLocator()));
						ignoreUntilElement = localName;
					} else {
						state = VARIABLE;
						list = SvarmodelFactory.eINSTANCE.createSubstitutionVariables();
					}
					break;

				case VARIABLE:
					if (!"globalVariable".equals(localName)) {
						error(new SAXParseException(UtilMessageBundle.SVAR_RESOURCE_EXPECTED_ELT.format("globalVariable"), getDocumentLocator()));
						ignoreUntilElement = localName;
					} else {
						state = VARIABLE_PROPERTY;
						currentVar = SvarmodelFactory.eINSTANCE.createSubstitutionVariable();
					}
					break;

				case VARIABLE_PROPERTY:
					// Accepts the twelve property names the format allows; any other name is
					// reported and skipped while the rest of the variable is still read.
					if (!"name".equals(localName) && !"value".equals(localName) && !"description".equals(localName)
							&& !"deploymentSettable".equals(localName) && !"serviceSettable".equals(localName)
							&& !"type".equals(localName) && !"modTime".equals(localName) && !"isOverride".equals(localName)
							&& !"useLookupValue".equals(localName) && !"lookupValue".equals(localName)
							&& !"credentialProvider".equals(localName) && !"constraint".equals(localName)) {
						error(new SAXParseException(UtilMessageBundle.SVAR_RESOURCE_INVALID_PROPERTY.format(localName),
								getDocumentLocator()));
						ignoreUntilElement = localName;
					} else {
						// Clears any text gathered since the last property, including whitespace
						// between elements, so only this element's characters make up its value.
						currentText.setLength(0);
						state = PROPERTY_VALUE;
					}
					break;

				// Properties hold text only; a child element is reported and skipped, and its text
				// is not added to the property's value.
				case PROPERTY_VALUE:
					error(new SAXParseException(UtilMessageBundle.SVAR_RESOURCE_ELT_NOT_ALLOWED.format(),
							getDocumentLocator()));
					ignoreUntilElement = localName;
					break;
				}
			}
		}

		public void endElement(String uri, String localName, String qName) throws SAXException {
			// The end tag of the skipped element is consumed here as well, so the state stays as
			// it was before the skipped start tag.
			if (ignoreUntilElement != null) {
				if (ignoreUntilElement.equals(localName))
					ignoreUntilElement = null;
				return;
			}
			String val;
			SubstitutionDataType dt;
			switch (state) {
			case LIST:
				state = BEGIN;
				break;

			case VARIABLE:
				// The list joins the resource contents only when the globalVariables end tag
				// arrives.
				SubstvarResourceImpl.this.getContents().add(list);
				list = null;
				state = LIST;
				break;

			case VARIABLE_PROPERTY:
				// Each variable is added to the list when its globalVariable element closes, so
				// the list keeps document order.
				list.getSubstitutionVariables().add(currentVar);
				currentVar = null;
				state = VARIABLE;
				break;

			case PROPERTY_VALUE:
				// The text is trimmed; for example, a value of "  abc " spread over lines becomes
				// "abc".
				val = currentText.toString().trim();
				// constraint is skipped here and modTime matches none of the branches below, so
				// both are accepted and then dropped.
				if (!"constraint".equals(localName)) {
					if ("name".equals(localName))
						currentVar.setName(val);
					else if ("value".equals(localName))
						currentVar.setDefaultValue(val);
					else if ("description".equals(localName))
						currentVar.setDescription(val);
					else if ("deploymentSettable".equals(localName)) {
						// The settable flags take true or false in any case: true adds the
						// visibility literal, false adds nothing, and any other text is reported.
						// isOverride and useLookupValue, by contrast, treat any text other than
						// true as false.
						if (val.equalsIgnoreCase("true"))
							currentVar.getVisibility().add(VisibilityType.DEPLOYMENT_ARTIFACT_LITERAL);
						else if (!val.equalsIgnoreCase("false"))
							error(new SAXParseException(UtilMessageBundle.SVAR_RESOURCE_INVALID_BOOLEAN.format(),
									getDocumentLocator()));
					} else if ("serviceSettable".equals(localName)) {
						if (val.equalsIgnoreCase("true"))
							currentVar.getVisibility().add(VisibilityType.SERVICE_LITERAL);
						else if (!val.equalsIgnoreCase("false"))
							error(new SAXParseException(UtilMessageBundle.SVAR_RESOURCE_INVALID_BOOLEAN.format(),
									getDocumentLocator()));
					} else if ("type".equals(localName)) {
						if ((dt = SubstitutionDataType.get(val)) != null)
							currentVar.setType(dt);
						else
							error(new SAXParseException(UtilMessageBundle.SVAR_RESOURCE_INVALID_DATATYPE.format(),
									getDocumentLocator()));
					} else if ("isOverride".equals(localName))
						currentVar.setOverrideValue(val.equalsIgnoreCase("true"));
					else if ("useLookupValue".equals(localName))
						currentVar.setUseLookupValue(val.equalsIgnoreCase("true"));
					else if ("lookupValue".equals(localName))
						currentVar.setLookupValue(val);
					else if ("credentialProvider".equals(localName))
						currentVar.setCredentialProvider(val);
				}
				// Goes back to expecting the next property of the same variable.
				state = VARIABLE_PROPERTY;
				break;
			}
		}

		/**
		 * Text is gathered only outside skipped elements; SAX can deliver it in several chunks, so
		 * it is appended here and read at the property's end tag.
		 */
		public void characters(char[] chars, int start, int length) throws SAXException {
			if (ignoreUntilElement == null)
				currentText.append(chars, start, length);
		}

	}
}
