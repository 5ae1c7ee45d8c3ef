/*
 * Creates an OSGi framework factory from a class loader and exposes its newFramework call. The
 * constructor reads the factory class name from the first service resource the loader finds. It
 * falls back to a fixed default name when no resource is found, or when the resource cannot be
 * read or names nothing. It then loads and instantiates that class for ProxyImpl to wrap.
 * newFramework invokes the factory reflectively with the configuration map and wraps the returned
 * framework object in a FrameworkProxyImpl.
 */
package com.tibco.neo.machine.osgi.internal;

import com.tibco.neo.machine.osgi.OSGiLauncherException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;

public class FrameworkFactoryProxyImpl
                extends ProxyImpl
{

	// -------------------------------------------------------------------------
	// Class Members
	// -------------------------------------------------------------------------

	private static final String ECLIPSE_NAME = "org.eclipse.osgi.launch.EquinoxFactory"; //$NON-NLS-1$

	/**
	 * Standard service-provider resource that names the factory implementation class.
	 */
	private static final String PATH = "META-INF/services/org.osgi.framework.launch.FrameworkFactory"; //$NON-NLS-1$

	// -------------------------------------------------------------------------
	// Instance Members
	// -------------------------------------------------------------------------

	private Method method_newFramework;
	private Class<?> class_Framework;

	// -------------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------------

	public FrameworkFactoryProxyImpl(
	                ClassLoader loader)
	                throws OSGiLauncherException
	{
		// findFactory must run before the superclass constructor receives the instance, so it is
		// static and depends only on the loader.
		super(findFactory(loader));
	}

	// -------------------------------------------------------------------------
	// Public Methods
	// -------------------------------------------------------------------------

	public FrameworkProxyImpl newFramework(
	                Map<?, ?> configuration)
	                throws OSGiLauncherException
	{
		try {
			Object frameworkReference = proxyInvoke(method_newFramework(), configuration);
			// A null framework is returned as null rather than wrapped.
			if (frameworkReference == null) {
				return null;
			}
			FrameworkProxyImpl frameworkProxy = new FrameworkProxyImpl(frameworkReference);
			return frameworkProxy;
		}
		catch (OSGiLauncherException cause) {
			throw new OSGiLauncherException(cause, InternalMessageBundle.FRAMEWORK_FACTORY_PROXY__NEW_FRAMEWORK_ERROR);
		}
	}

	// -------------------------------------------------------------------------
	// Private Methods
	// -------------------------------------------------------------------------

	private static Object findFactory(
	                ClassLoader loader)
	                throws OSGiLauncherException
	{
		String name = null;

		try {
			// Only the first resource is read, even if the loader finds several.
			Enumeration<URL> urls = loader.getResources(PATH);
			if (urls != null) {
				if (urls.hasMoreElements()) {
					URL url = urls.nextElement();
					InputStream in = url.openStream();
					try {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						// The whole stream is copied 8192 bytes at a time before decoding, so no
						// line is split across reads.
						byte[] buffer = new byte[8192];
						while (true) {
							int read = in.read(buffer);
							if (read == -1) {
								break;
							}
							out.write(buffer, 0, read);
						}
						buffer = out.toByteArray();
						// The file is decoded as UTF-8; the first line that is neither blank nor
						// a # comment names the factory, e.g. "# note\na.b.Factory\n" gives
						// "a.b.Factory".
						String text = new String(buffer, "UTF-8"); //$NON-NLS-1$
						for (String line : text.split("\\r?\\n|\\r")) { //$NON-NLS-1$
							int comment = line.indexOf('#');
							// Text after # is dropped even mid-line, so "a.b.Factory # x" yields
							// "a.b.Factory".
							line = (comment >= 0 ? line.substring(0, comment) : line).trim();
							if (line.length() > 0) {
								name = line;
								break;
							}
						}
					}
					finally {
						try {
							in.close();
						}
						catch (IOException cause) {
							// Ignore close error
						}
					}
				}
			}
		}
		catch (IOException cause) {
			// Ignore broken resource
		}

		// A missing or unreadable resource, or one holding only blank and comment lines, leaves
		// name null and selects the default factory.
		if (name == null) {
			name = ECLIPSE_NAME;
		}

		// Errors from loading or instantiating the class are not caught here and propagate out of
		// the constructor.
		Class<?> type = proxyReflect(loader, name);
		Object instance = proxyInstantiate(type);
		return instance;
	}

	private Method method_newFramework()
	                throws OSGiLauncherException
	{
		if (this.method_newFramework == null) {
			// The lookup expects a Framework return type and a single Map parameter.
			this.method_newFramework = proxyReflect(proxyGetType(), class_Framework(), "newFramework", Map.class); //$NON-NLS-1$
		}
		return this.method_newFramework;
	}

	private Class<?> class_Framework()
	                throws OSGiLauncherException
	{
		if (this.class_Framework == null) {
			this.class_Framework = proxyReflect("org.osgi.framework.launch.Framework"); //$NON-NLS-1$
		}
		return this.class_Framework;
	}

}
