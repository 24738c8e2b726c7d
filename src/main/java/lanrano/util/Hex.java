package lanrano.util;

import java.util.BitSet;

/**
 * Lower case hexadecimal without padding, as used in keys, properties and XML documents.
 */
public class Hex {
	
	/**
	 * For example 255 gives "ff"; a negative value gives its 16 digit two's complement.
	 */
	public static String toHex(long value) {
		return Long.toHexString(value);
	}
	
	/**
	 * Reads back what toHex wrote.
	 */
	public static long toLong(String hex) {
		return Long.parseUnsignedLong(hex, 16);
	}
	
	/**
	 * Two digits per byte of the set, lowest bits first; an empty set gives "".
	 */
	public static String toHex(BitSet bitSet) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bitSet.toByteArray()) {
			hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return hex.toString();
	}
	
	public static BitSet toBitSet(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return BitSet.valueOf(bytes);
	}
}
