package com.draledex.commonlib.util;

import java.util.StringTokenizer;

/**
 * 수식을 파싱할때에 딜리미터를 수식기호와 괄호로 처리해서 분석토큰을 돌려주는 클래스.<br>
 *
 */

public class ExpressionTokenizer extends StringTokenizer
{

	public ExpressionTokenizer(String str)
	{
		// With returnDelims true, operators, brackets and spaces come back as their own tokens.
		super(str, "+-*/()[ ]", true);
	}
	/*****************************************************************************************
	 * 설명 : 다음 토큰을 돌려준다. 빈문자열은 무시한다.
	 * 	@return 토큰
	 ***************************************************************************************/

	public String next()
	{
		// A null return means the input is used up; callers stop on null.
		String rs=null;
		while(hasMoreTokens())
		{
			rs=nextToken();
			if(StringUtil.assigned(rs))return rs;
		}
		return null;
	}
}
