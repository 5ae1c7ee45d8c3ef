package com.tibco.neo.svar;

import com.tibco.neo.exception.BaseException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An <code>SvarResolver</code> class is responsible for resolving values
 * for SVAR {@link SvarExpr}s.
 *
 */
public abstract class SvarResolver
{

  // INSTANCE DATA MEMBERS
  private SvarResolver parent;


  // CONSTRUCTORS

  /**
   * A parent-less <code>SvarResolver</code> constructor.
   */
  public SvarResolver()
  {
  }


  /**
   * Constructs a <code>SvarResolver</code> with the indicated parent.
   */
  public SvarResolver(SvarResolver parent)
  {
    this.parent = parent;
  }


  // ACCESSORS
  public SvarResolver getParent()
  {
    return parent;
  }


  // OPERATIONS

  /**
   * Attempts to resolve an {@link SvarExpr} and write its value to the
   * outputStream.
   * <p>
   * The value is obtained through {@link #resolveVariable(SvarExpr)}, which
   * applies default values, escaping and the maximum length.
   * If no value could be obtained, <code>false</code> is returned and nothing
   * is written.
   * <p>
   * This operation may be expensive as it will call {@link #resolveVariable(SvarExpr)}
   * to resolve the value and then call resolvedValue.getBytes() to generate
   * a byte array for the output stream, followed by an outputStream.write(byte[]).
   *
   * @param expr the {@link SvarExpr} to resolve
   * @param outputStream the output stream to write to
   * @return <code>true</code> if successful resolution of the svar expression, <code>false</code>
   *            if the svar expression could not be resolved.
   * @throws IOException if there is some problem writting to the outputStream
   * @see #resolveVariable
   */
  public boolean resolveVariable(SvarExpr expr, OutputStream outputStream)
          throws BaseException, IOException
  {
    String resolvedValue = resolveVariable(expr);
    if (resolvedValue == null)
    {
      return false;
    }
    // getBytes() without arguments uses the platform default charset, so output can differ between
    // machines. The overload taking charSet avoids that.
    outputStream.write(resolvedValue.getBytes());
    return true;
  }


  /**
   * Attempts to resolve an {@link SvarExpr} and write its value to the
   * outputStream, encoded with the given character set.
   * 
   * @param expr the {@link SvarExpr} to resolve
   * @param outputStream the output stream to write to
   * @param charSet the name of the character set used to encode the value
   * @return <code>true</code> if the value was resolved and written, <code>false</code>
   *            if the svar expression could not be resolved
   * @throws IOException if there is some problem writing to the outputStream
   */
  public boolean resolveVariable(SvarExpr expr, OutputStream outputStream, String charSet)
          throws BaseException, IOException
  {
    String resolvedValue = resolveVariable(expr);
    if (resolvedValue == null)
    {
      return false;
    }
    // An unknown charset name throws UnsupportedEncodingException, which is an IOException.
    outputStream.write(resolvedValue.getBytes(charSet));
    return true;
  }


  /**
   * Attempts to resolve an {@link SvarExpr} through the {@link #resolve} method.
   * <p>
   * After resolving the svar expression, if it finds a value
   * it will run it through escape handler, check to see if it
   * exceeds the maximum length, and then return that string.
   * If the resolver is not able to resolve an svar expression
   * (which is in contrast to finding an empty string) then
   * it will use the default value that is in the {@link SvarExpr}
   * <p>
   * This {@link SvarResolver} first tries to resolve the {@link SvarExpr}
   * itself; if and only if it cannot, it asks its parent, and so on up the chain.
   *
   * @param expr the {@link SvarExpr} to resolve
   * @return the value of the <code>SvarExpr</code> processed through escape handler,
   *            including default values, empty strings, and limiting the length to
   *            maximum length as described above
   * @see #resolve
   */
  public String resolveVariable(SvarExpr expr) throws BaseException
  {
    // Resolve the variable, starting with this resolver and then its parents
    String resolvedValue = null;
    SvarResolver currResolver = this;
    // The first non-null result wins, so the nearest resolver shadows the same name in its
    // parents. An empty string counts as resolved and stops the search.
    while ((currResolver != null) && (resolvedValue == null))
    {
      resolvedValue = currResolver.resolve(expr);
      currResolver = currResolver.getParent();
    }

    // Make sure a value for this variable exists
    if (resolvedValue == null)
    {
      // The default is used only when every resolver returned null, and it may itself be null.
      resolvedValue = expr.getDefaultValue();
    }

    // Now pass the resolved string through our filters
    EscapeHandler escapeHandler = expr.getEscapeHandler();
    if ((escapeHandler != null) && (resolvedValue != null))
    {
      // Escaping runs after the default is applied, so defaults are escaped too. A value that
      // stays unresolved is left null for the caller to report.
      resolvedValue = escapeHandler.escape(resolvedValue);
    }
    int maxLenVal = expr.getMaxLen();
    // Truncation counts characters of the escaped value, and a limit of 0 or less means no limit.
    // With a limit of 4, "abcdef" becomes "abcd".
    if ((resolvedValue != null) && (maxLenVal > 0) && (maxLenVal < resolvedValue.length()))
    {
      resolvedValue = resolvedValue.substring(0, maxLenVal);
    }
    return resolvedValue;
  }


  /**
   * Attempts to resolve an {@link SvarExpr}.
   * <p>
   * This is the main method that sub-classes will need to override in order
   * to properly resolve {@link SvarExpr}s. The return value should be
   * the value of the {@link SvarExpr}.
   *
   * @param expr the svar expression to resolve
   * @return the string representation of the resolved svar expression, or
   *         <code>null</code> if this resolver cannot resolve this instance
   */
  protected abstract String resolve(SvarExpr expr) throws BaseException;

}
