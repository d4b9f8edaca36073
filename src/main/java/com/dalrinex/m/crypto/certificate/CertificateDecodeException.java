package com.dalrinex.m.crypto.certificate;

/**
 * X509Certificate 객체를 Native에서 생성하는데 실패하면 발생한다. <br>
 * 사유는 Message로 반환한다.<br>
 * <br>
 * - 발생 상황 <br>
 * 1. {@link X509Certificate#X509Certificate(byte[], byte[])}, {@link X509Certificate#decode(byte[], byte[])} <br>
 *    X509 인증서 정보를 담은 byte[]에서 Native객체를 생성하지 못했을 경우.
 *    Message로 인증서정보를 담은 byte[]와 DeviceID를 담은 byte[]를 Detail로 제공한다.<br>
 *    - 메시지 예시) {@code "cetrBytes[CERTBYTES...]  deviceID[DEVICEID...]"}
 */
public class CertificateDecodeException extends Exception
{
	/**
	 * Message 없이 생성한다.
	 */
	public CertificateDecodeException()
	{

	}

	/**
	 * 발생시 사유를 Message에 담아 생성한다.
	 * @param msg 발생시 사유를 담은 Message 문자열
	 */
	public CertificateDecodeException(String msg)
	{
		super(msg);
	}

	/**
	 * 발생시 사유를 Message에 담아 생성한다.
	 * @param msg 발생시 사유를 담은 Message 문자열
	 * @param throwable 해당 Exception을 유발한 원래 Exception
	 */
	public CertificateDecodeException(String msg, Throwable throwable)
	{
		super(msg, throwable);
	}

	/**
	 * 원래 Exception을 담아 생성한다.
	 * @param throwable 해당 Exception을 유발한 원래 Exception
	 */
	public CertificateDecodeException(Throwable throwable)
	{
		super(throwable);
	}
}
