/*
 * Models a version range with a lower bound that is never null and an optional upper bound, each
 * inclusive or exclusive, and tests whether a version falls inside it. Constructors take explicit
 * bounds or parse either a bare version or the bracketed form "[low,high)". A null high version
 * means no upper limit, and a null low version is replaced by the minimum version, so equals,
 * hashCode and includes use lowVersion without null checks.
 */
package com.tibco.neo.model.types;

import java.io.Serializable;

public class VersionNumberRange implements Serializable
{
   private static final long serialVersionUID = 5399961695686076297L;

   private static final VersionNumber MIN = new VersionNumber(0, 0, 0, "");
   /**
    * Shared range from the minimum version upward with no upper limit.
    */
   public static final VersionNumberRange empty = new VersionNumberRange();

   public static VersionNumberRange fromVersion(VersionNumber version)
   {
      // A non-null version gives the closed range [v,v], which includes only versions that compare
      // equal to v.
      return version != null ? new VersionNumberRange(version, true, version, true) : empty;
   }

   private VersionNumber lowVersion;
   private boolean lowInclusive;

   private VersionNumber highVersion;
   private boolean highInclusive;

   public VersionNumberRange()
   {
      this.lowVersion = MIN;
      this.lowInclusive = true;
      this.highVersion = null;
      this.highInclusive = true;
   }

   /**
    * Makes exactVersion an inclusive lower bound with no upper bound, so later versions are
    * included too.
    */
   public VersionNumberRange(VersionNumber exactVersion)
   {
      this(exactVersion, true, null, true);
   }

   public VersionNumberRange(VersionNumber fromVersion, boolean fromVersionInclude)
   {
      this(fromVersion, fromVersionInclude, null, true);
   }

   public VersionNumberRange(VersionNumber fromVersion, boolean fromVersionInclude, VersionNumber toVersion)
   {
      // The high bound is inclusive only when there is none, so (1.0, true, 2.0) gives [1.0,2.0).
      this(fromVersion, fromVersionInclude, toVersion, toVersion == null);
   }

   public VersionNumberRange(VersionNumber fromVersion, boolean fromVersionInclude, VersionNumber toVersion,
                             boolean toVersionInclude)
   {
      this.lowVersion = fromVersion != null ? fromVersion : MIN;
      this.lowInclusive = fromVersionInclude;
      this.highVersion = toVersion;
      this.highInclusive = toVersionInclude;
   }

   public VersionNumberRange(String rangeString) throws IllegalArgumentException
   {
      String spec = (rangeString != null) ? rangeString.trim() : null;
      // Null or blank input leaves highVersion null, giving the same unbounded range as the
      // no-argument constructor.
      if(spec == null || (spec = spec.trim()).length() == 0)
      {
         this.lowVersion = MIN;
         this.lowInclusive = true;
         this.highInclusive = true;
         return;
      }

      final char first = spec.charAt(0);
      // A string starting with a digit is read whole as one version and becomes an inclusive lower
      // bound with no upper bound.
      if(first >= '0' && first <= '9')
      {
         this.lowVersion = new VersionNumber(spec);
         this.lowInclusive = true;
         this.highInclusive = true;
         return;
      }

      // The shortest bracketed form, such as "[1,2]", has five characters.
      if(spec.length() < 5)
      {
         throw new IllegalArgumentException(rangeString);
      }

      if(first == '[')
      {
         this.lowInclusive = true;
      }
      else if(first == '(')
      {
         this.lowInclusive = false;
      }
      else
      {
         throw new IllegalArgumentException(rangeString);
      }

      spec = spec.substring(1);
      final char last = spec.charAt(spec.length() - 1);
      if(last == ']')
      {
         this.highInclusive = true;
      }
      else if(last == ')')
      {
         this.highInclusive = false;
      }
      else
      {
         throw new IllegalArgumentException(rangeString);
      }

      spec = spec.substring(0, spec.length() - 1);
      // With both brackets stripped, "(1.0,2.0]" leaves "1.0,2.0", which is split at the first
      // comma into an exclusive low of 1.0 and an inclusive high of 2.0.
      int c = spec.indexOf(',');
      if(c == -1)
      {
         throw new IllegalArgumentException(rangeString);
      }

      this.lowVersion = new VersionNumber(spec.substring(0, c));
      this.highVersion = new VersionNumber(spec.substring(c+1));
   }

   public VersionNumber getLowVersion()
   {
      return lowVersion;
   }

   public boolean isLowInclusive()
   {
      return lowInclusive;
   }

   public VersionNumber getHighVersion()
   {
      return highVersion;
   }

   public boolean isHighInclusive()
   {
      return highInclusive;
   }

   @Override
   public boolean equals(Object obj)
   {
      if(obj == this)
      {
         return true;
      }

      if(obj instanceof VersionNumberRange)
      {
         VersionNumberRange that = (VersionNumberRange)obj;
         return (that.lowInclusive == this.lowInclusive) && (that.highInclusive == this.highInclusive)
               && that.lowVersion.equals(this.lowVersion)
               && ((that.highVersion == null) ? (this.highVersion == null) : that.highVersion.equals(this.highVersion));
      }

      return false;
   }

   @Override
   public int hashCode()
   {
      // The flags use the same 1231/1237 values as Boolean.hashCode, and a missing upper bound
      // adds 0, which keeps the hash consistent with equals.
      return lowVersion.hashCode() ^ (lowInclusive ? 1231 : 1237) ^ ((highVersion == null) ? 0 : highVersion.hashCode())
            ^ (highInclusive ? 1231 : 1237);
   }

   @Override
   public String toString()
   {
      // Without an upper bound only the low version is written, the form the string constructor
      // reads back as an inclusive lower bound.
      if(highVersion == null)
      {
         return lowVersion.toString();
      }

      StringBuilder out = new StringBuilder();
      out.append(lowInclusive ? '[' : '(');
      out.append(lowVersion);
      out.append(',');
      out.append(highVersion);
      out.append(highInclusive ? ']' : ')');
      return out.toString();
   }

   /**
    * Given a version number, does this range contain that version?
    *
    * @param version a version to compare against this range.
    * @return true if the given version falls within this range; false otherwise.
    */
   public boolean includes(VersionNumber version)
   {
      // c > 0 means the low bound lies above the version; at c == 0 the version is rejected only
      // when the bound is exclusive.
      final int c = lowVersion.compareTo(version);
      if((lowInclusive && c > 0 ) || (!lowInclusive && c >= 0))
      {
         return false;
      }

      if(highVersion != null)
      {
         // Mirrors the low check: for [1.0,2.0), version 2.0 gives d == 0 and is rejected because
         // the high bound is exclusive.
         final int d = highVersion.compareTo(version);
         if((highInclusive && d < 0) || (!highInclusive && d <= 0))
         {
            return false;
         }
      }

      return true;
   }
}
