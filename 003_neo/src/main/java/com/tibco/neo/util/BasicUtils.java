package com.tibco.neo.util;

import com.tibco.neo.exception.BaseException;
import com.tibco.neo.model.types.VersionNumber;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Convenience methods for the simplest of utility functions.
 */
public class BasicUtils
{
   /**
    * Tell if a string is empty or null.
    *
    * @param value the string value.
    * @return true if the string is empty or null.
    */
   public static boolean isEmpty(String value)
   {
      return value == null || value.length() == 0;
   }

   /**
    * Validate a parameter for null or empty value.
    *
    * @param name the name of the parameter.
    * @param value the parameter value.
    * @throws BaseException if the named parameter is empty or null.
    */
   public static void validateParam(String name, String value) throws BaseException
   {
      if(isEmpty(value))
      {
         throw new BaseException(UtilMessageBundle.BASIC_MISSING_PARAM_VALUE, new Object[] { name });
      }
   }

   /**
    * Validate a parameter for null.
    *
    * @param name the name of the parameter.
    * @param value the parameter value.
    * @throws BaseException if the named parameter is null.
    */
   public static void validateParam(String name, Object value) throws BaseException
   {
      if(value == null)
      {
         throw new BaseException(UtilMessageBundle.BASIC_MISSING_PARAM_VALUE, new Object[] { name });
      }
   }

   /**
    * Validate a version string value for null or invalid value.
    *
    * @param name the name of the version object being validated.
    * @param value the version string value.
    * @return the instance version object.
    * @throws BaseException if the version string is null or invalid.
    */
   public static VersionNumber validateVersion(String name, String value) throws BaseException
   {
      if(value == null)
      {
         throw new BaseException(UtilMessageBundle.BASIC_MISSING_VERSION, new Object[] { name });
      }

      try
      {
         // Text that VersionNumber cannot parse is reported as a BaseException naming the
         // parameter and the value.
         return new VersionNumber(value);
      }
      catch(IllegalArgumentException e)
      {
         throw new BaseException(UtilMessageBundle.BASIC_INVALID_VERSION, new Object[] { name, value });
      }
   }

   /**
    * Are any of the boolean values true.
    *
    * @param values the values to check.
    * @return true if any of the values are true; false otherwise.
    */
   public static boolean atLeastOneTrue(Collection<Boolean> values)
   {
      for(Boolean b : values)
      {
         // Identity comparison: only the Boolean.TRUE instance counts. Null elements are passed
         // over.
         if(b == Boolean.TRUE)
         {
            return true;
         }
      }
      return false;
   }

   public static String[] stringToArray(String value)
   {
      // Null or empty input gives an empty array, not one holding "".
      if((value == null) || (value.length() == 0))
      {
         return new String[0];
      }

      // Splits on commas and drops the whitespace around them: "a , b,c" gives {"a","b","c"}.
      // String.split drops trailing empty elements.
      return value.split("\\s*,\\s*");
   }

   public static List<String> stringToList(String value)
   {
      List<String> values = new ArrayList<String>();
      for(String aValue : stringToArray(value))
      {
         values.add(aValue);
      }
      return values;
   }

   public static String listToString(List<? extends Object> values)
   {
      StringBuilder b = new StringBuilder();
      boolean noComma = true;
      if(values != null)
      {
         for(Object obj : values)
         {
            if(noComma)
            {
               noComma = false;
            }
            else
            {
               b.append(',');
            }
            // A null element throws NullPointerException.
            b.append(obj.toString());
         }
      }
      return b.toString();
   }

   public static Properties loadPropertiesFromResource(Class<?> clazz, String resourceName) throws IOException
   {
      Properties props = new Properties();
      // Without a leading '/', the resource name is resolved relative to the class's package.
      InputStream stream = clazz.getResourceAsStream(resourceName);
      if(stream == null)
      {
         throw new IOException(UtilMessageBundle.BASIC_INVALID_RESOURCE.format(resourceName, clazz.getName()));
      }

      try
      {
         props.load(stream);
      }
      finally
      {
         stream.close();
      }
      return props;
   }

   public static Properties mapToProperties(Map<String, String> map)
   {
      Properties props = new Properties();

      if(map != null)
      {
         for(Map.Entry<String, String> entry : map.entrySet())
         {
            // Properties is a Hashtable and rejects null values, so those entries are skipped.
            if(entry.getValue() != null)
            {
               props.setProperty(entry.getKey(), entry.getValue());
            }
         }
      }

      return props;
   }

   public static Map<String, String> propertiesToMap(Properties props)
   {
      Map<String, String> map = new HashMap<String, String>();

      if(props != null)
      {
         for(Map.Entry<Object, Object> entry : props.entrySet())
         {
            // Throws ClassCastException if a non-String key or value was put in directly. Defaults
            // from a parent Properties are not included.
            map.put((String)entry.getKey(), (String)entry.getValue());
         }
      }

      return map;
   }
}
