/*
 * Stores, finds, migrates, backs up and restores a device's certificate and private-key files in
 * one key-storage directory whose location and root domain come from PropertyManager. Blobs are
 * wrapped by Native before being written, and files are later found by listing the directory with
 * a prefix/suffix filter built from a domain or from the hex form of a subject key identifier.
 * Many lookups first check whether files still sit in an older storage path and, if so, move them
 * all into the current one before listing again. checkUpdate parses the three recent certificates
 * of the root domain and decides, partly at random through state shared by the whole process,
 * whether they should be renewed.
 */
package com.dalrinex.m.keystore;

import android.util.Log;

import com.dalrinex.m.Native;
import com.dalrinex.m.crypto.certificate.CertificateDecodeException;
import com.dalrinex.m.crypto.certificate.CertificateExpiredException;
import com.dalrinex.m.crypto.certificate.CertificateInUpdateTimeException;
import com.dalrinex.m.crypto.certificate.CertificateNotYetValidException;
import com.dalrinex.m.crypto.certificate.X509Certificate;
import com.dalrinex.m.properties.PropertyManager;
import com.dalrinex.m.util.DataConvert;
import com.dalrinex.m.util.FmgLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.NonReadableChannelException;
import java.nio.channels.NonWritableChannelException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Stored files are told apart by extension: addPrivateKey writes .prk, addMyCertificate .dev,
 * addLicenseCertificate .app and addCACertificate .ca. The current set for the root domain carries
 * an "n." prefix, and changeRecentToOld strips that prefix so a superseded file can stay beside a
 * new one.
 */
public class KeyStoreManager {
    private static final boolean RECENT = true;
    private static final String DEV_PRIKEY_EXTENSION = ".prk";
    private static final String DEV_CERT_EXTENSION = ".dev";
    private static final String APP_CERT_EXTENSION = ".app";
    private static final String CA_CERT_EXTENSION = ".ca";
    private static final int UPDATE_DAY = 5;
    private static final int CHECK_DAY = 30;
    /**
     * Static, so the renewal decision drawn in updateCertBeforeDeadline is shared by every
     * instance for the life of the process; bUpdateCheck stays true until the first draw and
     * bUpdate then holds its result.
     */
    private static boolean bUpdate;
    private static boolean bUpdateCheck = true;
    private static final String RECENT_POSTFIX = "n.";
    /**
     * Supplies the storage and app-data paths and the root domain; each method asks it again on
     * every call rather than caching a value in this class.
     */
    private PropertyManager mProp = null;

    private static final String TAG = "KeyStoreManager";

    /**
     * Converts whole days to milliseconds, e.g. 30 days gives 30 × 86,400,000 = 2,592,000,000 ms;
     * the long literals keep the product in long arithmetic so it does not overflow int.
     */
    private Long Duration(long time) {
        return time * 1000L * 3600L * 24L;
    }

