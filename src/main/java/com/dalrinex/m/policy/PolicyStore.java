package com.dalrinex.m.policy;

import com.dalrinex.m.properties.PropertyManager;
import com.dalrinex.m.util.DataConvert;
import com.dalrinex.m.util.FmgLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @see Policy
 *
 */
public class PolicyStore {

    private final int BUF_SIZE = 2048;

    /**
     * Policy file names are userId_rootDomain plus this suffix, e.g. "u1_d1.policy.xml".
     */
    private final String POL_FILE_EXT = ".policy.xml";
    
    /**
     * Both policy files and watermark image files live in this directory.
     */
    private String policyRepositoryPath = null;
    private String rootDomainCode = null;
    private String mUserId = null;


    public PolicyStore(PropertyManager propManager, String userId) {
        
        policyRepositoryPath = propManager.getLicenseStorageAbsolutePath();
        rootDomainCode = propManager.getRootDomain();
        mUserId = userId;
    }

    /**
     * Missing directories and the file are created first. FileOutputStream then truncates any
     * existing file, so old content is replaced, not appended to.
     */
    private void saveFile(String fileName, byte[] fileContent) throws IOException {

        byte[] buf = new byte[BUF_SIZE];
        int read = 0;

        File private_path = new File(policyRepositoryPath);
        if (!private_path.exists()) {
            private_path.mkdirs();
        }

        File private_file = new File(policyRepositoryPath, fileName);
        if (!private_file.exists()) {
            private_file.createNewFile();
        }

        ByteArrayInputStream is = null;
        BufferedInputStream bfis = null;

        FileOutputStream fos = null;
        BufferedOutputStream bfos = null;

        try {
            //파일에 쓸 데이터
            is = new ByteArrayInputStream(fileContent);
            //파일생성
            fos = new FileOutputStream(private_file);

            bfis = new BufferedInputStream(is);
            bfos = new BufferedOutputStream(fos);

            while ((read = bfis.read(buf)) != -1) {
                bfos.write(buf, 0, read);
            }
        } finally {
            // 스트림 닫기 (버퍼 스트림을 먼저 닫아 남은 데이터를 기록한다)
            try {
                if (is != null) {
                    is.close();
                }

                if (bfis != null) {
                    bfis.close();
                }

                if (bfos != null) {
                    bfos.close();
                }

                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                // A failed close is logged and passed on to the caller, because data may
                // not have been fully written.
                FmgLog.d("FMG", "close fail");
                throw e;
            }
        }
    }

    /**
     * 로컬에 저장된 policy 파일을 삭제한다.<br>
     * 정책이 손상되었거나 잘못된 경우에 호출하여 해당 policy파일을 삭제하도록 한다.
     */
    public void deletePolicy() {
        
        String policyFileName = mUserId + "_" + rootDomainCode + POL_FILE_EXT;
        
        File f = new File(policyRepositoryPath, policyFileName);
        // The result of delete is ignored, so deleting a missing file is not an error.
        f.delete();
    }

    /**
     * 주어진 Policy의 watermark image 파일이 있는지 여부를 반환한다.
     * @param pol
     * @return boolean
     */
    public boolean existWatermarkImageFile(Policy pol) {

        Watermark wm = pol.getImageWatermark();
        
        if (wm == null)
            return false;

        byte[] digest = wm.getDigestValue();
        if (digest == null)
            return false;
        
        // Image files are named userId_hexDigest.imageType, e.g. "u1_<hex>.png", so a changed
        // image gets a new file name.
        String imageFileName = mUserId +"_"+ DataConvert.byteToHexString(digest) + "."+ wm.getImageType();
        
        File f = new File(policyRepositoryPath, imageFileName);
        return f.exists();
    }

    /**
     * 사용자 ID와 root domain으로 구성된 policy 파일에서 policy정보를 획득한다.
     * @return Policy
     * @throws PolicyXmlException
     * @throws IOException
     */
    public Policy getPolicy() throws PolicyXmlException, IOException {
        
        // Must build the same name as hasPolicy, setPolicy and deletePolicy, or they will disagree
        // about which file is the policy.
        String policyFileName = mUserId +"_"+ rootDomainCode + POL_FILE_EXT;

        byte[] buf = new byte[BUF_SIZE];
        int read = 0;

        // 정책 파일이 없으면 return null;
        File f = new File(policyRepositoryPath, policyFileName);
        // Returns null, not an exception, when there is no file; loadPolicy relies on this.
        if (!f.exists()) {
            return null;
        }

        // 불러오기 위한 BufferedInputStream 생성
        BufferedInputStream fis = new BufferedInputStream(new FileInputStream(f));

        //파일에서 읽어온 데이터를 임시로 저장할 ArrayOutputStream 생성
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        //파일 데이터 읽기
        try {
            while ((read = fis.read(buf)) != -1) {
                bos.write(buf, 0, read);
            }
        } finally {
            fis.close();
        }
        byte[] policyContent = bos.toByteArray();
        bos.close();

        // parsing raw bytes into object
        //  policy is extracted and assigned each values
        return new Policy(policyContent);
    }

    /**
     * policy에서 사용하는 워터마크 이미지파일이 갖는 path정보를 return한다.
     * @param policy
     * @return String
     */
    public String getWatermarkImageFilePath(Policy policy) {
        
        // Returns null for a policy without an image watermark or digest, which
        // getWatermarkImagePath treats as having no image.
        Watermark wm = policy.getImageWatermark();
        
        if (wm == null)
            return null;
        
        byte[] digest = wm.getDigestValue();
        if (digest == null)
            return null;
            
        String fileName = policyRepositoryPath + mUserId +"_"+ DataConvert.byteToHexString(digest) + "."+ wm.getImageType();
        
        return fileName;
    }

    /**
     * 정책파일이 존재하는지 여부를 반환한다.
     * @return boolean
     */
    public boolean hasPolicy() {
        
        String policyFileName = mUserId +"_"+ rootDomainCode + POL_FILE_EXT; 

        File f = new File(policyRepositoryPath, policyFileName);
        return f.exists();
    }

    /**
     * policy 정보를 이진 file로 Local Storage에 저장한다.
     * @param content
     * @throws IOException
     */
    public void setPolicy(byte[] content) throws IOException {
        
        String policyFileName = mUserId +"_"+ rootDomainCode + POL_FILE_EXT; 

        saveFile(policyFileName, content);
    }

    /**
     * 워터마크 이미지 정보를 local storage에 저장한다.
     * @param pol
     * @throws IOException
     */
    public void setWatermarkImageFile(Policy pol) throws IOException {
        
        Watermark wm = pol.getImageWatermark();

        // Unlike existWatermarkImageFile, a missing watermark or digest is an error here, because
        // there is nothing to write.
        if (wm == null)
            throw new IOException("fail to get watermark(empty watermark)");
        
        byte[] digest = wm.getDigestValue();
        if (digest == null)
            throw new IOException("fail to get watermark(digest value is null)");
        
        byte[] imageContent = wm.getImageData();
        
        String fileName = mUserId +"_"+ DataConvert.byteToHexString(digest) + "."+ wm.getImageType();
        
        saveFile(fileName, imageContent);
    }
}
