/*
 * Groups file-system, ZIP and content-URI helpers for downloaded books: copying files and
 * directory trees, measuring and listing directories, deleting under the download book path, and
 * extracting archives into a target directory. Every extraction passes each entry name through
 * resolveZipEntry before writing, so an entry that resolves outside the target directory ends the
 * extraction with an IOException. extractEncryptedZip runs extractZipWithMode, which loads a key
 * from the archive file first. It then reads selected entries fully into memory, decrypts them and
 * writes them out through pipeStreams. Several methods report failure only through return codes or
 * logs, while those marked @Throws let IOException reach the caller.
 */
package com.fenvovik.ebook.common.b2c.util

import android.app.Activity
import android.database.Cursor
import android.net.Uri
import android.webkit.MimeTypeMap
import app.db.BookDao
import com.fenvovik.ebook.common.b2c.EBookCaseApplication
import com.fenvovik.ebook.common.b2c.common.AppConfig
import drm.crypto.Decryptor
import drm.crypto.DrmDecryptor
import logging.AppLog
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.channels.FileChannel
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

object TouchPoint {
    /**
     * Resolves contentFolderPath under the download book path through deleteFromBaseDir and maps
     * the outcome to a code: 0 when nothing is thrown, 2 for any exception.
     */
    private fun tryDeleteFile(contentFolderPath: String) = try {
        deleteFromBaseDir(contentFolderPath)
        0
    } catch (e: Exception) {
        2
    }

    /**
     * Public entry for tryDeleteFile; returns its 0 or 2 result unchanged.
     */
    @JvmStatic
    fun deleteFile(path: String): Int {
        return tryDeleteFile(path)
    }

    @JvmStatic
    fun joinPath(path1: String, path2: String): String {
        // Adds a separator only when path2 has no leading slash, so ("/books", "a.epub") and
        // ("/books", "/a.epub") both give "/books/a.epub"; a trailing slash on path1 is not
        // checked, so ("/books/", "a") gives "/books//a".
        val separator = if (path2.startsWith("/")) {
            ""
        } else {
            File.separator
        }
        return "$path1$separator$path2"
    }

    /**
     * Mirrors a file or directory tree. Directories are created at the target and each child is
     * copied by recursion, while plain files are copied in 1 KB reads, overwriting an existing
     * target file.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun copyRecursively(sourcelocation: File, targetdirectory: File) {
        if (sourcelocation.isDirectory) {
            if (!targetdirectory.exists()) {
                // make a new directry
                targetdirectory.mkdirs()
            }

            // list() is null when the directory cannot be listed, and the !! then throws out of
            // the method.
            val ChildFileName = sourcelocation.list()!!
            for (c in ChildFileName) {
                copyRecursively(File(sourcelocation, c), File(targetdirectory, c))
            }
        } else {
            FileInputStream(sourcelocation).use { fis ->
                FileOutputStream(targetdirectory).use { fos ->
                    val buf = ByteArray(1024)
                    var len: Int
                    while ((fis.read(buf).also { len = it }) > 0) {  //until End Of File
                        fos.write(buf, 0, len)
                    }
                }
            }
        }
    }

    @JvmStatic
    fun copyFileToDir(file: File?, toDirPath: File, formFileName: String, toFileName: String) {
        var ins: FileInputStream? = null
        var fos: FileOutputStream? = null
        try {
            val appFilesDir = EBookCaseApplication.Instance().sdCardPath

            ins = FileInputStream(File(AppConfig.getDownloadBookPath(), "/" + formFileName))
            val outputDir = toDirPath.path
            val filesDir = EBookCaseApplication.Instance().filesPath
            // toDirPath is used as-is when its path already contains the app files path; otherwise
            // it is taken as relative to the SD card path, e.g. "books/a" becomes
            // "<sdCardPath>/books/a".
            val dirPath = if (outputDir.contains(filesDir)) {
                toDirPath.path
            } else {
                "$appFilesDir/" + toDirPath.path
            }

            val outputDirFile = File(dirPath)
            if (!outputDirFile.exists()) {
                outputDirFile.mkdirs()
            }

            val outputFile = File("$dirPath/$toFileName")
            if (!outputFile.exists()) {
                outputFile.createNewFile()
            }
            fos = FileOutputStream(outputFile)
            val buf = ByteArray(1024)
            var len: Int
            while ((ins.read(buf).also { len = it }) > 0) {  //until End Of File
                fos.write(buf, 0, len)
            }
            runCatching { ins.close() }
            runCatching { fos.close() }
        } catch (e: Exception) {
            e.printStackTrace()
            runCatching { ins?.close() }
            runCatching { fos?.close() }
        }
    }

    /**
     * Sums the byte lengths of all files below a directory by recursion and returns 0 when the
     * path does not exist. The argument must be a directory: for a plain file listFiles() returns
     * null and the !! throws.
     */
    @JvmStatic
    fun getSize(file: File): Int {
        var size = 0

        if (!file.exists()) {
            return 0
        } else {
            val files = file.listFiles()!!
            for (subFile in files) {
                if (subFile.isDirectory) {
                    size += getSize(subFile)
                } else {
                    size += subFile.length().toInt()
                }
            }
        }

        return size
    }

