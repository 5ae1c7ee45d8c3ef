/*
 * Tests the .substvar resource, which reads a repository XML of globalVariables into one
 * SubstitutionVariables root and writes it back. substvar builds the same three-variable document
 * for any namespace, and write puts bytes into a temporary file. load opens a file in a new
 * resource set with the substvar extension mapped to SubstvarResourceFactoryImpl and the given
 * options. The tests cover a change-and-save round trip and a file sealed with AES-GCM that loads
 * only with keystore options. They also cover namespace and content errors with their messages and
 * positions, and the save rules for wrong and empty contents.
 */
package com.tibco.neo.svar.svarmodel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tibco.neo.model.serialization.CustomResource.ENCRYPTION_OPTION_KEY;
import com.tibco.neo.svar.svarmodel.SubstitutionDataType;
import com.tibco.neo.svar.svarmodel.SubstitutionVariable;
import com.tibco.neo.svar.svarmodel.SubstitutionVariables;
import com.tibco.neo.svar.svarmodel.SvarmodelFactory;
import com.tibco.neo.svar.svarmodel.VisibilityType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SubstvarResourceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String substvar(String ns) {
		// The three variables cover what the tests read. host has one settable flag true. port has
		// both flags true, type Integer and isOverride. secret has type Password and an escaped
		// ampersand in its description.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<repository xmlns=\"" + ns + "\">\n<globalVariables>\n"
				+ "<globalVariable><name>host</name><value>localhost</value><deploymentSettable>true</deploymentSettable>"
				+ "<serviceSettable>false</serviceSettable><type>String</type><modTime>1</modTime></globalVariable>\n"
				+ "<globalVariable><name>port</name><value>7222</value><deploymentSettable>true</deploymentSettable>"
				+ "<serviceSettable>true</serviceSettable><type>Integer</type><isOverride>true</isOverride></globalVariable>\n"
				+ "<globalVariable><name>secret</name><value>#!x</value><type>Password</type>"
				+ "<description>a &amp; b</description></globalVariable>\n</globalVariables>\n</repository>\n";
	}

	private File write(String name, byte[] content) throws IOException {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), content);
		return f;
	}

	private static Resource load(File f, Map<Object, Object> options) throws IOException {
		ResourceSetImpl rs = new ResourceSetImpl();
		// Each call uses a new resource set, so a second load reads the file again instead of
		// returning a cached resource.
		rs.getResourceFactoryRegistry().getExtensionToFactoryMap().put("substvar", new SubstvarResourceFactoryImpl());
		Resource r = rs.createResource(URI.createFileURI(f.getAbsolutePath()));
		r.load(options);
		return r;
	}

	private static SubstitutionVariable var(Resource r, int i) {
		// The first root is cast to SubstitutionVariables, and i must be a valid index into its
		// list.
		return (SubstitutionVariable)((SubstitutionVariables)r.getContents().get(0)).getSubstitutionVariables().get(i);
	}

	/** A .substvar file loads, is changed and saved, and loads again with the change. */
	@Test
	public void loadChangeSaveLoad() throws Exception {
		File f = write("defaultVars.substvar", substvar("http://www.tibco.com/xmlns/repo/types/2002").getBytes(StandardCharsets.UTF_8));
		Resource r = load(f, null);
		SubstitutionVariables vars = (SubstitutionVariables)r.getContents().get(0);
		assertEquals(3, vars.getSubstitutionVariables().size());
		// Both settable flags being true give two visibility entries, and the isOverride element
		// sets overrideValue.
		SubstitutionVariable port = var(r, 1);
		assertEquals("port", port.getName());
		assertEquals("7222", port.getDefaultValue());
		// The type text Integer maps to INTEGER_LITERAL.
		assertEquals(SubstitutionDataType.INTEGER_LITERAL, port.getType());
		assertEquals(2, port.getVisibility().size());
		assertTrue(port.isOverrideValue());
		// The &amp; entity in the description reads back as a plain ampersand.
		assertEquals("a & b", var(r, 2).getDescription());

		port.setDefaultValue("7243");
		// Clearing host's visibility must survive the save as an empty list.
		var(r, 0).getVisibility().clear();
		SubstitutionVariable added = SvarmodelFactory.eINSTANCE.createSubstitutionVariable();
		added.setName("url");
		added.setType(SubstitutionDataType.STRING_LITERAL);
		// The value holds <, &, quotes and %% markers, so the writer must escape it for XML and
		// the reader must return it unchanged.
		added.setDefaultValue("tcp://<host>:%%port%%?a=1&b='2'");
		added.getVisibility().add(VisibilityType.SERVICE_LITERAL);
		vars.getSubstitutionVariables().add(added);
		// Null options save to the resource's own URI, which replaces the file loaded above.
		r.save(null);

		Resource again = load(f, null);
		assertEquals(4, ((SubstitutionVariables)again.getContents().get(0)).getSubstitutionVariables().size());
		assertEquals("7243", var(again, 1).getDefaultValue());
		assertTrue(var(again, 0).getVisibility().isEmpty());
		// The variable read with type Password is V5X_PASSWORD_LITERAL after the save and reload.
		assertEquals(SubstitutionDataType.V5X_PASSWORD_LITERAL, var(again, 2).getType());
		assertEquals("tcp://<host>:%%port%%?a=1&b='2'", var(again, 3).getDefaultValue());
		assertEquals(VisibilityType.SERVICE_LITERAL, var(again, 3).getVisibility().get(0));
	}

	/** The same file encrypted for the stand-in encryptor loads when the five options are given. */
	@Test
	public void encryptedFileLoadsWithTheFiveOptions() throws Exception {
		// A new AES key is stored in a PKCS12 keystore under the alias svars, with an entry
		// password separate from the store password. The load options must name all of these.
		SecretKey key = KeyGenerator.getInstance("AES").generateKey();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setEntry("svars", new KeyStore.SecretKeyEntry(key), new KeyStore.PasswordProtection("keypass".toCharArray()));
		File ksFile = new File(tmp.getRoot(), "keys.p12");
		try (OutputStream os = new FileOutputStream(ksFile)) {
			ks.store(os, "storepass".toCharArray());
		}
		// GCM uses a 12-byte random IV, which is written in front of the ciphertext. The file is
		// therefore the IV followed by the sealed bytes, with the 128-bit tag at their end.
		byte[] iv = new byte[12];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
		byte[] sealed = cipher.doFinal(substvar("http://www.tibco.com/xmlns/repo/types/2002").getBytes(StandardCharsets.UTF_8));
		byte[] content = new byte[iv.length + sealed.length];
		System.arraycopy(iv, 0, content, 0, iv.length);
		System.arraycopy(sealed, 0, content, iv.length, sealed.length);
		File f = write("sealed.substvar", content);

		Map<Object, Object> options = new HashMap<Object, Object>();
		// These are the keystore path, type, alias, store password and key entry password, and
		// each must match the values used to build the keystore above.
		options.put(ENCRYPTION_OPTION_KEY.KEYSTORE_PATH, ksFile.getAbsolutePath());
		options.put(ENCRYPTION_OPTION_KEY.KEYSTORE_TYPE, "PKCS12");
		options.put(ENCRYPTION_OPTION_KEY.ALIAS, "svars");
		options.put(ENCRYPTION_OPTION_KEY.PASSWORD, "storepass");
		options.put(ENCRYPTION_OPTION_KEY.PRIVATE_KEY, "keypass");
		Resource r = load(f, options);
		// Reading the third variable's name and value shows that the whole document was decrypted
		// and parsed.
		assertEquals("secret", var(r, 2).getName());
		assertEquals("#!x", var(r, 2).getDefaultValue());

		// Without the options the sealed bytes are parsed as they are and fail.
		try {
			load(f, null);
			fail("sealed content parsed as XML");
		} catch (IOException expected) {
		}
	}

	/** A file in another namespace fails with the resource's own message. */
	@Test
	public void wrongNamespaceGivesResourceMessage() throws Exception {
		// This is the same document under another namespace, and loading it must fail.
		File f = write("other.substvar", substvar("http://example.com/other").getBytes(StandardCharsets.UTF_8));
		try {
			load(f, null);
			fail("file in another namespace loaded");
		} catch (IOException e) {
			// The outer IOException carries the serialization bundle's generic read error. Its
			// cause carries the svar-specific message with the place of the repository element.
			assertEquals(com.tibco.neo.model.serialization.SerializationMessageBundle.XML_COMPATIBILITY_RESOURCE_READ_ERROR.format(), e.getMessage());
			String detail = e.getCause().getMessage();
			assertTrue(detail, detail.contains(UtilMessageBundle.SVAR_RESOURCE_INVALID_NS_URI.format()));
			assertTrue(detail, detail.contains("at line 2"));
		}
	}

	/** Each misplaced or malformed part is reported with its place and the load fails; a cut-off file is a fatal error. */
	@Test
	public void badPartsAreReportedWithTheirPlace() throws Exception {
		String start = "<repository xmlns=\"http://www.tibco.com/xmlns/repo/types/2002\">\n<globalVariables>\n";
		// The document has one error of each kind: an unknown color element, a settable flag that
		// is neither true nor false, the unknown type Float, and a value that holds an element.
		File f = write("bad.substvar", (start + "<globalVariable><name>a</name><color>red</color>\n"
				+ "<deploymentSettable>maybe</deploymentSettable>\n"
				+ "<type>Float</type><value>x<b>y</b></value></globalVariable>\n</globalVariables></repository>").getBytes(StandardCharsets.UTF_8));
		try {
			load(f, null);
			fail("bad file loaded");
		} catch (IOException e) {
			// All errors are collected and joined with commas into one message in document order,
			// instead of stopping at the first.
			assertEquals("The XML document has errors: Error at line 3, column 38: color is not a property of a global variable, "
					+ "Error at line 4, column 47: A settable flag must be true or false, "
					+ "Error at line 5, column 19: Unknown variable type: the types are Boolean, Integer, String, Password and Long, "
					+ "Error at line 5, column 30: A global variable property holds text only, not elements", e.getCause().getMessage());
		}
		// "<globalVariable><name>a</name>" is 30 characters long, so the cut-off file fails with a
		// fatal error at column 31, just past that text.
		f = write("cut.substvar", (start + "<globalVariable><name>a</name>").getBytes(StandardCharsets.UTF_8));
		try {
			load(f, null);
			fail("cut-off file loaded");
		} catch (IOException e) {
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().startsWith("The XML document has errors: Fatal error at line 3, column 31: "));
		}
	}

	/** Save takes only one SubstitutionVariables; an empty list loads back as a list, an unset value stays unset. */
	@Test
	public void saveRulesAndEmptyParts() throws Exception {
		File f = new File(tmp.getRoot(), "new.substvar");
		// The resource comes straight from the factory without a resource set, so no extension
		// mapping is needed.
		Resource r = new SubstvarResourceFactoryImpl().createResource(URI.createFileURI(f.getAbsolutePath()));
		// Only a SubstitutionVariables root can be saved, so a SymbolTable root makes save throw
		// with the invalid-contents message.
		r.getContents().add(SvarmodelFactory.eINSTANCE.createSymbolTable());
		try {
			r.save(null);
			fail("symbol table saved as .substvar");
		} catch (IOException e) {
			assertEquals(UtilMessageBundle.SVAR_RESOURCE_INVALID_RESOURCE_CONTENTS.format(), e.getMessage());
		}
		r.getContents().clear();
		SubstitutionVariables vars = SvarmodelFactory.eINSTANCE.createSubstitutionVariables();
		r.getContents().add(vars);
		r.save(null);
		assertTrue(((SubstitutionVariables)load(f, null).getContents().get(0)).getSubstitutionVariables().isEmpty());

		SubstitutionVariable unset = SvarmodelFactory.eINSTANCE.createSubstitutionVariable();
		// The quote in the name must be escaped on save and come back unchanged.
		unset.setName("q\"x");
		vars.getSubstitutionVariables().add(unset);
		r.save(null);
		assertEquals("q\"x", var(load(f, null), 0).getName());
		// No default value was set, so the reloaded value is null rather than an empty string.
		assertNull(var(load(f, null), 0).getDefaultValue());
	}
}
