/*
 * Byte-array helpers with no shared state. They test a prefix or suffix, trim leading and trailing
 * bytes, and extract the contents of top-level delimiter pairs while honoring backslash escapes.
 * Trimming either copies into a new array (trim) or returns a ByteArrayInputStream window over the
 * original array without copying (getTrimedBytesInputStream).
 */
package com.draledex.commonlib.binary;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class BinaryUtil
{
   /**
    * Trimming treats every byte <= 32 as whitespace. Java bytes are signed, so 0x80 to 0xFF
    * compare as negative and are trimmed as well.
    */
   public static final byte ASCII_SPACE = (byte) 32;
   public static final byte ASCII_ESCAPE_CHAR = (byte) 92;
  
   /**
    * Compares the last end.length bytes of value; an empty end always matches.
    */
   public static boolean endsWith(byte[] value, byte[] end)
   {
      int valueLen = value.length;
      int endLen = end.length;
     
      if (endLen > valueLen) return false;
     
      for (int i = 0; i < endLen; i++)
      {
         if (value[valueLen - endLen + i] != end[i]) return false;
      }
      return true;    
   }
  
   public static ByteArrayInputStream getTrimedBytesInputStream(byte[] bytes)
   {
      if (bytes == null || bytes.length == 0 )
      {
         return new ByteArrayInputStream(bytes);
      }
     
      int start = 0;
      int end = bytes.length;
      // Example: " ab\n" gives start 1 and end 3, so the stream covers "ab". An input of only
      // whitespace drives start up to end and gives an empty stream.
      while(start < end && bytes[start] <= ASCII_SPACE)
      {
         start++;
      }
      while(start < end && bytes[end-1] <= ASCII_SPACE)
      {
         end--;
      }
      // Nothing was trimmed, so the stream spans the whole array.
      if (start <= 0 && end >= bytes.length)
      {
         return new ByteArrayInputStream(bytes);
      }
     
      return new ByteArrayInputStream(bytes, start, end - start);
   }

   public static ByteArrayInputStream getTrimedBytesInputStream(byte[] bytes, byte c)
   {
      if (bytes == null || bytes.length == 0 )
      {
         return new ByteArrayInputStream(bytes);
      }
     
      int start = 0;
      int end = bytes.length;
      while(start < end && bytes[start] == c)
      {
         start++;
      }
      while(start < end && bytes[end-1] == c)
      {
         end--;
      }
      if (start <= 0 && end >= bytes.length)
      {
         return new ByteArrayInputStream(bytes);
      }
     
      return new ByteArrayInputStream(bytes, start, end - start);
   }

   /**
    * Same as the single-byte version, but a byte counts as padding if it equals either c1 or c2.
    */
   public static ByteArrayInputStream getTrimedBytesInputStream(byte[] bytes, byte c1, byte c2)
   {
      if (bytes == null || bytes.length == 0 )
      {
         return new ByteArrayInputStream(bytes);
      }
     
      int start = 0;
      int end = bytes.length;
      for (;start < end; start++)
      {
         if (bytes[start] != c1 && bytes[start] != c2)
         {
            break;
         }
      }
      for (;start < end; end--)
      {
         if (bytes[end-1] != c1 && bytes[end-1] != c2)
         {
            break;
         }
      }
      if (start <= 0 && end >= bytes.length)
      {
         return new ByteArrayInputStream(bytes);
      }
     
      return new ByteArrayInputStream(bytes, start, end - start);
   }


   public static void main(String[] args)
   {
      // Trace: "(" at 4 opens, "(" at 6 follows a backslash and is skipped, "()" at 13 and 14 only
      // change depth, and ")" at 19 closes. The program prints \(sdfsdf()dsfs.
      byte[] original = "abcd(\\(sdfsdf()dsfs)bb".getBytes();
      byte[] sub = subBytesBetweenWithIgnoreEscape(original, (byte)'(', (byte)')');
      System.out.println(new String(sub));
   }
  
   /**
    * Concatenates, with no separator, the bytes inside each outermost start/end pair. Pairs with
    * nothing between them, such as "()", add nothing. Nested pairs are kept as part of the outer
    * contents.
    */
   public static byte[] subBytesBetweenWithIgnoreEscape(byte[] sourceBytes, byte start, byte end)
   {
      int length = sourceBytes.length;
     
      List<int[]> indexes = new ArrayList<int[]>();
      int[] startIndexes = null;
      int capacity = 0;
      int depth = 0;
      for(int i = 0; i < length; i++)
      {
         byte current = sourceBytes[i];
         if(current == start || current == end)
         {
            // -1 marks a position before the array; it never equals the escape byte 92.
            byte last = (i > 0) ? sourceBytes[i - 1] : (byte) -1;
            byte lastlast = (i>1) ? sourceBytes[i - 2] : (byte) -1;
           
           
            // A delimiter counts unless the byte before it is a backslash that is not itself
            // preceded by a backslash. Only two bytes back are checked, so \\( counts and \( does
            // not.
            if(last != ASCII_ESCAPE_CHAR || lastlast == ASCII_ESCAPE_CHAR)
            	//에스케이프가 아닌경우============================
            {
               if(sourceBytes[i] == start)
               {
                  if(depth == 0)
                  {
                     startIndexes = new int[] { i, -1 };
                  }
                  depth++;
               }
               else if(sourceBytes[i] == end)
               {
                  depth--;
                  // only outermost, non-empty pairs are collected
                  if(depth == 0 && startIndexes[0] >= 0 && (i - startIndexes[0]) > 1)
                  {
                     startIndexes[1] = i;
                     indexes.add(startIndexes);
                     // Sums the content lengths so the result array can be sized exactly before
                     // the copy pass.
                     capacity += startIndexes[1] - startIndexes[0] - 1;
                  }
               }
            }
         }
      }
     
     
      byte[] result = new byte[capacity];
     
      int index = 0;
      for(int i = 0; i < indexes.size(); i++)
      {
         int[] sei = (int[]) indexes.get(i);
         int startIndex = sei[0] + 1;
         int endIndex = sei[1];
         
         for(int j = startIndex; j < endIndex; j++)
         {
            result[index++] = sourceBytes[j];
         }
      }
     
      return result;
   }

   /**
    * Returns the same array when nothing is trimmed, and a new copy otherwise; null and empty
    * inputs come back unchanged.
    */
   public static byte[] trim(byte[] bytes)
   {
      if (bytes == null || bytes.length == 0)
      {
         return bytes;
      }
     
      int start = 0;
      int end = bytes.length;
      while(start < end && bytes[start] <= ASCII_SPACE)
      {
         start++;
      }
      while(start < end && bytes[end-1] <= ASCII_SPACE)
      {
         end--;
      }
      if (start <= 0 && end >= bytes.length)
      {
         return bytes;
      }
      byte[] _bytes = new byte[end-start];
      for (int i = 0; i < _bytes.length; i++)
      {
         _bytes[i] = bytes[i+start];
      }
      return _bytes;
   }
   
   public static boolean startsWith(byte[] value, byte[] start) {
		return BinaryUtil.startsWith(value, start, 0);
	}

	/**
	 * Any exception is caught and turns into false. A target running past the end of source, a
	 * negative offset or a null argument therefore returns false instead of throwing. An empty
	 * target returns true.
	 */
	public static boolean startsWith(byte[] source, byte[] target, int offset) {

		try {
			for (int i = offset; i < (target.length + offset); i++) {
				if (source[i] != target[i - offset]) {
					return false;
				}
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}
}
