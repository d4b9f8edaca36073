package com.dalrinex.m.license;

import com.dalrinex.m.properties.PropertyManager;
import com.dalrinex.m.util.DataConvert;
import com.dalrinex.m.util.FmgLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Class for management license function.
 * This class support grouping management for function of license store, license get, set, delete, search, migration.
 */
public class LicenseStore {

	private final int BUF_SIZE = 2048;
	/**
	 * Only names ending in this suffix count as licenses in deleteAllLicense and
	 * searchAllLicense(String); every stored license name gets it from makeLicenseFileName.
	 */
	private final String LIC_FILE_EXT = ".xml";
	private String licRepositoryPath;

	/**
	 * constructor
	 * 
	 * @param cfg
	 *            property manager providing the license storage path
	 */
	public LicenseStore(PropertyManager cfg) {
		// The path is read once; later changes in cfg are not seen by this instance.
		licRepositoryPath = cfg.getLicenseStorageAbsolutePath();
	}

	/**
	 * Returns if exist store to license of old version on verifying migration status.
	 * 
	 * @return exist old license store (true or false)
	 */
	public boolean checkHasMigrationLicense(PropertyManager cfg) {
		String backupPath = cfg.getLicenseStorageSpecificationPath();
		if (backupPath == null) {
			return false;
		}
		// The comparison ignores case, so the current store is never reported as an old store that
		// needs migrating.
		if (backupPath.equalsIgnoreCase(licRepositoryPath)) {
			return false;
		}
		// listFiles gives null when the path is not a readable directory; that case, like an empty
		// list, means nothing to migrate.
		File[] licFiles = searchAllLicense(backupPath);
		return licFiles != null && licFiles.length != 0 ? true : false;
	}

	/**
	 * Every get, set, has and delete call finds its file through this name, so all of them must
	 * build it the same way. With a content id the name is appId_hex(cekid)_userId.xml, where the
	 * hex comes from DataConvert; without one it is appId_userId.xml. For example, appId "app",
	 * userId "u1" and no content id give "app_u1.xml".
	 */
	private String makeLicenseFileName(String userId, byte[] cekid, String appId) {
		String fileName;
		if (cekid != null) {
			fileName = appId + "_" + DataConvert.byteToHexString(cekid) + "_" + userId + LIC_FILE_EXT;
		} else {
			fileName = appId + "_" + userId + LIC_FILE_EXT;
		}
		return fileName;
	}

	/**
	 * Returns if exist the old authenticated certification, thought an applicants and a certification uniqueId.
	 * 
	 * @param userId
	 *            user id
	 * @param appId
	 *            application id
	 * 
	 * @throws ExpiredLicenseException
	 *             if certification validity has over
	 * @throws LicenseXmlException
	 *             if the stored license cannot be loaded
	 * @throws NotStartedLicenseException
	 *             if not get authenticated yet
	 * @throws IOException
	 *             if an error has occured in accessing the storage, for license storage
	 * @return certification exist or not
	 * @see LicenseStore#checkLicense(String, byte[], String)
	 */
	@Deprecated
	public boolean checkLicense(String userId, String appId) throws ExpiredLicenseException, LicenseXmlException,
			NotStartedLicenseException, IOException {

		return checkLicense(userId, null, appId);
	}

	/**
	 * Returns if exist the old authenticated certification, thought an applicants, a uniqueId and CEK of contents.
	 * 
	 * @param userId
	 *            user id
	 * @param contentsId
	 *            id for contents
	 * @param appId
	 *            application id
	 * @throws ExpiredLicenseException
	 *             if certification validity has over
	 * @throws LicenseXmlException
	 *             if the stored license cannot be loaded
	 * @throws NotStartedLicenseException
	 *             if not get authenticated yet
	 * @throws IOException
	 *             if an error has occured in accessing the storage, , for license storage
	 * @return certification exist or not
	 * @see LicenseStore#checkLicense(String, String)
	 */
	@Deprecated
	public boolean checkLicense(String userId, byte[] contentsId, String appId) throws ExpiredLicenseException,
			LicenseXmlException, NotStartedLicenseException, IOException {

		License oldLic = getLicense(userId, contentsId, appId);
		Date now = new Date();

		if (oldLic == null) {
			return false;
		}

		// An expired on-line license returns false before the right period is checked, so no
		// exception is thrown in that case.
		if ("on-line".equals(oldLic.getLicenseType())) {
			Date date = oldLic.getOnlineLicenseEndTime();
			if (now.after(date)) {
				return false;
			}
		}

		// 정책정보 있는 경우
		Date rightToUseStartDate = oldLic.getRightStartTime();
		Date rightToUseEndDate = oldLic.getRightEndTime();

		// The right period is enforced only when both start and end are present; a license with
		// one bound passes this check.
		if (rightToUseStartDate != null && rightToUseEndDate != null) {
			if (now.after(rightToUseEndDate)) {
				throw new ExpiredLicenseException("Authenticated access period of the license is expired.");
			} else if (now.before(rightToUseStartDate)) {
				throw new NotStartedLicenseException("Authenticated access period of the license is not start.");
			}
		}
		return true;
	}

