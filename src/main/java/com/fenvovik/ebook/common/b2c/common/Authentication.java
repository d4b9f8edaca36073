/*
 * Validates a 13-element digit array by checksum: the first 12 digits are weighted 2 to 9, then 2
 * to 5, and summed, and (11 - sum % 11) % 10 must equal the 13th.
 */
package com.fenvovik.ebook.common.b2c.common;

public class Authentication {
	public static boolean CheckJuminNumber(int[] FrontJuminNumber) {
		final int[] Bio = { 2, 3, 4, 5, 6, 7, 8, 9, 2, 3, 4, 5 };
		int j = 0;

		int sum = 0;
		for (int i = 0; i < 12; i++) {
			if (j > 9) {
				j = 2;
			}
			sum += FrontJuminNumber[i] * Bio[j++];
		}

		float check = (((int) (sum / 11.0f)) * 11) + 11 - sum;
		float checkValue = check - ((int) (check / 10f) * 10);
		if (checkValue == FrontJuminNumber[12])
			return true;

		return false;
	}
}
