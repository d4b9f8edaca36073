package com.dalrinex.m.crypto.certificate;

import com.dalrinex.m.Native;

import java.util.Date;

/**
 * byte[] 형태의 정보를 가진 X509인증서의 Native객체를 생성하는 데 사용. <br>
 * 인증서의 유효날짜를 판별하는데 사용. <br>
 * 인증서가 속해있는 RootCA를 판별하는 데 사용. <br>
 * <br>
 * 생성 방법 <br>
 * byte[] 형태의 X509인증서 정보를 바탕으로 생성 가능.<br>
 */
public class X509Certificate
{
	private long mHandle = -1;

	/**
	 * byte[] 형태의 Plain인 X509인증서 정보를 바탕으로 X509Certificate 객체를 생성한다. <br>
	 * @param certBytes 생성하고자 하는 인증서 정보바탕으로 생성된 byte[]
	 * @throws CertificateDecodeException 생성하지 못했을 경우
	 */
	public X509Certificate(byte[] certBytes) throws CertificateDecodeException
	{
		mHandle = Native.decodePlainCertificate(certBytes);
		if(mHandle == -1) {
			String cert = new String(certBytes, 0, certBytes.length);

			throw new CertificateDecodeException("cetrBytes" + cert);
		}
	}

	/**
	 * byte[] 형태의 X509인증서 정보를 바탕으로 X509Certificate 객체를 생성한다.
	 * @param certBytes 생성하고자 하는 인증서 정보바탕으로 생성된 byte[]
	 * @param deviceId deviceId
	 * @throws CertificateDecodeException 생성하지 못했을 경우
	 */
	public X509Certificate(byte[] certBytes, byte[] deviceId) throws CertificateDecodeException
	{
		try {
			mHandle = Native.decodeCertificate(certBytes, deviceId);
			if(mHandle == -1) {
				String cert = new String(certBytes, 0, certBytes.length);
				String id = new String(deviceId, 0, deviceId.length);
				throw new CertificateDecodeException("cetrBytes" + cert + "  deviceID" + id);
			}
		}
		catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * 인증서 유효기간을 현재 시간 기준으로 체크한다. <br>
	 * 관련 예외 : CertificateExpiredException, CertificateNotYetValidException 
	 * @throws CertificateExpiredException 만료된 경우
	 * @throws CertificateNotYetValidException 아직 시작유효기간이 되지 않은 경우
	 */
	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException
	{
		int nRet = Native.checkValidityCertificate(mHandle, 0);
		if(nRet < 0) {
			throw new CertificateNotYetValidException();
		}
		else if(nRet > 0) {
			throw new CertificateExpiredException();
		}
	}

	/**
	 * 인증서 유효기간을 인자로 넘어온 시간기준으로 체크한다. <br>
	 * 관련 예외 : CertificateExpiredException, CertificateNotYetValidException, CertificateInUpdateTimeException. <br>
	 * 전달받은 시간이 인증서의 시작/만료 유효기간을 벗어난 경우 CertificateExpiredException, CertificateNotYetValidException 을 발생. <br>
	 * 전달받은 시간이 인증서의 시작/만료 유효기간 내에는 있지만 인증서 갱신주기에 있는 경우 CertificateInUpdateTimeException 을 발생. <br>
	 * @param time 기준이 될 시간
	 * @throws CertificateExpiredException 만료된 경우
	 * @throws CertificateNotYetValidException 아직 시작유효기간이 되지 않은 경우
	 * @throws CertificateInUpdateTimeException 갱신이 필요한 상황인 경우
	 */
	public void checkValidity(long time) throws CertificateExpiredException, CertificateNotYetValidException,
			CertificateInUpdateTimeException
	{
		try {
			int nRet = Native.checkValidityCertificate(mHandle, time);
			if(nRet < 0) {
				throw new CertificateNotYetValidException();
			}
			else if(nRet >= 2) {
				throw new CertificateExpiredException();
			}
			else if(nRet > 0) {
				throw new CertificateInUpdateTimeException();
			}
		}
		catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * 이 개체에 다른 X509 인증서의 정보를 Load한다.
	 * @param certBytes byte[] 형태의 X509인증서 정보
	 * @param deviceId deviceId
	 * @throws CertificateDecodeException 생성하지 못했을 경우
	 */
	public void decode(byte[] certBytes, byte[] deviceId) throws CertificateDecodeException
	{
		release();
		mHandle = Native.decodeCertificate(certBytes, deviceId);
		if(mHandle == -1) {
			String cert = new String(certBytes, 0, certBytes.length);
			String id = new String(deviceId, 0, deviceId.length);
			throw new CertificateDecodeException("cetrBytes" + cert + "  deviceID" + id);
		}
	}

	/**
	 * 현재 시간기준으로 인증서 만료일까지 남은 기간을 측정한다.
	 * @return 만료일까지 남은 기간 (일 단위)
	 */
	public Long getBeforeDeadlineforCertExpiration()
	{
		Long remainDays ;
		Date current = new Date();
		Date deadline = new Date(getNotAfter());

		remainDays = (deadline.getTime() - current.getTime())/(1000 * 60 * 60 * 24);

		return remainDays;
	}

	/**
	 * 이 개체의 인증서 Digest를 byte[] 형태로 반환한다.
	 * @return byte[] 형태의 인증서 Digest
	 */
	public byte[] getDigest()
	{
		return Native.getDigest(mHandle);
	}

	/**
	 * 이 개체의 인증서 정보를 Encoding된 byte[]로 반환한다.
	 * @return 데이터를 포함한 byte[]
	 */
	public byte[] getEncoded()
	{
		return Native.getEncoded(mHandle);
	}

	/**
	 * 이 개체의 인증서 만료시간을 반환한다.
	 * @return 인증서 만료시간
	 */
	public Long getNotAfter()
	{
		return Native.getNotAfterOfCertificate(mHandle);
	}

	/**
	 * 이 개체의 인증서 시작시간을 반환한다.
	 * @return 인증서 시작시간
	 */
	public Long getNotBefore()
	{
		return Native.getNotBeforeOfCertificate(mHandle);
	}
	
	/**
	 * 이 개체의 인증서 SubjectKeyID를 반환한다.
	 * @return 인증서 SubjectKeyID byte[]
	 */
	public byte[] getSubjectKeyId()
	{
		return Native.getSubjectKeyId(mHandle);
	}

	/**
	 * 이 개체를 메모리에서 해제한다.
	 */
	public void release()
	{
		if(mHandle != -1)
		{
			Native.releaseCertificate(mHandle);
			mHandle = -1;
		}
	}

	/**
	 * 발행 RootCA정보와 검증을 시도한다.<br>
	 * @param rootBytes 발행 RootCA 인증서
	 * @throws CertificateSignatureException 검증에 실패한 경우
	 */
	public void verify(final X509Certificate rootBytes) throws CertificateSignatureException
	{
		if(Native.verifyCertificate(mHandle, rootBytes.mHandle) == 0 ) {
			throw new CertificateSignatureException();
		}
	}

	/**
	 * 선언되지 않은 checked 예외를 그대로 던진다.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
	{
		throw (T) t;
	}
}
