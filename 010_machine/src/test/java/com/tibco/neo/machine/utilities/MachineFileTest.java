/*
 * Creates a machine model file, refuses to create it a second time, and writes it through a lock
 * context. A .prp file next to the model asks for one backup. A second context on the same file
 * shows three things: updateMachine takes the lock, a waiting context fails with the holder's ID,
 * and abortMachine releases the lock. A second test saves a VersionClosure ahead of the machine
 * and checks that deserializeMachine still returns the machine.
 */
package com.tibco.neo.machine.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tibco.corona.models.installation.machinemodel.Machine;
import com.tibco.neo.machine.MachineFixture;
import com.tibco.neo.model.componentjar.ComponentjarFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Machine model files are created, locked, updated and flushed with backups, and read back.
 */
public class MachineFileTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void createLockUpdateFlushWithBackups() throws Exception {
		File home = temp.newFolder("home");
		MachineUtilities utilities = new MachineUtilities();
		URI location = MachineUtilities.getDefaultMachineModelURI(home);
		// The path is tools/machinemodel/<name>/<version>/machine.xmi under home. With a null last
		// argument the version part is still 1.0.0.
		assertEquals(new File(home, "tools/machinemodel/p/1.0.0/machine.xmi"), MachineUtilities.getMachineModelFile(home, "p", null));
		utilities.createMachine(location, MachineFixture.machine(home));
		try {
			// A second create on an existing file must throw an IOException saying it already
			// exists.
			utilities.createMachine(location, null);
			fail("overwrote the machine file");
		} catch (IOException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("already exists"));
		}
		File file = new File(location);
		// backupFiles=1 keeps one backup, so after two flushes .bk1 exists and .bk2 does not.
		MachineFixture.write(new File(file.getPath() + ".prp"), "backupFiles=1\n");

		LockMachineContext lock = utilities.lockMachine(location);
		for (String name : new String[] { "one", "two" }) {
			// Each updateMachine/flushMachine pair takes the lock, writes the model and releases
			// the lock, so the lock is not held after the loop.
			lock.updateMachine().setName(name);
			lock.flushMachine();
		}
		assertFalse(lock.isLocked());
		assertTrue(new File(file.getPath() + ".bk1").exists());
		assertFalse(new File(file.getPath() + ".bk2").exists());
		LockMachineContext other = utilities.lockMachine(location);
		assertEquals("two", other.readMachine().getName());

		// A second context on the same file waits for the lock, then fails with the lock's message.
		lock.updateMachine();
		// A short lock timeout makes the second context's updateMachine give up while lock still
		// holds the file.
		other.setLockTimeout(300);
		try {
			other.updateMachine();
			fail("two contexts held the lock");
		} catch (LockFailedException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("locked by " + lock.getID()));
		}
		// abortMachine releases lock without writing, so other can now take the lock and still
		// reads "two".
		lock.abortMachine();
		assertEquals("two", other.updateMachine().getName());
		other.abortMachine();
		lock.destroy();
		other.destroy();
	}

	@Test
	public void leadingVersionClosureIsDropped() throws Exception {
		// The file URI only names the resource; the resource is saved to a byte buffer, not to
		// disk.
		Resource resource = new XMIResourceFactoryImpl().createResource(org.eclipse.emf.common.util.URI.createFileURI("/m.xmi"));
		resource.getContents().add(ComponentjarFactory.eINSTANCE.createVersionClosure());
		resource.getContents().add(MachineFixture.machine(temp.getRoot()));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		resource.save(out, null);
		// The machine is the second root object; deserializeMachine must skip the leading
		// VersionClosure to return it.
		Machine machine = new MachineUtilities().deserializeMachine(URI.create("file:/m.xmi"), new ByteArrayInputStream(out.toByteArray()));
		assertEquals(temp.getRoot().toURI(), machine.getInstallations().get(0).getInstallHome());
	}
}
