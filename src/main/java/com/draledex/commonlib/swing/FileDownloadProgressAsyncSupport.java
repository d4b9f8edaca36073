/*
 * Shows a progress dialog for a long task without blocking the caller, by polling a shared counter
 * from a background thread. The constructor starts that thread, whose run() queues dialog creation
 * on the Swing event thread and then, every 500 ms, queues a refresh of the bar and label until
 * current reaches maximum. After that it queues disposal of the dialog. Callers report progress
 * from any thread through updateCurrent and end the loop with complete().
 */
package com.draledex.commonlib.swing;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class FileDownloadProgressAsyncSupport implements Runnable {

    private static int DIALOG_HEIGHT = 100;
    private static int DIALOG_WIDTH = 500;

    /**
     * Passing this as maximum makes the label show "unknown"; the polling loop then ends only when
     * complete() or updateCurrent sets current to Integer.MAX_VALUE.
     */
    public static final int MAXIMUM_UNKNOWN = Integer.MAX_VALUE;

    /**
     * Volatile because the caller's thread writes it while the polling thread and the event thread
     * read it.
     */
    private volatile int current;

    private JDialog dialog;

    private JProgressBar progress;
    private JLabel progressStr;

    private String title;
    private int maximum;
    private String unit;

    private Thread thread;

    public FileDownloadProgressAsyncSupport(String title, int maximum, String unit) {
        this.title = title;
        this.maximum = maximum;
        this.unit = unit;

        // Starting the thread after the fields are assigned ensures run() sees title, maximum and
        // unit, because Thread.start orders earlier writes before the new thread runs.
        thread = new Thread(this);
        thread.start();
    }

    private void finalizeDialog() {
        dialog.dispose();
        dialog = null;
    }

    private void initDialog() {
        if (dialog == null) {
            dialog = new JDialog();
            dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            dialog.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
            dialog.setTitle(title);

            Container panel = dialog.getContentPane();
            // With no layout manager, each component is placed only by its setBounds call.
            panel.setLayout(null);

            progressStr = new JLabel();
            progressStr.setBounds(5, 5, DIALOG_WIDTH, 20);
            panel.add(progressStr);

            progress = new JProgressBar();
            progress.setBounds(5, 25, DIALOG_WIDTH - 20, 20);
            panel.add(progress);
        }

        progress.setMaximum(maximum);

        // 윈도우를 가운데로 보낸다.
        Dimension win = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the dialog: on a 1920x1080 screen it sits at x = 960 - 250 = 710 and y = 540 -
        // 50 = 490.
        dialog.setLocation(win.width/2 - DIALOG_WIDTH/2, win.height/2 - DIALOG_HEIGHT/2);

        dialog.setVisible(true);
    }

    private void updateStatus() {
        progress.setValue(current);
        // For current 3, unit "KB" and maximum 10, the label reads "3KB / 10KB".
        String maximumStr = (maximum == MAXIMUM_UNKNOWN ? "unknown" : new StringBuffer().append(maximum).append(unit).toString());

        progressStr.setText(new StringBuffer().append(current).append(unit).append(" / ").append(maximumStr).toString());
    }

    public void complete() {
        current = maximum;
    }

    public void run() {
        // invokeLater runs tasks in the order they were queued, so initDialog always runs before
        // any updateStatus and before finalizeDialog.
        SwingUtilities.invokeLater(new Runnable() { public void run() { initDialog(); } });

        // The loop exits as soon as current is at least maximum, so a value reported past maximum
        // also ends it.
        while (current < maximum) {
            SwingUtilities.invokeLater(new Runnable() { public void run() { updateStatus(); } });
            // An interrupt is swallowed and the loop simply polls again.
            try { Thread.sleep(500); } catch(Exception e) {}
        }

        SwingUtilities.invokeLater(new Runnable() { public void run() { finalizeDialog(); } });
    }

    public void updateCurrent(int current) {
        this.current = current;
    }

}
