/*
 * Holds static helpers for parsing code: null and range normalisation that ParseException applies
 * in the order string, end, start; a location renderer; and ASCII character tests.
 */
package com.tibco.neo.launch.model;

class Parser
{
   
   public static String validateString( String string )
   {
      return ( string != null ) ? string : "";
   }

   public static int validateEnd( String string, int end )
   {
      // Only caps end at the string length. It does not raise a negative end.
      return ( end > string.length() ) ? string.length() : end;
   }

   public static int validateStart( int start, int end )
   {
      if ( start < 0 )
      {
         return 0;
      }
      return ( start > end ) ? end : start;
   }

   /**
    * Marks a single position with « and » inside quotes. For "abc" at location 1 the result is
    * "a«b»c" wrapped in quotes. At location 3 it is "abc«»" wrapped in quotes. A location below 0
    * is treated as 0, and one past the end is treated as the end.
    */
   public static String formatLocation( String string, int location )
   {
      string = ( string != null ) ? string : "";

      location = ( location < 0 ) ? 0 : location;

      int stringLength = string.length();
      location = ( location > stringLength ) ? stringLength : location;
      
      StringBuffer buffer = new StringBuffer();
      buffer.append( '"' );
      buffer.append( string.substring( 0, location ) );
      buffer.append( '\u00ab' );

      if ( location < stringLength )
      {
         buffer.append( string.charAt( location ) );
         buffer.append( '\u00bb' );

         if ( location + 1 < stringLength )
         {
            buffer.append( string.substring( location + 1 ) );
         }
      }
      else
      {
         buffer.append( '\u00bb' );
         buffer.append( string.substring( location ) );
      }

      buffer.append( '"' );

      return buffer.toString();
   }

   /**
    * Accepts ASCII letters, digits, '-' and '_' only. Letters outside ASCII return false.
    */
   public static boolean isAlphaNumDashUnderscore( char character )
   {
      return character == '-' || character == '_' || character >= 'a' && character <= 'z' || character >= 'A' && character <= 'Z' || character >= '0' && character <= '9';
   }

   public static boolean isNum( char character )
   {
      return character >= '0' && character <= '9';
   }


}
