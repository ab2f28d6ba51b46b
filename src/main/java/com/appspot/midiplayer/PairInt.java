/*
 * Mutable holder for two int fields, low and high.
 */
package com.appspot.midiplayer;

class PairInt {
	public int low;
	public int high;
}
