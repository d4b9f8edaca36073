/*
 * Formats numeric strings for display. numberDecimal pads or cuts the fraction to a fixed digit
 * count without rounding. numberSeparate puts a separator every three integer digits and keeps a
 * leading minus and the fraction.
 */
package com.draledex.commonlib.util;

public class StringFormatUtil
{
	// 숫자의 경우만 TEST

	public static String numberDecimal(String number, int decimal)
	{
		int pos = number.indexOf(".");

		if (pos >-1)
		{
			if (decimal >= 1)
			{
				// pos becomes the end index of the wanted fraction. For "1.23456" with 2 it is 4,
				// so the substring below gives "1.23". For "1.2" with 3 it is 5, so zeros pad it
				// to "1.200".
				pos = pos + decimal + 1;

				if (number.length() < pos)
				{
					while(number.length() < pos)
					{
						number = new StringBuffer().append(number).append("0").toString();
					}

					return number;
				}
			}

			// With decimal 0 or less, pos still points at the dot, so "1.5" becomes "1".
			number = number.substring(0, pos);
		}
		else
		{
			if (decimal > 0)
			{
				number = new StringBuffer().append(number).append(".").toString();

				for(int i=0; i<decimal; i++)
				{
					number = new StringBuffer().append(number).append("0").toString();
				}
			}

			return number;
		}

		return number;
	}

	public static String numberSeparate(String number, String separate)
	{
		boolean attr = false;
		if (number.startsWith("-"))
			attr = true;

		number = number.replaceAll("^-", "");

		String _front = "";
		String _back = "";
		int pos = number.indexOf(".");

		if (pos > -1)
		{
			_front = number.substring(0, pos);
			_back = number.substring(pos);
		}
		else
		{
			_front = number;
		}

		StringBuffer sbb = new StringBuffer();

		// Walks the integer digits from the last one, prepending each. A separator goes in after
		// every third digit unless that digit is the leftmost, so "1234567" with "," gives
		// "1,234,567".
		for(int i=0; i<_front.length(); i++)
		{
			sbb.insert(0, _front.charAt(_front.length() - 1 - i));

			if (i < (_front.length() - 1) && (i + 1) % 3 == 0)
				sbb.insert(0, separate);
		}

		return new StringBuffer().append(attr?"-":"").append(sbb.toString()).append(_back).toString();
	}
}
