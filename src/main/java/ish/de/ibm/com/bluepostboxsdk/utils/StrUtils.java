/*
 * Collects string helpers: capitalizing, null-or-empty checks, reading a whole file or stream into
 * a String, joining arrays with a separator, formatting epoch seconds, and a length-prefixed byte
 * format for string arrays. serializeStringArrayAsUtf8 and deserializeToStringArray are the two
 * halves of that format: each string becomes a 4-byte big-endian length followed by its bytes, and
 * the records are concatenated.
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StrUtils {
	/**
	 * Returns the given string. Except that the first character is capitalized,
	 * as change to upper case.
	 * 
	 * @param string
	 *            the string that has its first character placed at upper case
	 * @return if the string is null or empty string then returns an empty
	 *         string. Otherwise returns the string but the first
	 *         character at upper case
	 */
	public static String capitalize(String string) {
		if (string == null || string.length() == 0) {
			return "";
		}

		char first = string.charAt(0);
		// A first character with no upper-case form, such as a digit, is left unchanged; for
		// example "phone" becomes "Phone".
		if (!Character.isUpperCase(first)) {
			return Character.toUpperCase(first) + string.substring(1);
		}

		return string;
	}

	/**
	 * Walks the records from left to right, and bytesProcessed always points at the next length
	 * prefix. Example: the bytes 0,0,0,2 followed by two text bytes give a length of 2, add one
	 * string and move bytesProcessed to 6, which ends the loop. Input that stops partway through a
	 * record runs past the end of the array and throws.
	 */
	public static String[] deserializeToStringArray(byte[] jumbled) {
		int bytesProcessed = 0;
		List<String> strings = new ArrayList<String>();
		while (bytesProcessed < jumbled.length) {
			byte[] intBytes = new byte[4];
			for (int i = bytesProcessed; i < bytesProcessed + 4; i++) {
				intBytes[i - bytesProcessed] = jumbled[i];
			}

			ByteBuffer wrapper = ByteBuffer.wrap(intBytes);
			// ByteBuffer reads big-endian by default, which matches putInt in
			// serializeStringArrayAsUtf8.
			int length = wrapper.getInt();

			byte[] stringBytes = new byte[length];
			for (int i = bytesProcessed + 4; i < bytesProcessed + 4 + length; i++) {
				stringBytes[i - bytesProcessed - 4] = jumbled[i];
			}

			strings.add(new String(stringBytes));
			bytesProcessed += 4 + length;
		}

		String[] catSack = new String[strings.size()];
		catSack = strings.toArray(catSack);
		return catSack;
	}

	public static byte[] getBytesAsUtf8(String input) {
		return input.getBytes(Charset.forName("UTF-8"));
	}

	/**
	 * A string made only of whitespace counts as non-empty.
	 */
	public static boolean isNullOrEmpty(String value) {
		return value == null || value.equals("");
	}

	/**
	 * Opens a FileInputStream that readFromStream closes once it has read everything.
	 */
	public static String readFromFile(File file) throws IOException {
		return readFromStream(new FileInputStream(file));
	}

	/**
	 * Decodes with the platform default charset and reads 4096 characters at a time until read
	 * returns -1; closing the reader also closes the stream.
	 */
	public static String readFromStream(InputStream stream) throws IOException {
		Reader reader = new InputStreamReader(stream);
		StringBuilder sb = new StringBuilder();
		char[] buffer = new char[4096];

		int bytesRead;
		while ((bytesRead = reader.read(buffer)) >= 0)
			sb.append(buffer, 0, bytesRead);

		reader.close();

		return sb.toString();
	}

	/**
	 * Collects the output in a List<Byte> and copies it into an array at the end. Example: {"ab"}
	 * gives 6 bytes, 0,0,0,2 followed by the two UTF-8 bytes; an empty array gives an empty
	 * result.
	 */
	public static byte[] serializeStringArrayAsUtf8(String[] words) {
		List<Byte> bytes = new ArrayList<Byte>();
		for (String word : words) {
			byte[] wordAsBytes = getBytesAsUtf8(word);
			// The length counts UTF-8 bytes, not characters, so a character that encodes to two
			// bytes adds 2.
			int length = wordAsBytes.length;

			ByteBuffer wrapper = ByteBuffer.allocate(4);
			wrapper.putInt(length);

			byte[] lengthInBytes = wrapper.array();
			for (byte character : lengthInBytes) {
				bytes.add(character);
			}

			for (byte character : wordAsBytes) {
				bytes.add(character);
			}
		}

		byte[] rv = new byte[bytes.size()];
		for (int i = 0; i < bytes.size(); ++i) {
			rv[i] = bytes.get(i);
		}
		return rv;
	}

	/**
	 * Multiplies by 1000 for Date; for example, 90 becomes 90000 ms, printed in Date's default
	 * format and time zone.
	 */
	public static String stringFromTime(long time) {
		// Time is given in seconds, not milliseconds
		return new Date(time * 1000).toString();
	}

	/**
	 * Boxes each int to an Integer. The separator goes before every element except the first,
	 * decided by whether the builder already holds text. Example: "," and {1, 2, 3} give "1,2,3",
	 * and an empty array gives "".
	 */
	public static String toString(String separator, int[] input) {
		StringBuilder sb = new StringBuilder();
		for (Integer element : input) {
			if (sb.length() > 0) {
				sb.append(separator);
			}

			sb.append(element);
		}

		return sb.toString();
	}

	/**
	 * Uses the same joining rule as the int version; a null element is appended as "null".
	 */
	public static String toString(String separator, Object[] input) {
		StringBuilder sb = new StringBuilder();
		for (Object element : input) {
			if (sb.length() > 0) {
				sb.append(separator);
			}

			sb.append(element);
		}

		return sb.toString();
	}
}
