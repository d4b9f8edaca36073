/*
 * Sends one text request over a new TCP connection and returns the reply. requestSimply opens the
 * socket, writeLine sends the message, and readLine collects the answer. The socket is passed to
 * the close helper in finally, whether the exchange succeeds or throws.
 */
package com.draledex.commonlib.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketUtil {

  public static void main(String[] args) throws IOException {
    System.out.println(SocketUtil.requestSimply("203.0.113.10", 715,
        "JOB SYNC=1 /CONVERT DOC=D:\\FTP_HOME\\test1.xls PDF=D:\\FTP_HOME\\test1.xls.pdf"));
  }

  private static String readLine(InputStream is) throws IOException {
    ByteArrayOutputStream bais = null;
    try {
      bais = new ByteArrayOutputStream();
      byte[] b = new byte[1024 * 10];

      int res = 0;
      // A single read call is made, so the reply is whatever arrived in it, up to 10240 bytes. End
      // of stream gives -1, which returns null.
      res = is.read(b);
      if (res <= 0) {
        return null;
      } else {
        bais.write(b, 0, res);
        return bais.toString();
      }
    } finally {
      CloseUtil.close(bais);
    }
  }

  public static String requestSimply(String host, int port, String msg) throws IOException {
    Socket s = null;
    try {
      s = new Socket(host, port);
      writeLine(msg, s.getOutputStream());
      return readLine(s.getInputStream());
    } finally {
      CloseUtil.close(s);
    }
  }

  private static void writeLine(String msg, OutputStream os) throws IOException {
    // Uses the platform default charset and adds no line terminator.
    os.write(msg.getBytes());
  }
}
