package com.tibco.neo.svar;

import com.tibco.neo.svar.escapehandlers.DatabaseTableNameEscapeHandler;
import com.tibco.neo.svar.escapehandlers.HTMLStringEscapeHandler;
import com.tibco.neo.svar.escapehandlers.HawkMicroagentNameEscapeHandler;
import com.tibco.neo.svar.escapehandlers.IdentityEscapeHandler;
import com.tibco.neo.svar.escapehandlers.JavascriptEscapeHandler;
import com.tibco.neo.svar.escapehandlers.RVSubjectElementEscapeHandler;
import com.tibco.neo.svar.escapehandlers.RegexpEscapeHandler;
import com.tibco.neo.svar.escapehandlers.SQLStringEscapeHandler;
import com.tibco.neo.svar.escapehandlers.URLEscapeHandler;
import com.tibco.neo.svar.escapehandlers.WAPStringEscapeHandler;
import com.tibco.neo.svar.escapehandlers.XMLEscapeHandler;

import java.util.HashMap;

/**
 * A registry used to map an {@link EscapeHandler} to a syntax type.
 *
 */
public class EscapeHandlerRegistry extends HashMap<String, EscapeHandler>
{
  private static final long serialVersionUID = 1L;


  /**
   * Returns the appropriate <code>EscapeHandler</code> instance based on the
   * specified syntax type.
   *
   * @param syntaxType the syntax type of the escape handler you want to retrieve
   * @return the escape handler for the specified syntax type
   */
  public EscapeHandler getEscapeHandler(String syntaxType)
  {
    // Keys are stored lower-cased, so lookup ignores case. A null syntax type throws
    // NullPointerException, and an unknown one returns null.
    return get(syntaxType.toLowerCase());
  }


  /**
   * Adds a new {@link EscapeHandler} to the list of registered escape handlers based on the
   * specified {@link EscapeHandler}s syntax type.
   *
   * @param eh a {@link EscapeHandler} to be added to the registry
   * @return the previous {@link EscapeHandler} with the same syntax type that has been
   *         replaced by the new {@link EscapeHandler}
   */
  public EscapeHandler addEscapeHandler(EscapeHandler eh)
  {
    // A handler whose syntax type matches an existing one, ignoring case, replaces it, and the
    // replaced handler is returned.
    return put(eh.getSyntaxType().toLowerCase(), eh);
  }


  /**
   * Removes an {@link EscapeHandler} from the registry based on the specified syntax type,
   * no longer making it available for use.
   *
   * @param syntaxType the syntax type of the {@link EscapeHandler} that is being removed
   * @return the {@link EscapeHandler} that has been removed
   */
  public EscapeHandler removeEscapeHandler(String syntaxType)
  {
    // Removal is case-insensitive like lookup and returns null if nothing was registered.
    return remove(syntaxType.toLowerCase());
  }


  // A basic registry
  public static EscapeHandlerRegistry BASIC_REGISTRY;


  /**
   * Static initializer.
   */
  static
  {
    // This is one shared instance, so handlers added or removed through it are seen by every user
    // of BASIC_REGISTRY. A later addition replaces an earlier one with the same syntax type, so
    // registration order decides which handler wins a clash.
    BASIC_REGISTRY = new EscapeHandlerRegistry();
    BASIC_REGISTRY.addEscapeHandler(new DatabaseTableNameEscapeHandler());
    BASIC_REGISTRY.addEscapeHandler(new HawkMicroagentNameEscapeHandler());
    BASIC_REGISTRY.addEscapeHandler(new HTMLStringEscapeHandler());
    BASIC_REGISTRY.addEscapeHandler(new IdentityEscapeHandler());
    BASIC_REGISTRY.addEscapeHandler(new JavascriptEscapeHandler());
    BASIC_REGISTRY.addEscapeHandler(new RVSubjectElementEscapeHandler());
    BASIC_REGISTRY.addEscapeHandler(new RegexpEscapeHandler());
    BASIC_REGISTRY.addEscapeHandler(new SQLStringEscapeHandler());
    BASIC_REGISTRY.addEscapeHandler(new URLEscapeHandler());
    BASIC_REGISTRY.addEscapeHandler(new WAPStringEscapeHandler());
    BASIC_REGISTRY.addEscapeHandler(new XMLEscapeHandler());
  }

}
