package com.tibco.neo.util;

import com.tibco.neo.common.ThreadLocalContext;

/**
 * A UserActionContext instance represents the user action that triggered creation of certain data or performed an audited action.
 * It holds an action ID, the action and the user name conducting it, and can be stored in and read from the
 * current (thread) context.
 */
public class UserActionContext
{
   private static final String CONTEXT_KEY="com.tibco.UserActionContext";

   private final String userActionID;
   private final String action;
   private final String username;

   /**
    * Construct a user action context object.
    * @param userActionID  the ID of the user action; if null or blank then current time in milliseconds will be used.
    * @param action  the action being performed; must not be null or blank.
    * @param username  the end user performing the action; if null it will grab the current user's name from the UserContext
    */
   public UserActionContext(String userActionID, String action, String username)
   {
      // A null, empty or whitespace-only ID is replaced by the current time in milliseconds, so
      // two contexts created in the same millisecond without an ID get equal IDs.
      this.userActionID = (userActionID==null || userActionID.trim().isEmpty()) ? String.valueOf(System.currentTimeMillis()) : userActionID;
      // A whitespace-only action is rejected as well, since trim() leaves it empty.
      if(action == null || action.trim().isEmpty())
      {
         throw new IllegalArgumentException(UtilMessageBundle.USER_ACTION_CONTEXT_ACTION_CANNOT_BE_NULL.format());
      }
      this.action = action;
      // Only null falls back to the thread's user; an empty name is kept as given. The fallback is
      // read once here, so later UserContext changes do not affect getUsername(), and it is null
      // if no UserContext is set.
      this.username = (username == null) ? UserContext.getCurrentUserName() : username;
   }

   /**
    * Construct a user action context object without providing username -- getUsername will give you current user name.
    * @param userActionID  the ID of the user action; if null or blank then current time in milliseconds will be used.
    * @param action  the action being performed; must not be null or blank.
    * @see #UserActionContext(String, String, String)
    */
   public UserActionContext(String userActionID, String action)
   {
      this(userActionID, action, null);
   }

   /**
    * The user action ID identifies the corresponding activity.
    * @return the userActionID, which will be a number corresponding to the current time in milliseconds if one was not provided at construction.
    */
   public String getUserActionID()
   {
      return userActionID;
   }

   /**
    * Get the action associated with this user action context.
    * @return the action given at construction.
    */
   public String getAction()
   {
      return action;
   }

   /**
    * Get the username of the user executing actions within the scope of this user action context.
    * @return the username given at construction, or the value of the UserContext at construction if none was given.
    */
   public String getUsername()
   {
      return username;
   }

   /* static utility methods that read and manage user action context information from its (thread) context */
   static public boolean DEBUG=false; /* debugging is turned off by default */

   /** Set the user action context in the current context (e.g. thread).
    * @param userActionContext a non-null user action context
    */
   static public void setCurrentUserActionContext(UserActionContext userActionContext)
   {
      // With DEBUG on, a new Exception is built only to print the caller's stack trace to
      // System.out; it is never thrown.
      if (DEBUG) {
         new Exception("Setting user action context to (" + userActionContext.getUserActionID() + "," + userActionContext.getAction() + "," + userActionContext.getUsername() + ") in thread " + Thread.currentThread().getName() + "!").printStackTrace(System.out);
      }
      // Stored under CONTEXT_KEY, replacing any context set earlier on this thread's
      // ThreadLocalContext.
      ThreadLocalContext.instance().put(CONTEXT_KEY, userActionContext);
   }

   /** Retrieve the context user action context from the current context (e.g. thread).
    * @return user action context or null if not defined
    */
   static public UserActionContext getCurrentUserActionContext()
   {
      // The cast holds as long as only setCurrentUserActionContext writes under CONTEXT_KEY.
      return (UserActionContext)ThreadLocalContext.instance().get(CONTEXT_KEY);
   }

   /** Clear the current user action context.
    */
   static public void clearClearUserActionContext()
   {
      if (DEBUG) {
         // Read before removal so the values being cleared can be printed.
         UserActionContext userActionContext=UserActionContext.getCurrentUserActionContext();
         if (userActionContext==null) {
            new Exception("Clearing user action context (null) in thread " + Thread.currentThread().getName() + "!").printStackTrace(System.out);
         }
         else {
            new Exception("Clearing user action context (" + userActionContext.getUserActionID() + "," + userActionContext.getAction()+ "," + userActionContext.getUsername()+ ") in thread " + Thread.currentThread().getName() + "!").printStackTrace(System.out);
         }
      }
      // Removal happens whether or not DEBUG is on.
      ThreadLocalContext.instance().remove(CONTEXT_KEY);
   }

   /** Retrieve the current user action context ID.
    * @return user action id or null if not defined
    */
   static public String getCurrentUserActionID()
   {
      // Returns null rather than throwing when no context is set, so callers must check.
      String result = null;
      UserActionContext context = getCurrentUserActionContext();
      if(context != null)
      {
         result = context.getUserActionID();
      }
      return result;
   }

   /** Retrieve the action of the current user action context.
    * @return action or null if not defined
    */
   static public String getCurrentAction()
   {
      String result = null;
      UserActionContext context = getCurrentUserActionContext();
      if(context != null)
      {
         result = context.getAction();
      }
      return result;
   }
}
