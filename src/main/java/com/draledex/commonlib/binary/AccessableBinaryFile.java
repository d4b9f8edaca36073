/*
 * Gives read-only random access to a file opened at construction, and implements
 * IAccessableBinary. Keyword searches and delimiter-bounded reads are passed to FileAccessUtil
 * along with the open RandomAccessFile. Positioning and raw reads go straight to the file. seek,
 * readFully and readLine share one file pointer, which getPointer reports, so the order of these
 * calls decides what is read. close must come last.
 */
package com.draledex.commonlib.binary;

import com.draledex.commonlib.util.FileAccessUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AccessableBinaryFile implements IAccessableBinary
{
   /**
    * Opened in "r" mode, so any write through this handle throws an IOException.
    */
   private RandomAccessFile file;

   /**
    * RandomAccessFile throws FileNotFoundException when the file is missing, is a directory or
    * cannot be opened for reading.
    */
   public AccessableBinaryFile(File binary) throws FileNotFoundException
   {
      file = new RandomAccessFile(binary, "r");
   }

   public AccessableBinaryFile(String path) throws FileNotFoundException
   {
      file = new RandomAccessFile(path, "r");
   }

   public long getOffset(byte[] bytes) throws IOException
   {
      return FileAccessUtil.getOffset(file, bytes);
   }

   public long getOffset(byte[] bytes, long offset) throws IOException
   {
      return FileAccessUtil.getOffset(file, bytes, offset);
   }

   public long getOffsetReverse(byte[] bytes) throws IOException
   {
      return FileAccessUtil.getOffsetReverse(file, bytes);
   }

   public long getOffsetReverse(byte[] bytes, long offset) throws IOException
   {
      return FileAccessUtil.getOffsetReverse(file, bytes, offset);
   }

   public long getPointer() throws IOException
   {
      return file.getFilePointer();
   }

   public byte[] readAt(long offset, int size) throws IOException
   {
      return FileAccessUtil.readAt(file, offset, size);
   }

   public byte[] readAt(long startOffset, byte[] startsWith) throws IOException
   {
      return FileAccessUtil.readAt(file, startOffset, startsWith);
   }

   public byte[] readAt(long startOffset, byte[] startsWith, byte[] endsWith) throws IOException
   {
      return FileAccessUtil.readAt(file, startOffset, startsWith, endsWith);
   }

   public byte[] readAt(byte[] startsWith, byte[] endsWith) throws IOException
   {
      return FileAccessUtil.readAt(file, startsWith, endsWith);
   }

   public byte[] readAtReverse(byte[] startsWith, byte[] endsWith) throws IOException
   {
      return FileAccessUtil.readAtReverse(file, startsWith, endsWith);
   }

   public void readFully(byte[] input) throws IOException
   {
      // Reads exactly input.length bytes from the current pointer, or throws EOFException if the
      // file ends first.
      file.readFully(input);
   }

   public void readFully(byte[] input, int start, int size) throws IOException
   {
      file.readFully(input, start, size);
   }

   public String readLine() throws IOException
   {
      // RandomAccessFile.readLine maps each byte to one char without charset decoding, and returns
      // null at end of file.
      return file.readLine();
   }

   public void seek(long offset) throws IOException
   {
      // Seeking past the end does not grow a read-only file; the next read there hits end of file.
      file.seek(offset);
   }

   /**
    * Releases the underlying file handle; no reads or searches may follow.
    */
   public void close() throws IOException
   {
      file.close();
   }
}
