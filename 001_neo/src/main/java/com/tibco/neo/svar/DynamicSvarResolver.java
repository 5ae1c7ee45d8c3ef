package com.tibco.neo.svar;

import com.tibco.neo.exception.BaseException;
import com.tibco.neo.localized.LocalizedMessage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A <code>DynamicSvarResolver</code> class is a concrete {@link SvarResolver} class
 * that performs variable substitutions based on dynamic functions 'date' and 
 * 'systemProperties'.
 *
 */
public class DynamicSvarResolver extends SvarResolver
{

  // CONSTANTS
  public static final String DATE_FUNCTION = "date";
  public static final String SYSTEM_PROPERTIES_FUNCTION = "systemProperties";


  // INSTANCE DATA MEMBERS
  private Locale defaultLocale;


  // CONSTRUCTORS

  /**
   * Constructs an empty <code>DynamicSvarResolver</code> instance.
   * <p>
   * The locale used by this instance to format dates will be determined by
   * {@link LocalizedMessage#getThreadLocale()} each time a date is formatted.
   */
  public DynamicSvarResolver()
  {
    this(null);
  }


  /**
   * Constructs an empty <code>DynamicSvarResolver</code> instance with the
   * specified default locale.
   * <p>
   * The specified default locale will be used when formatting dates. If it is
   * <code>null</code>, the locale returned by {@link LocalizedMessage#getThreadLocale()}
   * will be used instead.
   *
   * @param defaultLocale the default locale to use when formatting dates
   */
  public DynamicSvarResolver(Locale defaultLocale)
  {
    this.defaultLocale = defaultLocale;
  }


  // ABSTRACT IMPLEMENTATION

  /*
   * @see SvarResolver#resolve(SvarExpr)
   */
  protected String resolve(SvarExpr expr) throws BaseException
  {
    String mw = expr.getSvarName();
    String dyp = expr.getDynamicParam();
    if (mw.equals(DATE_FUNCTION))
    {
      // The locale is picked on every call, so without a default locale the thread locale in
      // effect at resolution time is used.
      Locale locale = (defaultLocale != null ? defaultLocale : LocalizedMessage.getThreadLocale());
      if (dyp == null)
      {
        // Without a parameter, 'date' gives the current date and time in the locale's short style.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
        return df.format(new Date());
      }
      else
      {
        try
        {
          // The parameter is a SimpleDateFormat pattern. An invalid pattern throws
          // IllegalArgumentException, which is reported as a date failure naming the pattern.
          DateFormat df = new SimpleDateFormat(dyp, locale);
          return df.format(new Date());
        }
        catch (IllegalArgumentException exc)
        {
          throw new BaseException(SvarMessageBundle.DYNAMIC_RESOLVER_DATE_FAILURE, new Object[]
          { dyp }, exc);
        }
      }
    }
    else if (mw.equals(SYSTEM_PROPERTIES_FUNCTION))
    {
      // Null, whether from a missing parameter or an unset property, lets the chain go on or the
      // default apply.
      return (dyp != null ? System.getProperty(dyp) : null);
    }

    // Any other name is not handled here, and null passes it on to the parent resolver.
    return null;
  }

}
