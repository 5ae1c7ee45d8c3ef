package com.tibco.neo.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

import com.tibco.neo.model.types.TypesMessageBundle;
import com.tibco.neo.util.UtilMessageBundle;

/** C1: exceptions built from bundle messages show their .properties text, arguments and children. */
public class LocalizedExceptionTest
{
	@Test
	public void messageWithArgumentsChildrenAndCause() throws Exception
	{
		ContainingException e = new ContainingException(UtilMessageBundle.FILE_INVALID_FOLDER, "/nowhere");
		e.addChild(new BaseException(TypesMessageBundle.INFO_INVALID_RU_ID, "a b"));
		e.addChild(new BaseException("plain", new IOException("disk")));
		String m = e.getMessage();
		assertTrue(m, m.startsWith("The folder /nowhere does not exist"));
		assertTrue(m, m.contains("The component ID \"a b\" is invalid."));
		assertTrue(m, m.contains("***plain***"));
		assertEquals("com.tibco.neo.util.Resources.FILE_INVALID_FOLDER", e.getIdentifier());

		// The message and its arguments survive serialization.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(new BaseException(UtilMessageBundle.FILE_RENAME_ERROR, "a", new Object()));
		}
		BaseException back = (BaseException) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertTrue(back.getMessage(), back.getMessage().startsWith("The file a could not be renamed to java.lang.Object@"));
	}
}
