/*
 * Wraps Apache Commons Net FTPClient in static one-shot operations: upload, download, delete,
 * listing and directory creation. Each call builds its own client, checks the greeting reply, logs
 * in, does its one task, then logs out and disconnects in a finally block, so no connection or
 * state is shared between calls. The Simply-style methods accept an optional SocketFactory,
 * defaulting to a new TimeoutSocketFactory, and rethrow any failure unchanged through sneakyThrow.
 * putFtpFile, getFtpFile and deleteFtpFile print errors and return 1, -1 or 0, and getInfo returns
 * null on failure.
 */
package com.draledex.commonlib.util.ftp;

import com.draledex.commonlib.util.CloseUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;

import org.apache.commons.net.SocketFactory;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/** Apache의 FTPClient을 이용한 FTP 사용 */
public class JakartaFTPWrapper {
	/**
	 * A fresh TimeoutSocketFactory is created for every call, so no factory instance is shared
	 * between transfers.
	 */
	public static void putSimply(String server, String userId, String password, String sourceFile, String destFile) {
		putSimply(server, userId, password, sourceFile, destFile, new TimeoutSocketFactory());
	}
	
	/**
	 * Every failure leaves through the catch below and is rethrown as the original exception type
	 * without a throws clause: a refused greeting, a rejected login, an unreadable local file or a
	 * store the server refuses.
	 */
	public static void putSimply(String server, String userId, String password, String sourceFile, String destFile,
			SocketFactory socketFactory) {
		FTPClient ftpClient = null;
		FileInputStream fis = null;
		
		try {
			int reply;
			
			ftpClient = new FTPClient();
			// The factory has to be set before connect, because connect opens the control socket
			// through it.
			ftpClient.setSocketFactory(socketFactory);
			ftpClient.connect(server);
			
			reply = ftpClient.getReplyCode();
			// Only a 2xx greeting counts as usable: 220 passes, while 421 throws.
			if (!FTPReply.isPositiveCompletion(reply)) {
				throw new Exception("유효하지 않은 FTP 연결");
			}
			
			// login reports rejected credentials by returning false rather than by throwing, so
			// the boolean is checked here.
			if (!ftpClient.login(userId, password)) {
				throw new Exception("FTP서버 로그인 실패");
			}
			
			// 바이너리 전송으로 전환
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			
			File fileObject = new File(sourceFile); /** 로컬 파일 객체 */
			fis = new FileInputStream(fileObject);
			if (!ftpClient.storeFile(destFile, fis)) {
				throw new RuntimeException("파일 전송 실패");
			}
			
			// A failed logout is ignored because the transfer has already finished and the finally
			// block disconnects regardless.
			try {
				ftpClient.logout();
			} catch (Exception ignore) {
			}
		} catch (Exception e) {
			// This also catches the RuntimeException thrown above for a refused store and rethrows
			// it as it is.
			throw sneakyThrow(e);
		} finally {
			try {
				// isConnected skips the disconnect when connect itself failed before a session
				// existed.
				if (ftpClient != null && ftpClient.isConnected()) {
					ftpClient.disconnect();
				}
			} catch (Exception ignore) {
			}
			
			CloseUtil.close(fis);
		}
	}
	
	public static void deleteSimply(String server, String userId, String password, String remoteFileName) {
		deleteSimply(server, userId, password, remoteFileName, new TimeoutSocketFactory());
	}
	
	/**
	 * Runs the same connect and login sequence as putSimply but sets no file type, since no data
	 * is transferred. A false return from deleteFile, such as for a missing remote file, becomes a
	 * RuntimeException.
	 */
	public static void deleteSimply(String server, String userId, String password, String remoteFileName, SocketFactory socketFactory) {
		FTPClient ftpClient = null;
		
		try {
			int reply;
			
			ftpClient = new FTPClient();
			ftpClient.setSocketFactory(socketFactory);
			ftpClient.connect(server);
			
			reply = ftpClient.getReplyCode();
			if (!FTPReply.isPositiveCompletion(reply)) {
				throw new Exception("유효하지 않은 FTP 연결");
			}
			
			if (!ftpClient.login(userId, password)) {
				throw new Exception("FTP서버 로그인 실패");
			}
			
			if (!ftpClient.deleteFile(remoteFileName)) {
				throw new RuntimeException("파일 삭제 실패");
			}
			
			try {
				ftpClient.logout();
			} catch (Exception ignore) {
			}
		} catch (Exception e) {
			throw sneakyThrow(e);
		} finally {
			try {
				if (ftpClient != null && ftpClient.isConnected()) {
					ftpClient.disconnect();
				}
			} catch (Exception ignore) {
			}
		}
	}
	