    /**
     * Extracts a ZIP archive, taking the Uri's path as a local file path, into the directory file.
     * Returns 0 when every entry is written and -1 on any exception, including an entry that
     * resolves outside the target; entries written before the failure stay on disk. The ZipFile is
     * opened before the try, so an unreadable archive throws IOException instead.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun unzipFromPath(input: Uri, file: File?) : Int {
        AppLog.logDebug("", "***********************************")
        AppLog.logDebug("", "FileUtil.extractZIP(File inputFile, File outputDirectory) 시작")
        AppLog.logDebug("", "***********************************")

        val zip = ZipFile(File(input.path))
        val entries = zip.entries()

        try {
            while (entries.hasMoreElements())
            {
                val entry = entries.nextElement()
                val buf = ByteArray(8192) // buffer.

                val entryName = entry.name
                val childFile = resolveZipEntry(file, entryName)

                // Parents are created for every entry, so archives that list a file before its
                // folder still extract.
                if (!childFile.getParentFile().exists()) {
                    childFile.getParentFile().mkdirs()
                }

                if (entry.isDirectory) {
                    childFile.mkdirs()
                } else {
                    BufferedInputStream(zip.getInputStream(entry), 8192)
                        .use { bis ->
                            BufferedOutputStream(
                                FileOutputStream(childFile),
                                8192
                            )
                                .use { bos ->
                                    var len: Int
                            // read returns -1 only at the end of this entry, so each output file
                            // receives exactly that entry's bytes.
                            while (bis.read(buf, 0, 8192)
                                    .also { len = it } != -1
                            ) bos.write(buf, 0, len)
                            bos.flush()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return -1
        } finally {
            runCatching { zip.close() }
        }

        return 0
    }

    /**
     * Same extraction as unzipFromPath, but the archive is streamed from the content resolver, so
     * it also works for URIs that have no file path. A null uri throws at the !! before the try is
     * reached.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun unzipFromStream(uri: Uri?, file: File?) : Int {
        AppLog.logDebug("", "***********************************")
        AppLog.logDebug("", "FileUtil.extractZIP(File inputFile, File outputDirectory) 시작")
        AppLog.logDebug("", "***********************************")

        val inputStream = EBookCaseApplication.Instance().contentResolver.openInputStream(uri!!)
        val zipStream = ZipInputStream(inputStream)
        var entry : ZipEntry?
        // Entries are read from the first one on.

        try {
            entry = zipStream.getNextEntry()
            while (entry != null)
            {
                val buf = ByteArray(8192) // buffer.

                val entryName = entry.name
                val childFile = resolveZipEntry(file, entryName)

                if(!childFile.getParentFile().exists()) {
                    childFile.getParentFile().mkdirs()
                }

                if(entry.isDirectory) {
                    childFile.mkdirs()
                } else {
                    BufferedOutputStream(FileOutputStream(childFile), 8192).use { bos ->
                        var len: Int
                        // ZipInputStream.read returns -1 at the end of the current entry, not of
                        // the archive, and getNextEntry then moves on to the next one.
                        while (zipStream.read(buf, 0, 8192)
                                .also { len = it } != -1
                        ) bos.write(buf, 0, len)
                        bos.flush()
                    }
                }

                entry = zipStream.getNextEntry()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return -1
        } finally {
            runCatching { zipStream.close() }
        }

        return 0
    }

    /**
     * Copies the local file named by the Uri's path into file through FileChannel.transferTo.
     * IOExceptions are logged and not thrown, and close failures, including a channel that was
     * never opened, are ignored by runCatching.
     */
    @JvmStatic
    fun copyUriPathToFile(`in`: Uri, file: File?) {
        var src: FileChannel? = null
        var dst: FileChannel? = null

        try {
            src = FileInputStream(File(`in`.path)).channel
            dst = FileOutputStream(file).channel

            val maxCount = 8355840L
            val size = src.size()
            var position: Long = 0
            // transferTo may move fewer bytes than asked, so position advances by the returned
            // count until it reaches the size read before the loop; each call moves at most
            // maxCount bytes.
            while (position < (size)) {
                position += src.transferTo(position, maxCount, dst)
            }
        } catch (e: IOException) {
            AppLog.errorWithTrace(null, e)
        }
        finally {
            runCatching {src!!.close()}
            runCatching {dst!!.close()}
        }

    }

