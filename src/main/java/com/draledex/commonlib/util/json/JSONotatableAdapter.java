package com.draledex.commonlib.util.json;

import java.lang.reflect.InvocationTargetException;

/**
 * IJSONotatable객체를 JSON객체로 변환시켜 주는 객체에 대한 reflection 클래스이다.
 * 
 *
 */
public class JSONotatableAdapter implements IJSONotatable {

	/**
	 * 객체를 JSON형식으로 변환하여 돌려준다.
	 * 
	 * @return
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public String toJSON() throws IllegalAccessException,
			InvocationTargetException {

		// this is typed as the subclass, so the IJSONotatable overload runs and serializes every
		// public getter.
		return JSONUtil.TO_JAVASCRIPT_OBJECT_NOTATION(this);
	}
}
