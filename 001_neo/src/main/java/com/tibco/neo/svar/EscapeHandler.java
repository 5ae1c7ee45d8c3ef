package com.tibco.neo.svar;

/**
 * A class that <code>EscapeHandler</code> is responsible for escaping specific
 * syntax types.
 *
 */
public abstract class EscapeHandler
{

  // INSTANCE DATA MEMBERS
  private String syntaxType;


  // ACCESSORS
  public String getSyntaxType()
  {
    return syntaxType;
  }


  // OPERATIONS

  /**
   * Escapes the input string.
   *
   * @param value the string to be escaped
   * @return the escaped value of the input string
   */
  public abstract String escape(String value);


  /**
   * Determines if the input string needs to be escaped.
   *
   * @param value the string to determine escaping need from
   * @return <code>true</code> if input string needs to be escaped;
   *         <code>false</code> otherwise
   */
  public abstract boolean requiresEscape(String value);


  // CONSTRUCTORS
  protected EscapeHandler(String st)
  {
    // The syntax type is fixed at construction. EscapeHandlerRegistry keys the handler by its
    // lower-cased value.
    syntaxType = st;
  }

}
