package com.draledex.commonlib.util.mswindows;

import com.draledex.commonlib.util.AssignChecker;

import java.io.UnsupportedEncodingException;

/**
 * 레지스터에 대한 SET/GET 연산을 한다<br>
 * 
 * 간단한 예제 실행문은
 * 
 * <pre>
 * 	String installdir = RegUtilEx.getValue(RegUtilEx.ROOTKEY_LOCAL_MACHINE, &quot;SYSTEM/CURRENTCONTROLSET/SERVICES/TCPIP/PARAMETERS/INTERFACES/{783B6767-264D-4257-81C4-305724B1B4D6}&quot;,
 * 			&quot;EnableDHCP&quot;, &quot;EUC-KR&quot;);
 * </pre>
 * 
 * @see #getValue(int, String, String, String)
 * @see #setValue(int, String, String, String, String)
 */

public class RegUtilEx {

	/**
	 * 현재 사용자 키
	 */
	public static int ROOTKEY_CURRENT_USER = 0x80000001;

	/**
	 * 로컬 머신 키
	 * 
	 */
	public static int ROOTKEY_LOCAL_MACHINE = 0x80000002;

	/**
	 * 패스의 특정 키의 값을 돌려줌
	 * 
	 * @param KEY_ROOT_KEY
	 *            [IN] 환경설정 루트 키, 예){@link #ROOTKEY_LOCAL_MACHINE}
	 *            {@link #ROOTKEY_CURRENT_USER}
	 * @param keypath
	 *            [IN] 루트키에서 부터 구하고자 하는 레지의 경로, 예)
	 *            SYSTEM/CURRENTCONTROLSET/SERVICES/TCPIP/PARAMETERS/INTERFACES/{783B6767
	 *            -264D-4257-81C4-305724B1B4D6}. '\', '/' 고 구분됨.
	 * @param valuename
	 *            [IN] value name 값
	 * @param encoding
	 *            [IN] return할 값을 encoding할 캐릭터 타입
	 * @return 문자열 형태의 값
	 * @throws UnsupportedEncodingException
	 */
	public static String getValue(int KEY_ROOT_KEY, String keypath, String valuename, String encoding)
			throws UnsupportedEncodingException {
		String _keypath;
		if (AssignChecker.isEmpty(keypath) == false) {
			// Slashes become backslashes and leading separators are stripped, e.g. "/Software/A"
			// becomes "Software\A".
			_keypath = keypath.replaceAll("/", "\\\\");
			while (true) {
				if (_keypath.length() == 0 || _keypath.charAt(0) != '\\') {
					break;
				}
				_keypath = _keypath.substring(1);
			}
		} else {
			// An empty keypath passes an empty subpath, so the root key itself is opened.
			_keypath = "";
		}

		// 131097 = KEY_READ
		int[] result = RegUtil.RegOpenKey(KEY_ROOT_KEY, _keypath, 131097);
		String value = null;
		byte[] temp = null;
		// result[1] is the open status (0 means opened) and result[0] is the handle; the handle is
		// closed only when the open succeeded.
		if (result[1] == 0) {
			temp = RegUtil.RegQueryValueEx(result[0], valuename);
			// A missing or zero-length value returns null.
			if (temp != null && temp.length > 0) {
				value = new String(temp, encoding);
				// trim drops leading and trailing characters up to U+0020, including trailing NUL
				// bytes.
				value = value.trim();
			}

			RegUtil.RegCloseKey(result[0]);
		}
		return value;
	}

	public static void main(String[] args) throws Exception {
		System.out.println(RegUtilEx.getValue(ROOTKEY_CURRENT_USER, "Software/ExampleVendor/ExampleReader", "installDir",
				"EUC-KR"));

		RegUtilEx.setValue(ROOTKEY_CURRENT_USER, "Software/ExampleVendor/a", "b", "bb", "EUC-KR");
		RegUtilEx.removeValue(ROOTKEY_CURRENT_USER, "Software/ExampleVendor/a", "b");
	}