	public static void getSimply(String server, String userId, String password, String sourceFile, String destFile) {
		getSimply(server, userId, password, sourceFile, destFile, new TimeoutSocketFactory());
	}
	
	/**
	 * Mirror of putSimply: here sourceFile is the remote name and destFile is the local path that
	 * is written.
	 */
	public static void getSimply(String server, String userId, String password, String sourceFile, String destFile,
			SocketFactory socketFactory) {
		FTPClient ftpClient = null;
		FileOutputStream fos = null;
		
		try {
			int reply;
			
			ftpClient = new FTPClient();
			ftpClient.setSocketFactory(socketFactory);
			ftpClient.connect(server);
			
			reply = ftpClient.getReplyCode();
			if (!FTPReply.isPositiveCompletion(reply)) {
				throw new Exception("유효하지 않은 FTP 연결");
			}
			
			if (!ftpClient.login(userId, password)) {
				throw new Exception("FTP서버 로그인 실패");
			}
			
			// 바이너리 전송으로 전환
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			
			/** 로컬 파일 객체 */
			File fileObject = new File(destFile);
			
			/*
			 * FileOutputStream(경로) 시 해당경로에 파일이 없으면 파일을 자동으로 생성하고 기존에 파일이 있을 경우는
			 * 덮어씌운다.(추가가 아닌 덮어씌운다!)
			 */
			fos = new FileOutputStream(fileObject);
			
			/* 서버의 파일을 로컬 스트림으로 복사 */
			if (!ftpClient.retrieveFile(sourceFile, fos)) {
				// The local file has already been created or emptied by this point, so it stays on
				// disk after a failed retrieve.
				throw new RuntimeException("파일 전송 실패");
			}
			
			try {
				ftpClient.logout();
			} catch (Exception ignore) {
			}
		} catch (Exception e) {
			throw sneakyThrow(e);
		} finally {
			try {
				if (ftpClient != null && ftpClient.isConnected()) {
					ftpClient.disconnect();
				}
			} catch (Exception ignore) {
			}
			
			CloseUtil.close(fos);
		}
	}
	
	/**
	 * FTP를 이용한 파일 업로드
	 * @param filePath : 파일 위치
	 * @param remoteFile : 업로드 파일명
	 * @return int
	 */
	public static int putFtpFile(String server, String userId, String password, String filePath, String path,
			String remoteFile) {
		// The code uses filePath as the remote directory to enter and remoteFile as the local file
		// to read and upload.
		FTPClient ftpClient = null;
		File fileObject = null;
		FileInputStream fis = null;
		
		// The result is 1 on success and -1 on a bad connect reply, a remote directory that cannot
		// be entered or a refused store. It stays 0 when an IOException is caught.
		int result = 0;
		
		try {
			ftpClient = new FTPClient();
			// UTF-8 sets how directory and file names are encoded on the control channel.
			ftpClient.setControlEncoding("UTF-8");
			ftpClient.connect(server);
			
			int replyCode = ftpClient.getReplyCode();
			
			if (!FTPReply.isPositiveCompletion(replyCode)) { // 서버와 연결시 응답 메세지의 첫째자리 판별
				// Disconnecting here before returning -1 means the finally block sees isConnected
				// as false and skips a second disconnect.
				ftpClient.disconnect();
				System.out.println("서버와의 연결이 정상적이지 않습니다. Reply code : " + replyCode);
				result = -1;
				return result;
			}
			
			/* 로그인과정 */
			ftpClient.login(userId, password);
			
			/* 디렉토리 변경 */
			if (!ftpClient.changeWorkingDirectory(filePath)) {
				// A remote directory that cannot be entered ends the call with -1 before any local
				// file is opened.
				result = -1;
				return result;
			}
			
			fileObject = new File(remoteFile); /** 로컬 파일 객체 */
			
			try {
				fis = new FileInputStream(fileObject);
				
				// getName drops the local directories, so a local file "/tmp/out/a.txt" is stored
				// as "a.txt" inside the remote directory entered above.
				if (ftpClient.storeFile(fileObject.getName(), fis)) {
					System.out.println("업로드 성공");
					result = 1;
				} else {
					result = -1;
				}
			} catch (IOException e) {
				// An unreadable local file lands here with result still 0, and the outer flow
				// still logs out.
				System.out.println("FTPCommand::putFtpFile::IOException [Write File error message] : " + e.getMessage());
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
					}
				}
			}
			
