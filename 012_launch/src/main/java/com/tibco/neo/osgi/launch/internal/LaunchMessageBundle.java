/*
 * Maps each enum constant to a localized message text and turns that text into a LaunchException.
 * A static initializer loads one ResourceBundle the first time the enum is used. format looks up
 * the constant's name as the key and applies MessageFormat when arguments are given, and both
 * error overloads build on format. error returns the exception rather than throwing it, so callers
 * write "throw LaunchMessageBundle.error(KEY, args...)".
 */
package com.tibco.neo.osgi.launch.internal;

import com.tibco.neo.osgi.launch.LaunchException;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * An enumeration of message bundle keys.
 */
public enum LaunchMessageBundle
	{
		/**
		 * Each constant's name() is the exact key looked up in the bundle. Renaming a constant
		 * therefore needs the same change in the resource, or format fails at run time.
		 */
		BROKENLOCKEXCEPTION_LOCATION_MESSAGE,
		BROKENLOCKEXCEPTION_LOCATION_ID_MESSAGE,
		COMPONENTIDMODEL_VALIDATION_ERROR,
		JAVAPROCESSLAUNCH_START_ERROR,
		JAVAPROCESSLAUNCH_STOP_ERROR,
		LAUNCH_MISSING_MACHINE_ARG_ERROR,
		LAUNCH_OSPROCESS_NOT_JAVAPROCESS_ERROR,
		LAUNCH_PAUSED_MESSAGE,
		LAUNCH_PAUSING_MESSAGE,
		LAUNCH_REGISTER_HOOK_ERROR,
		LAUNCH_UNEXPECTED_END_OF_ARGUMENTS_ERROR,
		LAUNCH_UNREGISTER_HOOK_ERROR,
		LAUNCH_UNSUPPORED_OSPROCESS_TYPE_ERROR,
		LOCKEXCEPTION_MESSAGE,
		LOCKFAILEDEXCEPTION_LOCATION_MESSAGE,
		LOCKFAILEDEXCEPTION_LOCATION_ID_MESSAGE,
		MACHINEMODEL_UNKNOWN_OSPROCESS_ERROR,
		MACHINEMODEL_UNKNOWN_RUNTIME_ERROR,
		MODELFILE_DOES_NOT_EXIST_ERROR,
		MODELFILE_OPEN_ERROR,
		MODELREADER_CLOSURE_MISSING_ERROR,
		MODELREADER_CLOSURE_RANGE_ERROR,
		MODELREADER_DUPLICATE_RUNTIME_NAME_ERROR,
		MODELREADER_MISSING_CLOSURE_ERROR,
		MODELREADER_MISSING_CLOSURE_MEMBER_COMPONENT_ID_ERROR,
		MODELREADER_MISSING_CLOSURE_MEMBER_VERSION_ERROR,
		MODELREADER_MISSING_DEPENDENCY_COMPONENT_ID_ERROR,
		MODELREADER_MISSING_INSTALL_HOME_ERROR,
		MODELREADER_MISSING_MACHINE_ERROR,
		MODELREADER_MISSING_PRODUCT_FEATURE_COMPONENT_ID_ERROR,
		MODELREADER_MISSING_PRODUCT_FEATURE_VERSION_ERROR,
		MODELREADER_MISSING_RELEASE_UNIT_MEMBER_COMPONENT_ID_ERROR,
		MODELREADER_MISSING_RELEASE_UNIT_MEMBER_VERSION_ERROR,
		MODELREADER_MISSING_RUNTIME_NAME_ERROR,
		MODELREADER_MULTIPLE_CLOSURES_ERROR,
		MODELREADER_MULTIPLE_MACHINES_ERROR,
		MODELREADER_READ_ERROR,
		MODELREADER_UNKNOWN_RUNTIME_TYPE_ERROR,
		MODELREADER_UNKNOWN_OS_PROCESS_TYPE_ERROR,
		MODELREADER_UNKNOWN_RELEASE_UNIT_TYPE_ERROR,
		MODELREADER_UNRESOLVED_RELEASE_UNIT_MEMBER_REFERENCE_ERROR,
		MODELREADER_UNRESOLVED_RELEASE_UNIT_REFERENCE_ERROR,
		MODELREADER_UNRESOLVED_RUNTIME_REFERENCE_ERROR,
		MODELREADER_UNRESOLVED_TIBCO_INSTALLATION_REFERENCE_ERROR,
		OSGIRUNTIMECONTEXT_FRAMEWORK_NOT_FOUND_ERROR,
		OSGIRUNTIMECONTEXT_LOCATION_NONEXISTENCE,
		OSGIRUNTIMECONTEXT_LOCATION_NULL,
		OSGIRUNTIMECONTEXT_LOCATION_RELATIVE,
		OSGIRUNTIMECONTEXT_LOCATION_SCHEME,
		OSGIRUNTIMECONTEXT_START_ERROR,
		OSGIRUNTIMECONTEXT_STOP_ERROR,
		RUNTIMELAUNCH_UNSUPPORED_TYPE_ERROR,
		SYNCHRONIZEDFILE_DELETE_MODEL_ERROR,
		SYNCHRONIZEDFILE_LOCATION_NOT_FILE_ERROR,
		SYNCHRONIZEDFILE_LOCATION_NOT_FOUND_ERROR,
		SYNCHRONIZEDFILE_MISSING_FILE_MESSAGE,
		SYNCHRONIZEDFILE_RENAME_MODEL_ERROR,
		UNLOCKEDEXCEPTION_LOCATION_MESSAGE,
		UNLOCKEDEXCEPTION_LOCATION_ID_MESSAGE,
		;
		
	
	/**
	 * Bundle key used when format is called with a null constant, so that text must exist in the
	 * resource too.
	 */
	private static final String DEFAULT = "null";
	private static final String SUFFIX = ".Resources";

	private static final ResourceBundle BUNDLE;

	static
		{
			// Runs once, on first use of the enum. If no bundle of that name can be found,
			// getBundle throws and the enum fails to initialize, which makes every later use fail
			// as well.
			BUNDLE = ResourceBundle.getBundle(bundleName());
		}

	/**
	 * Same as the three-argument overload with a null cause, so the exception carries only the
	 * formatted message.
	 */
	public static LaunchException error(final LaunchMessageBundle key, final Object...	arguments)
		{
			return error(null, key, arguments);
		}

	public static LaunchException error(final Throwable cause, final LaunchMessageBundle key, final Object...	arguments)
		{
			return new LaunchException(format(key, arguments), cause);
		}

	/**
	 * getString throws MissingResourceException when the key is absent. MessageFormat is applied
	 * only when arguments are passed. With none, the text is returned as written, braces and
	 * quotes included; with some, "{0}" takes the first argument and single quotes act as escapes.
	 */
	public static String format(final LaunchMessageBundle key, final Object... arguments)
		{
			final String code = key != null ? key.name() : DEFAULT;
			String replacement = BUNDLE.getString(code);
			if (arguments.length > 0)
				{
					replacement = MessageFormat.format(replacement, arguments);
				}

			return replacement;
		}

	private static String bundleName()
		{
			// Example: com.tibco.neo.osgi.launch.internal.LaunchMessageBundle is cut at its last
			// dot and gives com.tibco.neo.osgi.launch.internal.Resources. The bundle therefore
			// sits in this class's own package.
			final String className = LaunchMessageBundle.class.getName();
			final int index = className.lastIndexOf('.');
			return className.substring(0, index) + SUFFIX;
		}
	}
