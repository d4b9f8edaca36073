/*
 * Demo driver that switches to the Windows look and feel, which fails where that class is absent.
 * It opens a 10 KB dialog, reports 1 to 8 KB at one-second steps, then calls complete() so the
 * polling thread closes the dialog.
 */
package com.draledex.commonlib.swing;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class FileDownloadProgressAsyncSupportTest {

    public static void main(String args[])
    throws
        ClassNotFoundException
      , IllegalAccessException
      , InstantiationException
      , InterruptedException
      , UnsupportedLookAndFeelException
    {
        UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");

        FileDownloadProgressAsyncSupport progress = new FileDownloadProgressAsyncSupport("파일을 다운로드합니다 - abc.exe", 10, "KB");
        int i = 0;
        while (true) {
            Thread.sleep(1000);
            i ++;
            progress.updateCurrent(i);
            // Stops at 8 of 10, so complete() is what brings current to maximum and ends the
            // dialog.
            if (i == 8) {
                break;
            }
        }

        progress.complete();
    }

}
