/*
 * Single-method contract asking an implementer to reset itself, with no arguments.
 */
package cn.calberia.CalbeRiaSeller.interfaces;

public interface TypeInterface {
	public void reset();
}
