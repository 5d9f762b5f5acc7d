/*
 * Lets the host activity receive a search term that was picked from a list.
 */
package br.com.teldevio.activity.fragment;

public interface SearchInterface {
    public void updateSearchQuery(String query);
}
