/*
 * Static helpers that compare values, looking inside arrays element by element, format an array as
 * text by reflection, and build a new array with one element inserted or removed. equals recurses
 * into nested reference arrays and hands primitive arrays to Arrays.equals. The add and remove
 * helpers leave the array passed in untouched and return a new array of the given component type.
 */
package com.tibco.neo.util;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * Utility methods for dealing with arrays.
 */
public final class ArraySupport
{
   public static boolean equals(Object a1, Object a2)
   {
      if(a1 == a2)
      {
         return true;
      }

      // With exactly one side null, the pair still counts as equal when the other side is an empty
      // String, so equals(null, "") is true.
      if((a1 == null) || (a2 == null))
      {
         if((a1 instanceof String) && (((String)a1).length() == 0))
         {
            return true;
         }

         if((a2 instanceof String) && (((String)a2).length() == 0))
         {
            return true;
         }

         return false;
      }

      final boolean isArray1 = a1.getClass().isArray();
      final boolean isArray2 = a2.getClass().isArray();
      if(isArray1 && isArray2)
      {
         Class<?> componentType1 = a1.getClass().getComponentType();
         Class<?> componentType2 = a2.getClass().getComponentType();
         // Reference arrays are compared element by element through this method, so nested arrays
         // are compared deeply and a null element matches an empty-string element; a reference
         // array never equals a primitive one.
         if(!componentType1.isPrimitive() || !componentType2.isPrimitive())
         {
            if(componentType1.isPrimitive() || componentType2.isPrimitive())
            {
               return false;
            }

            Object[] objectArray1 = (Object[])a1;
            Object[] objectArray2 = (Object[])a2;
            if(objectArray1.length != objectArray2.length)
            {
               return false;
            }

            for(int i = 0; i < objectArray1.length; ++i)
            {
               if(!equals(objectArray1[i], objectArray2[i]))
               {
                  return false;
               }
            }
         }
         else
         {
            // Must have matching component types.
            if(componentType1 != componentType2)
            {
               // Primitive arrays must share the exact component type, so an int[] never equals a
               // long[] holding the same numbers.
               return false;
            }

            if(componentType1 == Boolean.TYPE)
            {
               return Arrays.equals((boolean[])a1, (boolean[])a2);
            }
            if(componentType1 == Byte.TYPE)
            {
               return Arrays.equals((byte[])a1, (byte[])a2);
            }
            if(componentType1 == Character.TYPE)
            {
               return Arrays.equals((char[])a1, (char[])a2);
            }
            if(componentType1 == Double.TYPE)
            {
               return Arrays.equals((double[])a1, (double[])a2);
            }
            if(componentType1 == Float.TYPE)
            {
               return Arrays.equals((float[])a1, (float[])a2);
            }
            if(componentType1 == Integer.TYPE)
            {
               return Arrays.equals((int[])a1, (int[])a2);
            }
            if(componentType1 == Long.TYPE)
            {
               return Arrays.equals((long[])a1, (long[])a2);
            }
            if(componentType1 == Short.TYPE)
            {
               return Arrays.equals((short[])a1, (short[])a2);
            }
            throw new IllegalArgumentException(new StringBuilder().append("unknown primitive type '").append(
                  componentType1).append("'").toString());
         }
      }
      else
      {
         // An array never equals a non-array; two non-arrays fall back to their own equals.
         if(isArray1 || isArray2)
         {
            return false;
         }

         return a1.equals(a2);
      }

      // Reached only after every element of two equal-length reference arrays matched.
      return true;

   }

   public static String toString(Object[] array)
   {
      // Casting to Object selects the reflective overload instead of calling this method again.
      return toString((Object)array);
   }

   public static String toString(Object arr)
   {
      final StringBuffer sb = new StringBuffer();
      sb.append("[Array@");
      // Output looks like "[Array@<hash in hex>={a,b}]"; a null argument throws
      // NullPointerException here, and a non-array makes Array.getLength throw
      // IllegalArgumentException.
      sb.append(Integer.toHexString(arr.hashCode()));
      sb.append("={");
      final int len = Array.getLength(arr);
      for(int i = 0; i < len; i++)
      {
         if(i > 0)
         {
            sb.append(',');
         }
         sb.append(Array.get(arr, i));
      }
      sb.append("}]");
      return sb.toString();
   }

   public static Object[] arrayAdd(Object[] array, Class<?> componentType, Object object, int position)
   {
      if(array != null)
      {
         int len = array.length;
         // A position outside 0..length means append; for length 3 and position 1, element 0
         // stays, the object goes to index 1 and old elements 1 and 2 move to indexes 2 and 3.
         if(position < 0 || position > len)
         {
            position = len;
         }

         // componentType sets the runtime type of the new array, so the existing elements and the
         // new object must be assignable to it.
         Object[] newArray = (Object[])Array.newInstance(componentType, len + 1);

         int i;
         for(i = 0; i < position; i++)
         {
            newArray[i] = array[i];
         }

         newArray[i] = object;

         for(; i < len; i++)
         {
            newArray[i + 1] = array[i];
         }

         return newArray;
      }

      // A null array yields a one-element array holding just the object.
      Object[] newArray = (Object[])Array.newInstance(componentType, 1);
      newArray[0] = object;
      return newArray;
   }

   public static Object[] arrayRemove(Object[] array, Class<?> componentType, int position,
                                      Object[] placeholderArray)
   {
      if((array == null) || (position < 0) || (position >= array.length))
      {
         // A null array or an out-of-range position returns the argument itself, not a copy.
         return array;
      }

      int len = array.length;
      if(len == 1)
      {
         // Removing the only element returns placeholderArray when one is given, otherwise a new
         // empty array.
         return (placeholderArray != null) ? placeholderArray : (Object[])Array.newInstance(componentType, 0);
      }

      Object[] newArray = (Object[])Array.newInstance(componentType, len - 1);

      int i;
      for(i = 0; i < position; i++)
      {
         newArray[i] = array[i];
      }

      // Skips index position and shifts later elements down by one, so removing position 1 from
      // [a,b,c,d] gives [a,c,d].
      for(++i; i < len; i++)
      {
         newArray[i - 1] = array[i];
      }

      return newArray;
   }

   private ArraySupport()
   {
      // Not used
   }
}
