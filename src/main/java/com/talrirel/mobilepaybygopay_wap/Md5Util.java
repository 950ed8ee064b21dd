/*
 * Hashes a string's default-charset bytes with MD5 and returns the 32-character lowercase hex
 * digest, or null when MD5 is unavailable.
 */
package com.talrirel.mobilepaybygopay_wap;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {
	  public static String md5Hex(String source) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.update(source.getBytes());  
		      StringBuilder builder = new StringBuilder();   
		      byte[] bs = digest.digest();
		      for (byte b : bs) {   
		        // Each byte becomes exactly two hex digits, high nibble then low, so leading zeros
		        // are kept: 0x0A gives "0" then "a".
		        builder.append(Integer.toHexString((b >> 4) & 0xf));   
		        builder.append(Integer.toHexString(b & 0xf));   
		      } 
		      return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}
}
