/*
 * Checks that a thread started after the parent has set a user context and a thread-local entry
 * inherits both. It also checks that a value the child puts stays its own and does not replace the
 * parent's.
 */
package com.tibco.neo.common;

import static org.junit.Assert.assertEquals;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import com.tibco.neo.localized.LocalizedMessage;
import com.tibco.neo.util.UserActionContext;
import com.tibco.neo.util.UserContext;

/** Thread context values are seen by a child thread; the child's own changes stay its own. */
public class ThreadContextTest
{
	@Test
	public void childThreadSeesParentContext() throws Exception
	{
		UserContext.setCurrentUserContext(new UserContext("alice", Locale.FRENCH));
		ThreadLocalContext.instance().put("k", "parent");
		AtomicReference<String> seen = new AtomicReference<String>();
		Thread child = new Thread(() -> {
			ThreadLocalContext.instance().put("k", "child");
			seen.set(UserContext.getCurrentUserName() + " " + LocalizedMessage.getThreadLocale()
				+ " " + new UserActionContext(null, "deploy", null).getUsername());
		});
		child.start();
		child.join(10000);
		// "fr" is how Locale.FRENCH prints. The third word shows that an action context built with
		// a null user reports the inherited user name.
		assertEquals("alice fr alice", seen.get());
		assertEquals("parent", ThreadLocalContext.instance().get("k"));
		// Clears both, so later tests on this thread start with no user and no "k" entry.
		UserContext.clearClearUserContext();
		ThreadLocalContext.instance().remove("k");
	}
}