    /**
     * Creates or truncates filePath and writes the bytes returned by Native.protectCertificate for
     * the certificate and key; the stream is closed even when the write throws, and any
     * IOException reaches the caller.
     */
    private void addCertificate(String filePath, byte[] cert, byte[] key)
            throws IOException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            fos.write(Native.protectCertificate(cert, key));
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }
    /**
     * Returns true only when a specification path is set, it differs from the absolute storage
     * path ignoring case, and listing it yields at least one file with one of the four key-store
     * extensions. File.list returns null when the old path is not a readable directory, which is
     * treated like an empty listing.
     */
    private boolean checkHasMigrationCertificates() {
        String oldKeyPath = this.mProp.getKeyStorageSpecificationPath();
        String newKeyPath = this.mProp.getKeyStorageAbsolutePath();

        if (oldKeyPath == null) {
            return false;
        }
        if (oldKeyPath.equalsIgnoreCase(newKeyPath)) {
            return false;
        }
        File from = new File(oldKeyPath);

        String[] certsFromOldLocation = from.list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                if (name.endsWith(".prk")) {
                    return true;
                }
                if (name.endsWith(".dev")) {
                    return true;
                }
                if (name.endsWith(".app")) {
                    return true;
                }
                if (name.endsWith(".ca")) {
                    return true;
                }
                return false;
            }
        });
        if ((certsFromOldLocation == null)
                || (certsFromOldLocation.length == 0)) {
            FmgLog.d("FMDRM::" + toString(),
                    "no migration certificates.");
            return false;
        }
        return true;
    }

    /**
     * Copies srFile to dtFile through file channels with a single transferTo call from offset 0.
     * Every listed exception is logged and swallowed, so callers such as backupKeys and
     * restoreKeys get no signal that a copy failed; if the source cannot be opened, the
     * destination is never created.
     */
    public static void copy(File srFile, File dtFile) {
        FileChannel srcChannel = null;
        FileChannel dstChannel = null;
        FileInputStream in = null;

        FileOutputStream out = null;
        try {
            in = new FileInputStream(srFile);
            out = new FileOutputStream(dtFile);

            srcChannel = in.getChannel();
            dstChannel = out.getChannel();
            srcChannel.transferTo(0L, srcChannel.size(), dstChannel);
        } catch (FileNotFoundException e) {
            Log.e("KeyStoreManager", "copy(), FileNotFoundException :" + e.getMessage());
        } catch (ClosedChannelException e) {
            Log.e("KeyStoreManager", "copy(), ClosedChannelException :" + e.getMessage());
        } catch (IOException e) {
            Log.e("KeyStoreManager", "copy(), IOException :" + e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.e("KeyStoreManager", "copy(), IllegalArgumentException :" + e.getMessage());
        } catch (NonReadableChannelException e) {
            Log.e("KeyStoreManager", "copy(), NonReadableChannelException :" + e.getMessage());
        } catch (NonWritableChannelException e) {
            Log.e("KeyStoreManager", "copy(), NonWritableChannelException :" + e.getMessage());
        } finally {
            // Each close has its own try block so one failing close does not stop the others from
            // running.
            if (dstChannel != null) {
                try {
                    dstChannel.close();
                } catch (IOException ignored) {
                }
            }
            if (srcChannel != null) {
                try {
                    srcChannel.close();
                } catch (IOException ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Returns null for a null, missing or empty file, or when opening or reading throws; otherwise
     * the buffer is sized from File.length cast to int and filled by one read call.
     */
    private static byte[] loadFile(File certFile) {
        FileInputStream fis = null;
        byte[] cert = null;

        if (certFile == null || certFile.exists() == false
                || certFile.length() <= 0) {
            return cert;
        }

        boolean bLoad = true;
        cert = new byte[(int) certFile.length()];

        try {
            fis = new FileInputStream(certFile);
            fis.read(cert);
        } catch (FileNotFoundException fnfe) {
            bLoad = false;
        } catch (IOException ioe) {
            bLoad = false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        // bLoad lets the finally block close the stream before choosing the result, so a read that
        // threw yields null instead of the allocated buffer.
        return bLoad ? cert : null;
    }

    public static byte[] loadFile(String filePath) {
        return loadFile(new File(filePath));
    }

    /**
     * Moves every file carrying one of the four extensions from the specification path to the
     * absolute storage path, replacing same-named files there. Throws FileNotFoundException when
     * the old directory lists nothing; every caller catches it as IOException and only logs it.
     */
    private void migrateAllCertificates() throws FileNotFoundException {
        String oldKeyPath = this.mProp.getKeyStorageSpecificationPath();
        String newKeyPath = this.mProp.getKeyStorageAbsolutePath();


        File from = new File(oldKeyPath);
        File[] toMigration = from.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                if (name.endsWith(".prk")) {
                    return true;
                }
                if (name.endsWith(".dev")) {
                    return true;
                }
                if (name.endsWith(".app")) {
                    return true;
                }
                if (name.endsWith(".ca")) {
                    return true;
                }
                return false;
            }
        });
        if ((toMigration == null) || (toMigration.length == 0)) {
            throw new FileNotFoundException("no certificates(migrate): "
                    + oldKeyPath);
        }
        FmgLog.d("FMDRM::" + toString(),
                "Certificates(migrate): move files (num: "
                        + toMigration.length + ")");
        // Each file is handled on its own; a failed copy is logged and the loop goes on, leaving
        // that file in the old location.
        for (int i = 0; i < toMigration.length; i++) {
            String oldFileName = toMigration[i].getName();
            File oldFile = new File(oldKeyPath, oldFileName);
            File newFile = new File(newKeyPath, oldFileName);

            // The existing target is deleted first so the moved file replaces it, since
            // File.renameTo behaves differently across platforms when the destination already
            // exists.
            if (newFile.exists()) {
                newFile.delete();
            }
            // If the rename fails, the file is copied byte by byte and the old file is removed
            // once the copy has succeeded.
            if (!oldFile.renameTo(newFile)) {
                boolean copied = false;
                FileInputStream in = null;
                FileOutputStream out = null;
                try {
                    byte[] buf = new byte[1024];
                    int len = 0;
                    in = new FileInputStream(oldFile);
                    out = new FileOutputStream(newFile);
                    while ((len = in.read(buf, 0, buf.length)) != -1) {
                        out.write(buf, 0, len);
                    }
                    copied = true;
                } catch (IOException ex) {
                    FmgLog.d("FMDRM::" + toString(),
                            "failed to migrate All Certificates: "
                                    + toMigration[i].getName());
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException ignored) {
                    }
                }
                // The old file is removed only after the whole copy loop finished without an
                // exception, so a copy that threw leaves the original in place.
                if (copied) {
                    oldFile.delete();
                }
            }
        }
        FmgLog.d("FMDRM::" + toString(),
                "Certificates(migrate): finish move files.");
    }

    /**
     * Decides whether certificates inside their renewal window should be updated now. Negative day
     * counts are clamped to 0, and if all three are above 30 it returns false. Otherwise the
     * smallest count m is used: m == 0 returns true, else the first call in the process draws r
     * uniformly from 1..m and returns r == m, a 1-in-m chance, e.g. m = 10 gives 10%. Later calls
     * return that same cached result.
     */
    private boolean updateCertBeforeDeadline(long daysOfDevCA,
                                             long daysOfAppCA, long daysOfMyCA) {
        int updateRand = 0;

        if (daysOfDevCA < 0) {
            daysOfDevCA = 0L;
        }
        if (daysOfAppCA < 0) {
            daysOfAppCA = 0L;
        }
        if (daysOfMyCA < 0) {
            daysOfMyCA = 0L;
        }
        if ((daysOfMyCA <= 30L) || (daysOfAppCA <= 30L) || (daysOfDevCA <= 30L)) {
            // The minimum of the three is folded into daysOfMyCA so the nearest deadline drives
            // the decision.
            if (daysOfAppCA < daysOfMyCA) {
                daysOfMyCA = daysOfAppCA;
            }
            if (daysOfDevCA < daysOfMyCA) {
                daysOfMyCA = daysOfDevCA;
            }
            // Zero days left forces an update without a random draw and without touching the
            // cached decision.
            if (0L < daysOfMyCA) {
                // The update decision is drawn at random once per process and then reused
                if (bUpdateCheck) {
                    bUpdateCheck = false;
                    // nextInt(m) yields 0..m-1, so adding 1 gives 1..m; m is at most 30 in this
                    // branch because it is the minimum and at least one count was 30 or less.
                    updateRand = new Random().nextInt((int) daysOfMyCA) + 1;
                    bUpdate = updateRand == daysOfMyCA;
                }
                return bUpdate;
            }
            return true;
        }
        return false;
    }

    /**
     * Keeps the PropertyManager used for every path and domain lookup; nothing is read or migrated
     * until a method is called.
     */
    public KeyStoreManager(PropertyManager prop) {
        this.mProp = prop;
    }

    /**
     * Writes a CA certificate under the recent .ca name built from its subject key identifier,
     * passing the password as the key argument of Native.protectCertificate.
     */
    public void addCACertificate(byte[] cert, byte[] certSKI, byte[] password)
            throws IOException {
        String filePath = makeCaCertFileName(certSKI, true);

        addCertificate(filePath, cert, password);
    }

    /**
     * Same as addCACertificate, but under the recent .app name.
     */
    public void addLicenseCertificate(byte[] cert, byte[] certSKI,
                                      byte[] password) throws IOException {
        String filePath = makeAppCertFileName(certSKI, true);

        addCertificate(filePath, cert, password);
    }

    /**
     * Same as addCACertificate, but under the recent .dev name.
     */
    public void addMyCertificate(byte[] cert, byte[] certSKI, byte[] password)
            throws IOException {
        String filePath = makeDevCertFileName(certSKI, true);

        addCertificate(filePath, cert, password);
    }

    /**
     * Writes a private key under the recent .prk name for the subject key identifier, storing the
     * output of Native.protectPrivateKey over the key, the password, a fixed byte string and
     * roundKey; an existing file is overwritten.
     */
    public void addPrivateKey(byte[] key, String roundKey, byte[] certSKI,
                              byte[] password) throws IOException {
        FileOutputStream fos = null;
        try {
            String filePath = makeDevPriKeyFileName(certSKI, true);

            fos = new FileOutputStream(filePath);

            byte[] plain = "DO NOT USE".getBytes();
            fos.write(Native.protectPrivateKey(key, password, plain, roundKey));
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * Copies the recent and older file of all four kinds for domain into <app
     * data>/backup/<path>/, creating that folder when needed. Each destination is found by
     * replacing the key-storage path inside the source path with the backup path; names that
     * cannot be resolved are skipped, and each resolution may trigger a migration first.
     */
    public void backupKeys(String domain, String path) {
        String backupPath = this.mProp.getAppDataAbsolutePath()
                + "/backup/" + path + "/";

        File backupFolder = new File(backupPath);
        if (!backupFolder.exists()) {
            backupFolder.mkdirs();
        }
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(getDevPriKeyFileNameByDomainId(domain, true));
        paths.add(getDevPriKeyFileNameByDomainId(domain, false));
        paths.add(getAppCertFileNameByDomainId(domain, true));
        paths.add(getAppCertFileNameByDomainId(domain, false));
        paths.add(getCaCertFileNameByDomainId(domain, true));
        paths.add(getCaCertFileNameByDomainId(domain, false));
        paths.add(getDevCertFileNameByDomainId(domain, true));
        paths.add(getDevCertFileNameByDomainId(domain, false));


        for (String fileName : paths) {
            if ((fileName == null) || (fileName.length() == 0)) {
                continue;
            }


            Log.i("File", String.format("%s to %s", new Object[]{fileName, fileName.replace(this.mProp.getKeyStorageAbsolutePath(), backupPath)}));
            copy(new File(fileName), new File(fileName.replace(this.mProp.getKeyStorageAbsolutePath(), backupPath)));
        }
    }

    /**
     * Renames the recent CA certificate of the root domain to its non-recent name; returns false
     * when no recent file resolves or the rename fails.
     */
    public boolean changeRecentCACertificateToOld() {
        return changeRecentToOld(getCaCertFileNameByDomainId(
                this.mProp.getRootDomain(), true));
    }

    /**
     * Same as changeRecentCACertificateToOld, for the recent license certificate.
     */
    public boolean changeRecentLicenseCertificateToOld() {
        return changeRecentToOld(getAppCertFileNameByDomainId(
                this.mProp.getRootDomain(), true));
    }

    /**
     * Same as changeRecentCACertificateToOld, for the recent own certificate.
     */
    public boolean changeRecentMyCertificateToOld() {
        return changeRecentToOld(getDevCertFileNameByDomainId(
                this.mProp.getRootDomain(), true));
    }

    /**
     * Same as changeRecentCACertificateToOld, for the recent private key.
     */
    public boolean changeRecentPrivateKeyToOld() {
        return changeRecentToOld(getDevPriKeyFileNameByDomainId(
                this.mProp.getRootDomain(), true));
    }

    /**
     * Removes the recent prefix from the last path segment only. Example: "/keys/n.dom.AB.ca"
     * gives temp "/n.dom.AB.ca", temp2 "/dom.AB.ca" and target "/keys/dom.AB.ca". replaceFirst and
     * replaceAll treat their first argument as a regular expression. A file already at the target
     * name is not removed first, so the outcome follows File.renameTo.
     */
    protected boolean changeRecentToOld(String recentFile) {
        boolean ret = false;

        if ((recentFile != null) && (recentFile.length() != 0)) {
            File recent = new File(recentFile);
            String temp = recentFile.substring(recentFile.lastIndexOf("/"));
            String temp2 = temp.replaceFirst("n.", "");
            String changedFile = recentFile.replaceAll(temp, temp2);

            File changed = new File(changedFile);

            ret = recent.renameTo(changed);
        }

        return ret;
    }

    /**
     * Parses the recent CA, license and own certificates of the root domain using the password
     * bytes in the platform default charset, then checks each against a 30-day window in that
     * order; the first exception stops the rest. All valid gives false, expired gives true, inside
     * the update window defers to updateCertBeforeDeadline, and not-yet-valid is rethrown. The
     * finally block calls release on each certificate that was constructed.
     */
    public boolean checkUpdate(String MV10PublicPassword) throws CertificateNotYetValidException, CertificateDecodeException {
        X509Certificate caCert = null;
        X509Certificate dkiserver = null;
        X509Certificate dkitool = null;
        byte[] CaCert = loadCACertificate();
        byte[] dkiCert = loadLicenseCertificate();
        byte[] dkiToolCert = loadDevCertificate();

        try {
            caCert = new X509Certificate(CaCert,
                    MV10PublicPassword.getBytes());
            dkiserver = new X509Certificate(dkiCert,
                    MV10PublicPassword.getBytes());
            dkitool = new X509Certificate(dkiToolCert,
                    MV10PublicPassword.getBytes());
            caCert.checkValidity(Duration(30L));

            dkiserver.checkValidity(Duration(30L));

            dkitool.checkValidity(Duration(30L));
            return false;
        } catch (CertificateExpiredException e) {
            return true;
        } catch (CertificateInUpdateTimeException ciute) {
            // Only the minimum of the three counts affects the decision, so which certificate is
            // paired with which parameter name does not change the result.
            return updateCertBeforeDeadline(
                    caCert.getBeforeDeadlineforCertExpiration(),
                    dkiserver.getBeforeDeadlineforCertExpiration(),
                    dkitool.getBeforeDeadlineforCertExpiration());
        } catch (CertificateNotYetValidException notYet) {
            throw notYet;
        } finally {
            if (caCert != null) {
                caCert.release();
            }
            if (dkiserver != null) {
                dkiserver.release();
            }
            if (dkitool != null) {
                dkitool.release();
            }
        }
    }

    /**
     * Returns true only when a recent file name resolves for all four kinds in the root domain;
     * each lookup needs exactly one match, or any match after a migration, and the first kind that
     * fails ends the check with false.
     */
    public boolean exist() {
        String DevPriKeyFileName = getDevPriKeyFileNameByDomainId(
                this.mProp.getRootDomain(), true);

        if ((DevPriKeyFileName == null) || (DevPriKeyFileName.length() == 0)) {
            return false;
        }
        DevPriKeyFileName = getAppCertFileNameByDomainId(
                this.mProp.getRootDomain(), true);
        if ((DevPriKeyFileName == null) || (DevPriKeyFileName.length() == 0)) {
            return false;
        }
        DevPriKeyFileName = getCaCertFileNameByDomainId(
                this.mProp.getRootDomain(), true);
        if ((DevPriKeyFileName == null) || (DevPriKeyFileName.length() == 0)) {
            return false;
        }
        DevPriKeyFileName = getDevCertFileNameByDomainId(
                this.mProp.getRootDomain(), true);
        if ((DevPriKeyFileName == null) || (DevPriKeyFileName.length() == 0)) {
            return false;
        }
        return true;
    }

    /**
     * Builds the recent CA name for SKI and checks whether that file exists; building the name can
     * move files from the old storage path first.
     */
    public boolean existRecentCACertificate(byte[] SKI) {
        String fileName = makeCaCertFileName(SKI, true);
        File certFile = new File(fileName);

        return certFile.exists();
    }

    /**
     * As existRecentCACertificate, for the recent .app file.
     */
    public boolean existRecentLicenseCertificate(byte[] SKI) {
        String fileName = makeAppCertFileName(SKI, true);
        File certFile = new File(fileName);

        return certFile.exists();
    }

    /**
     * As existRecentCACertificate, for the recent .dev file.
     */
    public boolean existRecentMyCertificate(byte[] SKI) {
        String fileName = makeDevCertFileName(SKI, true);
        File certFile = new File(fileName);

        return certFile.exists();
    }

    /**
     * As existRecentCACertificate, for the recent .prk file.
     */
    public boolean existRecentPrivateKey(byte[] SKI) {
        String fileName = makeDevPriKeyFileName(SKI, true);
        File certFile = new File(fileName);

        return certFile.exists();
    }

    protected String getAppCertFileNameByDomainId(String domainId, boolean recent) {
        String certFileName = getFileNameByDomainId(domainId, ".app", recent);


        return certFileName;
    }

    /**
     * Finds a license file of any domain, recent or not, whose name ends with the SKI hex followed
     * by .app.
     */
    public String getAppCertFileNameBySubjectKeyId(byte[] certSKI) {
        String certFileName = getFileNameBySubjectKeyId(certSKI, ".app");


        return certFileName;
    }

    protected String getCaCertFileNameByDomainId(String domain, boolean recent) {
        String certFileName = getFileNameByDomainId(domain, ".ca", recent);


        return certFileName;
    }

    public String getCaCertFileNameBySubjectKeyId(byte[] certSKI) {
        String certFileName = getFileNameBySubjectKeyId(certSKI, ".ca");


        return certFileName;
    }

    /**
     * Counts files with any of the four extensions in the storage directory. Only when that count
     * is zero and files exist in the old location does it migrate and count again; a missing
     * directory yields 0.
     */
    public int getCountCerts() {
        int certCounts = 0;
        String path = this.mProp.getKeyStorageAbsolutePath();


        File Files = new File(path);

        String[] certs = Files.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.endsWith(".prk")) {
                    return true;
                }
                if (name.endsWith(".dev")) {
                    return true;
                }
                if (name.endsWith(".app")) {
                    return true;
                }
                if (name.endsWith(".ca")) {
                    return true;
                }
                return false;
            }
        });
        // Both conditions must hold, so a non-empty current directory never triggers migration
        // here.
        if (((certs == null) || (certs.length == 0))
                && (checkHasMigrationCertificates())) {
            try {
                migrateAllCertificates();
            } catch (IOException e) {
                FmgLog.d(
                        "FMDRM::" + toString(),
                        "failed to migration certificates.(exist)");
            }
            certs = Files.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    if (name.endsWith(".prk")) {
                        return true;
                    }
                    if (name.endsWith(".dev")) {
                        return true;
                    }
                    if (name.endsWith(".app")) {
                        return true;
                    }
                    if (name.endsWith(".ca")) {
                        return true;
                    }
                    return false;
                }
            });
        }
        if ((certs != null) && (certs.length > 0)) {
            certCounts = certs.length;
        }
        return certCounts;
    }

    protected String getDevCertFileNameByDomainId(String domainId, boolean recent) {
        String certFileName = getFileNameByDomainId(domainId, ".dev", recent);


        return certFileName;
    }

    public String getDevCertFileNameBySubjectKeyId(byte[] certSKI) {
        String certFileName = getFileNameBySubjectKeyId(certSKI, ".dev");


        return certFileName;
    }

    protected String getDevPriKeyFileNameByDomainId(String domainId, boolean recent) {
        String certFileName = getFileNameByDomainId(domainId, ".prk", recent);


        return certFileName;
    }

    public String getDevPriKeyFileNameBySubjectKeyId(byte[] certSKI) {
        String certFileName = getFileNameBySubjectKeyId(certSKI, ".prk");


        return certFileName;
    }

    /**
     * Looks up one file of kind ext for domain. The recent pattern "n.<domain>.*<ext>" becomes
     * prefix "n.<domain>." plus suffix ext; the older pattern "<domain>.*<ext>" becomes prefix
     * "<domain>." plus suffix ext. Before migration exactly one match is required, so two matching
     * files give null unless migration runs; after migration the first listed match is used, and
     * File.list order is unspecified. The name is appended straight to the storage path.
     */
    protected String getFileNameByDomainId(String domain, String ext, boolean recent) {
        String path = this.mProp.getKeyStorageAbsolutePath();


        String startswith = (recent) ? "n." + domain + ".*" + ext : domain
                + ".*" + ext;

        File Files = new File(path);

        String[] certs = Files.list(new KeyFileFilter(startswith));
        if ((certs != null) && (certs.length == 1)) {
            return path + certs[0];
        }
        if (checkHasMigrationCertificates()) {
            try {
                migrateAllCertificates();
            } catch (IOException e) {
                FmgLog.d("FMDRM::" + toString(),
                        "failed to migration pkey.(getFileNameByDomainId)");
            }
            certs = Files.list(new KeyFileFilter(startswith));
            if ((certs != null) && (certs.length > 0)) {
                return path + certs[0];
            }
        }
        return null;
    }

    /**
     * Matches any file ending in the SKI hex plus ext, regardless of domain or recent prefix, with
     * the same exactly-one-then-first rule and migration retry as getFileNameByDomainId.
     */
    protected String getFileNameBySubjectKeyId(byte[] CertSKI, String ext) {
        String path = this.mProp.getKeyStorageAbsolutePath();


        String startswith = "*" + DataConvert.byteToHexString(CertSKI) + ext;

        File Files = new File(path);

        String[] certs = Files.list(new KeyFileFilter(startswith));
        if ((certs != null) && (certs.length == 1)) {
            return path + certs[0];
        }

        if (checkHasMigrationCertificates()) {
            try {
                migrateAllCertificates();
            } catch (IOException e) {
                FmgLog.d("FMDRM::" + toString(),
                        "failed to migration pkey.(getFileNameBySubjectKeyId)");
            }
            certs = Files.list(new KeyFileFilter(startswith));
            if ((certs != null) && (certs.length > 0)) {
                return path + certs[0];
            }
        }
        return null;
    }

    /**
     * Only .prk files count, so certificates alone make this return false; migration is tried when
     * none are found and files exist in the old location.
     */
    public boolean hasAnyCertificates() {
        String path = this.mProp.getKeyStorageAbsolutePath();


        String startswith = "*.prk";
        File Files = new File(path);

        String[] DevPriKeyFileName = Files.list(new KeyFileFilter(startswith));
        if ((DevPriKeyFileName != null) && (DevPriKeyFileName.length > 0)) {
            return true;
        }
        if (checkHasMigrationCertificates()) {
            try {
                migrateAllCertificates();
            } catch (IOException e) {
                FmgLog.d(
                        "FMDRM::" + toString(),
                        "failed to migration pkey.(hasAnyCertificates)");
            }
            DevPriKeyFileName = Files.list(new KeyFileFilter(startswith));
            if ((DevPriKeyFileName != null) && (DevPriKeyFileName.length > 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the stored bytes of the recent root-domain CA file, or null when no name resolves or
     * loadFile fails.
     */
    public byte[] loadCACertificate() {
        byte[] cert = null;
        String CaCertFileName = getCaCertFileNameByDomainId(this.mProp
                .getRootDomain(), true);
        if ((CaCertFileName != null) && (CaCertFileName.length() != 0)) {
            cert = loadFile(CaCertFileName);
        }
        return cert;
    }

    /**
     * Returns the stored bytes of the CA file matched by SKI in any domain, or null when none
     * resolves or reading fails.
     */
    public byte[] loadCACertificate(byte[] certSKI) {
        byte[] cert = null;
        String CaCertFileName = getCaCertFileNameBySubjectKeyId(certSKI);
        if ((CaCertFileName != null) && (CaCertFileName.length() != 0)) {
            cert = loadFile(CaCertFileName);
        }
        return cert;
    }

    /**
     * Returns the stored bytes of the recent root-domain .dev file, or null when none resolves or
     * reading fails.
     */
    public byte[] loadDevCertificate() {
        byte[] cert = null;
        String devCertFileName = getDevCertFileNameByDomainId(
                this.mProp.getRootDomain(), true);

        if ((devCertFileName != null) && (devCertFileName.length() != 0)) {
            cert = loadFile(devCertFileName);
        }
        return cert;
    }

    public byte[] loadDevCertificate(byte[] certSKI) {
        byte[] cert = null;
        String devCertFileName = getDevCertFileNameBySubjectKeyId(certSKI);
        if ((devCertFileName != null) && (devCertFileName.length() != 0)) {
            cert = loadFile(devCertFileName);
        }
        return cert;
    }

    /**
     * Returns the stored bytes of the recent root-domain .app file, or null when none resolves or
     * reading fails.
     */
    public byte[] loadLicenseCertificate() {
        byte[] cert = null;
        String AppCertFileName = getAppCertFileNameByDomainId(this.mProp
                .getRootDomain(), true);

        if ((AppCertFileName != null) && (AppCertFileName.length() != 0)) {
            cert = loadFile(AppCertFileName);
        }
        return cert;
    }

    public byte[] loadLicenseCertificate(byte[] certSKI) {
        byte[] cert = null;
        String certFileName = getAppCertFileNameBySubjectKeyId(certSKI);
        if ((certFileName != null) && (certFileName.length() != 0)) {
            cert = loadFile(certFileName);
        }
        return cert;
    }

    /**
     * Returns the stored bytes of the recent root-domain .prk file as written by addPrivateKey, or
     * null when none resolves or reading fails.
     */
    public byte[] loadPrivateKey() {
        byte[] key = null;
        String DevPriKeyFileName = getDevPriKeyFileNameByDomainId(this.mProp
                .getRootDomain(), true);
        if ((DevPriKeyFileName != null) && (DevPriKeyFileName.length() != 0)) {
            key = loadFile(DevPriKeyFileName);
        }
        return key;
    }

    public byte[] loadPrivateKey(byte[] DevCertSKI) {
        byte[] key = null;
        String DevPriKeyFileName = getDevPriKeyFileNameBySubjectKeyId(DevCertSKI);
        if ((DevPriKeyFileName != null) && (DevPriKeyFileName.length() != 0)) {
            key = loadFile(DevPriKeyFileName);
        }
        return key;
    }

    protected String makeAppCertFileName(byte[] certSKI, boolean recent) {
        String fileName = makeKeyFileName(certSKI, ".app", recent);


        return fileName;
    }

    protected String makeCaCertFileName(byte[] certSKI, boolean recent) {
        String fileName = makeKeyFileName(certSKI, ".ca", recent);


        return fileName;
    }

    protected String makeDevCertFileName(byte[] certSKI, boolean recent) {
        String fileName = makeKeyFileName(certSKI, ".dev", recent);


        return fileName;
    }

    protected String makeDevPriKeyFileName(byte[] certSKI, boolean recent) {
        String fileName = makeKeyFileName(certSKI, ".prk", recent);


        return fileName;
    }

    /**
     * Builds a full path for a new file without checking whether it exists. With root domain
     * "dom", SKI hex <hex> and ext ".ca", recent gives "<path>/n.dom.<hex>.ca" and non-recent
     * gives "<path>/dom<hex>.ca", with no dot between domain and hex. A null storage path falls
     * back to "." plus the separator, and a separator is appended when missing. Pending migration
     * runs first.
     */
    protected String makeKeyFileName(byte[] certSKI, String ext, boolean recent) {
        if (checkHasMigrationCertificates()) {
            try {
                migrateAllCertificates();
            } catch (IOException e) {
                FmgLog.d("FMDRM::" + toString(),
                        "failed to migration certificates.(makeKeyFileName)");
            }
        }
        String path = this.mProp.getKeyStorageAbsolutePath();

        String fileName = (recent) ? "n." + this.mProp.getRootDomain() + "."
                + DataConvert.byteToHexString(certSKI) + ext : this.mProp
                .getRootDomain()
                + DataConvert.byteToHexString(certSKI) + ext;

        path = (path != null) ? path : new String("." + File.separator);

        String separator = File.separator;
        if (!path.endsWith(separator)) {
            path = path + separator;
        }
        return (fileName != null) ? path + fileName : path;
    }

    /**
     * Deletes every file with one of the four extensions directly in the storage directory and
     * logs each outcome; unlike most lookups it does not migrate files from the old location
     * first.
     */
    public void removeAllCertificates() {
        String path = this.mProp.getKeyStorageAbsolutePath();


        File Files = new File(path);

        String[] certs = Files.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.endsWith(".prk")) {
                    return true;
                }
                if (name.endsWith(".dev")) {
                    return true;
                }
                if (name.endsWith(".app")) {
                    return true;
                }
                if (name.endsWith(".ca")) {
                    return true;
                }
                return false;
            }
        });
        if (certs != null) {
            for (String fileName : certs) {
                if ((fileName == null) || (fileName.length() == 0)) {
                    continue;
                }
                File cert = new File(Files, fileName);
                boolean result = cert.delete();
                FmgLog.d("removeAllCertificates", cert + ", sucess: "
                        + result);
            }
        }
    }

    /**
     * Deletes the recent and older file of each of the four kinds for domain; a kind whose lookup
     * finds none, or several before migration, is left untouched.
     */
    public void removeCertificates(String domain) {
        ArrayList<String> paths = new ArrayList<String>();

        paths.add(getDevPriKeyFileNameByDomainId(domain, true));
        paths.add(getDevPriKeyFileNameByDomainId(domain, false));
        paths.add(getAppCertFileNameByDomainId(domain, true));
        paths.add(getAppCertFileNameByDomainId(domain, false));
        paths.add(getCaCertFileNameByDomainId(domain, true));
        paths.add(getCaCertFileNameByDomainId(domain, false));
        paths.add(getDevCertFileNameByDomainId(domain, true));
        paths.add(getDevCertFileNameByDomainId(domain, false));


        for (String fileName : paths) {
            if ((fileName == null) || (fileName.length() == 0)) {
                continue;
            }
            new File(fileName).delete();
        }
    }

    /**
     * Moves backups from <specification app data>/backup/<path>/ into <absolute app
     * data>/backup/<path>/ when those paths differ, then deletes the domain's current key files
     * and copies every entry of the backup folder into key storage under the same name.
     */
    public void restoreKeys(String domain, String path) {
        String oldKeyPath = this.mProp.getAppDataSpecificationPath()
                + "/backup/" + path + "/";
        String newKeyPath = this.mProp.getAppDataAbsolutePath() + "/backup/"
                + path + "/";

        FmgLog.i("key util", "restorekeys: " + newKeyPath);

        if ((oldKeyPath == null) || (oldKeyPath.length() < 0)
                || (newKeyPath == null) || (newKeyPath.length() < 0)) {
            Log.e("KeyStoreManager", "failed restoreKeys(path null)");
            return;
        }
        // Move backups left in the old location into the new one first
        if (!oldKeyPath.equalsIgnoreCase(newKeyPath)) {
            File from = new File(oldKeyPath);
            File[] toMigration = from.listFiles();
            if ((toMigration != null) && (toMigration.length > 0)) {
                for (int i = 0; i < toMigration.length; i++) {
                    File oldFile = new File(newKeyPath, toMigration[i]
                            .getName());
                    // A file already present in the new backup folder takes precedence; the old
                    // copy is simply deleted.
                    if (oldFile.exists()) {
                        toMigration[i].delete();
                    } else if (!toMigration[i].renameTo(oldFile)) {
                        boolean copied = false;
                        FileInputStream in = null;
                        FileOutputStream out = null;
                        try {
                            byte[] buf = new byte[1024];
                            int len = 0;
                            in = new FileInputStream(toMigration[i]);
                            out = new FileOutputStream(oldFile);
                            while ((len = in.read(buf, 0, buf.length)) != -1) {
                                out.write(buf, 0, len);
                            }
                            copied = true;
                        } catch (IOException ex) {
                            FmgLog.d("FMDRM::" + toString(),
                                    "failed to move certificate: "
                                            + toMigration[i].getName());
                        } finally {
                            try {
                                if (in != null) {
                                    in.close();
                                }
                                if (out != null) {
                                    out.close();
                                }
                            } catch (IOException ignored) {
                            }
                            if (copied) {
                                toMigration[i].delete();
                            }
                        }
                    }
                }
            }
        }

        File f = new File(newKeyPath);
        // Current files are removed before copying so the restored set does not sit beside stale
        // files with other identifiers, which would give getFileNameByDomainId more than one match
        // and make it return null.
        removeCertificates(domain);
        String[] files = f.list();

        if ((files != null) && (files.length != 0))
            for (String fileName : files) {
                FmgLog.i("key util", fileName);
                if ((fileName == null) || (fileName.length() == 0)) {
                    continue;
                }
                // newKeyPath always ends with "/" as built above; the storage path is joined to
                // the name as PropertyManager returns it.
                String from = newKeyPath + fileName;
                String to = this.mProp.getKeyStorageAbsolutePath() + fileName;

                FmgLog.i("key util", String.format("%s saved %s",
                        new Object[]{from, to}));
                copy(new File(from), new File(to));
            }
    }

    /**
     * Filename filter built from a pattern split at its first '*': text before it must be a prefix
     * and text after it a suffix. "*x" sets only a suffix, "x*" only a prefix, a pattern without
     * '*' becomes a prefix, and a null pattern accepts every name. Example: "n.dom.*.ca" accepts
     * "n.dom.AB.ca" but not "dom.AB.ca".
     */
    protected class KeyFileFilter
            implements FilenameFilter {
        String starts;
        String ends;

        public KeyFileFilter(String filter) {
            if (filter != null) {
                if (filter.indexOf('*') == 0) {
                    this.ends = filter.substring(1);
                } else if (filter.indexOf('*') == filter.length() - 1) {
                    this.starts = filter.substring(0, filter.length() - 1);
                } else if (filter.indexOf('*') == -1) {
                    this.starts = filter;
                } else {
                    int index = filter.indexOf('*');
                    this.starts = filter.substring(0, index);
                    this.ends = filter.substring(index + 1);
                }
            }
        }

        /**
         * A null starts or ends skips that check, so a name is rejected only by a prefix or suffix
         * that was actually set.
         */
        public boolean accept(File dir, String name) {
            if ((this.starts != null) && (!name.startsWith(this.starts))) {
                return false;
            }
            if ((this.ends != null) && (!name.endsWith(this.ends))) {
                return false;
            }
            return true;
        }
    }
}
