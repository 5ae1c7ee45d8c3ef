/*
 * Tests how LaunchDecoder turns a launch map into a model and how LaunchEncoder turns a model, or
 * an EMF machine model, back into a launch map. Machine models are built in memory through
 * MachinemodelFactory, with the EClass looked up by name. Each OSGi runtime the helper makes gets
 * a framework property "id" set to its version, or "none" when it has none. That lets a test read
 * back which runtime the encoder picked. failure() turns the expected exception into its message,
 * and map() from OSGiLauncherTest builds the key/value maps.
 */
package com.tibco.neo.machine.osgi;

import static com.tibco.neo.machine.osgi.OSGiLauncherTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tibco.corona.models.installation.machinemodel.JavaProcess;
import com.tibco.corona.models.installation.machinemodel.JavaRuntime;
import com.tibco.corona.models.installation.machinemodel.Machine;
import com.tibco.corona.models.installation.machinemodel.MachinemodelFactory;
import com.tibco.corona.models.installation.machinemodel.MachinemodelPackage;
import com.tibco.corona.models.installation.machinemodel.OSGiRuntime;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.neo.model.types.ComponentID;
import com.tibco.neo.model.types.VersionNumber;
import com.tibco.neo.model.types.VersionNumberRange;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.junit.Test;

/**
 * The launch map rules of LaunchDecoder and LaunchEncoder: failures gathered and recorded,
 * keys that both sides agree on, runtime selection by name, version and range, start levels.
 */
public class LaunchCodecTest {
	/**
	 * The decoder keeps going after a bad value, so one call reports every problem, not just the
	 * first.
	 */
	@Test
	public void decoderRecordsEveryFailureAndThrowsTheFirst() throws Exception {
		// The uri is a String rather than a URI, so this member fails to decode.
		Map<String, Object> member = map("componentID", "a", "version", "1.0.0", "uri", "file:/a.jar");
		// The map holds four faults: an Integer framework property value, the member's String uri,
		// a members entry that is not a Map, and a Long start level where an Integer is required.
		Map<String, Object> parameters = map("frameworkProperties", map("k", 1), "members", Arrays.asList(member, "x"),
			"frameworkStartLevel", 6L);
		String first = "The launch parameter frameworkProperties[k] must be a class java.lang.String, not a class java.lang.Integer.";
		String uri = "The launch parameter members[0].uri must be a class java.net.URI, not a class java.lang.String.";
		// decode throws only the first failure it met.
		assertEquals(first, failure(() -> LaunchDecoder.decode(parameters)));
		// Every failure is stored under "throwables" in the parameters map, in the order the keys
		// were checked.
		assertEquals(Arrays.asList(first, uri, "The launch parameter members[1] must be a interface java.util.Map, not a class java.lang.String.",
			"The launch parameter frameworkStartLevel must be a class java.lang.Integer, not a class java.lang.Long."), messages(parameters.get("throwables")));
		// The member map gets its own "throwables" list, holding only the failure found inside it.
		assertEquals(Arrays.asList(uri), messages(member.get("throwables")));

		// A null map is treated as one without members, which are required.
		assertEquals("The launch parameter members is missing.", failure(() -> LaunchDecoder.decode(null)));
		assertEquals("The launch parameter members is empty.", failure(() -> LaunchDecoder.decode(map("members", new ArrayList<Object>()))));
		// A valid member lets decoding get past members and reach the release units.
		Map<String, Object> valid = map("componentID", "a", "version", "1.0.0", "uri", URI.create("file:/a.jar"));
		// A fault nested in a release unit's dependency list is reported by its index in that
		// list; here the flag is the String "true", not a Boolean.
		assertEquals("The launch parameter dependentProductFeatures[0].optional must be a class java.lang.Boolean, not a class java.lang.String.",
			failure(() -> LaunchDecoder.decode(map("members", Arrays.asList(valid), "releaseUnits", Arrays.asList(map("componentID", "ru", "version", "1.0.0",
				"dependentProductFeatures", Arrays.asList(map("componentID", "d", "range", "[1,2)", "optional", "true"))))))));
	}

