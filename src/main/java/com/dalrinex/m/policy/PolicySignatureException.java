package com.dalrinex.m.policy;

/**
 * policy서명 검증오류를 판단한다.<br>
 * Policy Signature Error를 발생시킨다. (암호화 검증 확인)
 *
 */
public class PolicySignatureException extends Exception {

    /**
     * Thrown by PolicyManager when native policy verification reports error code 401.
     */
    private static final long serialVersionUID = -5368373964357755067L;

    
}
