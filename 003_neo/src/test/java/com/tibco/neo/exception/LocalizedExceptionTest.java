/*
 * Builds exceptions from bundle messages and checks how getMessage assembles their text. The order
 * is the exception's own formatted text, then the children's texts, then the causes. The
 * getMessage flags leave parts out. A message and its arguments must also survive Java
 * serialization.
 */
package com.tibco.neo.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

import com.tibco.neo.model.types.TypesMessageBundle;
import com.tibco.neo.util.UtilMessageBundle;

/** Exceptions built from bundle messages show their .properties text, arguments and children. */
public class LocalizedExceptionTest
{
	@Test
	public void messageWithArgumentsChildrenAndCause() throws Exception
	{
		ContainingException e = new ContainingException(UtilMessageBundle.FILE_INVALID_FOLDER, "/nowhere");
		e.addChild(new BaseException(TypesMessageBundle.INFO_INVALID_RU_ID, "a b"));
		// A child built from plain text shows up as "***plain***" in the parent's message.
		e.addChild(new BaseException("plain", new IOException("disk")));
		String m = e.getMessage();
		assertTrue(m, m.startsWith("The folder /nowhere does not exist"));
		assertTrue(m, m.contains("The component ID \"a b\" is invalid."));
		assertTrue(m, m.contains("***plain***"));
		// The identifier is the bundle name "com.tibco.neo.util.Resources" joined by a dot to the
		// field name.
		assertEquals("com.tibco.neo.util.Resources.FILE_INVALID_FOLDER", e.getIdentifier());

		// The message and its arguments survive serialization.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			// The new Object() argument is not Serializable, so it is written as its
			// String.valueOf text. That is why the read-back message ends in "java.lang.Object@"
			// followed by a hash.
			out.writeObject(new BaseException(UtilMessageBundle.FILE_RENAME_ERROR, "a", new Object()));
		}
		BaseException back = (BaseException) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertTrue(back.getMessage(), back.getMessage().startsWith("The file a could not be renamed to java.lang.Object@"));
	}

	/** Own text, then children joined by ", ", then the cause chain; the options leave parts out; the runtime twin does the same. */
	@Test
	public void messagePartsAndOptions()
	{
		ContainingException c = new ContainingException(UtilMessageBundle.CHANGE_ROLLBACK_FAILURE_CONTAINER, new IOException("disk"));
		c.addChild(new BaseException(UtilMessageBundle.FILE_DELETE_ERROR, "a"));
		c.addChild(new BaseException(UtilMessageBundle.FILE_MISSING_FOLDER, new IllegalStateException("busy")));
		// A child without text adds neither text nor separator.
		c.addChild(new ContainingException());
		String own = "Some changes could not be rolled back.";
		String children = "The file a could not be deleted., No folder was given.";
		// The children are joined by ", ", and the empty child adds nothing. The second child's
		// IllegalStateException cause comes before the container's own IOException cause.
		assertEquals(own + ": " + children + ": java.lang.IllegalStateException: busy: java.io.IOException: disk", c.getMessage());
		// With the first flag false, every cause is dropped, the children's causes included.
		assertEquals(own + ": " + children, c.getMessage(false, true));
		// With the second flag false, the children and their causes are dropped, but the
		// container's own cause stays.
		assertEquals(own + ": java.io.IOException: disk", c.getMessage(true, false));
		// This is true because a child's cause is an IllegalStateException, even though the
		// container's own cause is a checked IOException.
		assertTrue(ExceptionUtils.chainContainsRuntimeException(c));
		assertFalse(ExceptionUtils.chainContainsRuntimeException(new BaseException(new IOException("x"))));

		ContainingRuntimeException r = new ContainingRuntimeException(UtilMessageBundle.CHANGE_ROLLBACK_FAILURE_CONTAINER);
		r.addChild(new BaseException(UtilMessageBundle.FILE_DELETE_ERROR, "a"));
		// A container with no cause ends right after its children's text.
		assertEquals(own + ": The file a could not be deleted.", r.getMessage());
		// A plain BaseException shows its cause only when asked.
		BaseException b = new BaseException(UtilMessageBundle.FILE_DELETE_ERROR, new Object[] {"a"}, new IOException("disk"));
		// The one-argument form leaves the cause out; getMessage(true) appends ": " and then the
		// cause.
		assertEquals("The file a could not be deleted.", b.getMessage());
		assertEquals("The file a could not be deleted.: java.io.IOException: disk", b.getMessage(true));
	}
}
