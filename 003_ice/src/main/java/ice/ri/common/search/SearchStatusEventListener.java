/*
 * Callbacks a search helper makes to each listener added to it. All three return nothing, so a
 * listener can only record or show what it is told.
 */
package ice.ri.common.search;

/**
 * Hears the status of a SearchHelper: the result of each search (MATCH_FOUND with the number of
 * matches, END_OF_SEARCH, NO_MATCH_FOUND), whether searching is possible while the page loads,
 * and resets (RESET_ALL, RESET_HIGHLIGHT).
 */
public interface SearchStatusEventListener
{
    void setSearchStatusMessage(int status, int nMatches);

    void setSearchEnabled(boolean enabled);

    void reset(int signal);
}
