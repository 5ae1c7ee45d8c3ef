package com.tibco.neo.machine.provisioner;

import com.tibco.neo.machine.MachineFixture;

import java.io.File;
import java.io.IOException;

/**
 * Builds an installation for the provisioner tests: feature f.a holds p.a (jar, importing p.b.api) and p.b (folder,
 * exporting p.b.api, with native code for this machine); f.b requires f.a and holds p.c (jar), which requires the given bundle and
 * imports p.b.api.
 */
final class ProvisionerFixture {
	private ProvisionerFixture() {
	}

	static File installation(File home, String required) throws IOException {
		MachineFixture.write(new File(home, "features/f.a_1.0.0/feature.xml"), "<feature id=\"f.a\" version=\"1.0.0\">"
				+ "<plugin id=\"p.a\" version=\"1.0.0\" unpack=\"false\"/><plugin id=\"p.b\" version=\"1.0.0\"/></feature>");
		MachineFixture.write(new File(home, "features/f.b_1.0.0/feature.xml"), "<feature id=\"f.b\" version=\"1.0.0\">"
				+ "<requires><import feature=\"f.a\" version=\"1.0.0\"/></requires><plugin id=\"p.c\" version=\"1.0.0\" unpack=\"false\"/></feature>");
		MachineFixture.jar(new File(home, "plugins/p.a_1.0.0.jar"), "META-INF/MANIFEST.MF", manifest("p.a", "Export-Package: p.a.api\nImport-Package: p.b.api\n"));
		MachineFixture.write(new File(home, "plugins/p.b_1.0.0/META-INF/MANIFEST.MF"),
				manifest("p.b", "Export-Package: p.b.api\nBundle-NativeCode: lib/libb.so;osname=\"" + System.getProperty("os.name")
						+ "\";processor=\"" + System.getProperty("os.arch") + "\"\n"));
		MachineFixture.write(new File(home, "plugins/p.b_1.0.0/lib/libb.so"), "");
		MachineFixture.jar(new File(home, "plugins/p.c_1.0.0.jar"), "META-INF/MANIFEST.MF", manifest("p.c", "Require-Bundle: " + required + "\nImport-Package: p.b.api\n"));
		return home.getCanonicalFile();
	}

	/** The installation, and f.b as the output. */
	static String arguments(File home) {
		return "gatherTIBCOInstallation;location=\"" + home.toURI() + "\",outputReleaseUnit;componentID=f.b;range=\"[1.0.0,2.0.0)\"";
	}

	private static String manifest(String name, String headers) {
		return "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: " + name + "\nBundle-Version: 1.0.0\n" + headers;
	}
}
