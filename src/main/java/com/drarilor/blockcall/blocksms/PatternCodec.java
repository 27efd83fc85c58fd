/*
 * Turns a pattern string into grid cells, one per UTF-8 byte b, at row b / 3 and column b % 3;
 * byte 5 gives row 1, column 2.
 */
package com.drarilor.blockcall.blocksms;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

final class PatternCodec {
	public static List<PatternView.Cell> patternToCells(String pattern) {
		List<PatternView.Cell> result = new ArrayList<PatternView.Cell>();
		try {
			for (byte b : pattern.getBytes("UTF-8")) {
				result.add(PatternView.Cell.of(b / 3, b % 3));
			}
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}
}
