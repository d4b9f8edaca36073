package com.dalrinex.m.policy;

/**
 * Policy Xml에 대한 오류 Exception.
 *
 */
public class PolicyXmlException extends Exception {

    private static final long serialVersionUID = -4998655776443670577L;


    /**
     * PolicyManager.doProcess deletes the stored policy file whenever this exception passes
     * through it, then rethrows it unchanged.
     */
    public PolicyXmlException() {
        
    }

    /**
     * Create a new PolicyXMLException with some detail message.
     * @param message the detail message.
     */
    public PolicyXmlException(String message) {
        super(message);
    }

    /**
     * Create a new PolicyXMLException with the specified detail message and
     * cause.
     * @param message   the detail message.
     * @param cause The Throwable that caused this exception, or null
     */
    public PolicyXmlException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Create a new PolicyXMLException with the specified cause.
     * @param cause The Throwable that caused this exception, or null
     */
    public PolicyXmlException(Throwable cause) {
        super(cause);
    }
}
