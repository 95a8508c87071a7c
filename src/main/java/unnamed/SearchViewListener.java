/*
 * Callbacks a search view reports: query edits, submits, opening, closing.
 */
package unnamed;

public interface SearchViewListener {
    void onQueryChange(String query);

    void onSearchClosed();

    void onSearchOpened();

    void onQuerySubmit(String query);
}
