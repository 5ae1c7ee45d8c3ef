/*
 * Runs the provisioner command-line tool on an argument file built over a fixture installation,
 * then checks the exit code, the printed paths and the trace file. The output goes to a byte
 * buffer. The buffer is then reset and reused for a run on a missing file, which must return 1 and
 * print an error and the usage text.
 */
package com.tibco.neo.machine.provisioner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tibco.neo.machine.MachineFixture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command-line tool provisions an argument file and prints the class path and library path.
 */
public class ProvisionerToolTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void printsThePathsOfAnArgumentFile() throws Exception {
		File home = ProvisionerFixture.installation(temp.newFolder("inst"), "p.a");
		File trace = new File(temp.getRoot(), "t.txt");
		// The argument file starts with a provisioner description and a traceTo location, then
		// adds the fixture's own arguments. The trace file is read afterwards for an OpDescription
		// entry.
		File args = MachineFixture.write(new File(temp.getRoot(), "args.txt"), "provisioner;description=\"x\",\ntraceTo;location=\""
				+ trace.toURI() + "\",\n" + ProvisionerFixture.arguments(home));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The captured output is the assertion message, so a wrong exit code shows what the tool
		// printed.
		assertEquals(out.toString(), 0, ProvisionerTool.run(new String[] { "-file", args.getPath() }, new PrintStream(out, true)));
		File plugins = new File(home, "plugins");
		// Expected order: the p.b folder, then the p.a and p.c jars, joined with the platform path
		// separator. Only the prefix up to "Provisioned in " is compared, so the text after it is
		// not checked.
		assertTrue(out.toString(), out.toString().startsWith("class path: " + new File(plugins, "p.b_1.0.0") + File.pathSeparator
				+ new File(plugins, "p.a_1.0.0.jar") + File.pathSeparator + new File(plugins, "p.c_1.0.0.jar") + System.lineSeparator()
				+ "library path: " + new File(plugins, "p.b_1.0.0/lib") + System.lineSeparator() + "Provisioned in "));
		assertTrue(new String(Files.readAllBytes(trace.toPath()), "UTF-8").contains("OpDescription"));

		// Resetting the buffer means the second run's output is checked on its own.
		out.reset();
		assertEquals(1, ProvisionerTool.run(new String[] { "-file", new File(temp.getRoot(), "none.txt").getPath() }, new PrintStream(out, true)));
		assertTrue(out.toString(), out.toString().contains("does not exist.") && out.toString().contains("Usage: ProvisionerTool"));
	}
}
