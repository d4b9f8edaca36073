package com.dalrinex.m.crypto.certificate;

/**
 * 발행 RootCA와의 검증에 실패했을 경우, 발생한다.<br>
 * <br>
 * - 발생 상황 <br>
 * 1. {@link X509Certificate#verify(X509Certificate)} <br>
 *    해당 X509Certificate를 발행한 RootCA 인증서가 전달되어 검증한 결과, 유효하지 않으면 발생. <br>
 *    Parameter로 입력되는 RootCA 인증서는 byte[]를 가져와서 X509Certificate 객체를 생성하면 된다. <br>
 *    파라미터 인증서 객체를 직접 만드는 작업은 클라이언트에서 취하여야 하고, 이때 byte[]에서 X509Certificate 객체를 만들 때 발생할 수 있는 예외는 CertificateDecodeException.     
 *    해당 에러가 발생했을 경우, 다른 로직은 실행하지 않는 것이 바람직하다.
 */
public class CertificateSignatureException extends Exception
{

}