	/**
	 * Decoding and then encoding a fully valid map must give back an equal map, so the two sides
	 * agree on every key and type.
	 */
	@Test
	public void encoderGivesBackTheMapTheDecoderRead() {
		Map<String, Object> optional = map("componentID", "d1", "range", "[1.0.0,2.0.0)", "optional", Boolean.TRUE);
		// A required dependency is given with an explicit FALSE, so the round trip shows whether
		// the encoder writes it back.
		Map<String, Object> required = map("componentID", "d2", "range", "1.0.0", "optional", Boolean.FALSE);
		Map<String, Object> launch = map("frameworkProperties", map("a", "b"), "systemProperties", map("c", "d"),
			"frameworkStartLevel", 6, "initialBundleStartLevel", 4,
			"members", Arrays.asList(map("componentID", "osgi", "version", "3.18.600", "uri", URI.create("file:/osgi.jar"))),
			"releaseUnitMembers", Arrays.asList(map("componentID", "m", "version", "1.0.0", "uri", URI.create("file:/m.jar"), "bundleStartLevel", 3)),
			"releaseUnits", Arrays.asList(map("componentID", "ru", "version", "1.0.0", "customProperties", map("e", "f"),
				"releaseUnitMembers", Arrays.asList(map("componentID", "n", "version", "2.0.0", "uri", URI.create("file:/n.jar"))),
				"dependentProductFeatures", Arrays.asList(optional, required))));
		Map<String, Object> encoded = LaunchEncoder.encode(LaunchDecoder.decode(launch));
		required.remove("optional"); // a dependency is written as optional only when it is
		// After dropping the FALSE flag the maps are equal, so Integer start levels, URIs and
		// nested maps come back unchanged.
		assertEquals(launch, encoded);
	}

	/**
	 * Only OSGiRuntime entries with the requested name are candidates; the JavaRuntime and the
	 * runtime named "other" are decoys.
	 */
	@Test
	public void encoderPicksTheRuntimeByNameVersionAndRange() throws Exception {
		Machine machine = MachinemodelFactory.eINSTANCE.createMachine();
		runtime(machine, "OSGiRuntime", "rt", "1.0.0");
		runtime(machine, "OSGiRuntime", "rt", "2.0.0");
		// A runtime with no version; its "id" property reads "none".
		runtime(machine, "OSGiRuntime", "rt", null);
		runtime(machine, "JavaRuntime", "rt", "3.0.0");
		runtime(machine, "OSGiRuntime", "other", "4.0.0");

		// With no version constraint, 2.0.0 beats both 1.0.0 and the runtime that has no version.
		assertEquals("2.0.0", id(LaunchEncoder.encode(machine, "rt")));
		// The range includes 1.0.0 and excludes 2.0.0, so 1.0.0 is the only versioned match.
		assertEquals("1.0.0", id(LaunchEncoder.encode(machine, "rt", new VersionNumberRange("[1.0.0,2.0.0)"))));
		// The range excludes 1.0.0 and includes 2.0.0.
		assertEquals("2.0.0", id(LaunchEncoder.encode(machine, "rt", new VersionNumberRange("(1.0.0,2.0.0]"))));
		// Neither versioned runtime is below 1.0.0, and the test expects the runtime with no
		// version to be chosen.
		assertEquals("none", id(LaunchEncoder.encode(machine, "rt", new VersionNumberRange("[0.0.0,1.0.0)"))));
		assertEquals("1.0.0", id(LaunchEncoder.encode(machine, "rt", new VersionNumber("1.0.0"))));
		// The JavaRuntime 3.0.0 and "other" 4.0.0 both fall in this range, but neither counts, so
		// the encoder fails.
		assertEquals("The machine model has no OSGi runtime named rt with a version in [2.0.1,5.0.0).",
			failure(() -> LaunchEncoder.encode(machine, "rt", new VersionNumberRange("[2.0.1,5.0.0)"))));
		// 3.0.0 exists only on the JavaRuntime, so an exact version lookup finds nothing.
		assertEquals("The machine model has no OSGi runtime named rt with version 3.0.0.", failure(() -> LaunchEncoder.encode(machine, "rt", new VersionNumber("3.0.0"))));
		assertEquals("The machine model has no OSGi runtime named x.", failure(() -> LaunchEncoder.encode(machine, "x")));
	}

