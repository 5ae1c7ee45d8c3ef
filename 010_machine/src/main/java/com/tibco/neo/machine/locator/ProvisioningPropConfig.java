/*
 * Loads a provisioning properties file for a resource config after the superclass configure step
 * succeeds, and keeps the resulting Properties for later lookups. The file can come from a folder
 * on disk or from the current entry of a zip stream. Display name and description are looked up by
 * adding the subclass prefix to fixed key suffixes. Both return an empty string when nothing has
 * been loaded or the key is absent. validate fails until one of the configure variants or
 * setProvisioningProperties has stored properties.
 */
package com.tibco.neo.machine.locator;

import com.tibco.corona.models.installation.machinemodel.ReleaseUnit;
import com.tibco.corona.models.installation.machinemodel.ReleaseUnitMember;
import com.tibco.neo.exception.BaseException;
import com.tibco.neo.exception.ContainingException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class ProvisioningPropConfig extends GenericResourceConfig {
	/**
	 * Two suffixes are accepted for the display name: getDisplayName tries this one first and
	 * falls back to DISPLAY_NAME_PROP2.
	 */
	private static final String DISPLAY_NAME_PROP = ".display.name";

	private static final String DISPLAY_NAME_PROP2 = ".displayName";

	private static final String DESCRIPTION_PROP = ".description";

	private static final String PROV_PROP_FILE = "provisioning.properties";

	private static final String EMPTY_STRING = "";

	private Properties provisioningProperties;

	/**
	 * Prefix joined to the key suffixes. With a prefix of "x", the keys looked up are
	 * "x.display.name", "x.displayName" and "x.description".
	 */
	public abstract String getProvisioningPropertyPrefix();

	public String getDisplayName() {
		if(this.provisioningProperties == null) return EMPTY_STRING;

		String temp = this.provisioningProperties.getProperty(getProvisioningPropertyPrefix() + DISPLAY_NAME_PROP);
		if( temp != null ) return temp;

		temp = this.provisioningProperties.getProperty(getProvisioningPropertyPrefix() + DISPLAY_NAME_PROP2);
		return temp == null ? EMPTY_STRING : temp;
	}

	public String getDescription() {
		return this.provisioningProperties == null ? EMPTY_STRING : this.provisioningProperties
				.getProperty(getProvisioningPropertyPrefix() + DESCRIPTION_PROP, EMPTY_STRING);
	}

	public void setProvisioningProperties(Properties provisioningProperties) {
		this.provisioningProperties = provisioningProperties;
	}

	public Properties getProvisioningProperties() {
		return provisioningProperties;
	}

	@Override
	public void validate() throws ContainingException {
		// Problems are collected as children and thrown only if at least one was added, so a
		// config that holds properties passes without an exception.
		ContainingException errors = new ContainingException(LocatorMessageBundle.PROV_PROP_CONFIG_VALIDATION_ERRORS);

		if (this.provisioningProperties == null) {
			errors.addChild(new BaseException(LocatorMessageBundle.PROV_PROP_CONFIG_MISSING_PROVISIONING_PROPS));
		}

		if (errors.getChildCount() > 0) {
			throw errors;
		}
	}

	@Override
	public boolean configure(String sourceBundlePath, ReleaseUnit owningRU, ReleaseUnitMember owningRUMember,
			File provPropFolder, ContainingException errors) {
		// A false result from the superclass stops here and the properties file is never opened.
		if (super.configure(sourceBundlePath, owningRU, owningRUMember, provPropFolder, errors) == false) {
			return false;
		}

		boolean processed = false;

		File propFile = new File(provPropFolder, getProvisioningPropFileName());
		// A missing file is recorded in errors and the method returns false instead of throwing.
		if( propFile.exists() == false ) {
			errors.addChild(new BaseException(LocatorMessageBundle.PROV_PROP_CONFIG_MISSING_PROPS, new Object[]{propFile.getAbsolutePath()}));
		} else {
			FileInputStream fis = null;
			Properties props = new Properties();
			try {
				try {
					fis = new FileInputStream(propFile);
					props.load(fis);
					setProvisioningProperties(props);

					processed = true;
				} catch(Exception e) {
					// Any load failure is recorded with the file path and bundle path, not just an
					// IOException. The stored properties then stay unchanged and the result stays
					// false.
					errors.addChild(new BaseException(LocatorMessageBundle.PROV_PROP_CONFIG_INVALID_PROPS, new Object[]{propFile.getAbsolutePath(), sourceBundlePath}, e));
				}
			} finally {
				try {
					if( fis != null ) fis.close();
				} catch(IOException e) { /* NO OP */ }
			}
		}

		return processed;
	}

	@Override
	public boolean configure(String sourceBundlePath, ReleaseUnit owningRU, ReleaseUnitMember owningRUMember, ZipInputStream zipIn,
			ZipEntry ent, ContainingException errors) {
		if (super.configure(sourceBundlePath, owningRU, owningRUMember, zipIn, ent, errors) == false) {
			return false;
		}

		boolean processed = false;

		// Only entries whose name ends with the properties file name are read. Any other entry
		// returns false without adding an error.
		if ( ent.getName().endsWith(getProvisioningPropFileName()) ) {
			Properties props = new Properties();

			try {
				try {
					props.load(zipIn);
					setProvisioningProperties(props);
					processed = true;
				} catch(Exception e) {
					errors.addChild(new BaseException(LocatorMessageBundle.PROV_PROP_CONFIG_INVALID_PROPS, new Object[]{ent.getName(), sourceBundlePath}, e));
				}
			} finally {
				// ZipInputStream.closeEntry positions the stream for the next entry, so the caller
				// can keep iterating even after a failed load.
				try { zipIn.closeEntry(); } catch (IOException e) { /* NO OP */ }
			}
		}

		return processed;
	}

	/**
	 * Subclasses may override this to look for a different file name; both configure variants use
	 * it.
	 */
	protected String getProvisioningPropFileName() {
		return PROV_PROP_FILE;
	}
}
