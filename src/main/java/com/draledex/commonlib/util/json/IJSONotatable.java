package com.draledex.commonlib.util.json;

import java.lang.reflect.InvocationTargetException;

/**
 * Implementations return finished JSON text, which callers embed verbatim.
 */
public interface IJSONotatable {

	/**
	 * 객체를 JSON형식으로 변환하여 돌려준다.
	 * 
	 * @return
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public String toJSON() throws IllegalAccessException ,InvocationTargetException;
}
