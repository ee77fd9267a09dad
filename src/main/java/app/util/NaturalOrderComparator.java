/*
 * Orders strings so that embedded numbers compare by numeric value, for example "file2" before
 * "file10". Both strings are cut into alternating runs of digits and non-digits; runs are compared
 * pair by pair until one differs. Numeric runs compare by length and then digit by digit, and any
 * other pair of runs goes to the fallback comparator.
 */
package app.util;

import java.util.Comparator;

public class NaturalOrderComparator implements Comparator<String> {

	private Comparator<String> fallback;

	/**
	 * Returns the longest run starting at i that is either all digits or all non-digits, by the
	 * type of the first character; the caller advances its index by the run's length, and i must
	 * be below length.
	 */
	private String readChunk(String string, int length, int i) {
		StringBuilder chunk = new StringBuilder();
		char c = string.charAt(i);
		chunk.append(c);
		i++;
		
		if (isDigit(c)) {
			while (i < length) {
				c = string.charAt(i);
				if (!isDigit(c))
					break;
				chunk.append(c);
				i++;
			}
		} else {
			while (i < length) {
				c = string.charAt(i);
				if (isDigit(c))
					break;
				chunk.append(c);
				i++;
			}
		}
		
		return chunk.toString();
	}

	private boolean isDigit(char c) {
		// Only ASCII 0 to 9 count as digits, so other Unicode digits fall into text runs.
		return c >= '0' && c <= '9';
	}

	@Override
	public int compare(String s1, String s2) {
		int aLength = s1.length();
		int bLength = s2.length();
		int aIndex = 0;
		int bIndex = 0;
		
		while (aIndex < aLength && bIndex < bLength) {
			String aChunk = readChunk(s1, aLength, aIndex);
			aIndex += aChunk.length();

			String bChunk = readChunk(s2, bLength, bIndex);
			bIndex += bChunk.length();
			
			int result = 0;
			// If both chunks contain numeric characters, sort them
			if (isDigit(aChunk.charAt(0)) && isDigit(bChunk.charAt(0))) {
				// Compare number of characters first
				result = aChunk.length() - bChunk.length();
				
				if (result == 0) {
					// Equal number of characters. Compare lexicographically (alphabetic order)
					for (int k = 0; k < aChunk.length(); k++) {
						result = aChunk.charAt(k) - bChunk.charAt(k);
						if (result != 0)
							break;
					}
				}
			} else {
				// This also covers a digit run against a text run, which are compared as whole
				// runs.
				result = fallback.compare(aChunk, bChunk);
			}
			
			if (result != 0)
				return result;
		}
		
		// The same so far; the longer string sorts last.
		return aLength - bLength;
	}

	public static class LexicographicComparator implements Comparator<String> {
		@Override
		public int compare(String a, String b) {
			return a.compareTo(b);
		}
	}

	/**
	 * The supplied comparator handles all non-numeric runs.
	 */
	public NaturalOrderComparator(Comparator<String> charComparator) {
		new LexicographicComparator();
		fallback = charComparator;
	}
	
	public NaturalOrderComparator() {
		fallback = new LexicographicComparator();
	}
}
