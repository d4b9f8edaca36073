/*
 * Read-only access to binary content. It offers forward and reverse keyword searches, optionally
 * from a given offset, reads bounded by size or by start and end byte patterns, and positioned raw
 * reads. Callers position with seek before the raw reads.
 */
package com.draledex.commonlib.binary;

import java.io.IOException;

public interface IAccessableBinary
{
   public long getOffset(byte[] keyword) throws IOException;
   public long getOffset(byte[] keyword, long offset) throws IOException;
   
   public long getOffsetReverse(byte[] keyword) throws IOException;
   public long getOffsetReverse(byte[] keyword, long offset) throws IOException;
   
   /**
    * Reports the shared position that seek, readFully and readLine work from.
    */
   public long getPointer() throws IOException;
   
   public byte[] readAt(long offset, int size) throws IOException;
   
   public byte[] readAt(long offset, byte[] endBytes) throws IOException;
   
   public byte[] readAt(long startOffset, byte[] startBytes, byte[] endBytes) throws IOException;
   
   public byte[] readAt(byte[] startBytes, byte[] endBytes) throws IOException;
   
   public byte[] readAtReverse(byte[] startBytes, byte[] endBytes) throws IOException;
   
   public void readFully(byte[] input) throws IOException;
   
   public void readFully(byte[] input, int start, int size) throws IOException;
   
   public String readLine() throws IOException;
   
   public void seek(long length) throws IOException;
}
