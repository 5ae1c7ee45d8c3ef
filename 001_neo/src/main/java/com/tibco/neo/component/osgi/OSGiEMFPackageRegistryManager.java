package com.tibco.neo.component.osgi;

import com.tibco.neo.component.ElementConfig;
import com.tibco.neo.component.ExtensionRegistry;
import com.tibco.neo.component.ExtensionRegistryScanner;
import com.tibco.neo.exception.BaseException;
import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.model.types.ExtensionPointID;
import com.tibco.tpcl.org.eclipse.emf.OSGiEnabledPackageRegistry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EValidator;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.eclipse.emf.ecore.impl.EPackageRegistryImpl;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OSGi-aware EMF package registry manager.
 * 
 * A bundle's local package registry contains only the packages specified by the
 * "org.eclipse.emf.ecore.generated_package" extensions in that bundle.
 * A bundle's full package registry contains not only the packages specified by those
 * extensions in that bundle, but also all those specified in those bundles that the bundle depends on
 * (directly or transitively, as indicated by the normal OSGi dependency hierarchy).
 * 
 * @see com.tibco.tpcl.org.eclipse.emf.OSGiEnabledPackageRegistry
 */
public class OSGiEMFPackageRegistryManager extends OSGiRegistryManager
{
	
	/**
	 * Creates an <code>OSGiEMFPackageRegistryManager</code>.
	 * @param	bundleContext	The bundle's context.
	 */
	public OSGiEMFPackageRegistryManager(BundleContext bundleContext)
	{
		super(bundleContext);
		bundleLocalPackageRegistryMap = new HashMap<BundleMapKey,EPackage.Registry>();
		bundleFullPackageRegistryMap = new HashMap<BundleMapKey,EPackage.Registry>();
		initialized = false;
	}

