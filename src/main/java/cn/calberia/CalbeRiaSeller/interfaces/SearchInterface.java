/*
 * Single-method callback that hands an implementer a query string to search.
 */
package cn.calberia.CalbeRiaSeller.interfaces;

public interface SearchInterface {
	public void search(String query);
}
