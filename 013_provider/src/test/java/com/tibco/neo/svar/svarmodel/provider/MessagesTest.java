package com.tibco.neo.svar.svarmodel.provider;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MessagesTest {

	/** NLS fills every field from messages.properties, none with its missing-message text. */
	@Test
	public void messagesLoadFromBundle() {
		assertEquals("Substitution binding", Messages.SubstitutionBindingItemProvider_0);
		assertEquals("Locked", Messages.SubstitutionBindingItemProvider_1);
		assertEquals("Template", Messages.SubstitutionBindingItemProvider_2);
	}
}
