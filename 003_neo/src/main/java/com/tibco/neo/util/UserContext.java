package com.tibco.neo.util;

import com.tibco.neo.common.ThreadLocalContext;

import java.util.Locale;

/**
 * A UserContext instance represents the user that is submitting individual commands.
 * Typically an instance will be created when a client application is first initialized to represent
 * the user for that session.
 */
public class UserContext
{
   /**
    * A different key from UserActionContext's, so both contexts live in the same
    * ThreadLocalContext without overwriting each other.
    */
   private static final String CONTEXT_KEY="com.tibco.UserContext";

   /** Set the user context for the current (context) thread.
    *
    */
   static public void setCurrentUserContext(UserContext userContext)
   {
      ThreadLocalContext.instance().put(CONTEXT_KEY, userContext);
   }

   /** Get the current user context for this (context) thread.
    *
    * @return the current user context or null if undefined
    */
   static public UserContext getCurrentUserContext()
   {
      return (UserContext)ThreadLocalContext.instance().get(CONTEXT_KEY);
   }

   /** Clear the user context for the current (context) thread.
    *
    */
   static public void clearClearUserContext()
   {
      ThreadLocalContext.instance().remove(CONTEXT_KEY);
   }

   /** Get the current user name for this (context) thread.
    *
    * @return the current user name or null if undefined
    */
   static public String getCurrentUserName()
   {
      // Null is returned both when no context is set and when the context holds a null user name.
      UserContext userContext=getCurrentUserContext();
      if (userContext!=null) {
         return userContext.getUserName();
      }
      return null;
   }

   /** Get the current user locale for this (context) thread.
    *
    * @return the current user locale or default locale if undefined
    */
   static public Locale getCurrentUserLocale()
   {
      // Never returns null: a missing context and a context with a null locale both fall back to
      // Locale.getDefault(), read at call time.
      UserContext userContext=getCurrentUserContext();
      if (userContext!=null) {
         Locale result=userContext.getLocale();
         if (result==null) {
            result=Locale.getDefault();
         }
         return result;
      }
      return Locale.getDefault();
   }

   /**
    * Construct a user context object.
    * @param userName  the user name; the basic user context does not attempt to verify this information nor query directory to fill in.
    * @param locale the user locale; if null getCurrentUserLocale will fall back to the default locale
    */
   public UserContext(String userName, Locale locale)
   {
      // Nothing is validated; null name and locale are kept as given.
      this.userName=userName;
      this.locale=locale;
   }

   private final String userName;
   private final Locale locale;

   /**
    * Get the userName.
    *
    * @return the userName
    */
   public String getUserName()
   {
      return userName;
   }

   /**
    * Get the locale of the user.
    * @return the locale given at construction, possibly null
    */
   public Locale getLocale()
   {
      return locale;
   }
}
