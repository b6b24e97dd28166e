/*
 * Single no-argument callback, onBottom, that implementers act on when invoked.
 */
package cn.calberia.CalbeRiaSeller.recyclerview;

public interface OnBottomListener {
	public void onBottom();
}
