/*
 * Holds two strings, set in the constructor and read back through getFirst and getSecond; the
 * fields are package-visible.
 */
package com.drarilor.blockcall.blocksms.content;

public final class StringPair {
	 String first;
	 String second;

	 public StringPair(final String first, final String second) {
	    this.first = first;
	    this.second = second;
	}
	 
	 public final String getFirst() {
	        return first;
	    }

	    public final String getSecond() {
	        return second;
	    }
}
