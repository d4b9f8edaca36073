/*
 * Compression helpers. Pack gzips a string's default-charset bytes and Unpack reverses it. inflate
 * expands zlib-format data. unzip extracts a zip archive under a target directory and rejects any
 * entry that resolves outside it. Pack and Unpack print IO errors and return whatever was
 * gathered, while inflate and unzip throw.
 */
package com.draledex.commonlib.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 압축 / 풀기 테스트 위한 유틸
 *
 */
public class ZipUtil
{
	public ZipUtil()
	{
	}

	public static byte[] Pack(String src)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream zos = null;

		try
		{
			zos = new GZIPOutputStream(out);
			zos.write(src.getBytes());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			CloseUtil.close(new Object[]{out, zos});
		}

		// This read comes after the close step, because GZIPOutputStream writes its trailer only
		// on finish or close.
		return out.toByteArray();
	}

	/**
	 * The decompressed bytes are collected whole and decoded once with the platform charset.
	 */
	public static String Unpack(byte[] src)
	{
		StringBuffer sb = new StringBuffer();
		ByteArrayInputStream in = null;
		GZIPInputStream zis = null;

		try
		{
			in = new ByteArrayInputStream(src);
			zis = new GZIPInputStream(in);

			sb.append(IOUtil.readStringFromInputStream(zis, null));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			CloseUtil.close(new Object[]{in, zis});
		}

		// If the input is not gzip, the constructor throws before anything is appended, so an
		// empty string is returned.
		return sb.toString();
	}

	public static byte[] inflate(byte[] strByte) throws IOException
	{
		// The compressed length doubles as the read-buffer size.
		return inflate(strByte, strByte.length);
	}

	public static byte[] inflate(byte[] strByte, int size) throws IOException
	{
		InflaterInputStream zipin = null;
		ByteArrayOutputStream out = null;

		try
		{
			zipin = new InflaterInputStream(new ByteArrayInputStream(strByte));
			out = new ByteArrayOutputStream();

			int bufLen;
			// size only sets the buffer length. Math.max keeps it at least 1, because with a
			// zero-length buffer read returns 0 and the loop would never end.
			byte[] buf = new byte[Math.max(size, 1)];

			// Reads until -1, so the output can be far larger than size. For example, 20
			// compressed bytes may expand to kilobytes.
			while ((bufLen = zipin.read(buf)) > -1)
			{
				out.write(buf, 0, bufLen);
			}

			out.flush();
		}
		finally
		{
			CloseUtil.close(new Object[]{zipin, out});
		}

		// Reading after the close step is fine, since closing a ByteArrayOutputStream keeps its
		// content.
		return out.toByteArray();
	}

	public static void main(String[] args)
	{
	}

	   /**
     * zip 파일을 toDir에 압축 해제한다.
     * @param file
     */
    public static void unzip(File file, File toDir) throws Exception
    {
        ZipFile zipFile = null;

        try
        {
            if(!file.exists() || !file.isFile())
            {
                throw new Exception("원본파일이 존재하지 않습니다");
            }

            if(!toDir.exists())
            {
                toDir.mkdirs();
            }

           //원본파일이 정상이면
            zipFile = new ZipFile(file);

            StringWriter sw = new StringWriter();
            sw.write(toDir.getAbsolutePath());
            sw.write(File.separator);

            String destDir = sw.toString();
            // pattern is a replaceAll replacement string, where a lone backslash is an escape. On
            // Windows it must be doubled, so each / or \ in entry names becomes the local
            // separator.
            String pattern = File.separator.equals("\\")?"\\\\":File.separator;
            // The trailing separator matters: without it a sibling such as /out2 would pass the
            // prefix check for /out.
            String canonicalDestDir = new File(destDir).getCanonicalPath() + File.separator;

            for(Enumeration entries = zipFile.entries(); entries.hasMoreElements();)
            {
                ZipEntry entry = (ZipEntry)entries.nextElement();
                // With toDir /out, entry a/b.txt maps to /out/a/b.txt. An entry ../x resolves to
                // /x and fails the check below, which aborts the whole extraction.
                String name = destDir + entry.getName().replaceAll("[\\\\/]", pattern);

                // 대상 디렉터리 밖으로 풀리는 항목은 거부한다
                if(!new File(name).getCanonicalPath().startsWith(canonicalDestDir))
                {
                    throw new Exception("Invalid zip entry: " + entry.getName());
                }

                if(entry.isDirectory())
                {
                    // Assume directories are stored parents first then children.
                    File dir = new File(name);
                    dir.mkdirs();
                    continue;
                }

               // Ensure the parent directory exists.
                File parent = new File(name).getParentFile();

                // Entries may arrive without their directory entries, so parents are created per
                // file.
                if(!parent.exists() || !parent.isDirectory())
                {
                    parent.mkdirs();
                }

               // Extract the file.
                InputStream is = zipFile.getInputStream(entry);
                IOUtil.writeStreamToFile(name, is);
            }

        }
        finally
        {
            // zipFile stays null when the existence check throws first.
            if(zipFile != null)
            {
                zipFile.close();
            }
        }
    }

    public static void unzip(String fileName, String toDir) throws Exception
    {
        // Relative paths resolve against the working directory.
        unzip(new File(fileName), new File(toDir));
    }

}
