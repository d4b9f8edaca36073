package com.dalrinex.m.policy;

/**
 * The usage policy document the policy server issues, as the authenticated token carries it.
 */
public class Policy {
	private final byte[] mEncoded;

	public Policy(byte[] encoded) {
		mEncoded = encoded;
	}
}
