/*
 * Static helpers that lay out files on disk for the tests. write and jar first create the parent
 * folders, then store UTF-8 text, either as a plain file or as jar entries. installation uses both
 * to build a small two-feature tree under home, with one folder plug-in and two jar plug-ins.
 * machine wraps a home in a machine model whose single installation points at home, home/features
 * and home/plugins, so installation and machine are meant to be given the same home.
 */
package com.tibco.neo.machine;

import com.tibco.corona.models.installation.machinemodel.Machine;
import com.tibco.corona.models.installation.machinemodel.MachinemodelFactory;
import com.tibco.corona.models.installation.machinemodel.TIBCOInstallation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/**
 * Builds installation folders (features/, plugins/) and machines for the tests.
 */
public final class MachineFixture {
	private MachineFixture() {
	}

	public static File write(File file, String text) throws IOException {
		// The result of mkdirs is ignored; if the folder cannot be made, Files.write fails instead
		// with an IOException.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	/** A jar with the given entries, given as name, text, name, text... */
	public static File jar(File file, String... entries) throws IOException {
		file.getParentFile().mkdirs();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(file))) {
			// Entries are read as name and text pairs, so an odd count throws
			// ArrayIndexOutOfBoundsException at the last name after the earlier pairs are written;
			// the try block still closes the stream.
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new JarEntry(entries[i]));
				out.write(entries[i + 1].getBytes("UTF-8"));
			}
		}
		return file;
	}

	/** A machine with one installation at home, with home/features and home/plugins. */
	public static Machine machine(File home) {
		Machine machine = MachinemodelFactory.eINSTANCE.createMachine();
		TIBCOInstallation installation = MachinemodelFactory.eINSTANCE.createTIBCOInstallation();
		installation.setInstallHome(home.toURI());
		installation.setFeaturesDirectory(new File(home, "features").toURI());
		installation.setPluginsDirectory(new File(home, "plugins").toURI());
		machine.getInstallations().add(installation);
		return machine;
	}

	/** Two features: f.a with p.a (jar) and p.b (folder), f.b with p.c (jar) requiring f.a. */
	public static void installation(File home) throws IOException {
		// f.a lists p.a with unpack="false" and p.b without an unpack attribute, and the files
		// below match that: p.a as a jar and p.b as a folder.
		write(new File(home, "features/f.a_1.0.0/feature.xml"), "<feature id=\"f.a\" version=\"1.0.0\" label=\"Feature A\">"
				+ "<plugin id=\"p.a\" version=\"1.0.0\" unpack=\"false\"/><plugin id=\"p.b\" version=\"1.0.0\"/></feature>");
		// f.b depends on f.a through its requires import, so a caller that asks for f.b also needs
		// f.a's plug-ins.
		write(new File(home, "features/f.b_1.0.0/feature.xml"), "<feature id=\"f.b\" version=\"1.0.0\">"
				+ "<requires><import feature=\"f.a\" version=\"1.0.0\"/></requires><plugin id=\"p.c\" version=\"2.0.0\" unpack=\"false\"/></feature>");
		// Each manifest names only a symbolic name; none carries a Bundle-Version, so versions
		// come from the feature.xml entries and the file names.
		jar(new File(home, "plugins/p.a_1.0.0.jar"), "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nBundle-SymbolicName: p.a\n");
		write(new File(home, "plugins/p.b_1.0.0/META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\nBundle-SymbolicName: p.b\n");
		jar(new File(home, "plugins/p.c_2.0.0.jar"), "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nBundle-SymbolicName: p.c\n");
	}
}
