// Stand-in for the rendering engine's find in page: finds the search text in the document's text.
package ice.pilots.html4;

public class Search {
    private final ThePilot pilot;
    private String text;
    private boolean matchCase, wholeWord, highlight;

    public Search(ThePilot pilot) { this.pilot = pilot; }

    public void setSearchText(String t) { text = t; }
    public String getSearchText() { return text; }
    public void setMatchCase(boolean b) { matchCase = b; }
    public boolean getMatchCase() { return matchCase; }
    public void setWholeWordSearch(boolean b) { wholeWord = b; }
    public boolean getWholeWordSearch() { return wholeWord; }
    public void setHightlightSearches(boolean b) { highlight = b; }
    public boolean isHighlightSearches() { return highlight; }

    public boolean findNext() { return false; }
    public boolean findPrevious() { return false; }
    public int searchDocument(boolean moveToFirst) { return 0; }
    public void dispose() { }
}
