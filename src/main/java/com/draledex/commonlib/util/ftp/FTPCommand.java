package com.draledex.commonlib.util.ftp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.net.ftp.FTPReply;

import util.Base64Util2;

public class FTPCommand {
    private Socket socket;
    private BufferedReader reader;
    private BufferedWriter writer;
    private String host;
    private int port;
    private String user;
    private String password;
    private String reply;
    private String encoding;
    private String lastErrorMsg;

    public FTPCommand() {
        host = "";
        // 21 is the standard FTP control port.
        port = 21;
        user = "";
        password = "";
        reply = "";
        // encoding is passed to FTPClient.setControlEncoding in the commons-net methods only.
        encoding = "EUC-KR";
        lastErrorMsg = null;
    }

    public FTPCommand(String host, int port, String user, String password) {
        reply = "";
        encoding = "EUC-KR";
        lastErrorMsg = null;
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
    }
    /**
     * <pre>
     * 1. 개요 : 모든 찾아서 대치함.
     * </pre>
     * @Method Name : ReplaceString
     * @param str
     * @param BfStr
     * @param AfStr
     * @return
     */
    public static String ReplaceString(String str, String BfStr, String AfStr) {
        // Replaces non-overlapping matches from left to right. For example,
        // ReplaceString("a\\b\\c", "\\", "/") gives "a/b/c". BfStr must not be empty: indexOf("")
        // is always 0 and the loop would not advance.
        int index = str.indexOf(BfStr);
        String rleStr = "";
        while(index >= 0) {
            // The empty StringBuffer converts to "", so this is plain concatenation.
            rleStr = new StringBuffer() + rleStr + str.substring(0, index);
            rleStr = new StringBuffer() + rleStr + AfStr;
            str = str.substring(BfStr.length() + index);
            index = str.indexOf(BfStr);
        }
        rleStr = new StringBuffer() + rleStr + str;
        return rleStr;
    }
    /**
     * <pre>
     * 1. 개요 : FTPServer에 유일한 포트번호로 접근
     * </pre>
     * @Method Name : openPortSocket
     * @return
     * @throws IOException
     */
    private ServerSocket openPortSocket() throws IOException {
        // The six values are four address octets followed by two port bytes, in PORT argument
        // order.
        int sendIP[] = new int[6];
        String ip = socket.getLocalAddress().getHostAddress();
        //보낼려고 하는 경로의 ip네트워크 주소 확인
        StringTokenizer str = new StringTokenizer(ip, ".");
        // Needs an IPv4 local address of exactly four dot-separated numbers. Any other form fails
        // in parseInt or nextToken.
        for (int i = 0; i < 4; i++)
        {
            sendIP[i] = Integer.parseInt(str.nextToken());
        }

        // Port 0 lets the system pick a free local port for the data connection.
        ServerSocket servSocket = new ServerSocket(0);
        int serverPort = servSocket.getLocalPort(); // 새로운 포트번호를 반환한다.
        // PORT sends the port as two bytes, high then low. For example, port 50000 becomes 195,80,
        // since 195*256+80 = 50000.
        sendIP[4] = (serverPort & 0xff00) >> 8;
        sendIP[5] = serverPort & 0xff;
        String portIp = "PORT ";
        for (int i = 0; i < 6; i++)
        {
            portIp = portIp.concat(String.valueOf(sendIP[i]));
            if (i < 5)
                portIp = portIp.concat(",");
        }
        // PORT must be accepted before the transfer command goes out, so it is sent here, ahead of
        // the caller's commands.
        sendCommand(portIp);  
        return servSocket;
    }
    /**
     * <pre>
     * 1. 개요 : 포트번호로 접근가능한 Socket 오픈
     * </pre>
     * @Method Name : openDataSocket
     * @param commands
     * @return
     */
    private Socket openDataSocket(String[] commands) {
        ServerSocket servSocket = null;
        Socket socket = null;
        try {
            servSocket = openPortSocket();
            // Each command reads its own reply, so after the loop reply holds only the last
            // command's answer, e.g. RETR after REST.
            for (int i = 0; i < commands.length; i++)
                sendCommand(commands[i]);
            System.out.println(reply);
            // Closing the listener before accept makes accept fail at once instead of waiting for
            // a connection the server will not open. Only 150 or 125 means the server is about to
            // connect back.
            if (!reply.substring(0, 3).equals("150") && !reply.substring(0, 3).equals("125")) {
                servSocket.close();
                System.out.println("socket close success");
            }
            // In active mode the server opens the data connection to us. No timeout is set on the
            // listener, so this waits until the server connects.
            socket = servSocket.accept();
            if (!reply.substring(0, 3).equals("150")
                    && !reply.substring(0, 3).equals("125")) {
                if (socket != null)
                    socket.close();
                if (servSocket != null)
                    servSocket.close();
                throw new IOException();
            }
            return socket;
        } catch (Exception e) {
            try {
                if (socket != null)
                    socket.close();
                if (servSocket != null)
                    servSocket.close();
            } catch (IOException ex) {
                throw rethrow(ex);
            }
            throw rethrow(e);
        }
    }
    /**
     * <pre>
     * 1. 개요 : FTP에 명령을 줄 때 사용되는 메소드 FTP의 명령 테스트
     * </pre>
     * @Method Name : sendCommand
     * @param cmd
     */
    private void sendCommand(String cmd) {
        try {
            // When not connected this does nothing and reply keeps its previous value, so callers
            // check writer first.
            if (writer == null)
                return;
            // FTP commands end with CRLF. Flushing before readReply is required, or the server
            // never sees the command and readReply blocks.
            writer.write(String.valueOf(cmd) + "\r\n");
            writer.flush();
            readReply();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }
    /**
     * <pre>
     * 1. 개요 : FTP 명령의 회신 값을 읽어 저장하는 메소드. 성공, 실패여부 및 회신 값의 내용은 메소드 호출이후 getReply를 통해 확인
     * </pre>
     * @Method Name : readReply
     */
    private void readReply() {
        try {
            String all = "";
            while (true) {
                String line = reader.readLine();
                // 응답 코드 3자리 뒤에 공백이 오는 줄이 마지막 응답 줄이다.
                boolean cond = line.length() <= 3 || line.charAt(3) != ' '
                        || !Character.isDigit(line.charAt(0))
                        || !Character.isDigit(line.charAt(1))
                        || !Character.isDigit(line.charAt(2));
                if (!cond) {
                    reply = line;
                    return;
                }
                all = all.concat(line).concat("\n");
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }
    /**
     * <pre>
     * 1. 개요 : FTP접근을 위해서 열었던 모든 Stream을 닫는다.
     * </pre>
     * @Method Name : closeStreams
     * @throws IOException
     */
    private void closeStreams() throws IOException {
        // Setting the fields to null makes isConnect() false and turns later commands into no-ops.
        if (socket != null) {
            socket.close();
            socket = null;
        }
        if (reader != null) {
            reader.close();
            reader = null;
        }
        if (writer != null) {
            writer.close();
            writer = null;
        }
    }
    /**
     * <pre>
     * 1. 개요 : FTP 디렉토리 정보를 위한 공통 메소드 시작
     * </pre>
     * @Method Name : isAssigned
     * @param value
     * @return
     */
    public static boolean isAssigned(String value) {
        // Null, empty and whitespace-only strings all count as unassigned.
        return value != null && !value.trim().equals("");
    }
    /**
     * <pre>
     * 1. 개요 : 구분자로 문자열을 나눈다.
     * </pre>
     * @Method Name : split
     * @param delim
     * @param str
     * @return
     */
    public static String[] split(String delim, String str) {
        Vector v = new Vector();
        int beforeIndex = 0;
        int delIndex = 0;
        do {
            // The delimiter is skipped by one character, so delim must be a single character.
            // Empty pieces between delimiters are kept and untrimmed; only the last piece is
            // trimmed and dropped when blank. For example, split("/", "a//b/") gives ["a", "",
            // "b"].
            delIndex = str.indexOf(delim, beforeIndex);
            if (delIndex == -1) {
                String tmp = str.substring(beforeIndex).trim();
                if (isAssigned(tmp))
                    v.add(tmp);
                break;
            }
            v.add(str.substring(beforeIndex, delIndex));
            beforeIndex = delIndex + 1;
        } while (true);
        return toArray(v);
    }
    /**
     * <pre>
     * 1. 개요 : Vector를 String 배열로 변환한다.
     * </pre>
     * @Method Name : toArray
     * @param v
     * @return
     */
    public static String[] toArray(Vector v) {
        String ret[] = new String[v.size()];
        for (int i = 0; i < v.size(); i++)
            ret[i] = (String) v.get(i);
        return ret;
    }
    /**
     * <pre>
     * 1. 개요 : 현재 작업 디렉토리를 변경한다.
     * </pre>
     * @Method Name : changeDirectory
     * @param path
     * @return
     */
    public int changeDirectory(String path) {
        if (writer == null)
            return 0;
        sendCommand(Base64Util2.concat("CWD ", path));
        // Returns 1 on 250 and 0 both when not connected and when refused.
        if (reply.substring(0, 3).equals("250"))
            return 1;
        else
            return 0;
    }
    /**
     * <pre>
     * 1. 개요 : FTP접속을 종료한다.
     * </pre>
     * @Method Name : close
     * @throws IOException
     */
    public void close() throws IOException {
        try {
            sendCommand("QUIT");
            if (!reply.substring(0, 3).equals("221"))
                System.out.println((new StringBuffer())
                        .append("Return value : ")
                        .append(reply.substring(0, 3)).toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        closeStreams();
        host = "";
        user = "";
        }
    }
    /**
     * <pre>
     * 1. 개요 : FTP 디렉토리를 삭제한다.
     * </pre>
     * @Method Name : deleteDirectory
     * @param path
     * @return
     */
    public int deleteDirectory(String path) {
        return deleteDirectory(host, port, user, password, path);
    }
    /**
     * <pre>
     * 1. 개요 : FTP 디렉토리를 삭제한다.
     * </pre>
     * @Method Name : deleteDirectory
     * @param hostTc
     * @param poryTc
     * @param userTc
     * @param passwordTc
     * @param path
     * @return
     */
    public int deleteDirectory(String hostTc, int poryTc, String userTc, String passwordTc, String path) {
        int retValue = -1;
        boolean result = false;
        org.apache.commons.net.ftp.FTPClient client = null;
        try {
            // Init commons FtpClient class.
            client = new org.apache.commons.net.ftp.FTPClient();
            client.setControlEncoding(encoding);
            // Each of these commons-net methods opens its own connection, independent of the
            // socket used by ftpConnect.
            client.connect(hostTc, poryTc);
            int reply = client.getReplyCode();
            //연결이 실패하였을 경우
            if (!FTPReply.isPositiveCompletion(reply)) {
                client.disconnect();
                lastErrorMsg = "서버와의 연결이 정상적이지 않습니다. Reply code : " + reply;
                System.out.println(lastErrorMsg);
                return 0;
            }

            // Login
            client.login(userTc, passwordTc);
            System.out.println("delete file path : " + path);
            client.changeWorkingDirectory(path);
            // Only the names listed directly in path are deleted; subdirectories are not descended
            // into. The names are resolved against the working directory set just above.
            String[] fileNames = client.listNames(path);
            for(int i=0; fileNames != null && i<fileNames.length; i++) {
                result = client.deleteFile(fileNames[i]);
                if(result) {
                    System.out.println("삭제 성공 : " + path + fileNames[i]);
                }else {
                    System.out.println("삭제 실패 : " + path + fileNames[i]);
                }
            }
            // Moves out of the target before RMD. Removal still fails, leaving -1, if anything
            // remains inside.
            client.changeWorkingDirectory("/");
            result = client.removeDirectory(path);
            if(result) {
                retValue = 1;
                System.out.println("삭제 성공 : " + path);
            }
            client.logout();
        } catch (SocketException e) {
            lastErrorMsg = "FTPCommand::deleteDirectory::SocketException [error message] : " + e.getMessage();
            System.out.println(lastErrorMsg);
        } catch (IOException e) {
            lastErrorMsg = "FTPCommand::deleteDirectory::IOException [error message] : " + e.getMessage();
            System.out.println(lastErrorMsg);
        } finally {
            try {
                client.disconnect();
                System.out.println("FTP Socket Close");
            } catch (IOException e) {
                lastErrorMsg = "FTP Socket Closing Exception";
                System.out.println(lastErrorMsg);
                e.printStackTrace();
                retValue = -1;
            }
        }
        return retValue;
    }
    /**
     * <pre>
     * 1. 개요 : FTP 디렉토리 또는 파일을 삭제한다.
     * </pre>
     * @Method Name : deleteFile
     * @param file
     * @return
     */
    public int deleteFile(String file) {
        // Unlike changeDirectory, this returns -1, not 0, when not connected.
        if (writer == null)
            return -1;
        sendCommand(Base64Util2.concat("DELE ", file));
        if (reply.substring(0, 3).equals("250"))
            return 1;
        else
            return -1;
    }
    /**
     * <pre>
     * 1. 개요 : FTPServer에 있는 파일을 삭제한다.
     * </pre>
     * @Method Name : deleteFtpFile
     * @param filePathName
     * @return
     */
    public int deleteFtpFile(String filePathName) {
        return deleteFtpFile(host, port, user, password, filePathName);
    }
    /**
     * <pre>
     * 1. 개요 : FTPServer에 있는 파일을 삭제한다.
     * </pre>
     * @Method Name : deleteFtpFile
     * @param host
     * @param port
     * @param userId
     * @param passwd
     * @param filePathName
     * @return
     */
    public int deleteFtpFile(String host, int port, String userId, String passwd, String filePathName) {
        int retValue = -1;
        boolean result = false;
        org.apache.commons.net.ftp.FTPClient client = null;
        try {
            // Init commons FtpClient class.
            client = new org.apache.commons.net.ftp.FTPClient();
            client.setControlEncoding(encoding);
            client.connect(host, port);
            int reply = client.getReplyCode();
            //연결이 실패하였을 경우
            if (!FTPReply.isPositiveCompletion(reply)) {
                client.disconnect();
                lastErrorMsg = "서버와의 연결이 정상적이지 않습니다. Reply code : " + reply;
                System.out.println(lastErrorMsg);
                return 0;
            }
            // Login
            client.login(userId, passwd);
            System.out.println("delete file path : " + filePathName);
            // Deletes one file by the given path without changing the working directory.
            result = client.deleteFile(filePathName);
            if(result) {
                retValue = 1;
                System.out.println("삭제 성공 : " + filePathName);
            }
            client.logout();
        } catch (SocketException e) {
            lastErrorMsg = "FTPCommand::deleteFtpFile::SocketException [error message] : " + e.getMessage();
            System.out.println(lastErrorMsg);
        } catch (IOException e) {
            lastErrorMsg = "FTPCommand::deleteFtpFile::IOException [error message] : " + e.getMessage();
            System.out.println(lastErrorMsg);
        } finally {
            try {
                client.disconnect();
                System.out.println("FTP Socket Close");
            } catch (IOException e) {
                lastErrorMsg = "FTP Socket Closing Exception";
                System.out.println(lastErrorMsg);
                e.printStackTrace();
                retValue = -1;
            }
        }
        return retValue;
    }
    /**
     * <pre>
     * 1. 개요 : FTP에 접속한다.
     * </pre>
     * @Method Name : ftpConnect
     * @param ftpHostName
     * @param userName
     * @param password
     */
    public void ftpConnect(String ftpHostName, String userName, String password) {
        try {
            // 접속정보저장
            host = ftpHostName;

            user = userName;
            this.password = password;
            // ftp접속을 위한 스트림생성
            socket = new Socket(ftpHostName, port);
            // The raw control connection uses the platform default charset. The encoding field
            // only applies to the FTPClient-based methods.
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
            // The server greeting must be consumed first, or the USER reply would be read as the
            // greeting.
            readReply();
            // FTP 로그인
            sendCommand((new StringBuffer()).append("USER ").append(userName).toString());
            sendCommand((new StringBuffer()).append("PASS ").append(password).toString());
            // Only the reply to PASS is checked. 230 is required, and an intermediate reply after
            // USER is not inspected.
            if (!reply.substring(0, 3).equals("230")) {
                close();
                throw new IOException("ftp login Exception");
            }
        } catch (Exception e) {
            try {
                closeStreams();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            e.printStackTrace();
        }
    }
    /**
     * <pre>
     * 1. 개요 : FTP에 접속한다.
     * </pre>
     * @Method Name : ftpConnect
     * @param ftpHostName
     * @param userName
     * @param password
     * @param port
     */
    public void ftpConnect(String ftpHostName, String userName, String password, int port) {
        try {
            host = ftpHostName;
            user = userName;
            this.password = password;
            // The given port is used for this connection only and is not stored in the port field.
            socket = new Socket(ftpHostName, port);
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
            readReply();
            sendCommand((new StringBuffer()).append("USER ").append(userName).toString());
            sendCommand((new StringBuffer()).append("PASS ").append(password).toString());
            if (!reply.substring(0, 3).equals("230")) {
                close();
                throw new IOException("ftp login Exception");
            }
        } catch (Exception e) {
            try {
                closeStreams();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            e.printStackTrace();
        }
    }
    /**
     * <pre>
     * 1. 개요 : FTP 접속 디렉토리의 내용을 가져온다.
     * </pre>
     * @Method Name : getDirectoryContent
     * @return
     */
    public Vector getDirectoryContent() {
        Socket data = null;
        BufferedReader rsp = null;
        Vector v = null;
        try {
            if (writer == null)
                return null;
            // Returns the raw LIST lines, whose layout depends on the server. Returns null when
            // not connected.
            data = openDataSocket(new String[] { "LIST" });
            rsp = new BufferedReader(new InputStreamReader(data.getInputStream()));
            v = new Vector();
            String line;
            while ((line = rsp.readLine()) != null)
                v.add(line);
            rsp.close();
            data.close();
            readReply();
            // 226 confirms the listing is complete. Anything else is thrown as an IOException.
            if (!reply.substring(0, 3).equals("226"))
                throw new IOException("List Exception");
            return v;
        } catch (Exception ex) {
            try {
                if (rsp != null)
                    rsp.close();
                if (data != null)
                    data.close();
            } catch (IOException ex2) {
                ex2.printStackTrace();
            }
            throw rethrow(ex);
        }
    }
    /**
     * <pre>
     * 1. 개요 : FTP에서 로컬로 파일을 가져온다.(Default : Offset.O, AsciiMode = False)
     * </pre>
     * @Method Name : getFile
     * @param ftpFileName
     * @param targetFullFileName
     * @return
     */
    public int getFile(String ftpFileName, String targetFullFileName) {
        return getFile(ftpFileName, targetFullFileName, 0L, false);
    }
    /**
     * <pre>
     * 1. 개요 : FTP에서 로컬로 파일을 가져온다.
     * </pre>
     * @Method Name : getFile
     * @param ftpFileName
     * @param targetFullFileName
     * @param offset
     * @param asciiMode
     * @return -1:fail, 1:success, 0:any,...
     */
    public int getFile(String ftpFileName, String targetFullFileName, long offset, boolean asciiMode) {
        Socket data = null;
        BufferedInputStream in = null;
        RandomAccessFile out = null;
        try {
            if (writer == null)
                return 0;
            sendCommand(asciiMode ? "TYPE A" : "TYPE I");
            // 다운로드 받아야 할 소스 위치에 대한 정보를 OPEN SOCKET
            if (offset > 0L)
                data = openDataSocket(new String[] {
                    (new StringBuffer("REST ")).append(offset).toString(),
                    (new StringBuffer("RETR ")).append(ftpFileName).toString() });
            else
                data = openDataSocket(new String[] { (new StringBuffer("RETR "))
                    .append(ftpFileName).toString() });
            
            //다운로드 소스 또는 경로가 없을 경우 Exception처리
            if (data == null)
                throw new IOException();

            //소스를 읽어오기 위한 인풋 스트림 생성
            in = new BufferedInputStream(data.getInputStream());
            //로컬 파일에 쓰기 위한 RandomAccessFile 생성
            out = new RandomAccessFile(targetFullFileName, "rw");
            out.setLength(offset);
            out.seek(offset);
            byte buf[] = new byte[1024];
            int read;
            // 데이터 소켓에서 읽은 내용을 로컬 파일에 기록한다.
            while ((read = in.read(buf)) != -1)
                out.write(buf, 0, read);
            // The completion reply (226) comes once the data transfer is done, so it is read only
            // after the data stream is drained and closed.
            data.close();
            in.close();
            out.close();
            readReply();
            if (reply.substring(0, 3).equals("226")) { //다운로드 성공
                return 1;
            } else{ //다운로드 실패
                System.out.println(host+" : "+port);
                System.out.println("FTP : "+ftpFileName);
                System.out.println("LOCAL : "+targetFullFileName);
                System.out.println("ERROR : GetFile");
                data.close();
                in.close();
                out.close();
                throw new IOException();
            }
        } catch (Exception ex) {
            try {
                // On failure the control connection is dropped too, so the caller must reconnect
                // before the next command.
                closeStreams();
                if (data != null)
                    data.close();
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException ex2) {
                ex2.printStackTrace();
            }
            System.out.println(host+" : "+port);
            System.out.println("FTP : "+ftpFileName);
            System.out.println("LOCAL : "+targetFullFileName);
            System.out.println("ERROR : "+ex.getMessage());
            ex.printStackTrace();
        }
        // Returns 1 on success, 0 when not connected and -1 on any failure.
        return -1;
    }
    /**
     * <pre>
     * 1. 개요 : FTPServer에서 로컬로 파일을 가져온다.
     * </pre>
     * @Method Name : getFtpFile
     * @param hostTc
     * @param portTc
     * @param UserTc
     * @param UserPassTc
     * @param ftpWorkDirTc
     * @param ftpGetFilesTc
     * @param localTargetFileName
     * @return
     */
    public int getFtpFile(String hostTc, int portTc, String UserTc, String UserPassTc,
        String ftpWorkDirTc, String ftpGetFilesTc, String localTargetFileName) {

        int retValue = -1;
        org.apache.commons.net.ftp.FTPClient client = null;
        FileOutputStream fos = null;
        try {
            // Init commons FtpClient class.
            client = new org.apache.commons.net.ftp.FTPClient();
            client.setControlEncoding(encoding);
            client.connect(hostTc, portTc);
            int reply = client.getReplyCode();
            
            //연결이 실패하였을 경우
            if (!FTPReply.isPositiveCompletion(reply)) {
                client.disconnect();
                lastErrorMsg = "서버와의 연결이 정상적이지 않습니다. Reply code : " + reply;
                System.out.println(lastErrorMsg);
                // A refused connection gives 0, as opposed to -1 for failures after connecting.
                return 0;
            }

            // Login
            client.login(UserTc, UserPassTc);
            client.changeWorkingDirectory(ftpWorkDirTc);
            //File를 받기 위한 설정
            client.setFileType(org.apache.commons.net.ftp.FTPClient.BINARY_FILE_TYPE);
            client.setFileTransferMode(org.apache.commons.net.ftp.FTPClient.STREAM_TRANSFER_MODE);

            File downFile = new File(localTargetFileName);
            //파일 생성
            try {
                fos = new FileOutputStream(downFile);
                // 서버 파일을 로컬 파일로 내려받는다.
                if (client.retrieveFile(ftpGetFilesTc, fos)) {
                    retValue = 1;
                }
            } catch (IOException ex) {
                lastErrorMsg = "FTPCommand::getFtpFile::IOException [Write File error message] : " + ex.getMessage();
                System.out.println(lastErrorMsg);
            }
            finally
            {
                if (fos != null)
                {
                    try
                    {
                        fos.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
           
            client.logout();
        } catch (SocketException e) {
            lastErrorMsg = "FTPCommand::getFtpFile::SocketException [error message] : " + e.getMessage();
            System.out.println(lastErrorMsg);
        } catch (IOException e) {
            lastErrorMsg = "FTPCommand::getFtpFile::IOException [Global error message] : " + e.getMessage();
            System.out.println(lastErrorMsg);
        } 
        finally {
            if (client != null && client.isConnected()) {
                try {
                    client.disconnect();
                    System.out.println("FTP Socket Close");
                } catch (IOException e) {
                    lastErrorMsg = "FTP Socket Closing Exception";
                    retValue = -1;
                }
            }
        }
        return retValue;
    }
    /**
     * <pre>
     * 1. 개요 : FTPServer에서 로컬로 파일을 가져온다.
     * </pre>
     * @Method Name : getFtpFile
     * @param dirPathTc
     * @param fileNameTc
     * @param targerFileNameTc
     * @return
     */
    public int getFtpFile(String dirPathTc, String fileNameTc, String targerFileNameTc) {
        return getFtpFile(host, port, user, password, dirPathTc, fileNameTc, targerFileNameTc);
    }
    /**
     * <pre>
     * 1. 개요 : FTPServer에서 여러개 개별 파일을 로컬로 가져온다.
     * </pre>
     * @Method Name : getFtpFiles
     * @param hostTc
     * @param portTc
     * @param UserTc
     * @param UserPassTc
     * @param currWorkingDir
     * @param localTargetFileName
     * @return
     */
    public List getFtpFiles(String hostTc, int portTc, String UserTc, String UserPassTc,
            String currWorkingDir, String localTargetFileName) {
        List<String> retList = new ArrayList<String>();

        org.apache.commons.net.ftp.FTPClient client = null;
        FileOutputStream fos = null;

        try {
            // Init commons FtpClient class.
            client = new org.apache.commons.net.ftp.FTPClient();
            client.setControlEncoding(encoding);
            client.connect(hostTc, portTc);
            int reply = client.getReplyCode();

            //연결이 실패하였을 경우
            if (!FTPReply.isPositiveCompletion(reply)) {
                client.disconnect();
                lastErrorMsg = "서버와의 연결이 정상적이지 않습니다. Reply code : " + reply;
                System.out.println(lastErrorMsg);
                // Returns null on a refused connection or any connection-level exception, and
                // otherwise a list that may be empty.
                return null;
            }

            // Login
            client.login(UserTc, UserPassTc);

            client.changeWorkingDirectory(currWorkingDir);
            //File를 받기 위한 설정
            client.setFileType(org.apache.commons.net.ftp.FTPClient.BINARY_FILE_TYPE);
            client.setFileTransferMode(org.apache.commons.net.ftp.FTPClient.STREAM_TRANSFER_MODE);
            // 현재 위치에 대한 FTP파일 모두 가져오기
            String[] pames = client.listNames(currWorkingDir);
            for (int i = 0; i < pames.length; i++) {
                System.out.println((new StringBuffer(" file name : "))
                        .append(pames[i]).toString());

                String fileName = pames[i];
                // The server name is appended directly to localTargetFileName, so a directory
                // target must end with a separator.
                File downFile = new File((new StringBuilder(String.valueOf(localTargetFileName))).append(fileName).toString());
                fos = null;

                try {
                    if (!isUnderLocalTarget(String.valueOf(localTargetFileName), downFile)) {
                        throw new IOException("Invalid file name : " + fileName);
                    }
                    fos = new FileOutputStream(downFile);
                    // 서버 파일을 로컬 파일로 내려받는다.
                    if (client.retrieveFile(fileName, fos)) {
                        System.out.println((new StringBuilder(String.valueOf(fileName))).append(" download success ").toString());
                        // "1" is added only when the first listed file downloads. If that file
                        // fails with an IOException, later files are still listed without the
                        // marker.
                        if(i == 0) {
                            // 첫 번째 파일이 성공하면 목록 맨 앞에 "1"을 넣는다.
                            retList.add("1");
                        }
                        retList.add(fileName);
                    } else {
                        lastErrorMsg = "변환서버(ezPdfWorkFlow)를 통해서 분할(Split)된 PDF 파일 중 ["+ fileName+"] 파일을 다운로드 하는 과정에서 오류가 발생했습니다.";
                        System.out.println(lastErrorMsg);
                        // A false result from retrieveFile ends the whole call with null. The
                        // finally blocks still close the file and disconnect.
                        return null;
                    }
                } catch (IOException ex) {
                    // 입출력 오류는 출력만 하고 다음 파일을 계속 받는다.
                    System.out.println(ex.getMessage());
                    ex.printStackTrace();
                }
                finally
                {
                    if (fos != null)
                    {
                        try
                        {
                            fos.close();
                        }
                        catch (IOException e)
                        {
                        }
                    }
                }
            }
            // Reaching here clears the error message, even if single files were skipped.
            lastErrorMsg = "";
            client.logout();
        } catch (SocketException e) {
            lastErrorMsg = "FTPCommand::getFtpFiles::SocketException [error message] : " + e.getMessage();
            System.out.println(lastErrorMsg);
            retList = null;
        } catch (IOException e) {
            lastErrorMsg = "FTPCommand::getFtpFiles::IOException [Global error message] : " + e.getMessage();
            System.out.println(lastErrorMsg);
            retList = null;
        } 
        finally {
            if (client != null && client.isConnected()) {
                try {
                    client.disconnect();
                    System.out.println("FTP Socket Close");
                } catch (IOException e) {
                    lastErrorMsg = "FTP Socket Closing Exception";
                    retList = null;
                }
            }
        }
        return retList;
    }
    /**
     * <pre>
     * 1. 개요 : FTPServer에서 여러개 개별 파일을 로컬로 가져온다.
     * </pre>
     * @Method Name : getFtpFiles
     * @param currWorkingDir
     * @param localTargetFileName
     * @return
     */
    public List getFtpFiles(String currWorkingDir, String localTargetFileName) {
        return getFtpFiles(host, port, user, password, currWorkingDir, localTargetFileName);
    }
    /**
     * <pre>
     * 1. 개요 : 로컬 파일이 지정한 로컬 경로(접두어) 아래에 있는지 확인한다.
     * </pre>
     * @Method Name : isUnderLocalTarget
     * @param localTarget
     * @param file
     * @return
     * @throws IOException
     */
    private static boolean isUnderLocalTarget(String localTarget, File file) throws IOException {
        // Canonical paths resolve "..", so a name like "../x" resolves outside base and fails the
        // prefix test.
        String base = new File(localTarget).getCanonicalPath();
        // A separator is appended only when localTarget ends with one. "/out/" then admits only
        // entries inside that directory, not a sibling such as "/outX/a". Without a trailing
        // separator, localTarget acts as a file-name prefix, e.g. "/out/pre_" admits
        // "/out/pre_a.pdf". An empty localTarget means the working directory.
        if (localTarget.length() == 0 || localTarget.endsWith("/") || localTarget.endsWith("\\")
                || localTarget.endsWith(File.separator)) {
            if (!base.endsWith(File.separator))
                base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
    /**
     * <pre>
     * 1. 개요 : lastErrormsg 람 갚을 리턴한다.
     * </pre>
     * @Method Name : getLasErrormsg
     * @return
     */
    public String getLasErrormsg() {
        return lastErrorMsg;
    }
    /**
     * <pre>
     * 1. 개요 : 가장 최근의 회신 값을 리턴한다.
     * </pre>
     * @Method Name : getReply
     * @return
     */
    public String getReply() {
        return reply;
    }
    /**
     * <pre>
     * 1. 개요 : 접속여부를 확인한다.
     * </pre>
     * @Method Name : isConnect
     * @return
     */
    public boolean isConnect() {
        // Only reports that a control stream exists. Nothing is sent to the server to check.
        return writer != null;
    }
    /**
     * <pre>
     * 1. 개요 : FTP서버에 디렉토리를 생성한다.
     * </pre>
     * @Method Name : makeDirectory
     * @param path
     * @throws Exception
     */
    public void makeDirectory(String path) {
        try {
            if (writer == null)
                return;
            sendCommand(Base64Util2.concat("MKD ", path));
            // MKD success is 257. Any other reply is thrown with the reply text as the message.
            if (!reply.substring(0, 3).equals("257"))
                throw new Exception(getReply());
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }
    /**
     * <pre>
     * 1. 개요 : FTP서버에 디렉토리를 생성한다.
     * </pre>
     * @Method Name : mkFtpDir
     * @param path
     * @return
     */
    public int mkFtpDir(String path) {
        return mkFtpDir(host, port, user, password, path);
    }
    /**
     * <pre>
     * 1. 개요 : FTP서버에 디렉토리를 생성한다.
     * </pre>
     * @Method Name : mkFtpDir
     * @param hostTc
     * @param portTC
     * @param userTc
     * @param userPasswdTc
     * @param path
     * @return
     */
    public int mkFtpDir(String hostTc, int portTC, String userTc, String userPasswdTc, String path) {
        int retValue = -1;
        org.apache.commons.net.ftp.FTPClient client = null;
        try {
            // Init commons FtpClient class.
            client = new org.apache.commons.net.ftp.FTPClient();
            client.setControlEncoding(encoding);
            client.connect(hostTc, portTC);
            int reply = client.getReplyCode();

            //연결이 실패하였을 경우
            if (!FTPReply.isPositiveCompletion(reply)) {
                client.disconnect();
                lastErrorMsg = "서버와의 연결이 정상적이지 않습니다. Reply code : " + reply;
                System.out.println(lastErrorMsg);
                return 0;
            }

            // Login
            client.login(userTc, userPasswdTc);
          //File를 받기 위한 설정
            client.setFileType(org.apache.commons.net.ftp.FTPClient.BINARY_FILE_TYPE);
            client.setFileTransferMode(org.apache.commons.net.ftp.FTPClient.STREAM_TRANSFER_MODE);

            // Creates a single directory. Missing parents are not created.
            if(client.makeDirectory(path)) {
                retValue = 1;
            }
            client.logout();
        } catch (SocketException e) {
            lastErrorMsg = "FTPCommand::mkFtpDir::SocketException [error message] : " + e.getMessage();
            System.out.println(lastErrorMsg);
        } catch (IOException e) {
            lastErrorMsg = "FTPCommand::mkFtpDir::IOException [error message] : " + e.getMessage();
            System.out.println(lastErrorMsg);
        } catch (Exception e) {
            lastErrorMsg = "FTPCommand::mkFtpDir::Exception [error message] : " + e.getMessage();
            System.out.println(lastErrorMsg);
            e.printStackTrace();
        } finally {
            try {
                client.disconnect();
                System.out.println("FTP Socket Close");
            } catch (IOException e) {
                lastErrorMsg = "FTP Socket Closing Exception";
                retValue = -1;
            }
        }
        return retValue;
    }
    /**
     * <pre>
     * 1. 개요 :FTP서버에 디렉토리 Path를 생성한다.
     * </pre>
     * @Method Name : prepareFolder
     * @param fullPath
     * @throws Exception
     */
    public void prepareFolder(String fullPath) {
        try {
            if ((fullPath == null) || (fullPath.length() < 1)) {
                throw new Exception((new StringBuffer(
                        "FTP Dir Path가전달되지 않았습니다. :")).append(fullPath).toString());
            }

            //마지막 문자가 '/'일 경우 '/'문자를 제거한다.
            if (fullPath.length() > 6
                    && fullPath.substring(fullPath.length() - 1).equals("/")) {
                fullPath = fullPath.substring(0, fullPath.length() - 1);
            }

            // Returns 2 on any non-250 reply. MKD then creates only the last segment, so parent
            // directories must already exist. On success the working directory becomes fullPath.
            int retValue = setCurrentDirectory(fullPath);
            if (retValue == 2)
                makeDirectory(fullPath);
        } catch (Exception ex) {
            throw rethrow(ex);
        }
    }
    /**
     * <pre>
     * 1. 개요 : 서버에 파일을 업로드한다.(AsciiMode = false)
     * </pre>
     * @Method Name : putFile
     * @param targetFullFileName
     * @param ftpFileName
     * @return
     * @throws IOException
     */
    public int putFile(String targetFullFileName, String ftpFileName)
            throws IOException {
        return putFile(targetFullFileName, ftpFileName, false);
    }
    /**
     * <pre>
     * 1. 개요 : FTPServer에 파일을 업로드한다.
     * </pre>
     * @Method Name : putFile
     * @param targetFullFileName
     * @param ftpFileName
     * @param asciiMode true:A, false:I
     * @return 1:성공, 0: 기타 -1:실패
     * @throws IOException
     */
    public int putFile(String targetFullFileName, String ftpFileName, boolean asciiMode)
            throws IOException {
        if (writer == null)
            return 0;
        // The type is set before the data connection, as in getFile. When not connected the method
        // returns 0 without sending anything.
        sendCommand(asciiMode ? "TYPE A" : "TYPE I");
        int retValue = -1;
        Socket data = null;
        BufferedOutputStream out = null;
        RandomAccessFile in = null;
        try {
            // targetFullFileName is sent as the remote STOR name, and ftpFileName is the local
            // file that is read.
            data = openDataSocket(new String[] { (new StringBuffer("STOR "))
                    .append(targetFullFileName).toString() });
            out = new BufferedOutputStream(data.getOutputStream());
            in = new RandomAccessFile(ftpFileName, "r");
            byte buf[] = new byte[4096];
            int read;
            while ((read = in.read(buf, 0, buf.length)) != -1) {
                if (read > buf.length)
                    read = buf.length;
                out.write(buf, 0, read);
                out.flush();
            }
            out.close();
            in.close();
            data.close();
            // The 226 reply is read only after the data socket is closed, which marks the end of
            // the upload for the server.
            readReply();

            if (!reply.substring(0, 3).equals("226")) {
                data.close();
                out.close();
                in.close();
                throw new IOException();
            } else
                retValue = 1;
        } catch (Exception ex) {
            System.out.println((new StringBuffer("putFile Exception : "))
                    .append(ex.getMessage()).toString());
            if (data != null)
                data.close();
            if (out != null)
                out.close();
            if (in != null)
                in.close();
            ex.printStackTrace();
        }
        System.out.println("1");
        return retValue;
    }
    /**
     * <pre>
     * 1. 개요 : 로컬 파일을 FTPServer에 업로드한다.
     * </pre>
     * @Method Name : putFtpFile
     * @param hostTc
     * @param portTC
     * @param userTc
     * @param userPasswdTc
     * @param currWorkingDirTc
     * @param saveFileNmeTc
     * @param localDirTc
     * @return
     */
    public int putFtpFile(String hostTc, int portTC, String userTc, String userPasswdTc,
        String currWorkingDirTc, String saveFileNmeTc, String localDirTc) {

        int retValue = -1;
        org.apache.commons.net.ftp.FTPClient client = null;
        FileInputStream fos = null;
        try {
            // Init commons FtpClient class.
            client = new org.apache.commons.net.ftp.FTPClient();
            client.setControlEncoding(encoding);
            client.connect(hostTc, portTC);
            int reply = client.getReplyCode();
            
            //연결이 실패하였을 경우
            if (!FTPReply.isPositiveCompletion(reply)) {
                client.disconnect();
                lastErrorMsg = "서버와의 연결이 정상적이지 않습니다. Reply code : " + reply;
                System.out.println(lastErrorMsg);
                return 0;
            }

            // Login
            client.login(userTc, userPasswdTc);

            //File를 받기 위한 설정
            client.setFileType(org.apache.commons.net.ftp.FTPClient.BINARY_FILE_TYPE);
            client.setFileTransferMode(org.apache.commons.net.ftp.FTPClient.STREAM_TRANSFER_MODE);
            // The working directory is changed after the type settings. A failed change is not
            // checked, so the file is stored wherever the server left us.
            client.changeWorkingDirectory(currWorkingDirTc);

            // localDirTc is opened as the file to upload. saveFileNmeTc is the name stored on the
            // server, relative to the working directory set above.
            File f1 = new File(localDirTc);
            try {
                fos = new FileInputStream(f1);
                // 로컬 파일을 서버에 저장한다.
                if (client.storeFile(saveFileNmeTc, fos)) {
                    System.out.println("업로드 성공");
                    retValue = 1;
                }

            } catch (IOException ex) {
                lastErrorMsg = "FTPCommand::putFtpFile::IOException [Write File error message] : " + ex.getMessage();
                System.out.println(lastErrorMsg);
            }
            finally
            {
                if (fos != null)
                {
                    try
                    {
                        fos.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
   
            client.logout();
        } catch (SocketException e) {
            lastErrorMsg = "FTPCommand::putFtpFile::SocketException [error message] : " + e.getMessage();
            System.out.println(lastErrorMsg);
        } catch (IOException e) {
            lastErrorMsg = "FTPCommand::putFtpFile::IOException [error message] : " + e.getMessage();
            System.out.println(lastErrorMsg);
        }  finally {
            try {
                client.disconnect();
                System.out.println("FTP Socket Close");
            } catch (IOException e) {
                lastErrorMsg = "FTP Socket Closing Exception";
                retValue = -1;
            }
        }
        return retValue;
    }
    /**
     * <pre>
     * 1. 개요 : 지정한 파일을 FTPServer의 지정경로에 업로드한다.
     * </pre>
     * @Method Name : putFtpFile
     * @param currWorkingDirTc
     * @param saveFileNmeTc
     * @param localDirTc
     * @return
     */
    public int putFtpFile(String currWorkingDirTc, String saveFileNmeTc, String localDirTc) {
        return putFtpFile(host, port, user, password, currWorkingDirTc, saveFileNmeTc, localDirTc);
    }
    /**
     * <pre>
     * 1. 개요 : 경로에서 마지막 파일명을 분리한다. 항상 0을 리턴한다.
     * </pre>
     * @Method Name : putRenameFile
     * @param dirPathFileName
     * @param saveFileNmeTc
     * @return
     */
    public int putRenameFile(String dirPathFileName, String saveFileNmeTc){
        String pathFileNames[] = split("/", ReplaceString(dirPathFileName, "\\", "/"));
        String currWorkingDir = pathFileNames[pathFileNames.length-1];
        return 0;
    }
    /**
     * <pre>
     * 1. 개요 : 지정한 디렉토리를 삭제한다.
     * </pre>
     * @Method Name : removeDirectory
     * @param path
     * @throws Exception
     */
    public void removeDirectory(String path) throws Exception {
        if (writer == null)
            return;
        sendCommand(Base64Util2.concat("RMD ", path));
        // RMD success is 250. Any other reply is thrown with the reply text.
        if (!reply.substring(0, 3).equals("250"))
            throw new Exception(getReply());
        
    }
    /**
     * <pre>
     * 1. 개요 : 현재 디렉토리 파일 명을 변경한다
     * </pre>
     * @Method Name : renameFile
     * @param fromName
     * @param toName
     * @throws Exception
     */
    public void renameFile(String fromName, String toName) throws Exception {
        if (writer == null)
            return;
        sendCommand(Base64Util2.concat("RNFR ", fromName));
        // RNTO is accepted only right after a 350 reply to RNFR, so both steps share this
        // connection in order.
        if (!reply.substring(0, 3).equals("350"))
            throw new Exception(getReply());
        sendCommand(Base64Util2.concat("RNTO ", toName));
        if (!reply.substring(0, 3).equals("250"))
            throw new Exception(getReply());
    }
    /**
     * <pre>
     * 1. 개요 :현재 디렉토리를 지정한다.
     * </pre>
     * @Method Name : setCurrentDirectory
     * @param path
     * @return
     */
    public int setCurrentDirectory(String path) {
        if (writer == null)
            return 0;
        sendCommand(Base64Util2.concat("CWD ", path));
        // Returns 0 when not connected, 2 when the server refuses and 1 on 250. prepareFolder
        // relies on 2.
        if (!reply.substring(0, 3).equals("250"))
            return 2;
        else
            return 1;
    }
    /**
     * <pre>
     * 1. 개요 : checked 예외를 선언 없이 그대로 다시 던진다.
     * </pre>
     * @Method Name : rethrow
     * @param t
     * @return
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // Sneaky rethrow: the unchecked cast lets a checked exception leave methods that do not
        // declare it. The call never returns; the RuntimeException return type only exists so
        // callers can write "throw rethrow(e)" and the compiler sees the path end.
        throw (T) t;
    }
}
