package com.dalrinex.m.crypto.certificate;

/**
 * 인증서가 만료되었을 경우 발생한다.<br>
 * 인증서의 유효기간(notAfter)과 현재 날짜를 비교.<br>
 * <br>
 * - 발생 상황 <br>
 * 1. {@link X509Certificate#checkValidity()} <br>
 *    X509 인증서의 유효기간이 만료된 경우. 
 *    정보 갱신을 위해서는 X509Certificate 객체를 해제하고, byte[]로 인증서 정보를 가져와 재생성 한다.
 *    정보를 가져오는 부분의 로직은 클라이언트에서 취하여야 한다.<br>
 * 2. {@link X509Certificate#checkValidity(long)} <br>
 *    지정된 파라미터 시간이 인증서의 유효기간(notAfter)을 초과하였을 경우.<br>
 */
public class CertificateExpiredException extends Exception
{

}
