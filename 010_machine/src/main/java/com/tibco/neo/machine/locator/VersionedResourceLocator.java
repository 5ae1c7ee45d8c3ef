/*
 * Builds resource configs from a layout in which each resource name holds one subfolder or path
 * segment per version. The folder variant walks the tree directly and creates and configures one
 * config per accepted version folder. The zip variant is called once per entry and merges entries
 * that share a name and version into one config kept in the caller's map. Version names that
 * VersionNumber rejects, and failures of createResource, are added to errors, and that version is
 * skipped. acceptEntry lets subclasses filter by name and version.
 */
package com.tibco.neo.machine.locator;

import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.neo.exception.BaseException;
import com.tibco.neo.exception.ContainingException;
import com.tibco.neo.model.types.VersionNumber;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class VersionedResourceLocator<T extends GenericResourceConfig> extends GenericResourceLocator<T> {

	protected abstract T createResource(String resourceName, VersionNumber resourceVersion) throws BaseException;

	@Override
	protected void configureResources(String folderBundleLocation, ReleaseUnit owningRU, ReleaseUnitMember owningRUMember, File resourceRoot, List<T> resourceConfigs, ContainingException errors) {
		for (File resource : resourceRoot.listFiles()) { //loop over all resources
			// Plain files and names starting with a dot are skipped, both here and at the version
			// level.
			if( resource.isDirectory() == false || resource.getName().startsWith(".") ) continue;

			for (File resourceVersionFile : resource.listFiles()) { //loop over all versions of this resource
				if( resourceVersionFile.isDirectory() == false || resourceVersionFile.getName().startsWith(".") ) continue;

				VersionNumber resourceVersion = null;

				try {
					resourceVersion = new VersionNumber(resourceVersionFile.getName());
				} catch(IllegalArgumentException e) {
					errors.addChild(e);
					continue;
				}

				if( acceptEntry(owningRU, owningRUMember, resource.getName(), resourceVersion) ) {
					T config = null;

					try {
						config = createResource(resource.getName(), resourceVersion);
					} catch(BaseException e) {
						errors.addChild(e);
						continue;
					}

					// Only configs whose configure returns true go into the result list. A
					// rejected config is dropped here, and any reason for it is left in errors.
					if( config.configure(folderBundleLocation, owningRU, owningRUMember, resourceVersionFile, errors) ) {
						resourceConfigs.add(config);
					}
				}
			}
		}
	}

	@Override
	protected void configureResources(String jarBundleLocation, ReleaseUnit owningRU, ReleaseUnitMember owningRUMember, ZipInputStream zipIn, ZipEntry ent,
			Map<String, T> configMap, ContainingException errors) {
		// the third and fourth path segments of the entry are the resource name and version
		String[] tokens = ent.getName().split("/");

		// For an entry named a/b/foo/1.0.0/file, tokens are [a, b, foo, 1.0.0, file], which gives
		// name foo and version 1.0.0. Names with fewer segments are ignored without an error.
		if( tokens.length < 4 ) {
			// Wrong format, can't identify this resource
			// Ignore since not our format
		} else {
			String resourceName = tokens[2];
			String resourceVersionStr = tokens[3];
			// The key joins name and version with a colon, for example foo:1.0.0, so each version
			// of a resource gets its own map entry.
			String resourceKey = resourceName + ':' + resourceVersionStr;
			VersionNumber resourceVersion = null;

			try {
				resourceVersion = new VersionNumber(resourceVersionStr);
			} catch(IllegalArgumentException e) {
				errors.addChild(e);
				return;
			}
			
			// determine if we should continue with the configuration of this resource
			if( acceptEntry(owningRU, owningRUMember, resourceName, resourceVersion) ) {
				T config = configMap.get(resourceKey);

				boolean created = false;

				if( config != null ) {
					// appending file to existing resource config
				} else {
					// creating a new resource config
					try {
						config = createResource(resourceName, resourceVersion);
						created = true;
					} catch(BaseException e) {
						errors.addChild(e);
						return;
					}
				}

				if( config.configure(jarBundleLocation, owningRU, owningRUMember, zipIn, ent, errors) ) {
					// A newly created config is stored only if configure accepted this entry, so a
					// config whose first entry fails is created again for the next entry. A config
					// already in the map stays there whatever the result.
					if( created ) {
						configMap.put(resourceKey, config);
					}
				}
			}
		}
	}

	/**
	 * The default accepts every resource; subclasses override this to filter by release unit,
	 * member, name or version.
	 */
	protected boolean acceptEntry(ReleaseUnit owningRU, ReleaseUnitMember owningRUMember, String resourceName, VersionNumber resourceVersion) {
		return true;
	}
}