	/**
	 * Returns if online type certification store has certification authenticated for applicants.
	 * 
	 * @param userId
	 *            user id
	 * @param appId
	 *            application id
	 * @throws LicenseXmlException
	 *             if the stored license cannot be loaded
	 * @throws IOException
	 *             if an error has occured in accessing the storage, for license storage
	 * @return false if the online license has expired, true otherwise
	 * @see LicenseStore#checkValidityOfOnlineLicense(String, byte[], String)
	 */
	public boolean checkValidityOfOnlineLicense(String userId, String appId) throws LicenseXmlException, IOException {
		return checkValidityOfOnlineLicense(userId, null, appId);
	}

	/**
	 * Returns if online type certification store has certification authenticated for applicants and and Contents Id(CID).
	 * 
	 * @param userId
	 *            user id
	 * @param contentsId
	 *            id for contents
	 * @param appId
	 *            application id
	 * @throws LicenseXmlException
	 *             if the stored license cannot be loaded
	 * @throws IOException
	 *             if an error has occured in accessing the storage, for license storage
	 * @return false if the online license has expired, true otherwise
	 * @see LicenseStore#checkValidityOfOnlineLicense(String, String)
	 */
	public boolean checkValidityOfOnlineLicense(String userId, byte[] contentsId, String appId)
			throws LicenseXmlException, IOException {

		License oldLic = getLicense(userId, contentsId, appId);
		Date now = new Date();

		// A missing license counts as valid here. Only an existing on-line license whose end time
		// is absent or past returns false, and other license types always pass.
		if (oldLic == null) {
			return true;
		}

		String licenseType = oldLic.getLicenseType();
		if ("on-line".equals(licenseType)) {
			Date date = oldLic.getOnlineLicenseEndTime();
			if (date == null) {
				FmgLog.e("FMG", "error online license is null(end-time)");
				return false;
			}
			if (now.after(date)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Delete all certifications of LicenseStore.
	 */
	public void deleteAllLicense() {
		// Only .xml files directly inside the store are removed, and subdirectories are left
		// alone. A failed delete is logged, not thrown, and a missing directory makes list return
		// null, so nothing happens.
		File licDir = new File(licRepositoryPath);

		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if (name.endsWith(LIC_FILE_EXT)) {
					return true;
				} else {
					return false;
				}
			}
		};

		String[] fileList = licDir.list(filter);
		if (fileList != null) {
			for (String fileName : fileList) {
				if (fileName != null && fileName.length() != 0) {
					File file = new File(licDir, fileName);
					boolean isSuccess = file.delete();

					FmgLog.d("removeAllCertificates", file + ", sucess: " + isSuccess);
				}
			}
		}
	}

	/**
	 * Delete certifications with certification uniqueId.
	 * 
	 * @param cekid
	 *            CEK id
	 */
	public void deleteByContentId(byte[] cekid) {
		// Delete results are ignored; a file that could not be removed stays without notice.
		File[] files = searchByContentId(cekid);
		if (files == null || files.length == 0) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}
	}

