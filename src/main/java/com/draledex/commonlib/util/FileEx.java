package com.draledex.commonlib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;

public class FileEx implements Serializable {

    /**
     * Null until read() succeeds.
     */
    private byte[] byteStream = null;

    public FileEx() {
    }

    public byte[] getFile() {
        return this.byteStream;
    }

    /**
     * The buffer is sized from file.length() cast to int. Exceptions are printed, not thrown, and
     * the previous contents stay; only close() can throw.
     */
    public void read(File file) throws IOException {
        FileInputStream fis = null;
        try {
            byte[] buffered = new byte[(int) file.length()];
            fis = new FileInputStream(file);
            fis.read(buffered);
            this.byteStream = buffered;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (fis != null)
                fis.close();
        }
    }
}
