/*
 * Builds random characters and strings from Math.random, all on top of an inclusive integer range
 * helper.
 */
package com.draledex.commonlib.util;

public class RandomUtil {
	/**
	 * a~z 알파벳 생성
	 * 
	 * @return
	 */
	public static char getRandomAlphabet()
	{
		return (char) getRandomInFromCount(97, 25);
	}

	public static String getRandomAlphabetString(int p_cnt)
	{
		StringBuffer l_result = new StringBuffer();
		
		for(int i=0;i<p_cnt;i++)
			l_result.append(getRandomAlphabet());

		return l_result.toString();
	}

	public static int getRandomInFromCount(int a, int cnt)
	{
		// Yields a whole number from a to a + cnt inclusive; for example a = 97 and cnt = 25 give
		// 97 + floor(r * 26), so 97 to 122, which is 'a' to 'z'.
		return (int) (Math.random() * (cnt+1) + a);
	}

	public static int getRandomInFromTo(int a, int b)
	{
		return getRandomInFromCount(a, b - a);
	}
	
	/**
	 * 0-9a-zA-Z 난수 문자열 생성
	 * @param p_cnt
	 * @return
	 */
	public static String getRandomWordString(int p_cnt)
	{
		StringBuffer l_result = new StringBuffer();
		
		while(l_result.length() < p_cnt) {
			// '0'(48) ~ 'z'(122) 범위에서 영숫자만 취한다.
			int i = RandomUtil.getRandomInFromTo(48, 122);
			String l_charecter = new StringBuffer().append((char)i).toString();
			// Codes 58 to 64 and 91 to 96 are punctuation and are rejected, so the loop draws
			// again until p_cnt alphanumerics are collected.
			if(RegexUtil.testEquals(l_charecter, "[0-9a-zA-Z]{1,1}"))
				l_result.append((char)i);
		}
		
		return l_result.toString();
	}
	
	public static void main(String[] ags) {
		System.out.println(getRandomWordString(16));
	}
}
