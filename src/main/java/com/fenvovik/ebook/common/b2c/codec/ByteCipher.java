/*
 * Scrambles and restores byte blocks with a text key. decrypt builds the key from two slices of
 * the book serial and a 120-character device serial. It rotates each data byte by an amount taken
 * from the nibble-swapped key, then XORs the result with the unswapped key, and both steps repeat
 * the key cyclically.
 */
package com.fenvovik.ebook.common.b2c.codec;

public class ByteCipher
{
	public ByteCipher()
	{
		
	}
	
	/** 1 byte(8bit) 상위 4bit를 하위 4bit로 이동 */
	public static byte[] swapNibbles(byte[] data)
	{
		byte[] nibbled = new byte[data.length];
		for (int i=0; i<data.length; i++)  
		{ 
			int n = (data[i] < 0) ? data[i] + 256 : data[i];
			
	        // n is 0..255 here, so 0x3C gives hi 0x03 and lo 0xC0, which are stored as 0xC3.
	        byte hi = (byte)(n >> 4);   // hi 0x0f <-> lo 0xf0
	        byte lo = (byte)(n << 4);
	        nibbled[i] = (byte)(lo | hi);
			
		}
		return nibbled;
	}

	/** KEY Byte mix */
    public static byte[] xorWithKey(byte[] data, byte[] key) 
    {
    	int keyLen = key.length;
    	int keyPos = 0;
    	int dataValue;
    	byte[] encrypted = new byte[data.length];
		// The key repeats over the data: a 3-byte key serves bytes 0..2, 3..5 and so on. An empty
		// key makes key[0] throw.
		for (int i=0; i<data.length; i++, keyPos++) 
		{
			if (keyPos == keyLen) keyPos = 0;  // key rotate
			
			dataValue = (data[i]&0xff);
			if(dataValue<0) dataValue = 256 + dataValue;   // positive integer value of byte
			int keyValue = key[keyPos]&0xff;
			if(keyValue  <0)   keyValue  = 256 + keyValue;
	         
			encrypted[i] = (byte)( keyValue ^ dataValue);
        }
        return encrypted;
    }
    
    public static byte[] decrypt(String deviceSerial, String bookSerial, byte[] chunkData)
    {
    	byte[] outData = new byte[chunkData.length];
    	if(!isNotBlank(deviceSerial)) return null;
    	if(!isNotBlank(bookSerial)) return null;
    	
    	try
    	{   		
    		// Blank serials and device serials that are not exactly 120 characters return null.
    		// Any exception below is caught, and the zero-filled outData allocated at the start is
    		// then returned.
    		if(deviceSerial.length()!=120) return null;
    		{
    			
    			// The key is 4 + 4 + 120 = 128 characters and is turned into bytes with the
    			// platform charset. A book serial shorter than 24 characters makes substring
    			// throw.
    			String sKey = bookSerial.substring(0,4) + bookSerial.substring(20,24) + deviceSerial;
        		byte[] xorKey = sKey.getBytes();       		
        		byte[] shiftedKey = swapNibbles(sKey.getBytes());
        		
        		if(shiftedKey ==null ||shiftedKey.length<1)
        		{
        			return null;
        		}
        		
        		byte[] rotated = rotateBitsByKey(chunkData, shiftedKey);
        		outData = xorWithKey(rotated, xorKey);
    		}

    	} catch (Exception e) {
    		e.getMessage();
    	}
    	return outData;
    }

    
	public static byte[] rotateBitsByKey(byte[] data, byte[] key)
	{
		byte[] shifted = new byte[data.length];
		int keyMax = key.length-1;
		int keyCursor = keyMax; 
		for (int i=0; i<data.length; i++)
		{
			if(keyCursor<0) keyCursor = keyMax;
			
			int val = 0; 
			if(data[i]<0) 
			{
				val = data[i]+256;
			}else
			{
				val = data[i];
			}
			
			// rotate right by (8 - key % 8) bits
			int limit = 8-((int)key[keyCursor--]&0xff)%8;
			// limit is 1..8, and rotating right by 8-r is the same as rotating left by r. A key
			// byte of 1 turns 0x81 into 0x03, and a multiple of 8 rotates by 8, which leaves the
			// byte unchanged.
			for(int k=0;k<limit;k++)
			{
				int lsb = (val%2);
				val = val>>1;
				
				if(lsb!=0) val = val + 128;
			}
			
			shifted[i] = (byte)val;
		}
		
		return shifted;
	}
	
	public static boolean isNotBlank(String str) {
		if(str == null) return false;
		if(str.trim().equals("")) return false;
		return true;
	}
}
