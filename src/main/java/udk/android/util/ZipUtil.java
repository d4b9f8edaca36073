/*
 * Extracts a zip archive onto disk, inflating raw zlib data and packing or unpacking gzip text in
 * memory. unzip resolves every entry against the destination's canonical path and throws before
 * writing any entry that lands outside it. The gzip helpers use the platform default charset and
 * print I/O errors instead of throwing them.
 */
package udk.android.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {
    public static void unzip(String zipName, String path) throws Exception {
        unzip(new File(zipName), new File(path));
    }

    public static void unzip(File zipFile, File destDir) throws Exception {
        // A missing source, or one that is not a regular file, raises an exception.
        if (zipFile.exists() && zipFile.isFile()) {
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            ZipFile zipc = null;
            try {
                zipc = new ZipFile(zipFile);
                String pathUnzip = destDir.getAbsolutePath() + File.separator;
                // Within a replaceAll replacement, a backslash is an escape character, so a
                // Windows separator must be doubled. With it, "a/b\\c.txt" becomes "a\\b\\c.txt".
                String str = File.separator;
                if (str.equals("\\")) {
                    str = "\\\\";
                }
                String destPath = destDir.getCanonicalPath();
                // The trailing separator stops a sibling such as "/out/data2/x" from passing a
                // prefix check against "/out/data".
                String destPrefix = destPath.endsWith(File.separator) ? destPath : destPath + File.separator;
                Enumeration<? extends ZipEntry> enumZip = zipc.entries();
                while (enumZip.hasMoreElements()) {
                    ZipEntry zipEntry = enumZip.nextElement();
                    String filePath = pathUnzip + zipEntry.getName().replaceAll("[\\\\/]", str);
                    // Refuse entries whose path escapes the destination directory
                    String canonicalPath = new File(filePath).getCanonicalPath();
                    // An entry such as "../x" resolves outside the destination and aborts the
                    // loop; entries already written stay on disk.
                    if (!canonicalPath.equals(destPath) && !canonicalPath.startsWith(destPrefix)) {
                        throw new Exception("Zip entry is outside the target directory: " + zipEntry.getName());
                    }
                    if (zipEntry.isDirectory()) {
                        new File(filePath).mkdirs();
                    } else {
                        File file = new File(filePath).getParentFile();
                        // Parent directories are created because a file entry can come before its
                        // directory entry, or have none.
                        if (!file.exists() || !file.isDirectory()) {
                            file.mkdirs();
                        }
                        IOUtil.writeStreamToFile(filePath, zipc.getInputStream(zipEntry));
                    }
                }
            } finally {
                // The archive is closed even when an entry fails or is rejected.
                if (zipc != null) {
                    zipc.close();
                }
            }
        } else {
            throw new Exception("원본파일이 존재하지 않습니다");
        }
    }

    public static byte[] inflate(byte[] bData) throws IOException {
        // The input length serves as the read buffer size.
        return inflate(bData, bData.length);
    }

    public static byte[] inflate(byte[] bData, int bufflen) throws IOException {
        InflaterInputStream iis = null;
        ByteArrayOutputStream bos = null;
        try {
            iis = new InflaterInputStream(new ByteArrayInputStream(bData));
            bos = new ByteArrayOutputStream();
            // The buffer is at least one byte, so a zero length cannot make read keep returning 0
            // and never reach -1.
            byte[] buffer = new byte[Math.max(bufflen, 1)];
            while (true) {
                int len = iis.read(buffer);
                if (len > -1) {
                    bos.write(buffer, 0, len);
                } else {
                    break;
                }
            }
            bos.flush();
            return bos.toByteArray();
        } finally {
            CloseUtil.close(iis, bos);
        }
    }

    /**
     * The data is decoded with the default charset. On an IOException, the trace is printed and
     * whatever was decompressed up to that point is returned, possibly an empty string.
     */
    public static String Unpack(byte[] bData) {
        StringBuffer buff = new StringBuffer();
        GZIPInputStream gis = null;
        ByteArrayInputStream ais = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ais = new ByteArrayInputStream(bData);
            gis = new GZIPInputStream(ais);
            while (true) {
                byte[] buffer = new byte[1024];
                int len = gis.read(buffer);
                if (len == -1) {
                    break;
                }
                bos.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CloseUtil.close(ais, gis);
        }
        buff.append(new String(bos.toByteArray()));
        return buff.toString();
    }

    /**
     * The string is encoded with the default charset. An IOException is printed, not thrown, and
     * the stream's bytes are returned anyway.
     */
    public static byte[] Pack(String str) {
        ByteArrayOutputStream bos = null;
        GZIPOutputStream gos = null;
        try {
            bos = new ByteArrayOutputStream();
            gos = new GZIPOutputStream(bos);
            gos.write(str.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CloseUtil.close(bos, gos);
        }
        return bos.toByteArray();
    }
}
