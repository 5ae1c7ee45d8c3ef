package com.tibco.neo.svar;

import java.util.HashSet;
import java.util.Set;

import com.tibco.neo.exception.BaseException;
import com.tibco.neo.exception.ContainingException;

/**
 * A string substitutor is used to conditionally substitute SVAR expressions in a template.
 * The substitution will recurse over all expressions in the template string.
 *   
 */
public class StringSubstituter 
{
  private SvarResolver resolver;

  private static final char PERCENT_CHAR = '%';
  private static final String DOUBLE_PERCENT = "" + PERCENT_CHAR + PERCENT_CHAR;
  private static final int DOUBLE_PERCENT_LENGTH = DOUBLE_PERCENT.length();
  /**
   * Offset just past a run of three percent signs.
   */
  private static final int DOUBLE_PERCENT_PLUS_ONE = DOUBLE_PERCENT_LENGTH + 1;

  /**
   * Constructs a <code>StringSubstituter</code> with a given resolver. 
   * <p>
   *
   * @param resolver the SVAR resolver for use by this instance
   * @throws NullPointerException if the resolver is <code>null</code>
   */
  public StringSubstituter(SvarResolver resolver) throws NullPointerException
  {
    super();

    if (resolver == null) {
      throw new NullPointerException();
    }

    this.resolver = resolver;
  }

  /**
   * Returns the SVAR resolver for use by this instance.
   * 
   * @return the SVAR resolver for use by this instance
   */
  public SvarResolver getResolver()
  {
    return resolver;
  }

  // Will always search for SVARs to start at position 0
  public String substitute(String value) throws BaseException, NullPointerException
  {
    return substitute(value, new HashSet<String>());
  }

  private String substitute(String value, Set<String> active) throws BaseException, NullPointerException
  {
    if (value == null) {
      throw new NullPointerException();
    }

    StringBuffer resultBuff = new StringBuffer();
    ContainingException errors = null;

    int start = 0;
    int end = 0;
    int close;
    int len = value.length();

    // Each pass copies the literal text since the last match and then handles the %% at start.
    // Errors are gathered and scanning goes on, so one call reports every bad variable.
    while ((start = value.indexOf(DOUBLE_PERCENT, end)) != -1) {
      // Move to last position and append stuff out
      resultBuff.append(value.substring(end, start));

      // Three percent signs not followed by a fourth are output as two and skipped, so "a%%%b"
      // gives "a%%b".
      if (((start + DOUBLE_PERCENT_PLUS_ONE) <= len) && (value.charAt(start + DOUBLE_PERCENT_LENGTH) == PERCENT_CHAR)
              && ((start + DOUBLE_PERCENT_PLUS_ONE == len) || (value.charAt(start + DOUBLE_PERCENT_PLUS_ONE) != PERCENT_CHAR))) {
        // "escaped %% are just double % sign"
        resultBuff.append(DOUBLE_PERCENT);
        end = start + DOUBLE_PERCENT_PLUS_ONE;
      } else if ((close = value.indexOf(DOUBLE_PERCENT, start + DOUBLE_PERCENT_LENGTH)) != -1) {
        // Lookup variable
        String key = value.substring(start + DOUBLE_PERCENT_LENGTH, close);
        SvarExpr expr = null;
        try {
          // The text between the markers is parsed as an expression, so "x%%name%%y" parses
          // "name".
          expr = new TextSvarExpr(key);
        } catch (BaseException e) {
          if (errors == null) {
            errors = new ContainingException(SvarMessageBundle.SUBST_ERROR);
          }
          errors.addChild(e);
          end = close + DOUBLE_PERCENT_LENGTH;
          continue;
        }

        String val = null;
        // The variable is unresolved even after the chain and the default value. It is reported by
        // name and nothing is output for it.
        if ((val = resolver.resolveVariable(expr)) == null) {
          if (errors == null) {
            errors = new ContainingException(SvarMessageBundle.SUBST_ERROR);
          }
          errors.addChild(new BaseException(SvarMessageBundle.STRING_SUBST_UNKNOWN_VAR,
                  new Object[] { expr.getSvarName() }));
        } else {
          // Now process the value (which may have another % sign somewhere)
          if (val.indexOf(DOUBLE_PERCENT) != -1) {
            try {
              // A resolved value that itself contains %% is substituted again, so variables may
              // refer to other variables.
              if (!active.add(key)) {
                throw new BaseException(SvarMessageBundle.STRING_SUBST_UNKNOWN_VAR,
                        new Object[] { expr.getSvarName() });
              }
              try {
                resultBuff.append(substitute(val, active));
              } finally {
                active.remove(key);
              }
            } catch (ContainingException e) {
              if (errors == null) {
                errors = new ContainingException(SvarMessageBundle.SUBST_ERROR);
              }
              errors.addChildren(e.getChildren());
            } catch (BaseException e) {
              if (errors == null) {
                errors = new ContainingException(SvarMessageBundle.SUBST_ERROR);
              }
              errors.addChild(e);
            }
          } else {
            resultBuff.append(val);
          }
        }
        // Move on
        end = close + DOUBLE_PERCENT_LENGTH;
      } else {
        if (errors == null) {
          errors = new ContainingException(SvarMessageBundle.SUBST_ERROR);
        }
        // An opening %% without a closing one ends scanning. The rest of the text is still copied,
        // but the call throws.
        errors.addChild(new BaseException(SvarMessageBundle.STRING_SUBST_INVALID_TEMPLATE,
                new Object[] { value }));
        // Abort trying to process this value and move outside
        break;
      }
    }

    // Append the remainder to the buffer
    if (end < len) {
      resultBuff.append(value.substring(end));
    }

    // Any gathered error means the partial result is dropped and only the errors are thrown.
    if(errors != null) {
      throw errors;
    } else {
      return resultBuff.toString();
    }
  }

}