	/**
	 * Initializes the EMF package registry manager.
	 * This method will set the <code>OSGiEnabledPackageRegistry</code>'s
	 * service context to point at this instance.
	 */
	public void init(OSGiExtensionRegistryManager extensionRegistryManager)
	{
		if (logger.isTraceEnabled())
			logger.trace("starting initial setup of EMF package registry manager");
		synchronized (initLock)
		{
			// Set before the bundles are walked because the initBundleEMFPackageRegistry calls
			// below return at once while this is false. Monitors are reentrant, so their own lock
			// on initLock does not block here.
			initialized = true;
			//	set the <code>OSGiEnabledPackageRegistry</code>'s service context to point at this instance
			OSGiEnabledPackageRegistry.setServiceLookupContext(this, Bundle.class);
			// build the registry map for each bundle
			synchronized (bundleFullPackageRegistryMap)
			{
				// Only resolved bundles (resolved, starting, active, stopping) are processed.
				// Installed and uninstalled ones are skipped.
				int mask = Bundle.INSTALLED | Bundle.UNINSTALLED;
				for (Bundle bundle : getBundleContext().getBundles())
				{
					// skip installed & uninstalled bundles
					if ((bundle.getState() & mask)!=0)
						continue;
					for (Bundle dep : getGraph(bundle))
					{
						// The full map holds an entry once any bundle's init has looked it up, so
						// this loop starts each dep at most once.
						if (!bundleFullPackageRegistryMap.containsKey(new BundleMapKey(dep)))
							initBundleEMFPackageRegistry(extensionRegistryManager,dep);
					}
				}
			}
		}
		if (logger.isTraceEnabled())
			logger.trace("completed initial setup of EMF package registry manager");
	}
	
	
	@SuppressWarnings("boxing")
	public EPackage.Registry getBundleEMFPackageRegistry(Bundle bundle)
	{
		// Never returns null. A missing bundle gets an empty registry, which is stored so later
		// callers share the same instance.
		synchronized (bundleFullPackageRegistryMap)
		{
			BundleMapKey key = new BundleMapKey(bundle);
			EPackage.Registry reg = bundleFullPackageRegistryMap.get(key);
			if (reg==null)
			{
				if (logger.isTraceEnabled())
					logger.trace("creating new full EMF package registry for "+key);
				reg = new EPackageRegistryImpl();
				bundleFullPackageRegistryMap.put(key,reg);
			}
			return reg;
		}
	}
	
	
	/**
	 * Initializes a single bundle's EMF package registry as well as those of its
	 * dependencies (both direct and transitive).
	 * @param extensionRegistryManager
	 * @param bundle
	 */
	public void initBundleEMFPackageRegistry(OSGiExtensionRegistryManager extensionRegistryManager, Bundle bundle)
	{
		initBundleEMFPackageRegistry(extensionRegistryManager,bundle,new HashSet<BundleMapKey>());
	}
	
	
	@SuppressWarnings("boxing")
	private void initBundleEMFPackageRegistry(OSGiExtensionRegistryManager extensionRegistryManager, Bundle bundle, Set<BundleMapKey> cycleDetect)
	{
		synchronized (initLock)
		{
			if (!initialized)
				return;
		}
		
		if (logger.isTraceEnabled())
			logger.trace("initializing EMF package registry for "+new BundleMapKey(bundle));
		
		// if it's a fragment, we don't need to process it
		if (bundle.getHeaders().get(Constants.FRAGMENT_HOST)!=null)
		{
			if (logger.isTraceEnabled())
				logger.trace("bundle is a fragment, no initialization required");
			return;
		}
		
		EPackage.Registry fullReg = getBundleEMFPackageRegistry(bundle);
		// Only a non-empty full registry counts as done. An empty one, created by the lookup above
		// or by a bundle whose graph holds no packages, is processed again.
		if (!fullReg.isEmpty())
		{
			if (logger.isTraceEnabled())
				logger.trace("EMF package registry processing already done for "+new BundleMapKey(bundle));
			return;
		}

		BundleMapKey bundleKey = new BundleMapKey(bundle);
		// cycleDetect is shared across one top-level call, so a dependency cycle ends the
		// recursion instead of looping.
		if (cycleDetect.contains(bundleKey))
			return;
		cycleDetect.add(bundleKey);
		
		// since we don't already have a full registry for this bundle, we'll need to get all its dependencies
		if (logger.isTraceEnabled())
			logger.trace("getting dependency graph for "+new BundleMapKey(bundle));
		for (Bundle dep : getGraph(bundle))
		{
			// for first-pass initialization, there may not yet be a local
			// package registry available for this dep.
			// we'll just init it in that case. the other option would be to
			// use a first-pass initialization that traverses the dependency
			// graph in the opposite order - but that would be difficult
			// to get right/debug.
			EPackage.Registry localDepReg;
			boolean depProcessed;
			synchronized (bundleLocalPackageRegistryMap)
			{
				// containsKey tells "not processed yet" apart from "processed, but no extension
				// registry", where null is stored at line 210. The second case falls through to
				// the last branch.
				depProcessed = bundleLocalPackageRegistryMap.containsKey(new BundleMapKey(dep));
				if (depProcessed)
					localDepReg = bundleLocalPackageRegistryMap.get(new BundleMapKey(dep));
				else
					localDepReg = null;
			}
			if (localDepReg!=null)
			{
				if (logger.isTraceEnabled())
					logger.trace("adding local package registry information for dependency "+new BundleMapKey(dep));
				fullReg.putAll(localDepReg);
			}
			else if (!depProcessed)
			{
				// if one of the dependencies hasn't been fully initialized yet, this requires a recursive
				// re-initialization.
				if (logger.isTraceEnabled())
					logger.trace("dependency "+new BundleMapKey(dep)+" has not yet been loaded - loading now");
				// getGraph may list the bundle itself. Its own packages are added after the loop,
				// at line 213, once its local registry is loaded.
				if (dep!=bundle) // don't recursively re-init this bundle
				{
					initBundleEMFPackageRegistry(extensionRegistryManager,dep,cycleDetect);
					synchronized (bundleLocalPackageRegistryMap)
					{
						// may now be available (or may not)
						depProcessed = bundleLocalPackageRegistryMap.containsKey(new BundleMapKey(dep));
						if (depProcessed)
							localDepReg = bundleLocalPackageRegistryMap.get(new BundleMapKey(dep));
						else
							localDepReg = null;
						if (localDepReg!=null)
							fullReg.putAll(localDepReg);
					}
				}
			}
			else if (logger.isTraceEnabled())
				logger.trace("no local package registry information for dependency "+new BundleMapKey(dep));
		}
		
		// Dependency packages go in first and this bundle's own go in last. putAll replaces on an
		// equal URI, so the bundle's own package wins over a dependency's.
		EPackage.Registry localReg = loadLocalPackageRegistry(extensionRegistryManager,bundle);
		
		synchronized (bundleLocalPackageRegistryMap)
		{
			bundleLocalPackageRegistryMap.put(new BundleMapKey(bundle),localReg);
		}
		
		if (localReg!=null)
			fullReg.putAll(localReg);
		
		if (logger.isTraceEnabled())
			logger.trace("EMF package registry for "+new BundleMapKey(bundle)+" initialized");
			
		if (logger.isTraceEnabled())
		{
			logger.trace("Package registry contents of "+fullReg.size()+" entries follow:");
			for (String key : fullReg.keySet())
				logger.trace("    "+key);
		}
	}
	
	
	public void deinitBundleEMFPackageRegistry(Bundle bundle)
	{
		synchronized (initLock)
		{
			if (!initialized)
				return;
		}

		if (logger.isTraceEnabled())
			logger.trace("deinitializing EMF package registry for "+new BundleMapKey(bundle));

		BundleMapKey key = new BundleMapKey(bundle);
		synchronized (bundleLocalPackageRegistryMap)
		{
			EPackage.Registry r = bundleLocalPackageRegistryMap.get(key);
			if (r!=null)
			{
				// TODO - need to check isPublicPackage?
				for (Object next : r.values())
				{
					if (!isFrameworkPackage((EPackageImpl)next))
						EValidator.Registry.INSTANCE.remove(next);
				}
			}
			bundleLocalPackageRegistryMap.remove(key);
		}
	
		synchronized (bundleFullPackageRegistryMap)
		{
			EPackage.Registry r = bundleFullPackageRegistryMap.get(key);
			if (r!=null)
			{
				// TODO - need to check isPublicPackage?
				for (Object next : r.values())
				{
					if (!isFrameworkPackage((EPackageImpl)next) && !isLocalPackageOfLoadedBundle(next))
						EValidator.Registry.INSTANCE.remove(next);
				}
			}
			bundleFullPackageRegistryMap.remove(key);
		}
		
		if (logger.isTraceEnabled())
			logger.trace("EMF package registry for "+new BundleMapKey(bundle)+" deinitialized");
	}

	
	private EPackage.Registry loadLocalPackageRegistry(OSGiExtensionRegistryManager extensionRegistryManager, final Bundle bundle)
	{
		if (logger.isTraceEnabled())
			logger.trace("creating local EMF package registry for "+new BundleMapKey(bundle));

		final EPackage.Registry localRegistry = new EPackageRegistryImpl();
	
		try
		{
			ExtensionRegistry extensionRegistry = extensionRegistryManager.getLocalExtensionRegistry(bundle);
			if (extensionRegistry==null)
			{
				// it means that this bundle has not been (and probably will
				// not be) initialized
				if (logger.isTraceEnabled())
					logger.trace("no extension registry information for "+new BundleMapKey(bundle)+", package registry will be null");
				// null, rather than an empty registry, marks a bundle that has no extension
				// registry. Callers store it and treat it as "processed, nothing to add".
				return null;
			}
			new ExtensionRegistryScanner(extensionRegistry,EMF_PACKAGE_EXTENSION_POINT)
			{
				@Override
				protected boolean handleElement(ElementConfig configElement)
				{
					if (configElement.getName().equals(EMF_PACKAGE_ELT_NAME))
					{
						String uri = configElement.getAttributeLocalValue(EMF_URI_ATTR_NAME);
						String className = configElement.getAttributeLocalValue(EMF_CLASS_ATTR_NAME);
						// Each missing attribute is reported on its own. The element is registered
						// only when both are present.
						if (uri==null)
						{
							if (logger.isTraceEnabled())
								logger.trace("extension is missing a URI attribute");
							addError(new BaseException(OSGiMessageBundle.EPACKAGE_MISSING_ATTRIBUTE,new Object[]{EMF_URI_ATTR_NAME}));
						}
						if (className==null)
						{
							if (logger.isTraceEnabled())
								logger.trace("extension is missing a class name attribute");
							addError(new BaseException(OSGiMessageBundle.EPACKAGE_MISSING_ATTRIBUTE,new Object[]{EMF_CLASS_ATTR_NAME}));
						}
						if (uri!=null && className!=null)
						{
							if (logger.isTraceEnabled())
								logger.trace("adding EPackage \""+className+" with URI \""+uri+"\" to package map of "+new BundleMapKey(bundle));
							Class<?> pkgClass;
							try
							{
								// The class is loaded through the declaring owner, so it resolves
								// against that bundle's classes. Returning true after an error
								// lets the scan go on to the next element.
								pkgClass = configElement.getOwnerDescriptor().getDeclarer().loadExtensionClass(className);
							}
							catch (Throwable t)
							{
								if (logger.isTraceEnabled())
									logger.trace("error loading EPackage class \""+className+"\": "+t);
								addError(new BaseException(OSGiMessageBundle.EPACKAGE_MISSING_PACKAGE,new Object[]{className},t));
								return true;
							}
							// set the thread local bundle while the package is registered,
							// restoring the previous one afterwards.
							// some EPackages cannot be loaded because of issues with the generated code.
							// we just have to report these as errors and then continue.
							try
							{
								Object previousBundle = OSGiEnabledPackageRegistry.setThreadLocalBundle(bundle);
								try
								{
									// Reading eINSTANCE runs the package class's static
									// initializer on first access, so failures there arrive as a
									// Throwable. The finally block keeps this bundle from being
									// left set on the thread.
									localRegistry.put(uri,(EPackage)pkgClass.getField(SINGLETON_PACKAGE_INSTANCE_FIELD_NAME).get(null));
								}
								finally
								{
									OSGiEnabledPackageRegistry.setThreadLocalBundle(previousBundle);
								}
							}
							catch (Throwable t)
							{
								if (logger.isErrorEnabled())
									logger.error("cannot access EPackage class \""+className+
												 "\" "+
												 SINGLETON_PACKAGE_INSTANCE_FIELD_NAME+
												 " field (static initializer for this class probably failed, due to a failure to load "+
												 " a missing dependent class or other static initializer exception)",t);
								addError(new BaseException(OSGiMessageBundle.EPACKAGE_INVALID_PACKAGE,new Object[]{className},t));
							}
						}
						return true;
					}
					return false;
				}
			}.scan();
		
			if (logger.isTraceEnabled())
				logger.trace("created local EMF package registry for "+new BundleMapKey(bundle));
		}
		catch (ContainingException e)
		{
			if (logger.isTraceEnabled())
				logger.trace("one or more errors in initialization of local EMF package registry for "+new BundleMapKey(bundle),e);
			if (logger.isWarnEnabled())
				logger.warn(e.getMessage(true,true));
		}
		
		return localRegistry;
	}
	
	
	private boolean isLocalPackageOfLoadedBundle(Object pkg)
	{
		synchronized (bundleLocalPackageRegistryMap)
		{
			for (EPackage.Registry reg : bundleLocalPackageRegistryMap.values())
			{
				if (reg!=null && reg.containsValue(pkg))
					return true;
			}
			return false;
		}
	}
	
	
	private static boolean isFrameworkPackage(EPackageImpl epkg)
	{
		// Matches the nsPrefix exactly; only "ecore" and "ecore.xml.type" count.
		String ns = epkg.getNsPrefix();
		if((ns.equals("ecore"))||(ns.equals("ecore.xml.type")))
			return true;
		else
			return false;
	}
	
	
	// TODO - can put this in ExtensionIDConstants if deemed appropriate
	private static final ExtensionPointID EMF_PACKAGE_EXTENSION_POINT = new ExtensionPointID("org.eclipse.emf.ecore.generated_package");
	private static final String EMF_PACKAGE_ELT_NAME = "package";
	private static final String EMF_CLASS_ATTR_NAME = "class";
	private static final String EMF_URI_ATTR_NAME = "uri";
	private static final String SINGLETON_PACKAGE_INSTANCE_FIELD_NAME = "eINSTANCE";
	
	private final Map<BundleMapKey,EPackage.Registry> bundleLocalPackageRegistryMap;
	private final Map<BundleMapKey,EPackage.Registry> bundleFullPackageRegistryMap;
	
	private final Object initLock = new Object();
	private boolean initialized;
	
	private static final Logger logger = LoggerFactory.getLogger(OSGiEMFPackageRegistryManager.class);

}
