package com.tibco.neo.svar;

import com.tibco.neo.localized.BundleMessage;
import com.tibco.neo.localized.MessageBundle;

/**
 * A class <code>SvarMessageBundle</code> represents message keys for the Neo SVar
 * component.
 *
 */
public class SvarMessageBundle extends MessageBundle
{
  // CONSTANTS
  public static final String BUNDLE_NAME = "com.tibco.neo.svar.Resources";

  // DYNAMIC RESOLVER MESSAGE KEYS
  public static BundleMessage DYNAMIC_RESOLVER_DATE_FAILURE;

  // EXPRESSION PARSER MESSAGE KEYS
  public static BundleMessage EXPR_INVALID_SVAR_EXPR;
  public static BundleMessage EXPR_INVALID_MAX_LEN;
  public static BundleMessage EXPR_INVALID_SYNTAX_TYPE;

  // MODEL GRAPH TRAVERSAL MESSAGE KEYS
  public static BundleMessage GRAPH_SUBST_INVALID_PROP_TYPE;
  public static BundleMessage GRAPH_SUBST_INVALID_VALUE;
  public static BundleMessage GRAPH_SUBST_UNSUPPORTED_TYPE;
  public static BundleMessage GRAPH_TRAVERSE_ERROR;
  public static BundleMessage GRAPH_TRAVERSE_INVALID_TRAVERSAL_TYPE;

  // STRING SUBSTITUTER MESSAGE KEYS
  public static BundleMessage SUBST_ERROR;
  public static BundleMessage STRING_SUBST_UNKNOWN_VAR;
  public static BundleMessage STRING_SUBST_INVALID_TEMPLATE;


  // STATIC INITIALIZER
  static
  {
    // The fields are non-final and assigned nowhere else in this class. This call, made when the
    // class is initialized, is what receives the class for filling them in.
    initializeMessages(SvarMessageBundle.class);
  }

}
