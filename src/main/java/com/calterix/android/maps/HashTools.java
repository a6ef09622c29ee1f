/*
 * Builds polynomial string hashes. Each character folds in as hash * 37 + char, starting from the
 * seed 173. Strings are lower-cased first, and object lists are joined with '#'.
 */
package com.calterix.android.maps;

public class HashTools {
	private static final int PRIME = 37;	
	private static final int SEED  = 173;	
	
	public static int GetHash(final int hash, final char[] ch) {
		// A null array yields 0, not the incoming hash.
		if (ch == null) return 0;
		int h = hash;
		for (int i = 0; i < ch.length; i++) {
			h = GetHash(h, ch[i]);
		}
		return h;
	}
	
	public static int GetHash(String str) {
		return GetHash(SEED, str.toLowerCase().toCharArray());
	}
	
	public static int GetHash(Object... obj) {
		StringBuilder str = new StringBuilder();
	    
	    for (int i = 0; i < obj.length; i++) {
	      	if (i != 0) {
	      		str.append('#');
	      	}
	      	str.append(obj[i].toString());
	    }

	    return HashTools.GetHash(str.toString());
	}
	
	public static int GetHash(int hash, char ch) {
		// Overflow wraps under int arithmetic. From the seed, 'a' gives 173*37+97 = 6498.
		return (hash * PRIME) + ch;
	}
}
