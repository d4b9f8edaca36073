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
     * The buffer is sized from file.length(); a file over 2 GB throws ArithmeticException.
     * Exceptions are printed and thrown on, and the previous contents stay.
     */
    public void read(File file) throws IOException {
        FileInputStream fis = null;
        try {
            byte[] buffered = new byte[Math.toIntExact(file.length())];
            fis = new FileInputStream(file);
            fis.read(buffered);
            this.byteStream = buffered;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if (fis != null)
                fis.close();
        }
    }
}
