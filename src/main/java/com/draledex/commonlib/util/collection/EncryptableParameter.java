/*
 * Collects key/value pairs into one string buffer and can turn the whole buffer into a single
 * encrypted text. put appends each pair as key, "@#", value, "#@", and get reads a value back with
 * a regex over the current buffer. pack encodes the buffer with the given charset, runs it through
 * AESUtil keyed by keyBytes, then through Base64Util.encode.
 */
package com.draledex.commonlib.util.collection;

import com.draledex.commonlib.enc.AESUtil;
import com.draledex.commonlib.enc.Base64Util;
import com.draledex.commonlib.util.RegexUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class EncryptableParameter {
	private StringBuffer buffer = new StringBuffer();
	
	protected EncryptableParameter(){
	}
	
	public static void main(String[] args) {
		EncryptableParameter util = new EncryptableParameter();
		util.put("33","44");
		System.out.println(util.get("33"));
	}
	
	public String get(String key){
		// The key is quoted and must start a pair. Group 1 is the text up to the nearest
		// following #@, so a value containing #@ comes back cut short.
		String pattern = "(?:^|#@)" + Pattern.quote(key) + "@#" + "(.*?)" + "#@";
		String val = RegexUtil.findFirst(buffer.toString(), pattern,1);
		return val;
	}
	
	public String pack(byte[] keyBytes, String encoding) 
	throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		AESUtil util = new AESUtil();
		util.setKey(keyBytes);
		String encrypted = Base64Util.encode(util.encrypt(buffer.toString().getBytes(encoding)));
		// Removes CR and LF characters, so the returned text is one line whatever line breaks the
		// encoder output holds.
		encrypted = encrypted.replaceAll("[\\n\\r]", "");
		return encrypted;
	}
	
	public void put(String key, String val){
		// Nothing is escaped and no existing key is checked, so a repeated key adds a second pair
		// to the buffer.
		buffer.append(key+"@#"+val+"#@");
	}
	
}
