/*
 * Describes one plugin root entry: a symbolic name, an optional version range, an optional
 * positive start level and a type of include, assume, exclude or start. The entry is built either
 * from a parsed clause whose single value is "plugin" or directly from its parts. Both
 * constructors go through initialize, which validates the start level and the type and defaults a
 * null type to include, so getType is never null afterwards. toString writes the entry back in
 * clause syntax and caches the text.
 */
package com.tibco.neo.launch.model;

import com.tibco.neo.launch.LaunchException;

import java.util.List;

public class PluginRoot extends Root
{
   public static final String ASSUME_TYPE = "assume";
   public static final String EXCLUDE_TYPE = "exclude";
   public static final String INCLUDE_TYPE = "include";
   public static final String START_TYPE = "start";
   private Integer startLevel;
   private String symbolicName;
   private String type;
   private VersionRange versionRange;
   private String cachedString;

   public PluginRoot( Clause clause )
   {
      if ( clause == null )
      {
         throw new NullPointerException( Res.format( Res.PLUGIN_ROOT_NULL_CLAUSE_ERROR ) );
      }

      @SuppressWarnings( "unchecked" )
      List<String> values = clause.getValues();
      // The clause must have exactly one value, the literal "plugin". For example,
      // plugin;symbolic-name="a.b";type="start" is accepted, and any other value count is
      // rejected.
      if ( values.size() != 1 || !"plugin".equals( values.get( 0 ) ) )
      {
         throw new LaunchException( Res.format( Res.PLUGIN_ROOT_CLAUSE_VALUE_ERROR ) );
      }

      String symbolicName = clause.getAttribute( "symbolic-name" );
      String versionRange = clause.getAttribute( "version-range" );
      String startLevel = clause.getAttribute( "start-level" );
      Integer startLevelInteger = null;
      if ( startLevel != null )
      {
         try
         {
            // A non-numeric level such as "x" fails here and is wrapped with the raw text. The
            // value "0" parses, but initialize then rejects it because levels must be positive.
            startLevelInteger = Integer.parseInt( startLevel );
         }
         catch ( Exception e )
         {
            throw new LaunchException( e, Res.format( Res.PLUGIN_ROOT_START_LEVEL_ERROR, startLevel ) );
         }
      }
      String type = clause.getAttribute( "type" );

      // An absent version-range attribute leaves the range null, and toString then omits that
      // attribute.
      initialize( symbolicName, ( versionRange != null ) ? new VersionRange( versionRange ) : null, startLevelInteger, type );
   }

   public PluginRoot( String symbolicName, VersionRange versionRange, Integer startLevel, String type )
   {
      initialize( symbolicName, versionRange, startLevel, type );
   }

   public String getSymbolicName()
   {
      return symbolicName;
   }

   public VersionRange getVersionRange()
   {
      return versionRange;
   }

   public Integer getStartLevel()
   {
      return startLevel;
   }

   public String getType()
   {
      return type;
   }

   public boolean isAssume()
   {
      return ASSUME_TYPE.equals( type );
   }

   public boolean isExclude()
   {
      return EXCLUDE_TYPE.equals( type );
   }

   public boolean isInclude()
   {
      return INCLUDE_TYPE.equals( type );
   }

   public boolean isStart()
   {
      return START_TYPE.equals( type );
   }

   /**
    * Synchronized so that concurrent first calls build the cache one at a time. The fields are
    * assigned only in initialize, so the cached text stays valid. For name a.b, start level 4 and
    * type start the result is plugin;symbolic-name="a.b";start-level="4";type="start". Type is
    * never null, so the type attribute always appears.
    */
   public synchronized String toString()
   {
      if ( cachedString == null && cachedString == null )
      {
         StringBuffer buffer = new StringBuffer();
         buffer.append( "plugin" );
         if ( symbolicName != null )
         {
            buffer.append( ';' );
            buffer.append( "symbolic-name" );
            buffer.append( '=' );
            buffer.append( '"' );
            buffer.append( symbolicName );
            buffer.append( '"' );
         }
         if ( versionRange != null )
         {
            buffer.append( ';' );
            buffer.append( "version-range" );
            buffer.append( '=' );
            buffer.append( '"' );
            buffer.append( versionRange );
            buffer.append( '"' );
         }
         if ( startLevel != null )
         {
            buffer.append( ';' );
            buffer.append( "start-level" );
            buffer.append( '=' );
            buffer.append( '"' );
            buffer.append( startLevel );
            buffer.append( '"' );
         }
         if ( type != null )
         {
            buffer.append( ';' );
            buffer.append( "type" );
            buffer.append( '=' );
            buffer.append( '"' );
            buffer.append( type );
            buffer.append( '"' );
         }

         cachedString = buffer.toString();
      }

      return cachedString;
   }

   /**
    * Matching is exact and case-sensitive. Null and "include" both map to "include", the other
    * three types are returned as given, and anything else, such as "Start", throws
    * IllegalArgumentException.
    */
   public static String checkType( String type )
   {
      if ( type == null || INCLUDE_TYPE.equals( type ) )
      {
         return INCLUDE_TYPE;
      }
      else if ( ASSUME_TYPE.equals( type ) )
      {
         return type;
      }
      else if ( EXCLUDE_TYPE.equals( type ) )
      {
         return type;
      }
      else if ( START_TYPE.equals( type ) )
      {
         return type;
      }

      throw new IllegalArgumentException( Res.format( Res.PLUGIN_ROOT_TYPE_ERROR, type ) );
   }

   private void initialize( String symbolicName, VersionRange versionRange, Integer startLevel, String type )
   {
      // The start level is checked before the name and the type are validated, so an invalid level
      // is reported first.
      if ( startLevel != null && startLevel <= 0 )
      {
         throw new LaunchException( Res.format( Res.PLUGIN_ROOT_START_LEVEL_ERROR, startLevel ) );
      }
      this.symbolicName = Util.validateSymbolicName( symbolicName );
      this.versionRange = versionRange;
      this.startLevel = startLevel;
      this.type = checkType( type );
   }
}