	/**
	 * Start levels come from framework properties whose key ends in a number. The system
	 * properties come only from the processes that host the runtime.
	 */
	@Test
	public void runtimeStartLevelsAndItsProcessesSystemPropertiesReachTheLaunch() throws Exception {
		Machine machine = MachinemodelFactory.eINSTANCE.createMachine();
		OSGiRuntime runtime = runtime(machine, "OSGiRuntime", "rt", null);
		// The value's entries are trimmed after the comma, and "b:2.0.0" names b at a given
		// version.
		runtime.getFrameworkProperties().put("amx.runtime.bundle.startLevel.3", "a, b:2.0.0");
		runtime.getFrameworkProperties().put("amx.runtime.custom.bundle.startLevel.5", "b,c");
		// A key whose suffix is not a number gives no level, so d stays without one.
		runtime.getFrameworkProperties().put("amx.runtime.bundle.startLevel.x", "d");
		runtime.getFrameworkMembers().add(member("a", "1.0.0"));
		for (String name : new String[] {"a", "b", "c", "d"}) {
			runtime.getReleaseUnitMembers().add(member(name, name.equals("b") ? "2.0.0" : "1.0.0"));
		}
		JavaProcess hosting = process(machine, "p1", "x", "1");
		hosting.getRuntimes().add(runtime);
		// p2 does not host the runtime, so its property y must not reach the launch.
		process(machine, "p2", "y", "2");

		Map<String, Object> launch = LaunchEncoder.encode(runtime);
		// Framework member a gets no level, although a is listed at level 3; start levels apply
		// only to release unit members.
		assertNull(((Map<?, ?>) ((List<?>) launch.get("members")).get(0)).get("bundleStartLevel"));
		List<Object> levels = new ArrayList<Object>();
		for (Object member : (List<?>) launch.get("releaseUnitMembers")) {
			levels.add(((Map<?, ?>) member).get("bundleStartLevel"));
		}
		// The members come out in the order they were added (a, b, c, d). a gets 3 and c gets 5. b
		// is listed at both 3 and 5 and takes 3, and d gets none.
		assertEquals(Arrays.asList(3, 3, 5, null), levels); // componentID:version wins over componentID
		assertEquals(Collections.singletonMap("x", "1"), launch.get("systemProperties"));
	}

	private static OSGiRuntime runtime(Machine machine, String type, String name, String version) {
		// The cast to JavaRuntime works for "OSGiRuntime" too, since both test cases rely on that
		// type being a JavaRuntime.
		JavaRuntime runtime = (JavaRuntime) create(type);
		runtime.setName(name);
		runtime.setVersion(version == null ? null : new VersionNumber(version));
		machine.getRuntimes().add(runtime);
		if (runtime instanceof OSGiRuntime) {
			((OSGiRuntime) runtime).getFrameworkProperties().put("id", version == null ? "none" : version);
			return (OSGiRuntime) runtime;
		}
		// Non-OSGi runtimes are still added to the machine, but the caller gets null for them.
		return null;
	}

	private static JavaProcess process(Machine machine, String name, String key, String value) {
		JavaProcess process = (JavaProcess) create("JavaProcess");
		process.setName(name);
		process.getSystemProperties().put(key, value);
		machine.getOsProcesses().add(process);
		return process;
	}

	private static ReleaseUnitMember member(String name, String version) {
		ReleaseUnitMember member = MachinemodelFactory.eINSTANCE.createReleaseUnitMember();
		member.setComponentID(new ComponentID(name));
		member.setVersion(new VersionNumber(version));
		// Each member's location is file:/<name>.jar, which makes the encoded uri predictable.
		member.setLocation(URI.create("file:/" + name + ".jar"));
		return member;
	}

	private static EObject create(String type) {
		// The EClass is looked up by name in the machinemodel package, so type must match a
		// classifier name there exactly.
		return MachinemodelFactory.eINSTANCE.create((EClass) MachinemodelPackage.eINSTANCE.getEClassifier(type));
	}

	private static String id(Map<String, Object> launch) {
		// Reads back the "id" property that runtime() stored, showing which runtime the encoder
		// took.
		return ((Map<?, ?>) launch.get("frameworkProperties")).get("id").toString();
	}

	/** The message of the IllegalArgumentException or OSGiLauncherException that call throws. */
	private static String failure(Callable<?> call) throws Exception {
		try {
			// Only IllegalArgumentException and OSGiLauncherException count as the expected
			// failure; any other exception propagates to the test.
			call.call();
		}
		catch (IllegalArgumentException | OSGiLauncherException expected) {
			return expected.getMessage();
		}
		// The call returned normally, so the expected failure never happened.
		throw new AssertionError("no failure");
	}

	private static List<String> messages(Object throwables) {
		List<String> messages = new ArrayList<String>();
		for (Object throwable : (List<?>) throwables) {
			// Each entry of a "throwables" list is cast to Throwable, so this helper expects only
			// exceptions there.
			messages.add(((Throwable) throwable).getMessage());
		}
		return messages;
	}
}
