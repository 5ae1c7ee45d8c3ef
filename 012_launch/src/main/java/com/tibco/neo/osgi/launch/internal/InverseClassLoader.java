package com.tibco.neo.osgi.launch.internal;

import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLStreamHandlerFactory;

/**
 * This class implements an inverse class loader, which loads
 * classes locally first, then defers to the parent class
 * loader only if the class could not be resolved locally.
 */
public class InverseClassLoader
	extends URLClassLoader
	{
		//Constructor
		/**
		 * Creates an instance of this class.
		 * @param		urls 
			 *            the URLs from which to load classes and resources.
		 */
		public InverseClassLoader(URL[] urls)
			{
				super(urls);
			}
	
		/**
		 * Creates an instance of this class.
		 * @param		urls 
			 *            the URLs from which to load classes and resources.
		 * @param		parent
			 *            the parent classloader for delegation.
		 */
		public InverseClassLoader(URL[] urls, ClassLoader parent)
			{
				super(urls, parent);
			}
	
		/**
		 * Creates an instance of this class.
		 * @param		urls 
			 *            the URLs from which to load classes and resources.
		 * @param		parent
			 *            the parent classloader for delegation.
		 * @param		factory
			 *            the factory for creating stream handlers and content
			 *            handlers when necessary for the URLs.
		 */
		public InverseClassLoader(URL[] urls, ClassLoader parent, URLStreamHandlerFactory factory)
			{
				super(urls, parent, factory);
			}
	
		/**
		 * Looks in this loader's own URLs before the parent. With a null parent, an unresolved
		 * name returns null and, unlike loadClass, the system loader is not asked.
		 */
		@Override
		public URL getResource(String name)
			{
				//First check locally.
				URL url = findResource(name);
				if (url == null)
					{
						//Defer to parent.
						final ClassLoader parent = getParent();
						if (parent != null)
							{
								url = parent.getResource(name);
							}
					}
				return url;
			}

		/**
		 * Synchronized, and findLoadedClass runs first, because calling findClass again for a name
		 * this loader already defined would fail with a LinkageError.
		 */
		@Override
		protected synchronized Class<?> loadClass(final String name, boolean resolve)
			throws ClassNotFoundException
			{
				Class<?> clazz = findLoadedClass(name);
				if (clazz == null)
					{
						//First check locally.
						try
							{
								// Local URLs win even when the parent can also load the class, so
								// the same name can exist as two distinct Class objects.
								clazz = findClass(name);
							}
						catch (ClassNotFoundException ex)
							{
								//Defer to parent.
								final ClassLoader parent = getParent();
								if (parent != null)
									{
										// A ClassNotFoundException from the parent goes straight
										// to the caller.
										clazz = parent.loadClass(name);
									}
								else
									{
										// With no parent, the system class loader takes its place.
										clazz = getSystemClassLoader().loadClass(name);
									}
							}
					}
				if (resolve)
					{
						resolveClass(clazz);
					}
				return clazz;
			}
		}
