package com.draledex.commonlib.util;

import java.util.HashMap;
import java.util.Stack;

/**
 * 수식을 파싱하여 처리하는 클래스.<br>
 * [사용예]<br>
 * <div style='padding: 5pt; margin: 5pt; border: 1px dashed gray'>
 * 	Expression expr = <b>new</b> Expression();<br>
 * 	expr.setVariable("current", 10);<br> 
 * 	System.out.println(expr.eval("3.3 * (5+6) - 16 / 2").intValue());<br> 
 *	System.out.println(expr.eval("current/3").intValue());<br> 
 * </div>
 */

public class Expression
{
	/**
	 * Ranks an incoming operator against the top of the stack. "[" and "(" rank below every
	 * operator, and any other token ranks -1.
	 */
	private static int precedence(String op)
	{
		return	
			op.equals("[") ? 0 :
			op.equals("(") ? 1 :
			op.equals("+") || op.equals("-") ? 2 :
			op.equals("*") || op.equals("/") ? 3 :
			op.equals("^") ? 4 : -1;//이곳에 조건을 추가하면 operator를 확장할수 있다.
	}
	/**
	 * Only these five single-character tokens are operators. Every other token is taken as a
	 * number or a variable name in both passes.
	 */
	public static boolean isOperator(String token)
	{
		return	token.equals("+") || token.equals("-") || token.equals("*") || token.equals("/") || token.equals("^");//이곳에 조건을 추가하면 operator를 확장할수 있다.
	}
	public static void main(String[] args)
	{ // 간단한 테스트
		Expression expr = new Expression(); 
		expr.setVariable("current", 10);
		expr.setVariable("first", 1);
		expr.setVariable("last", 99);
		System.out.println("RESULT:"+expr.eval("3.3 * (5+6)-16 / 2").intValue());
		System.out.println("RESULT:"+expr.eval("current-10").intValue());
		System.out.println("RESULT:"+expr.eval("first").intValue());
		System.out.println("RESULT:"+expr.eval("last").intValue());
	}
	/**
	 * Variable values are Doubles, found by the exact token text.
	 */
	protected HashMap variables;

	/*****************************************************************************************
	 * 설명 : 생성자. 변수사전을 초기화 한다.
	 ***************************************************************************************/

	public Expression()
	{
		this.variables = new HashMap();
	}

	/*****************************************************************************************
	 * 설명 : 변수사전의 내용을 비운다.
	 ***************************************************************************************/

	public void clear()
	{
		this.variables.clear();
	}
	/*****************************************************************************************
	 * 설명 : 입력된 수식을 계산한다.
	 ***************************************************************************************/

	public Double eval(String originstr)
    {
		// The first pass builds a space-separated string, which the second pass reads back with
		// the same tokenizer.
		ExpressionTokenizer tokenizer=new ExpressionTokenizer(originstr);
		Stack operatorStack = new Stack();
		StringBuffer newExpression = new StringBuffer();
		for(;;)
		{
			String token = tokenizer.next();
			if(token==null)break;
			// Pops and appends until "(", which is dropped. A ")" with no "(" below it throws
			// EmptyStackException.
			if (token.equals(")"))
			{ // special case for close parenthesis
				for (;;)
				{
					String temp = (String) operatorStack.pop();
					if (temp.equals("("))
						break;
					newExpression.append(' ');
					newExpression.append(temp);
				}
				continue;
			}
			else if (token.equals("]"))
			{ // special case for close bracket
				for (;;)
				{
					String temp = (String) operatorStack.pop();
					if (temp.equals("["))
						break;
					newExpression.append(' ');
					newExpression.append(temp);
				}
				continue;
			} else if (!token.equals("(") && !token.equals("["))
			{
				if (!isOperator(token))
				{ // just a number
					newExpression.append(' ');
					newExpression.append(token);
				} else
				{ // token is an operator
					if (!operatorStack.empty())
					{
						do
						{
							String temp = (String) operatorStack.peek();
							// Popping stops at the first entry that ranks lower than the incoming
							// token; equal rank is popped.
							if (precedence(token) > precedence(temp))
							{
									// the new token has higher precedence
									// its ok to have it on top
									break;
							}
							operatorStack.pop();
							// op on top was higher or same as current
							newExpression.append(' ');

							// dump op at top to output
							newExpression.append(temp);
						} while (!operatorStack.empty());
					}
				}
			}
			operatorStack.push(token);
		}
		while (!operatorStack.empty())
		{
			newExpression.append(' ');
			newExpression.append(operatorStack.pop());
		}
		//===================위에는 일반적인 문자열을 Post-Fix형태로 변환하는 과정이다.
		//여기서부터는 Post-Fix형태의 문자열을 해석하는 과정이다.
		String str = newExpression.toString();
		Stack numberStack = new Stack();
		ExpressionTokenizer tokenizer2=new ExpressionTokenizer(str);
		for(;;)
		{
			String token = tokenizer2.next();
			if(token==null)break;
			if (!isOperator(token))
			{
	            // A variable name takes its stored value. Otherwise Double.valueOf parses the
	            // token and throws NumberFormatException for unknown names.
	            Double value = (Double) this.variables.get(token);
	            //변수테이블에 없는 항목이면 해당 수치값으로 처리한다.
	            if (value == null) {
	                value = Double.valueOf(token);
	            }
	            numberStack.push(value);
			} else
			{
				// op1 is the right operand, popped first, so "8 2 -" gives 6 and "8 2 /" gives 4.
				// Division by zero yields infinity or NaN, not an exception.
				double op1 = ((Double) numberStack.pop()).doubleValue();
				double op2 = ((Double) numberStack.pop()).doubleValue();
				Double ret = null;
				if ("+".equals(token)) ret = new Double(op2+op1);
				else if ("-".equals(token)) ret = new Double(op2-op1);
				else if ("*".equals(token)) ret = new Double(op2*op1);
				else if ("/".equals(token)) ret = new Double(op2/op1);
				else if ("^".equals(token)) ret = new Double(Math.pow(op2, op1));
				//아래는 operator를 확장하는 코드를 작성한다.
				if(ret != null)numberStack.push(ret);
			}
		}
		// The result is the top entry. An empty expression throws EmptyStackException.
		return ((Double) numberStack.peek());
	}


	/*****************************************************************************************
	 * 설명 : 수식에서 변수명을 사전에서 찾았을때 그 값을 돌려주도록 사전에 해당 항목을 삽입한다.
	 *
	 * 	@param name(변수명)
	 * 	@param value(변수의 값)
	 ***************************************************************************************/

	public void setVariable(String name, int value) {
        // Stores the int as a Double; a repeated name replaces the earlier value.
        this.variables.put(name, new Double(value));
    }
}
