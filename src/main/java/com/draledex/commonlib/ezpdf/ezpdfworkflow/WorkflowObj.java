/*
 * Talks to a workflow server with plain-text requests, each over its own short-lived TCP
 * connection to the stored address and port. GetQueueLengthByName shows the path: connect, write
 * one string, read one reply of up to 4096 bytes, parse a KEY=value token, then close. Failures
 * are never thrown; they set a last-error message and come back as -1, null or an empty string.
 * Values use a small percent-escape scheme, and GetJobRequestHeader builds its job prefix from the
 * background mode and handler queues set beforehand.
 */
package com.draledex.commonlib.ezpdf.ezpdfworkflow;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class WorkflowObj {

	/**
	 * Holds the most recent error text until something overwrites it; only GetQueueLengthByName
	 * resets it, so it can still show an earlier call's failure.
	 */
	protected String m_strLastError = "";

	protected String m_ServerIP;

	protected int m_nPort;

	private boolean m_bDebug = false;

	protected String m_ErrorQueue;

	protected String m_ErrorHandlerParam;

	protected String m_SuccessQueue;

	protected String m_SuccessHandlerParam;

	protected boolean m_bAsyncJob;

	public WorkflowObj() {
		// The defaults are loopback on port 700, synchronous jobs and no handler queues; the
		// handler parameters stay null.
		m_ServerIP = "127.0.0.1";
		m_nPort = 700;
		m_ErrorQueue = "";
		m_SuccessQueue = "";
		m_bAsyncJob = false;
	}

	public WorkflowObj(String strIP, int nPort) {
		SetServerAddress(strIP, nPort);
		m_ErrorQueue = "";
		m_SuccessQueue = "";
		m_bAsyncJob = false;
	}

	/**
	 * Returns 1 when the close succeeds, otherwise -1 with the error message set.
	 */
	protected int CloseChatSocket(Socket sock) {
		int nResult = -1;
		// Catch IOException
		try {
			sock.close();
			nResult = 1;
		} catch (IOException e) {
			SetLastErrorMessage("An I/O error occurs when closing this socket.");
		}
		return nResult;
	}

	/**
	 * Gives null instead of throwing when the connection fails, so callers must check for null
	 * before sending.
	 */
	protected Socket ConnectChatSocket() {
		Socket sock = null;
		
		try {
			sock = new Socket(m_ServerIP, m_nPort);
			if (m_bDebug) {
				System.out.println("Socket(" + m_ServerIP + ":" + m_nPort + ") Created..");
				System.out.println("Socket.getSoTimeout():" + sock.getSoTimeout());
			}
		} catch (UnknownHostException e) {
			// Catch the UnknownHostException
			SetLastErrorMessage("The IP address of the host could not be determined.");
		} catch (SecurityException e) {
			SetLastErrorMessage("A security manager exists and its checkConnect method doesn't allow the operation.");
		} catch (IOException e) {
			// Catch the IOException
			SetLastErrorMessage("An I/O error occurs when creating the socket.");
		}
		return sock;
	}

	public String DecodeParam(String strEncoded) {
		String str = strEncoded;
		// Undoes EncodeParam, whose pairing of %0D and %0A is matched here. "%25" is replaced
		// last, so "%2520" decodes to "%20", not to a space.
		str = ReplaceString(str, "%09", "\t");
		str = ReplaceString(str, "%0D", "\n");
		str = ReplaceString(str, "%0A", "\r");
		str = ReplaceString(str, "%2F", "/");
		str = ReplaceString(str, "%20", " ");
		str = ReplaceString(str, "%25", "%");
		return str;
	}

	public void EnableDebug(boolean bEnabled) {
		m_bDebug = bEnabled;
	}

	public String EncodeParam(String strDecoded) {
		String str = strDecoded;
		// "%" is escaped first so the percent signs added by later steps are not escaped again: "a
		// b" becomes "a%20b", not "a%2520b".
		str = ReplaceString(str, "%", "%25");
		str = ReplaceString(str, " ", "%20");
		str = ReplaceString(str, "/", "%2F");
		str = ReplaceString(str, "\r", "%0A");
		str = ReplaceString(str, "\n", "%0D");
		str = ReplaceString(str, "\t", "%09");
		return str;
	}

	/**
	 * A missing key and an unparsable value both give -1, so a real value of -1 cannot be told
	 * apart. Only the parse failure sets the error message.
	 */
	protected int GetIntParamValue(String strBuff, String strKey) {
		int nResult = -1;
		String strVal = GetParamValue(strBuff, strKey);
		if (strVal.length() > 0) {
			try {
				nResult = Integer.parseInt(strVal, 10);
			} catch (NumberFormatException e) {
				SetLastErrorMessage("NumberFormatException : The string does not contain a parsable integer.");
			}
		}
		return nResult;
	}

	/**
	 * Synchronous mode gives "JOB SYNC=1 ". Background mode gives "JOB SYNC=0 ", then /ONERROR and
	 * /ONSUCCESS sections only for non-empty queue names, one space apart, then a space. With error
	 * queue "EQ" and parameter "a b" the result is "JOB SYNC=0 /ONERROR Q=EQ PARAM=a%20b ". Queue
	 * names are not encoded, and callers append their command directly after.
	 */
	public String GetJobRequestHeader() {
		String strResult = "";
		if (!m_bAsyncJob) {
			strResult = "JOB " + "SYNC=1 ";
		} else {
			strResult = "JOB " + "SYNC=0 ";
			if (m_ErrorQueue.length() > 0) {
				strResult = strResult + "/ONERROR Q=" + m_ErrorQueue + " PARAM=" + EncodeParam(m_ErrorHandlerParam);
			}
			if (m_SuccessQueue.length() > 0) {
				strResult = strResult + (m_ErrorQueue.length() > 0 ? " " : "") + "/ONSUCCESS Q=" + m_SuccessQueue + " PARAM=" + EncodeParam(m_SuccessHandlerParam);
			}
			strResult = strResult + " ";
		}
		return strResult;
	}

	public String GetLastErrorMessage() {
		return m_strLastError;
	}

	/**
	 * Returns the text before the first occurrence of the key; a key that is absent or at index 0
	 * gives "".
	 */
	protected String GetLeftString(String strBuff, String strKey) {
		String strResult = "";
		int nIndex = strBuff.indexOf(strKey);
		if (nIndex > 0) {
			strResult = strBuff.substring(0, nIndex);
		}
		return strResult;
	}

	protected long GetLongParamValue(String strBuff, String strKey) {
		long nResult = -1;
		String strVal = GetParamValue(strBuff, strKey);
		if (strVal.length() > 0) {
			try {
				nResult = Long.parseLong(strVal, 10);
			} catch (NumberFormatException e) {
				SetLastErrorMessage("NumberFormatException : The string does not contain a parsable integer.");
			}
		}
		return nResult;
	}

	/**
	 * The value runs from just after the first "KEY=" to the next space or the end, and is then
	 * decoded and trimmed. For "LENGTH=12 X=1" and key LENGTH this gives "12"; a missing key gives
	 * "".
	 */
	protected String GetParamValue(String strBuff, String strKey) {
		String strResult = "";
		String strTmp = strKey + "=";
		int nStart = strBuff.indexOf(strTmp);
		if (nStart >= 0) {
			strResult = strBuff.substring(nStart + strTmp.length());
			String strTmp2 = " ";
			nStart = strResult.indexOf(strTmp2);
			if (nStart >= 0 ) {
				strResult = strResult.substring(0, nStart);
			}
		}
		strResult = DecodeParam(strResult);
		strResult = strResult.trim();
		return strResult;
	}

	/**
	 * The queue name is sent unencoded. Returns -1 if connecting, sending, the reply prefix or the
	 * parse fails.
	 */
	public int GetQueueLengthByName(String strQueue) {
		SetLastErrorMessage("");
		String strBuff = "QLENGTH " + strQueue;
		Socket sock = ConnectChatSocket();
		int nResult = -1;
		if (sock != null) {
			if (SendString(sock, strBuff) > 0) {
				strBuff = RecvString(sock);
				if (strBuff.startsWith("QLENGTH ")) {
					// For the reply "QLENGTH LENGTH=5", everything up to the first space is
					// dropped, leaving "LENGTH=5", which parses to 5.
					strBuff = GetRightString(strBuff, " ");
					nResult = GetIntParamValue(strBuff, "LENGTH");
				}
			}
			CloseChatSocket(sock);
		}
		return nResult;
	}

	/**
	 * Unlike GetLeftString, this returns the whole buffer when the key is absent or at index 0.
	 */
	protected String GetRightString(String strBuff, String strKey) {
		String strResult = strBuff;
		int nIndex = strBuff.indexOf(strKey);
		if (nIndex > 0) {
			strResult = strBuff.substring(nIndex + strKey.length());
		}
		return strResult;
	}

	protected String RecvString(Socket sock) {
		String strResult = "";
		String strResult2 = "";
		try {
			InputStream istream = sock.getInputStream();
			byte[] bBuff = new byte[4096];
			int i = 0;
			strResult = "";
			if (m_bDebug) {
				System.out.println("Receiving");
			}
			// Only one read is made, so the reply is whatever arrives in it, up to 4096 bytes; at
			// end of stream the result stays "".
			i = istream.read(bBuff);
			if (i > 0) {
				// The NUL is written only when there is room, so a full 4096-byte read stays in
				// bounds.
				if (i < bBuff.length)
					bBuff[i] = '\0';
				// drop trailing NUL bytes
				while ((i >= 1) && (bBuff[i-1] == 0)) i--;
				// Decodes with the platform default charset, the same one SendString uses for
				// encoding.
				strResult2 = new String(bBuff, 0, i);
				strResult = strResult + strResult2;
				strResult2 = "";
			}
			if (m_bDebug) {
				System.out.println("Received:" + strResult + "|");
			}
		} catch (IOException e) {
			SetLastErrorMessage("An I/O error occurs when receiving string.");
		}
		return strResult;
	}

	/**
	 * Replaces every non-overlapping match from left to right, and searching resumes after each
	 * one, so inserted text is never rescanned.
	 */
	protected String ReplaceString(String s, String t, String u) {
		String str = s;
		String strResult = "";
		String strTmp = "";
		int i = str.indexOf(t);
		while (i >= 0) {
			strTmp = str.substring(0, i);
			strResult = strResult + strTmp + u;
			str = str.substring(i + t.length());
			i = str.indexOf(t);
		}
		strResult = strResult + str;
		return strResult;
	}

	protected int SendString(Socket sock, String strBuff) {
		int nResult = -1;
		// Catch the IOException
		try {
			OutputStream ostream = sock.getOutputStream();
			// No delimiter is appended; the request is just the raw string bytes.
			ostream.write(strBuff.getBytes());
			if (m_bDebug) {
				System.out.println("Send:" + strBuff);
			}
			nResult = 1;
		} catch (IOException e) {
			SetLastErrorMessage("An I/O error occurs when sending string.");
		}
		return nResult;
	}

	/**
	 * Returns the previous mode so a caller can restore it later.
	 */
	public boolean SetBackgroundMode(boolean bBackgroundMode) {
		boolean bResult = false;
		bResult = m_bAsyncJob;
		m_bAsyncJob = bBackgroundMode;
		return bResult;
	}

	/**
	 * Always returns 1; the queue and parameter matter only to GetJobRequestHeader in background
	 * mode.
	 */
	public int SetErrorHandler(String strErrorQueue, String strParam) {
		int nResult = -1;
		m_ErrorQueue = strErrorQueue;
		m_ErrorHandlerParam = strParam;
		nResult = 1;
		return nResult;
	}

	/**
	 * Empty messages are not printed, so resets stay silent in debug mode.
	 */
	protected void SetLastErrorMessage(String strBuff) {
		m_strLastError = strBuff;
		if (m_bDebug && strBuff.length() > 0)
			System.out.println(m_strLastError);
	}

	/**
	 * Nothing is validated; the new address applies from the next connection, and the result is
	 * always 1.
	 */
	public int SetServerAddress(String strIP, int nPort) {
		int nResult = -1;
		m_ServerIP = strIP;
		m_nPort = nPort;
		nResult = 1;
		return nResult;
	}

	/**
	 * Always returns 1, like SetErrorHandler; an empty queue name leaves the /ONSUCCESS section
	 * out.
	 */
	public int SetSuccessHandler(String strSuccessQueue, String strParam) {
		int nResult = -1;
		m_SuccessQueue = strSuccessQueue;
		m_SuccessHandlerParam = strParam;
		nResult = 1;
		return nResult;
	}

}