	/**
	 * 특정 name 의 value 에 대하여 삭제
	 * 
	 * @param KEY_ROOT_KEY
	 *            이름 그대로 KEY
	 * @param keypath
	 *            루트키에서 부터 시작되는 키의 경로
	 * @param valuename
	 *            이름 그대로 이름
	 * @throws Exception
	 *             처리 실패 시 ("PROCESS FAILURE")
	 */
	public static void removeValue(int KEY_ROOT_KEY, String keypath, String valuename) throws Exception {
		String _keypath;
		if (AssignChecker.isEmpty(keypath) == false) {
			_keypath = keypath.replaceAll("/", "\\\\");
			while (true) {
				if (_keypath.length() == 0 || _keypath.charAt(0) != '\\') {
					break;
				}
				_keypath = _keypath.substring(1);
			}
		} else {
			_keypath = "";
		}
		// 983103 = KEY_ALL_ACCESS
		int[] result = RegUtil.RegOpenKey(KEY_ROOT_KEY, _keypath, 983103);
		if (result[1] == 0) {
			// The handle is closed before the status is checked, so it is released on both
			// outcomes.
			int retvalue = RegUtil.RegDeleteValue(result[0], valuename);
			RegUtil.RegCloseKey(result[0]);
			if (retvalue != 0) {
				throw new Exception("PROCESS FAILURE");
			}
		} else {
			// Any open failure, including a missing key, is reported with the same message.
			throw new Exception("PROCESS FAILURE");
		}
	}

	/**
	 * 패스의 특정 키에 값을 입력함, 키가 없을경우 새성함
	 * 
	 * @param KEY_ROOT_KEY
	 *            [IN] 환경설정 루트 키, 예){@link #ROOTKEY_LOCAL_MACHINE},
	 *            {@link #ROOTKEY_CURRENT_USER}
	 * @param keypath
	 *            [IN] 루트키에서 부터 구하고자 하는 레지의 경로, 예)
	 *            SYSTEM/CURRENTCONTROLSET/SERVICES/TCPIP/PARAMETERS/INTERFACES/{783B6767
	 *            -264D-4257-81C4-305724B1B4D6}, '\', '/' 고 구분됨.
	 * @param valuename
	 *            [IN] value name 값
	 * @param value
	 *            [IN] value 값
	 * @param encoding
	 *            [IN] value를 encoding할 캐릭터 타입
	 * @throws Exception
	 *             처리 실패 시 ("PROCESS FAILURE")
	 */
	public static void setValue(int KEY_ROOT_KEY, String keypath, String valuename, String value, String encoding)
			throws Exception {
		String _keypath;
		if (AssignChecker.isEmpty(keypath) == false) {
			_keypath = keypath.replaceAll("/", "\\\\");
			while (true) {
				if (_keypath.length() == 0 || _keypath.charAt(0) != '\\') {
					break;
				}
				_keypath = _keypath.substring(1);
			}
		} else {
			_keypath = "";
		}
		// 983103 = KEY_ALL_ACCESS
		int[] result = RegUtil.RegOpenKey(KEY_ROOT_KEY, _keypath, 983103);

		int retvalue;
		if (result[1] == 0) {
			// The value is stored as the bytes of the given encoding, so readers must decode it
			// with the same encoding.
			retvalue = RegUtil.RegSetValueEx(result[0], valuename, value.getBytes(encoding));
			RegUtil.RegCloseKey(result[0]);
			if (retvalue != 0) {
				throw new Exception("PROCESS FAILURE");
			}
		} else if (result[1] == 2) {
			// Key가 없을 경우 새로 생성함. (2 = ERROR_FILE_NOT_FOUND)
			RegUtil.RegCreateKeyEx(KEY_ROOT_KEY, _keypath);
			int[] created = RegUtil.RegOpenKey(KEY_ROOT_KEY, _keypath, 983103);
			if (created[1] == 2) {
				throw new Exception("PROCESS FAILURE");
			} else if (created[1] == 0) {
				RegUtil.RegCloseKey(created[0]);
			}
			// Retries once the key exists; _keypath is already normalized, so the second pass
			// leaves it unchanged.
			setValue(KEY_ROOT_KEY, _keypath, valuename, value, encoding);
		} else {
			throw new Exception("PROCESS FAILURE");
		}
	}
}
