/*
 * Boxes an int in a public field so several holders share one changeable value.
 */
package com.selravo.puzzle2048.utils;

/**
 * Classic mutable int
 * 
 */
public class MutableInt {
	public int val;

	public MutableInt(int val) {
		this.val = val;
	}
}
