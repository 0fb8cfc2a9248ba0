/*
 * Orders characters by code point, except that '@' always sorts first and '#' always sorts last.
 */
package com.galrotor.android.util;

import java.util.Comparator;

public class PinyinComparator implements Comparator<Character> {

	@Override
	public int compare(Character lhs, Character rhs) {
		if (lhs.equals(rhs)) {
			return 0;
		} else if (lhs.equals('@') || rhs.equals('#')) {
			return -1;
		} else if (lhs.equals('#') || rhs.equals('@')) {
			return 1;
		} else {
			return lhs.compareTo(rhs);
		}
	}
}