			/* 로그아웃 */
			ftpClient.logout();
		} catch (SocketException e) {
			System.out.println("FTPCommand::putFtpFile::SocketException [error message] : " + e.getMessage());
		} catch (IOException e) {
			System.out.println("FTPCommand::putFtpFile::IOException [error message] : " + e.getMessage());
		} finally {
			if (ftpClient != null && ftpClient.isConnected()) {
				try {
					ftpClient.disconnect();
				} catch (IOException e) {
				}
			}
		}
		
		return result;
	}
	
	/**
	 * FTP를 이용한 파일 다운로드
	 * @param filePath : 파일 위치
	 * @param remoteFile : 다운로드 파일명
	 * @return int
	 */
	public static int getFtpFile(String server, String userId, String password, String path, String remoteFile,
			String filePath) {
		// path is the remote directory, remoteFile the remote name to fetch, and filePath the
		// local destination.
		FTPClient ftpClient = null;
		FileOutputStream fos = null;
		File fileObject = null;
		
		int result = 0;
		
		try {
			ftpClient = new FTPClient();
			ftpClient.setControlEncoding("UTF-8");
			ftpClient.connect(server);
			
			int replyCode = ftpClient.getReplyCode();
			
			if (!FTPReply.isPositiveCompletion(replyCode)) { // 서버와 연결시 응답 메세지의 첫째자리 판별
				ftpClient.disconnect();
				System.out.println("서버와의 연결이 정상적이지 않습니다. Reply code : " + replyCode);
				result = -1;
				return result;
			}
			
			/* 로그인과정 */
			ftpClient.login(userId, password);
			
			/* 디렉토리 변경 */
			ftpClient.changeWorkingDirectory(path);
			
			// The directory change above does not decide the outcome; only the retrieveFile result
			// sets 1 or -1, relative to the server's current directory.
			fileObject = new File(filePath); /* 로컬 파일 객체 */
			
			/*
			 * FileOutputStream(경로) 시 해당경로에 파일이 없으면 파일을 자동으로 생성하고 기존에 파일이 있을 경우는
			 * 덮어씌운다.(추가가 아닌 덮어씌운다!)
			 */
			try {
				// The local file is created or truncated before retrieval, so it exists even when
				// retrieveFile returns false and the result is -1.
				fos = new FileOutputStream(fileObject);
				
				/* 서버의 파일을 로컬 스트림으로 복사 */
				if (ftpClient.retrieveFile(remoteFile, fos)) {
					result = 1;
				} else {
					result = -1;
				}
			} catch (IOException e) {
				System.out.println("FTPCommand::getFtpFile::IOException [Write File error message] : " + e.getMessage());
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
			
			/* 로그아웃 */
			ftpClient.logout();
		} catch (SocketException e) {
			System.out.println("FTPCommand::getFtpFile::SocketException [error message] : " + e.getMessage());
		} catch (IOException e) {
			System.out.println("FTPCommand::getFtpFile::IOException [Global error message] : " + e.getMessage());
		} finally {
			if (ftpClient != null && ftpClient.isConnected()) {
				try {
					ftpClient.disconnect();
					System.out.println("FTP Socket Close");
				} catch (IOException e) {
				}
			}
		}
		
		return result;
	}
	
	/**
	 * 파일삭제
	 * @param remoteFile : 삭제 파일명
	 * @return int
	 */
	public static int deleteFtpFile(String server, String userId, String password, String remoteFile) {
		FTPClient ftpClient = null;
		
		// Returns 1 when the delete is accepted, -1 on a bad greeting or a refused delete, and 0
		// when a socket or I/O exception is caught.
		int result = 0;
		
		try {
			ftpClient = new FTPClient();
			ftpClient.setControlEncoding("UTF-8");
			ftpClient.connect(server);
			
			int replyCode = ftpClient.getReplyCode();
			
			if (!FTPReply.isPositiveCompletion(replyCode)) { // 서버와 연결시 응답 메세지의 첫째자리 판별
				ftpClient.disconnect();
				System.out.println("서버와의 연결이 정상적이지 않습니다. Reply code : " + replyCode);
				result = -1;
				return result;
			}
			
			/* 로그인과정 */
			ftpClient.login(userId, password);
			
			/* 실제 파일 삭제 실행 */
			if (ftpClient.deleteFile(remoteFile)) {
				System.out.println("삭제 성공");
				
				result = 1;
			} else {
				result = -1;
			}
			
			/* 로그아웃 */
			ftpClient.logout();
		} catch (SocketException e) {
			System.out.println("FTPCommand::putFtpFile::SocketException [error message] : " + e.getMessage());
		} catch (IOException e) {
			System.out.println("FTPCommand::putFtpFile::IOException [error message] : " + e.getMessage());
		} finally {
			if (ftpClient != null && ftpClient.isConnected()) {
				try {
					ftpClient.disconnect();
				} catch (IOException e) {
				}
			}
		}
		
		return result;
	}
	
	/** 리스트 */
	public static String getInfo(String server, String userId, String password) {
		// "./" lists the directory the login lands in.
		return getInfo(server, userId, password, "./");
	}
	
	public static String getInfo(String server, String userId, String password, String path) {
		StringBuffer result = new StringBuffer();
		FTPClient ftpClient = null;
		
		try {
			ftpClient = new FTPClient();
			// Connects on port 21 explicitly and sets no socket factory, so FTPClient's own
			// default factory is used here.
			ftpClient.connect(server, 21);
			
			int replyCode = ftpClient.getReplyCode();
			
			if (!FTPReply.isPositiveCompletion(replyCode)) {
				throw new RuntimeException("유효하지 않은 연결");
			}
			
			if (!ftpClient.login(userId, password)) {
				throw new RuntimeException("FTP서버 로그인 실패");
			}
			
			FTPFile[] listFile = ftpClient.listFiles(path);
			
			for (int i = 0; i < listFile.length; i++) {
				// Each name is followed by "\n": files "a" and "b" give "a\nb\n", and an empty
				// directory gives "".
				result.append(listFile[i].getName()).append("\n");
			}
			
			ftpClient.logout();
			return result.toString();
		} catch (Exception exception) {
			// Any failure, including the RuntimeExceptions thrown above, is printed and leads to
			// the null return below.
			exception.printStackTrace();
		} finally {
			if (ftpClient != null && ftpClient.isConnected()) {
				try {
					ftpClient.disconnect();
				} catch (IOException ignored) {
					ignored.printStackTrace();
				}
			}
		}
		
		return null;
	}
	
	/** 디렉토리 단순 생성 */
	public static int createDirSimply(String server, int port, String userId, String password, String path) {
		return createDirSimply(server, port, userId, password, path, new TimeoutSocketFactory());
	}
	
	/**
	 * Creates each segment of path in turn and descends into it, so missing parent directories are
	 * made along the way. The control encoding is EUC-KR here, unlike the UTF-8 used by the
	 * int-returning transfer methods.
	 */
	public static int createDirSimply(String server, int port, String userId, String password, String path, SocketFactory socketFactory) {
		FTPClient ftpClient = null;
		int result;
		
		try {
			int reply;
			ftpClient = new FTPClient();
			ftpClient.setControlEncoding("euc-kr");
			ftpClient.setSocketFactory(socketFactory);
			ftpClient.connect(server, port);
			
			reply = ftpClient.getReplyCode();
			if (!FTPReply.isPositiveCompletion(reply)) {
				throw new Exception("유효하지 않은 FTP 연결");
			}
			
			if (!ftpClient.login(userId, password)) {
				throw new Exception("FTP서버 로그인 실패");
			}
			
			/* path가/로 시작한면 절대경로 */
			String[] targetDir;
			// Trace: "/a/b" changes to the root, becomes "a/b" and splits into ["a","b"]. "a/b"
			// without a leading slash starts from the login directory.
			if (path.startsWith("/")) {
				ftpClient.changeWorkingDirectory("/");
				path = path.substring(1);
			}
			
			targetDir = path.split("/");
			
			result = 1;
			boolean success = false;
			// success keeps only the makeDirectory result of the last segment entered. A last
			// directory that already exists (makeDirectory false, change succeeds) gives -1, and a
			// new one gives 1. A segment that cannot be entered stops the loop with -1.
			for (int i = 0; i < targetDir.length; i++) {
				success = ftpClient.makeDirectory(targetDir[i]);
				if (!ftpClient.changeWorkingDirectory(targetDir[i])) {
					success = false;
					break;
				}
			}
			if (!success) {
				result = -1;
			}
			
			try {
				ftpClient.logout();
			} catch (Exception ignore) {
			}
		} catch (Exception e) {
			// Connection and login failures are rethrown unchanged rather than returned as -1.
			throw sneakyThrow(e);
		} finally {
			try {
				if (ftpClient != null && ftpClient.isConnected()) {
					ftpClient.disconnect();
				}
			} catch (Exception ignore) {
			}
			
			CloseUtil.close((Object) null);
		}
		return result;
	}
	
	/** 경로 지정 file 업로드 */
	public static boolean putSimplyEx(String server, String userId, String password, String srcFilePath, String targetFilePath) {
		return putSimplyEx(server, userId, password, srcFilePath, targetFilePath, new TimeoutSocketFactory());
	}
	
	/**
	 * Returns false only when the post-upload size check fails; every other failure is rethrown
	 * through sneakyThrow.
	 */
	public static boolean putSimplyEx(String server, String userId, String password, String srcFilePath, String targetFilePath, SocketFactory socketFactory) {
		FTPClient ftpClient = null;
		FileInputStream fis = null;
		
		boolean result = true;
		
		try {
			int reply;
			ftpClient = new FTPClient();
			ftpClient.setSocketFactory(socketFactory);
			ftpClient.connect(server);
			
			reply = ftpClient.getReplyCode();
			if (!FTPReply.isPositiveCompletion(reply)) {
				throw new Exception("유효하지 않은 FTP 연결");
			}
			
			if (!ftpClient.login(userId, password)) {
				throw new Exception("FTP서버 로그인 실패");
			}
			
			String targetFileName = targetFilePath; // 타겟파일 이름
			/* path가 / 로 시작한면 절대경로 */
			if (targetFileName.startsWith("/")) {
				ftpClient.changeWorkingDirectory("/"); // 루트로 이동
				targetFileName = targetFileName.substring(1);
			}
			
			// 경로 변환
			if (targetFileName.lastIndexOf("/") > 0) {
				String dir = targetFileName.substring(0, targetFileName.lastIndexOf("/"));
				targetFileName = targetFileName.substring(targetFileName.lastIndexOf("/") + 1);
				
				String[] targetDirs = dir.split("/");
				for (int i = 0; i < targetDirs.length; i++) {
					ftpClient.makeDirectory(targetDirs[i]);
					ftpClient.changeWorkingDirectory(targetDirs[i]);
				}
			}
			
			// Passive mode has the client open the data connection to the server; putSimplyEx is
			// the only method that sets it.
			ftpClient.enterLocalPassiveMode();
			
			// 바이너리 전송으로 전환
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			
			/* 로컬 파일 객체 */
			File fileObject = new File(srcFilePath);
			// The local size is read before the upload so it can be compared with the remote
			// listing afterwards.
			long srcFileSize = fileObject.length();
			
			fis = new FileInputStream(fileObject);
			if (!ftpClient.storeFile(targetFileName, fis)) {
				throw new RuntimeException("파일 전송 실패");
			}
			
			// 업로드된 파일이 없거나 크기가 다르면 실패
			FTPFile[] targetFileObjs = ftpClient.listFiles(targetFileName);
			// Compares the first listed entry with the local length: 1024 bytes locally against
			// 1000 remotely gives false, and so does an empty listing.
			if (targetFileObjs.length <= 0 || targetFileObjs[0].getSize() != srcFileSize) {
				result = false;
			}
			
			try {
				ftpClient.logout();
			} catch (Exception ignore) {
			}
		} catch (Exception e) {
			throw sneakyThrow(e);
		} finally {
			try {
				if (ftpClient != null && ftpClient.isConnected()) {
					ftpClient.disconnect();
				}
			} catch (Exception ignore) {
			}
			
			CloseUtil.close(fis);
		}
		
		return result;
	}
	
	/** 검사 예외를 감싸지 않고 그대로 던진다 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site, so the compiler demands no throws
		// clause, and erasure makes the cast unchecked, so the original exception, checked or not,
		// is thrown unchanged. The RuntimeException return type only lets callers write throw
		// sneakyThrow(e); the method never returns normally.
		throw (T) thrown;
	}
}
