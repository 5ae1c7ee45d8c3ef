package com.tibco.neo.machine.osgi;

import com.tibco.neo.machine.osgi.internal.InternalMessageBundle;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * The class loader of the framework members. It looks in the members first and defers to the
 * parent only for what they do not hold, so the framework's own classes and service files win over
 * copies the parent may also see (the same order as 012's InverseClassLoader).
 */
public class FrameworkClassLoader extends URLClassLoader {
	/**
	 * Creates a class loader over the framework members.
	 * 
	 * @param parent
	 *            the parent class loader, or null for the system class loader
	 * @param members
	 *            the locations of the framework members
	 * @throws OSGiLauncherException
	 *             If a member location is not a valid URL.
	 */
	public FrameworkClassLoader(ClassLoader parent, URI[] members) throws OSGiLauncherException {
		super(toURLs(members), parent);
	}

	private static URL[] toURLs(URI[] members) throws OSGiLauncherException {
		URL[] urls = new URL[members.length];
		for (int i = 0; i < urls.length; i++) {
			try {
				urls[i] = members[i].toURL();
			} catch (Exception cause) {
				throw new OSGiLauncherException(cause, InternalMessageBundle.FRAMEWORK_CLASS_LOADER__URI_ERROR, members[i]);
			}
		}
		return urls;
	}

	@Override
	public URL getResource(String name) {
		URL url = findResource(name);
		if (url == null) {
			ClassLoader parent = getParent();
			url = parent != null ? parent.getResource(name) : getSystemClassLoader().getResource(name);
		}
		return url;
	}

	@Override
	public Enumeration<URL> getResources(String name) throws IOException {
		List<URL> urls = Collections.list(findResources(name));
		ClassLoader parent = getParent() != null ? getParent() : getSystemClassLoader();
		urls.addAll(Collections.list(parent.getResources(name)));
		return Collections.enumeration(urls);
	}

	@Override
	protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		Class<?> clazz = findLoadedClass(name);
		if (clazz == null) {
			try {
				clazz = findClass(name);
			} catch (ClassNotFoundException ex) {
				ClassLoader parent = getParent();
				clazz = parent != null ? parent.loadClass(name) : getSystemClassLoader().loadClass(name);
			}
		}
		if (resolve) {
			resolveClass(clazz);
		}
		return clazz;
	}
}
