/*
 * Declares the localized texts used by the machine utilities as static BundleMessage fields, one
 * for each display format and each file or URI error message. None of the fields is assigned in
 * this class. The static initializer passes the class to initializeMessages, and any read of a
 * field goes through that step first.
 */
package com.tibco.neo.machine.internal;

import com.tibco.neo.localized.BundleMessage;
import com.tibco.neo.localized.MessageBundle;

public class InternalMessageBundle extends MessageBundle
{

    /**
     * Base name of the resource bundle the texts come from, exposed as a compile-time constant.
     */
    public static final String BUNDLE_NAME = "com.tibco.neo.machine.internal.Resources";

    public static BundleMessage UTIL__BASIC_COMPONENT_INFO_FORMAT;

    public static BundleMessage UTIL__BASIC_COMPONENT_INFO_LOCATION_FORMAT;

    public static BundleMessage UTIL__MACHINE_FORMAT;

    public static BundleMessage UTIL__MACHINE_NAME_FORMAT;

    public static BundleMessage UTIL__RELEASE_UNIT_FORMAT;

    public static BundleMessage UTIL__RELEASE_UNIT_LOCATION_FORMAT;

    public static BundleMessage UTIL__RELEASE_UNIT_MEMBER_FORMAT;

    public static BundleMessage UTIL__RELEASE_UNIT_MEMBER_LOCATION_FORMAT;

    public static BundleMessage UTIL__TIBCO_INSTALLATION_DESCRIPTION_FORMAT;

    public static BundleMessage UTIL__TIBCO_INSTALLATION_DESCRIPTION_HOME_FORMAT;

    public static BundleMessage UTIL__TIBCO_INSTALLATION_HOME_FORMAT;

    public static BundleMessage UTIL__URI_SCHEME_EXCEPTION;

    public static BundleMessage UTIL__CANONICAL_FILE_ERROR;

    public static BundleMessage UTIL__CREATE_DIRECTORY_ERROR;

    public static BundleMessage UTIL__DELETE_FAILED_ERROR;

    public static BundleMessage UTIL__RENAME_DST_EXISTS_ERROR;

    public static BundleMessage UTIL__RENAME_FAILED_ERROR;

    public static BundleMessage UTIL__URI_EMPTY_PATH_ERROR;

    public static BundleMessage UTIL__URI_HAS_AUTHORITY_ERROR;

    public static BundleMessage UTIL__URI_HAS_FRAGMENT_ERROR;

    public static BundleMessage UTIL__URI_HAS_QUERY_ERROR;

    public static BundleMessage UTIL__URI_NOT_ABSOLUTE_ERROR;

    public static BundleMessage UTIL__URI_NOT_HIERARCHICAL_ERROR;

    public static BundleMessage UTIL__URI_NOT_FILE_SCHEME_ERROR;

    public static BundleMessage UTIL__URI_NULL;

    public static BundleMessage UTIL__URI_RELATIVE;

    public static BundleMessage UTIL__URI_SYNTAX_ERROR;

    public static BundleMessage UTIL__URI_TO_FILE_ERROR;

    /**
     * Runs once, when the class is first initialized. Java runs it before another class such as
     * Util can read any of the message fields.
     */
    static
    {
        initializeMessages(InternalMessageBundle.class);
    }

}
