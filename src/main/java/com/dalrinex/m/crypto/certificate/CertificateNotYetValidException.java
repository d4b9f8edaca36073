package com.dalrinex.m.crypto.certificate;

/**
 * 아직 인증서가 유효하지 않을 때 발생하며, 인증서의 시작날짜(notBefore)와 현재 날짜를 비교해서 판별한다.<br>
 * <br>
 * - 발생 상황 <br>
 * 1. {@link X509Certificate#checkValidity()} <br>
 *    X509 인증서의 유효기간이 아직 되지 않은 경우.<br>
 *    인증서를 사용하려면 기다려야함. <br>
 *    인증서가 사용가능해진 후, 정보 갱신을 위해서는 X509Certificate 객체를 해제하고, byte[]로 인증서 정보를 가져와 재생성 한다.
 *    정보를 가져오는 부분의 로직은 클라이언트에서 취하여야 한다.<br>
 * 2. {@link X509Certificate#checkValidity(long)} <br>
 *    지정된 파라미터 시간이 인증서의 시작시간(notBefore)보다 이전인 경우.<br>
 */
public class CertificateNotYetValidException extends Exception
{
}