	/**
	 * Delete certifications with user id.
	 * 
	 * @param userId
	 *            user id
	 */
	public void deleteByUserId(String userId) {
		File[] files = searchByUserId(userId);
		if (files == null || files.length == 0) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}
	}

	/**
	 * Delete certifications of LicenseStore.
	 * 
	 * @param userId
	 *            user id
	 * @param appId
	 *            application id
	 * @see LicenseStore#deleteLicense(String, byte[], String)
	 */
	public void deleteLicense(String userId, String appId) {

		deleteLicense(userId, null, appId);
	}

	/**
	 * Delete certifications of LicenseStore.
	 * 
	 * @param userId
	 *            user id
	 * @param contentsId
	 *            id for contents
	 * @param appId
	 *            application id
	 * @see LicenseStore#deleteLicense(String, String)
	 */
	public void deleteLicense(String userId, byte[] contentsId, String appId) {

		// Nothing happens when the file does not exist, and the delete result is not reported.
		String fileName = makeLicenseFileName(userId, contentsId, appId);

		File file = new File(licRepositoryPath, fileName);
		file.delete();
	}

	/**
	 * Return License object at LicenseStore.
	 * 
	 * @param userId
	 *            user id
	 * @param appId
	 *            application id
	 * @return certification object
	 * @throws LicenseXmlException
	 *             if access to certification fail
	 * @throws IOException
	 *             if an error has occured in accessing the storage for license storage
	 * @see LicenseStore#getLicense(String, byte[], String)
	 */
	public License getLicense(String userId, String appId) throws LicenseXmlException, IOException {
		return getLicense(userId, null, appId);
	}

	/**
	 * Return License object at LicenseStore.
	 * 
	 * @param userId
	 *            user id
	 * @param contentsId
	 *            id for contents
	 * @param appId
	 *            application id
	 * 
	 * @return certification object, or null if no license file exists
	 * @throws LicenseXmlException
	 *             if access to certification fail
	 * @throws IOException
	 *             if an error has occured in accessing the storage for license storage
	 * @see LicenseStore#getLicense(String, String)
	 */
	public License getLicense(String userId, byte[] contentsId, String appId) throws LicenseXmlException, IOException {

		// The whole file is read into memory before parsing. The result is null when no file
		// exists, and read errors are logged and rethrown.
		String fileName = makeLicenseFileName(userId, contentsId, appId);

		License lic = null;

		byte[] buf = new byte[BUF_SIZE];

		File licenseFile = new File(licRepositoryPath, fileName);

		if (licenseFile.exists()) {
			FileInputStream fi = null;
			InputStream bis = null;
			ByteArrayOutputStream byteArrayOutputStream = null;
			byte[] response = null;
			try {
				fi = new FileInputStream(licenseFile);
				bis = new BufferedInputStream(fi);
				byteArrayOutputStream = new ByteArrayOutputStream();
				int sz = 0;
				while (true) {
					sz = bis.read(buf);
					if (sz == -1)
						break;
					byteArrayOutputStream.write(buf, 0, sz);
				}

				response = byteArrayOutputStream.toByteArray();
			} catch (IOException e) {
				FmgLog.e("FMG", "error load license : " + e.getMessage());
				throw e;
			} finally {
				// Close errors are swallowed so they cannot replace the read result or the
				// exception being rethrown.
				try {
					if (bis != null)
						bis.close();
				} catch (IOException e) {
				}
				try {
					if (fi != null)
						fi.close();
				} catch (IOException e) {
				}
				try {
					if (byteArrayOutputStream != null)
						byteArrayOutputStream.close();
				} catch (IOException e) {
				}
			}

			// Parsing runs only after every stream is closed, so a LicenseXmlException from
			// License leaves no file handle open.
			lic = new License(response);
		}
		return lic;
	}

	/**
	 * LicenseStore is checked License or not.
	 * 
	 * @param userId
	 *            user id
	 * @param appId
	 *            application id
	 * @return certification authentication and exist status (true or false)
	 * @see LicenseStore#hasLicense(String, byte[], String)
	 */
	public boolean hasLicense(String userId, String appId) {
		return hasLicense(userId, null, appId);
	}

	/**
	 * LicenseStore is checked License according a user and a application, or not.
	 * 
	 * @param userId
	 *            user id
	 * @param contentsId
	 *            id for contents
	 * @param appId
	 *            application id
	 * @return certification authentication and exist status (true or false)
	 * @see LicenseStore#hasLicense(String, String)
	 */
	public boolean hasLicense(String userId, byte[] contentsId, String appId) {
		// Checks only that the file exists; the license is neither parsed nor checked for
		// validity.
		String fileName = makeLicenseFileName(userId, contentsId, appId);

		File file = new File(licRepositoryPath, fileName);
		return file.exists();
	}

	/**
	 * Migration old version license store to directory of new store.
	 * 
	 * @param cfg
	 *            property manager providing the old license storage path
	 * @throws FileNotFoundException
	 *             if the old license storage holds no license
	 */
	public void migrateLicense(PropertyManager cfg) throws FileNotFoundException {
		String licBackupPath = cfg.getLicenseStorageSpecificationPath();

		// A missing, unreadable or empty old directory yields no files and makes the method throw
		// FileNotFoundException.
		File[] files = searchAllLicense(licBackupPath);
		if (files == null || files.length == 0) {
			throw new FileNotFoundException("no license(migrate): " + licBackupPath);
		}

		FmgLog.d("FMDRM::" + this.toString(), "license(migrate): move files (num: " + files.length + ")");

		for (int i = 0; i < files.length; i++) {
			String fileName = files[i].getName();

			File srcFile = new File(licBackupPath, fileName);
			File tarFile = new File(licRepositoryPath, fileName);

			if (tarFile.exists()) {
				tarFile.delete();
			}

			// The target is deleted first because File.renameTo may refuse to replace an existing
			// file on some platforms. If the rename fails, for example across file systems, the
			// bytes are copied instead.
			boolean isSuccess = srcFile.renameTo(tarFile);
			if (!isSuccess) {
				// rename failed: fall back to copying the file
				FileInputStream fis = null;
				FileOutputStream fos = null;
				try {
					byte[] buffer = new byte[1024];
					int ln;
					fis = new FileInputStream(srcFile);
					fos = new FileOutputStream(tarFile);

					while (true) {
						ln = fis.read(buffer, 0, buffer.length);
						if (ln == -1)
							break;
						fos.write(buffer, 0, ln);
					}
				} catch (IOException exp) {
					String msg = "failed to migrate migrateLicense: " + files[i].getName();
					FmgLog.d("FMDRM::" + this.toString(), msg);
				} finally {
					try {
						if (fis != null)
							fis.close();
						if (fos != null)
							fos.close();
					} catch (IOException e) {
					}
				}

				srcFile.delete();
			}
		}

		FmgLog.d("FMDRM::" + this.toString(), "license(migrate): finish move files.");
	}

	/**
	 * Search all certifications on Certification store.
	 * 
	 * @return file array
	 */
	public File[] searchAllLicense() {
		File dir = new File(licRepositoryPath);
		// "*" gives an empty suffix, so every entry matches, including names without .xml and
		// subdirectories, unlike searchAllLicense(String). The result is null when the directory
		// is missing.
		File[] licArray = dir.listFiles(new FileTypeFilter("*"));
		return licArray;
	}

	/**
	 * Search all certifications on input license path.
	 * 
	 * @param backupPath
	 *            backup file path
	 * @return file array
	 */
	public File[] searchAllLicense(String backupPath) {

		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if (name.endsWith(LIC_FILE_EXT)) {
					return true;
				} else {
					return false;
				}
			}
		};

		File[] licFiles;
		File dir = new File(backupPath);
		licFiles = dir.listFiles(filter);
		return licFiles;
	}

	/**
	 * Search list of certification for all applications, along with unique id.
	 * 
	 * @param cek
	 *            cek id
	 * @return certification array
	 */
	public File[] searchByContentId(byte[] cek) {
		String name = "*" + new String(cek) + LIC_FILE_EXT;

		File dir = new File(licRepositoryPath);
		File[] licArray = dir.listFiles(new FileTypeFilter(name));
		return licArray;
	}

	/**
	 * Search License for all applications, along with input user id.
	 * 
	 * @param userId
	 *            user id
	 * @return certification array
	 */
	public File[] searchByUserId(String userId) {
		// The trailing "*" makes FileTypeFilter match names that start with userId.
		String name = userId + "*";

		File dir = new File(licRepositoryPath);
		File[] licArray = dir.listFiles(new FileTypeFilter(name));
		return licArray;
	}

	/**
	 * Defines the new certification about specific user.
	 * 
	 * @param licBinary
	 *            license byte[]
	 * @param userId
	 *            user id
	 * @param appId
	 *            application id
	 * @throws IOException
	 *             if an error has occured in accessing the storage, for license storage
	 * @see LicenseStore#setLicense(byte[], String, byte[], String)
	 */
	public void setLicense(byte[] licBinary, String userId, String appId) throws IOException {

		setLicense(licBinary, userId, null, appId);
	}

	/**
	 * Defines the new certification about specific user and specific CEK.
	 * 
	 * @param licBinary
	 *            license byte[]
	 * @param userId
	 *            user id
	 * @param contentsId
	 *            id for contents
	 * @param appId
	 *            application id
	 * @throws IOException
	 *             if an error has occured in accessing the storage, for license storage
	 * @see LicenseStore#setLicense(byte[], String, String)
	 */
	public synchronized void setLicense(byte[] licBinary, String userId, byte[] contentsId, String appId)
			throws IOException {

		// Steps run in this order: create the directory, remove any old file, create an empty one,
		// then copy the bytes. If the copy fails, the previous license is already gone and the
		// file may be empty or partly written. The method is synchronized, so two writes through
		// this instance do not interleave.
		String fileName = makeLicenseFileName(userId, contentsId, appId);

		byte[] buf = new byte[BUF_SIZE];
		InputStream bis = null;
		OutputStream bos = null;
		ByteArrayInputStream baInputStream = null;
		FileOutputStream fOutputStream = null;

		File dir = new File(licRepositoryPath);
		// The result of mkdirs is ignored; if the directory still does not exist, createNewFile
		// throws IOException.
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File licenseFile = new File(licRepositoryPath, fileName);
		// 우선 라이센스 삭제
		if (licenseFile.exists()) {
			licenseFile.delete();
		}
		licenseFile.createNewFile();

		try {
			baInputStream = new ByteArrayInputStream(licBinary);
			fOutputStream = new FileOutputStream(licenseFile);
			bis = new BufferedInputStream(baInputStream);
			bos = new BufferedOutputStream(fOutputStream);

			int sz = 0;
			while (true) {
				sz = bis.read(buf);
				if (sz == -1)
					break;
				bos.write(buf, 0, sz);
			}
		} catch (IOException e) {
			FmgLog.e("FMG", "error save license: " + e.getMessage());
			throw e;
		} finally {
			// Closing bos flushes its buffer into the file and also closes fOutputStream, so the
			// later close calls on the same streams have nothing left to do.
			try {
				if (bis != null)
					bis.close();
				if (bos != null)
					bos.close();
				if (baInputStream != null)
					baInputStream.close();
				if (fOutputStream != null)
					fOutputStream.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Filter for a pattern with one "*". "*x" keeps names ending in x, and "x*" keeps names
	 * starting with x. A pattern without "*" is a suffix match on the whole string, and null keeps
	 * everything. For example, "*.xml" sets mStrEnd to ".xml", and "*" alone sets it to "", which
	 * keeps every name.
	 */
	public class FileTypeFilter implements FilenameFilter {

		String mStrEnd;
		String mStrStart;

		public FileTypeFilter(String filter) {
			if (filter != null) {
				// The leading "*" case is tested first, so in "*a*" only the first "*" is stripped
				// and the suffix becomes "a*".
				if (filter.indexOf("*") == 0) {
					mStrEnd = filter.substring(1);
				} else if (filter.indexOf("*") == filter.length() - 1) {
					mStrStart = filter.substring(0, filter.length() - 1);
				} else if (filter.indexOf("*") == -1) {
					mStrEnd = filter;
				} else {
					int star = filter.indexOf("*");
					mStrStart = filter.substring(0, star);
					mStrEnd = filter.substring(star) + "1";
				}
			} else {
				mStrStart = null;
				mStrEnd = null;
			}
		}

		@Override
		public boolean accept(File dir, String name) {

			// Each bound applies only when set, and a name must pass both.
			if (mStrStart != null) {
				if (!name.startsWith(mStrStart)) {
					return false;
				}
			}
			if (mStrEnd != null) {
				if (!name.endsWith(mStrEnd)) {
					return false;
				}
			}
			return true;
		}
	}

}
