/*
 * Finds a byte pattern in a byte array with Knuth-Morris-Pratt. buildPrefixTable records, for each
 * prefix of the pattern, the length of its longest proper prefix that is also a suffix. indexOf
 * uses that table to fall back inside the pattern without rescanning content.
 */
package com.vm5.utils;

/**
 * KMP(knuth-Morris-Pratt)알고리똠에 기초한 이진검색구현
 * 
 * 기능: Content길이보다 상대적으로 작은 byte배렬(패턴원형)에 대하여 길이가 큰 byte배렬에서 검색한다.
 * 
 */
public final class KMPMatch {

	private static int[] buildPrefixTable(byte[] pattern) {
		int[] pi = new int[pattern.length]; 
		int j = 0; 

		for (int i = 1; i < pattern.length; i++) { 
			while (j > 0 && pattern[j] != pattern[i]) {
				j = pi[j - 1]; 
			}
			if (pattern[j] == pattern[i]) {
				j++;
			}
			pi[i] = j; 
		}
		return pi; 
	}

	public static int indexOf(byte[] content, byte[] pattern, int startIndex, int endIndex) {
		int[] prefixTable = buildPrefixTable(pattern);
		int maxContentLen = content.length;
		
		if (content.length == 0 || endIndex > maxContentLen)
			return -1;

		// An endIndex of zero or less means search to the end of content.
		if (endIndex <= 0)
			endIndex = maxContentLen;
		
		int j = 0;

		for (int i = startIndex; i < endIndex; i++) { // Start matching
			while (j > 0 && pattern[j] != content[i]) {
				j = prefixTable[j - 1]; 
			}
			if (pattern[j] == content[i]) {
				j++;
			}
			
			if (j == pattern.length) {
				// Returns the index just past the match, not its start; pattern "ab" in "xab"
				// gives 3.
				return i + 1;
			}
		}

		return -1;
	}
}
