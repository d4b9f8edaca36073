package com.dalrinex.m.crypto.certificate;

/**
 * 해당 미만기 인증서의 만료일이 가까워 인증서 갱신이 필요한 경우 발생한다.<br>
 * <br>
 * - 발생 상황 <br>
 * 1. {@link X509Certificate#checkValidity(long)} <br>
 *    인증서 갱신이 필요한 예외상황인 경우 <br>
 *    만료일이 얼마 남지 않았으므로 인증서 정보 갱신을 하는 것이 바람직하며, 
 *    그에 따라 관련 로직을 사용자가 직접 구현해주어야 한다.<br>
 */
public class CertificateInUpdateTimeException extends Exception
{
}
