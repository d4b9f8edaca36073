/*
 * Hands JavaMail a fixed user name and password, stored at construction, whenever a mail session
 * asks for authentication.
 */
package com.draledex.commonlib.util.web;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

class MailServerAuthenticator extends Authenticator {
    private String authID, authPasswd;

    public MailServerAuthenticator(String authID, String authPasswd) {
        this.authID = authID;
        this.authPasswd = authPasswd;
    }

    /**
     * The framework calls this when the server needs credentials, and each call wraps the stored
     * pair in a new object.
     */
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(authID, authPasswd);
    }
}
