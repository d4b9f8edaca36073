/*
 * A package-private javax.mail Authenticator subclass that overrides nothing and only calls the
 * base constructor.
 */
package com.draledex.commonlib.util.web;

import javax.mail.Authenticator;

final class MailAuthenticator extends Authenticator {
	public MailAuthenticator() {
		super();
	}
}
