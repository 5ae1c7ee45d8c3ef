package com.tibco.neo.util;

/**
 * Encode/decode of Base-64 Content Transfer Encoding.
 */
public class Base64
{
   /**
    * The Base-64 character set.
    */
   // @formatter:off
   private static final String ALPHABET =
         "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
   // @formatter:on

   /**
    * The decode table, indexed by character code minus '+'.
    */
   private static final byte[] DECODE_TABLE = {
         62,                     //43, +
         -1,-1,-1,               //44-46, , - .
         63,                     //47, /
         52,53,54,55,56,57,58,59,60,61, //48-57, 0-9
         -1,-1,-1,-1,-1,-1,-1,   //58-64, : ; < = > ? @
         0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25, //65-90, A-Z
         -1,-1,-1,-1,-1,-1,      //91-96, [ \ ] ^ _ `
         26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44,45,46,47,48,49,50,51 //97-122, a-z
   };

   /**
    * Encode binary input as Base-64 text.
    *
    * @param input Input binary data.
    * @return Base64 encoded text.
    */
   public static String encode(byte[] input)
   {
      int numTriples = input.length / 3;
      int remainder = input.length % 3;
      int inPos = 0;
      int outPos = 0;
      // Output rounds up to whole 4-character groups: 4 bytes give (4+2)/3*4 = 8 characters.
      // numTriples * 3 + remainder equals input.length.
      char[] out = new char[(numTriples * 3 + remainder + 2) / 3 * 4];

      // Split the input into 24-bit sequences and output each 6-bit part.
      while(inPos < numTriples * 3)
      {
         // & 0xff stops sign extension of negative bytes from filling the upper bits.
         int val = ((input[inPos++] & 0xff) << 16) | ((input[inPos++] & 0xff) << 8) | (input[inPos++] & 0xff);
         out[outPos++] = ALPHABET.charAt((val >> 18) & 0x3f);
         out[outPos++] = ALPHABET.charAt((val >> 12) & 0x3f);
         out[outPos++] = ALPHABET.charAt((val >> 6) & 0x3f);
         out[outPos++] = ALPHABET.charAt((val >> 0) & 0x3f);
      }

      // If we have one or two bytes left over, encode a final sequence.
      if(remainder == 1)
      {
         // One byte is 8 bits; shifting left by 4 pads it to 12 bits, which is two characters,
         // followed by two '='.
         int val = (input[inPos + 0] & 0xff) << 4;
         out[outPos++] = ALPHABET.charAt((val >> 6) & 0x3f);
         out[outPos++] = ALPHABET.charAt((val >> 0) & 0x3f);
         out[outPos++] = '=';
         out[outPos++] = '=';
      }
      else if(remainder == 2)
      {
         // Two bytes are 16 bits; shifting left by 2 pads them to 18 bits, which is three
         // characters, followed by one '='.
         int val = ((input[inPos + 0] & 0xff) << 10) | ((input[inPos + 1] & 0xff) << 2);
         out[outPos++] = ALPHABET.charAt((val >> 12) & 0x3f);
         out[outPos++] = ALPHABET.charAt((val >> 6) & 0x3f);
         out[outPos++] = ALPHABET.charAt((val >> 0) & 0x3f);
         out[outPos++] = '=';
      }

      return new String(out);
   }

   /**
    * Decode a Base-64 encoded string.
    *
    * @param s Base64 encoded text.
    * @return a byte[] of the decoded binary data.
    */
   public static byte[] decode(String s)
   {
      // Remove any whitespace.
      int len = s.length();
      StringBuilder sb = null;
      // The builder is created only at the first whitespace character, so input without whitespace
      // is not copied.
      for(int i = 0; i < len; i++)
      {
         char c = s.charAt(i);
         if(Character.isWhitespace(c))
         {
            if(sb == null)
            {
               sb = new StringBuilder(s.length());
               sb.append(s.subSequence(0, i));
            }
         }
         else if(sb != null)
         {
            sb.append(c);
         }
      }
      if(sb != null)
      {
         s = sb.toString();
         len = s.length();
      }

      if(len == 0)
      {
         return new byte[0];
      }
      // After whitespace removal, only whole 4-character groups are accepted.
      if(len % 4 != 0)
      {
         throw new IllegalArgumentException("invalid Base-64 encoded string");
      }

      // Count the padding characters.
      int outPos = 0;
      // '=' only counts as padding at the end. The decode table has no entry for '=', so an '='
      // anywhere else is rejected by decodeChar.
      int pad = (s.charAt(len - 1) != '=') ? 0 : ((s.charAt(len - 2) != '=') ? 1 : 2);
      byte[] out = new byte[(len / 4) * 3 - pad];

      // Decode one group of 4 chars to 3 bytes. Any remaining data is padding.
      int inPos;
      // When padded, the loop stops before the final group, which is decoded below. For 8
      // characters with pad 1, only inPos 0 runs.
      for(inPos = 0; inPos <= len - 4 - pad; inPos += 4)
      {
         int val = (decodeChar(s.charAt(inPos)) << 18) | (decodeChar(s.charAt(inPos + 1)) << 12)
               | (decodeChar(s.charAt(inPos + 2)) << 6) | decodeChar(s.charAt(inPos + 3));
         out[outPos++] = (byte)((val >> 16) & 0xff);
         out[outPos++] = (byte)((val >> 8) & 0xff);
         out[outPos++] = (byte)((val >> 0) & 0xff);
      }

      // Check and decode a single final group.
      if(pad == 1)
      {
         // Three characters carry 18 bits; dropping the low 2 bits of the third leaves the 16 data
         // bits.
         int val = (decodeChar(s.charAt(inPos)) << 10) | (decodeChar(s.charAt(inPos + 1)) << 4)
               | (decodeChar(s.charAt(inPos + 2)) >> 2);
         out[outPos++] = (byte)((val >> 8) & 0xff);
         out[outPos++] = (byte)((val >> 0) & 0xff);
         // The 2 dropped bits must be zero.
         checkPadding(s.charAt(inPos + 2), 15 << 2); // 0011 1100
      }
      else if(pad == 2)
      {
         int val = (decodeChar(s.charAt(inPos)) << 2) | (decodeChar(s.charAt(inPos + 1)) >> 4);
         out[outPos++] = (byte)((val >> 0) & 0xff);
         // For a single data byte, the low 4 bits of the second character must be zero.
         checkPadding(s.charAt(inPos + 1), 3 << 4); // 0011 0000
      }

      return out;
   }

   // The character's bits outside the mask must be zero.
   private static void checkPadding(char pad, int mask)
   {
      // Example: with mask 0x3c, a character that decodes to 1 fails, because bit 0 lies outside
      // the mask.
      if((decodeChar(pad) | mask) != mask)
      {
         throw new IllegalArgumentException(new StringBuilder().append("Illegal character '").append(pad)
               .append("' before padding.").toString());
      }
   }

   /**
    * This class is not to be instantiated.
    */
   private Base64()
   {
      // Not used
   }

   private static byte decodeChar(char c)
   {
      // The table starts at '+', the lowest Base-64 character; anything below it or past 'z' falls
      // outside the table and is rejected.
      int cidx = c - '+';
      byte b;

      if(cidx < 0 || cidx >= DECODE_TABLE.length || (b = DECODE_TABLE[cidx]) < 0)
      {
         throw new IllegalArgumentException(new StringBuilder().append("invalid Base-64 encoding character \"")
                                                  .append(c).append('"').toString());
      }

      return b;
   }
}
