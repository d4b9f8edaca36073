package com.draledex.commonlib.util.collection;

public class MessageUtil {
	
	/**
	 * Builds a fixed-width message, padding each field with spaces to its byte length. The lengths
	 * must add up to totalLen. Example: totalLen 5, fields "AB" and "C", lengths 3 and 2 give "AB
	 * C ".
	 */
	public static String makeByteLengthBaseMessage(int totalLen, String[] fieldLabels, int[] ordFieldLens, String encoding)
	throws Exception{
		byte[] bytes = new byte[totalLen];
		byte[] fieldBytes = null;
		int fillIdx = 0;
		for( int i = 0; i < fieldLabels.length; i ++ ){
			// totalLen holds the length still unfilled, so this rejects a field that would overrun
			// the buffer.
			if( totalLen - ordFieldLens[i] < 0 )
				throw new Exception("필드길이 총합이 전체길이와 같아야 합니다");
			
			fieldBytes = fieldLabels[i].getBytes(encoding);
			if( fieldBytes.length > ordFieldLens[i] )
				throw new Exception("필드길이를 넘는 데이터가 입력되었습니다");
			
			System.arraycopy( fieldBytes, 0, bytes, fillIdx, fieldBytes.length );
			
			//여백을 채워준다. (쓰레기값을 무시하기 위한 코드. 없앨 경우 쓰레기값도 전문에 포함된다)
			int endIdx = ordFieldLens[i] + fillIdx;
			fillIdx = fillIdx + fieldBytes.length;
			// Without the padding, the unused bytes would stay 0 and end up in the message.
			while(fillIdx < endIdx){
				bytes[fillIdx] = 0x20;
				fillIdx++;
			}
			totalLen = totalLen - ordFieldLens[i]; //남은 차이를 보여주는 변수
		}
		// Rejects field lengths that add up to less than totalLen.
		if( totalLen != 0 )
			throw new Exception("필드길이 총합이 전체길이와 같아야 합니다");
		
		return new String(bytes,encoding);
	}
	
	
	/**
	 * Same as the byte version, but every char counts as one position whatever its encoded size.
	 */
	public static String makeCharLengthBaseMessage(int totalLen, String[] fieldLabels, int[] ordFieldLens)
	throws Exception{
		//2바이트 문자인 한글과 1바이트 문자인 영문을 구별없이 하나의 문자로 처리한다.
				
		char[] chars = new char[totalLen];
		char[] fieldChars = null;
		int fillIdx = 0;
		for( int i = 0; i < fieldLabels.length; i ++ ){
			if( totalLen - ordFieldLens[i] < 0 )
				throw new Exception("필드길이 총합이 전체길이와 같아야 합니다");
			
			String strTemp = fieldLabels[i];
			
			fieldChars = new char[strTemp.length()];
			for(int j=0; j<strTemp.length(); j++) {
				fieldChars[j] = strTemp.charAt(j);
			}
			
			if( fieldChars.length > ordFieldLens[i] )
				throw new Exception("필드길이를 넘는 데이터가 입력되었습니다");
			
			System.arraycopy( fieldChars, 0, chars, fillIdx, fieldChars.length );
			
			//여백을 채워준다. (쓰레기값을 무시하기 위한 코드. 없앨 경우 쓰레기값도 전문에 포함된다)
			int endIdx = ordFieldLens[i] + fillIdx;
			fillIdx = fillIdx + fieldChars.length;
			while(fillIdx < endIdx){
				chars[fillIdx] = 0x20;
				fillIdx++;
			}
			totalLen = totalLen - ordFieldLens[i]; //남은 차이를 보여주는 변수
		}
		if( totalLen != 0 )
			throw new Exception("필드길이 총합이 전체길이와 같아야 합니다");
		
		return new String(chars);
	}
}