    /**
     * Same channel copy as copyUriPathToFile, with the source given as a File.
     */
    @JvmStatic
    fun copyFileChannel(srcFile: File?, dstFile: File?) {
        var src: FileChannel? = null
        var dst: FileChannel? = null

        try {
            src = FileInputStream(srcFile).channel
            dst = FileOutputStream(dstFile).channel

            val maxCount = 8355840L
            val size = src.size()
            var position: Long = 0
            while (position < (size)) {
                position += src.transferTo(position, maxCount, dst)
            }
        } catch (e: IOException) {
            AppLog.errorWithTrace(null, e)
        }
        finally {
            runCatching {src!!.close()}
            runCatching {dst!!.close()}
        }

    }

    /**
     * Parses the stream as namespace-aware XML and returns the text of the first drm element, e.g.
     * <root><drm>abc</drm></root> gives "abc". Returns null for a null stream or any parse error,
     * and "" when the document has no drm element.
     */
    @JvmStatic
    fun getDrmValue(`is`: InputStream?): String? {
        if (`is` == null) return null

        try {
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val xpp = factory.newPullParser()

            xpp.setInput(`is`, null)

            var eventType = xpp.eventType

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (xpp.name == "drm") {
                        // nextText requires the element to hold only text; a nested tag makes it
                        // throw, and the catch turns that into null.
                        return xpp.nextText()
                    }
                }
                eventType = xpp.next()
            }
        } catch (e: Exception) {
            AppLog.errorWithTrace(null, e)
            return null
        }
        return ""
    }

    /**
     * Returns the value of column from the first row of the content query for fileURI. Returns ""
     * when the resolver gives no cursor and null on any exception, including a null fileURI.
     */
    @JvmStatic
    fun queryColumn(activity: Activity, fileURI: Uri?, column: String?): String? {
        try {
            val cursor: Cursor? = activity.contentResolver.query(fileURI!!, null, null, null, null)
            if (cursor != null) {
                try {
                    cursor.moveToNext()
                    val columnIndex: Int = cursor.getColumnIndex(column)
                    val fileName: String? = cursor.getString(columnIndex)
                    return fileName
                } finally {
                    cursor.close()
                }
            } else {
                return ""
            }
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Returns a stream for the first entry whose name ends with file, e.g. "content.opf" matches
     * "OEBPS/content.opf". Because this is a suffix test, "a.opf" also matches "data.opf".
     */
    @JvmStatic
    fun openZipEntry(zipFile: File?, file: String?): InputStream? {
        var zipIs: ZipInputStream? = null
        var zipEntry: ZipEntry?
        var openZip: ZipFile? = null

        try {
            val zip = ZipFile(zipFile)
            openZip = zip
            val entries = zip.entries()
            zipIs = ZipInputStream(FileInputStream(zipFile))

            var targetInputStream: InputStream? = null
            // Both entry lists are walked in step. The ZipInputStream only decides when to stop,
            // and the returned stream comes from zip.
            zipEntry = zipIs.nextEntry
            while (zipEntry != null) {
                val entry = entries.nextElement()

                // A null file throws here, and the catch below makes the method return null.
                if (entry.name.endsWith(file!!)) {
                    targetInputStream = zip.getInputStream(entry)
                    break
                }

                zipEntry = zipIs.nextEntry
            }

            // zip has to stay open while the caller reads this stream. Returns null when
            // nothing matches or on any error.
            if (targetInputStream == null) zip.close()
            return targetInputStream
        } catch (e: Exception) {
            e.printStackTrace()
            runCatching { openZip?.close() }
        } finally {
            runCatching {zipIs!!.close()}
        }
        return null
    }

    /**
     * Collects the files below file, recursing into subdirectories, and keeps only those whose
     * MIME type equals the type of one of the filter extensions; with a null or empty filter every
     * file is kept. Returns null when file does not exist, and for a plain file listFiles() is
     * null and the !! throws.
     */
    @JvmStatic
    fun listFilesByMimeType(file: File, filterMimeType: Array<String>?): List<File>? {
        val dstFileList: MutableList<File> = ArrayList<File>()

        if (!file.exists()) return null

        val srcFileList = file.listFiles()

        for (childFile in srcFileList!!) {
            if (childFile.isDirectory) {
                val addFiles = listFilesByMimeType(childFile, filterMimeType)
                if (addFiles != null && addFiles.size > 0) dstFileList.addAll(addFiles)
            } else {
                if (filterMimeType != null && filterMimeType.isNotEmpty()) {
                    val webMime = MimeTypeMap.getSingleton()
                    // The extension is the text after the last dot, lowercased. A name without a
                    // dot gives lastIndexOf -1, so the whole name is used, e.g. "README" looks up
                    // "readme".
                    val ext = childFile.name.substring(childFile.name.lastIndexOf(".") + 1).lowercase(Locale.getDefault())
                    val srcMimeType = webMime.getMimeTypeFromExtension(ext)

                    // While a filter is set, files whose extension has no known MIME type are
                    // never added.
                    if (srcMimeType != null && "" != srcMimeType) {
                        for (ft in filterMimeType) {
                            val filterType = ft.lowercase(Locale.getDefault())
                            // Filter entries are extensions, not MIME types: "EPUB" becomes "epub"
                            // and is mapped to a type before comparing, so any extension sharing
                            // that type also matches.
                            val filterMimeType = webMime.getMimeTypeFromExtension(filterType)
                            if (srcMimeType == filterMimeType) {
                                dstFileList.add(childFile)
                                break
                            }
                        }
                    }
                } else {
                    dstFileList.add(childFile)
                }
            }
        }

        return dstFileList
    }

    /**
     * Creates an empty .nomedia file in filePath if it is absent. The directory must already
     * exist, otherwise createNewFile throws and the error is only printed.
     */
    @JvmStatic
    fun createNoMediaFile(filePath: String) {
        val noMediaFile = File("$filePath/.nomedia")
        if (!noMediaFile.exists()) {
            try {
                noMediaFile.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Streams the content behind uri into destFile in 1 KB reads. Unlike the channel copies, IO
     * errors reach the caller, and both streams are closed either way. A null stream from
     * openInputStream makes the !! throw.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun copyUriStreamToFile(uri: Uri?, destFile: File?) {
        var from: InputStream? = null
        var to: FileOutputStream? = null
        try {
            val resolver = EBookCaseApplication.Instance().contentResolver
            from = resolver.openInputStream(uri!!)
            to = FileOutputStream(destFile)
            val buffer = ByteArray(1024)
            var len = 0
            while (from!!.read(buffer).also { len = it } > 0) {
                to.write(buffer, 0, len)
            }
        } finally {
            runCatching { to?.close() }
            runCatching { from?.close() }
        }
    }

    /**
     * Deletes contentFolderPath resolved under the download book path through DirectoryRemover.
     * Exceptions pass to the caller, and tryDeleteFile turns them into a code.
     */
    fun deleteFromBaseDir(contentFolderPath: String) {
        DirectoryRemover.deleteDirectory(File(AppConfig.getDownloadBookPath(), contentFolderPath))
    }

    /**
     * Walks filePath recursively and deletes every file named fileName. An entry whose path ends
     * with excludedPath is skipped, and if it is a directory nothing under it is visited. endsWith
     * is a plain string test, so for excludedPath "backup" both "x/backup" and "x/oldbackup" are
     * skipped. A missing directory lists as null, and nothing is deleted.
     */
    @JvmStatic
    fun deleteFilesExcluding(filePath: String, fileName: String, excludedPath: String) {
        val directory = File(filePath)
        val fileList = directory.listFiles()

        if (fileList != null) {
            for (file in fileList) {
                // 제외할 폴더 경로로 끝나는 경우 건너뜁니다.
                if (file.path.endsWith(excludedPath)) {
                    continue
                }

                if (file.isDirectory) {
                    // 하위 디렉토리가 있는 경우 재귀 호출
                    deleteFilesExcluding(file.path, fileName, excludedPath)
                } else {
                    // 삭제할 파일 이름과 일치하는 경우 파일 삭제
                    if (file.name == fileName) {
                        AppLog.debugTagged("FileUtil", "removeFileWithExclusion file delete: ${file.path}")
                        file.delete()
                    }
                }
            }
        }
    }


    /**
     * Moves oldName to newName with File.renameTo, creating newName as a directory first when it
     * is absent, then updates the stored book root path. A failed rename throws IOException and
     * leaves the database untouched. A database error is only printed, so the method still returns
     * normally.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun renameFile(oldName: String, newName: String) {
        val source = File(oldName)
        val destination = File(newName)

        if (!destination.exists()) {
            destination.mkdirs()
        }    //폴더가 없으면 미리 생성

        val success = source.renameTo(destination)

        if (!success) {

            // File was not successfully renamed
            throw IOException("$oldName was not successfully renamed to $newName")
        }

        try {
            // The stored root path is updated only after the rename on disk succeeds.
            BookDao.getInstance().updateBookRootPath(oldName, newName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Copies is to os in 1 KB reads until end of stream, then closes both streams. A read or write
     * error is logged and ends the copy without rethrowing, so the caller cannot tell a partial
     * copy from a full one. Null streams throw inside the loop and are handled the same way.
     */
    @JvmStatic
    fun pipeStreams(`is`: BufferedInputStream?, os: BufferedOutputStream?) {
        var len = 0
        val buf = ByteArray(1024)
        try {
            while (len != -1) {
                try {
                    synchronized(buf) {
                        len = `is`!!.read(buf)
                        if (len != -1) {
                            os!!.write(buf, 0, len)
                        }
                    }
                } catch (e: Exception) {
                    AppLog.errorWithTrace(null, e)
                    break
                }
            }
        } finally {
            runCatching {`is`?.close()}
            runCatching {os?.close()}
        }
    }

    /**
     * Maps an entry name to a File under baseDir and rejects names that leave it. Both paths are
     * made canonical, so ".." segments and links are resolved first: base /data/out with "../x"
     * gives /data/x and throws. The separator is appended so that /data/outside/x does not pass as
     * a child of /data/out. A null baseDir is checked against the working directory.
     */
    @Throws(IOException::class)
    private fun resolveZipEntry(baseDir: File?, entryName: String): File {
        val child = File(baseDir, entryName)
        val basePath = (baseDir ?: File("")).canonicalFile.path
        val childPath = child.canonicalFile.path
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        if (childPath != basePath && !childPath.startsWith(prefix)) {
            throw IOException("Zip entry is outside of the target directory: $entryName")
        }
        return child
    }

    /**
     * Extracts inputFile into outputDirectory and decrypts selected entries with a DrmDecryptor
     * whose key is loaded from inputFile first. Returns -1 when the key cannot be loaded, before
     * the archive is opened, and 0 after all entries are written. Any other error, including an
     * entry outside the target, propagates as an exception and leaves earlier entries on disk.
     */
    @Throws(IOException::class)
    private fun extractZipWithMode(inputFile: File, outputDirectory: File, mode: String): Int {
        val decryptor: Decryptor = DrmDecryptor()

        // 복호화 키 로드 실패 시 에러 반환
        if (decryptor.loadKey(inputFile) == -1) return -1

        val zip = ZipFile(inputFile)
        val entries = zip.entries()

        try {
        while (entries.hasMoreElements()) {
            val entry = entries.nextElement()
            val buf = ByteArray(8192) // 버퍼
            val entryName = entry.name
            val outputFile = resolveZipEntry(outputDirectory, entryName)

            if (!outputFile.parentFile.exists()) outputFile.parentFile.mkdirs()
            if (entry.isDirectory) {
                outputFile.mkdirs()
                continue
            }

            // In "DOWN" mode only .ncx entries are decrypted, in "NONE" mode only entries that
            // FileStatusCache reports, and any other mode writes every entry unchanged. The test
            // uses the output path, so it depends on outputDirectory as well as the entry name.
            val filePath = outputFile.path
            // 모드에 따른 복호화 여부 판별
            val isEncrypted = when (mode) {
                "DOWN" -> filePath.endsWith(".ncx")
                "NONE" -> FileStatusCache.isFileCached(filePath)
                else -> false
            }

            var bos: ByteArrayOutputStream? = null
            var bitOutputStream: BufferedOutputStream? = null
            var bitInputStream: BufferedInputStream? = null
            var decryptOutputStream: BufferedOutputStream? = null
            var os: BufferedOutputStream? = null
            val bis = BufferedInputStream(zip.getInputStream(entry), 8192)

            try {
                if (isEncrypted) {
                    // 복호화 처리
                    bos = ByteArrayOutputStream()
                    bitOutputStream = BufferedOutputStream(bos, 8192)
                    // The flush moves bitOutputStream's buffer into bos. Without it, toByteArray
                    // could miss up to 8192 bytes.
                    bis.copyTo(bitOutputStream, 8192)
                    bitOutputStream.flush()

                    // The whole entry is held in memory before decryption. A read error is
                    // thrown, so a partial entry is never decrypted.
                    val decrypted = decryptor.decrypt(bos.toByteArray())
                    // 복호화된 데이터를 원본 경로에 쓰기 (두 모드 모두 File을 사용하므로 저장 경로는 filePath)
                    decryptOutputStream = BufferedOutputStream(FileOutputStream(filePath), 8192)
                    bitInputStream = BufferedInputStream(ByteArrayInputStream(decrypted), 8192)
                    // pipeStreams closes both of these streams itself, and the finally below
                    // closes them again under runCatching.
                    pipeStreams(bitInputStream, decryptOutputStream)
                } else {
                    // 일반 파일 처리 (암호화되지 않은 파일)
                    os = BufferedOutputStream(FileOutputStream(outputFile), 8192)
                    var len: Int
                    while (bis.read(buf, 0, buf.size).also { len = it } != -1) {
                        os.write(buf, 0, len)
                    }
                }
            } finally {
                runCatching { bos?.close() }
                runCatching { bitOutputStream?.close() }
                runCatching { decryptOutputStream?.close() }
                runCatching { bitInputStream?.close() }
                runCatching { os?.close() }
                runCatching { bis.close() }
            }
        }
        } finally {
            runCatching { zip.close() }
        }
        return 0
    }

    /**
     * Extracts inputFile in "DOWN" mode, so only .ncx entries are decrypted. Returns 0, or -1 when
     * no key can be loaded.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun extractEncryptedZip(inputFile: File, outputDirectory: File): Int  {
        return extractZipWithMode(inputFile, outputDirectory, "DOWN")
    }
}
