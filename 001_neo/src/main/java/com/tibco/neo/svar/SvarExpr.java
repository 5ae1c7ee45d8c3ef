/*
 * Holds the parts of one SVAR expression, set by subclasses through the protected setters and read
 * by resolvers: the name to look up, a default for when no resolver in the chain answers, an
 * escape handler and maximum length applied afterwards, and a parameter for the dynamic functions.
 */
package com.tibco.neo.svar;

/**
 * An <code>SvarExpr</code> class represents an SVAR expression. 
 *
 */
public abstract class SvarExpr
{
  
  // INSTANCE DATA MEMBERS
  private String svarName;
  private String defaultValue;
  /**
   * Zero or less means no truncation; 5 cuts "abcdefgh" to "abcde".
   */
  private int maxLen;
  private String dynamicParam;
  private EscapeHandler escapeHandler;

  // ACCESSORS
  public String getSvarName()
  {
    return svarName;
  }
  public String getDefaultValue()
  {
    return defaultValue;
  }
  public int getMaxLen()
  {
    return maxLen;
  }
  public String getDynamicParam()
  {
    return dynamicParam;
  }
  public EscapeHandler getEscapeHandler()
  {
    return escapeHandler;
  }
  
  // CONSTRUCTORS
  protected SvarExpr()
  {
  }

  /**
   * The shown resolvers use the name without a null check, so null is refused here.
   */
  protected void setSvarName(String svarName) throws NullPointerException
  {
    if (svarName == null)
    {
      throw new NullPointerException();
    }
    this.svarName = svarName;
  }

  protected void setDefaultValue(String defaultValue)
  {
    this.defaultValue = defaultValue;
  }

  protected void setMaxLen(int maxLen)
  {
    this.maxLen = maxLen;
  }

  protected void setDynamicParam(String dynamicParam)
  {
    this.dynamicParam = dynamicParam;
  }

  protected void setEscapeHandler(EscapeHandler escapeHandler)
  {
    this.escapeHandler = escapeHandler;
  }
}
