/*
 * Runs one text search across a tree of viewports, keeping a record for each searchable viewport
 * and creating that record's Search only when it is first needed. init walks the viewport tree
 * depth first to build the record list and then listens for property changes on the top-level
 * viewport. Changing the text or the highlight, case or whole-word option re-runs every record's
 * search and reports the total match count to status listeners. findNext and findPrevious step
 * through the records in list order, move currentViewport and wrap around once any match has been
 * seen. When the top-level viewport finishes rendering, the whole list is rebuilt and the options
 * are reset; a finished child viewport only has its own branch rebuilt.
 */
package ice.ri.common.search;

import ice.pilots.html4.DNode;
import ice.pilots.html4.Search;
import ice.pilots.html4.ThePilot;
import ice.storm.Pilot;
import ice.storm.Viewport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * Registers itself as a property listener on the top-level viewport only in init, and removes
 * itself only in dispose.
 */
public class SearchHelper implements PropertyChangeListener {

    /**
     * Status codes for listeners: the first three reach them through setSearchStatusMessage, and
     * RESET_ALL and RESET_HIGHLIGHT reach them through reset.
     */
    public static int NO_MATCH_FOUND =  0;
    public static int END_OF_SEARCH =   1;
    public static int MATCH_FOUND =     2;
    public static int RESET_ALL =       3;
    public static int RESET_HIGHLIGHT = 4;
    
    /**
     * Null until the first listener is added, which is why every fire method and dispose check for
     * null before use.
     */
    private Vector statusChangeEventListeners;
    private Viewport topLevelViewport;
    /**
     * Viewport whose record findNext and findPrevious start from; it is moved to whichever record
     * last produced a match.
     */
    private Viewport currentViewport;
    /**
     * Starts in depth-first preorder from the top-level viewport, but a branch rebuild appends new
     * records at the end, so list order can drift from tree order.
     */
    private Vector searchRecordList;
        
    private String searchText;
    private boolean isHighlighted;
    private boolean isWordSearch;
    private boolean isCaseSensitiveSearch;
    /**
     * Set once any search reports a match; it decides between NO_MATCH_FOUND and END_OF_SEARCH
     * with wraparound, and each option setter clears it before re-running the searches.
     */
    private boolean hasFoundOne;
    /**
     * False from a top-level contentLoading begin until its contentRendering finished; while
     * false, a finished child viewport only resets highlighting.
     */
    private boolean topLevelRenderingDone;
    /**
     * True only inside resetAll and resetHighlight, so listener reset callbacks that call the
     * option setters return at once and re-run nothing.
     */
    private boolean resetting;
    
    /**
     * Neither builds records nor registers for events; init must be called before any search
     * works.
     */
    public SearchHelper(Viewport viewport) {
        topLevelViewport = viewport;
        searchRecordList = new Vector();
    }

    /**
     * Returns at once when records already exist, so a second call after a successful build
     * neither rebuilds nor registers again.
     */
    public void init() {
        
        if(!searchRecordList.isEmpty()) {
            return;
        }
        
        buildSearchRecordList(topLevelViewport);
        
        if(!searchRecordList.isEmpty()) {
            SearchRecord record = 
                (SearchRecord)searchRecordList.elementAt(0);
            currentViewport = record.viewport;   
        }
        else {
            currentViewport = topLevelViewport;
        }
        
        // Search counts as ready from here until the top-level viewport reports contentLoading
        // begin.
        topLevelRenderingDone = true;
        resetting = false;
        
        topLevelViewport.addPropertyChangeListener(this);
    }
    
    /**
     * Detaches from the viewport, drops all status listeners and disposes every Search; because
     * this leaves the list empty, a later init rebuilds it.
     */
    public void dispose() {
        topLevelViewport.removePropertyChangeListener(this);
        if(statusChangeEventListeners != null)
            statusChangeEventListeners.removeAllElements();
        
        clearSearchRecordList();
        
        topLevelRenderingDone = true;
        resetting = false;
    }
    
    /**
     * Top-level rendering rebuilds the whole list, a child that renders after the top level is
     * done rebuilds only its branch, and a child that renders earlier only clears highlighting.
     */
    private void resetSearchList(Viewport viewport) {
        if(viewport == topLevelViewport) {
            clearSearchRecordList();
            // rebuild search record list;
            buildSearchRecordList(topLevelViewport);
            if(!searchRecordList.isEmpty()) {
                SearchRecord record = 
                    (SearchRecord)searchRecordList.elementAt(0);
                currentViewport = record.viewport;
            }
            else {
                currentViewport = topLevelViewport;
            }
        } else if(topLevelRenderingDone) {
            buildSearchRecordListOnBranch(viewport);
        } else {
            // the top level is still loading, so only reset the highlighting
            resetHighlight();
        }
    }
    
    public void findNext(){
        findNextMatch(true);
    }
    
    /**
     * Tries the current record first and then each later record; with records A, B and C and
     * current B, a miss in B tries C, and a hit there makes C current and activates it. If nothing
     * later matches but an earlier match was seen, END_OF_SEARCH is sent and the scan restarts at
     * index 0. fireEvent only silences the MATCH_FOUND and NO_MATCH_FOUND messages.
     */
    private void findNextMatch(boolean fireEvent){
        
        // Empty or null text makes this a no-op, with no event.
        if(searchText == null || searchText.length() == 0) {
            return;
        }
        
        boolean found = false;
        // Falls back to index 0 when currentViewport has no record, and as a side effect activates
        // the current viewport.
        int idx = getCurrentSearchRecordIndex();
        SearchRecord record = getSearchRecordByIndex(idx);
        Search search = record != null ? record.search : null;
        
        if (search != null) {
            found = search.findNext();
        }

        if(found) {
            hasFoundOne = found;
            if(fireEvent) {
                fireSearchStatusMessageEvent(MATCH_FOUND , 0);
            }
        }
        else {
            for (int i = idx+1; i < searchRecordList.size() && !found; i++) {
                record = getSearchRecordByIndex(i);
                if (record != null) {
                    search = record.search;
                    if(search != null) {
                        // When the first findNext on a record returns false, a second call is made
                        // before moving on.
                        found = search.findNext();
                        if(!found) {
                            found = search.findNext();
                        }
                        if(found) {
                            hasFoundOne = found;
                            currentViewport = record.viewport;
                            activateViewport(currentViewport);
                            if(fireEvent) {
                                fireSearchStatusMessageEvent(MATCH_FOUND, 0);
                            }
                        }
                    }
                }
            }
        }
        if(!found) {
            // NO_MATCH_FOUND means no search has matched since hasFoundOne was last cleared;
            // otherwise the end of the list has been passed.
            if(!hasFoundOne) {
                if(fireEvent) {
                    fireSearchStatusMessageEvent(NO_MATCH_FOUND , 0);
                }
            }
            else
            {
                fireSearchStatusMessageEvent(END_OF_SEARCH, 0);
                for (int i = 0; i < searchRecordList.size() && !found; i++) {
                    record = getSearchRecordByIndex(i);
                    if (record != null) {
                        search = record.search;
                        if(search != null) {
                            found = search.findNext();
                            if(!found) {
                                found = search.findNext();
                            }
                            if(found) {
                                currentViewport = record.viewport;
                                activateViewport(currentViewport);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Mirrors findNextMatch, scanning toward index 0 and wrapping to the last record, but always
     * fires its status events.
     */
    public void findPrevious(){

        if(searchText == null || searchText.length() == 0) {
            return;
        }

        int idx = getCurrentSearchRecordIndex();
        SearchRecord record = getSearchRecordByIndex(idx);
        boolean found = false;
        Search search = record != null ? record.search : null;

        if (search != null) {
            found = search.findPrevious();
        }
        if(found) {
            hasFoundOne = found;
            fireSearchStatusMessageEvent(MATCH_FOUND, 0);
        }
        else {
            for (int i = idx-1; i >=0 && !found; i--) {
                record = getSearchRecordByIndex(i);
                if (record != null) {
                    search = record.search;
                    if(search != null) {
                        found = search.findPrevious();
                        if(!found) {
                            found = search.findPrevious();
                        }
                        if(found) {
                            hasFoundOne = found;
                            currentViewport = record.viewport;
                            activateViewport(currentViewport);
                            fireSearchStatusMessageEvent(MATCH_FOUND, 0);
                        }
                    }
                }
            }
        }
        if(!found) {
            if(!hasFoundOne) {
                fireSearchStatusMessageEvent(NO_MATCH_FOUND , 0);
            }
            else {
                fireSearchStatusMessageEvent(END_OF_SEARCH, 0);
                // Wraparound starts from the last record, so after END_OF_SEARCH the backward
                // search continues from the end of the list.
                for (int i = searchRecordList.size()-1; i >= 0 && !found; i--) {
                    record = getSearchRecordByIndex(i);
                    if (record != null) {
                        search = record.search;
                        if(search != null) {
                            found = search.findPrevious();
                            if(!found) {
                                found = search.findPrevious();
                            }
                            if(found) {
                                currentViewport = record.viewport;
                                activateViewport(currentViewport);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Re-runs every record's search with the new highlight flag; status is reported only when
     * highlighting is turned on and text is set.
     */
    public void setHighlighted(boolean b){
        
        if(resetting) {
            return;
        }
        
        isHighlighted = b;
        
        Enumeration enumeration = searchRecordList.elements();
        if(enumeration != null) {
            hasFoundOne = false;
            int nMatches = 0;
            while(enumeration.hasMoreElements()) {
                SearchRecord record = (SearchRecord)enumeration.nextElement();
                Search search = record.search;
                // A new Search already takes all current options from createSearch, so only
                // existing ones need the flag pushed.
                if(search == null) {
                    search = createSearch(record);
                }
                else {
                    if(search.isHighlightSearches() != isHighlighted) {
                        search.setHightlightSearches(isHighlighted);
                    }
                }

                if (search != null) {
                    // Unlike the case and whole-word setters, this passes false to searchDocument
                    // for every record.
                    int nFound = search.searchDocument(false);
                    nMatches += nFound;
                    // nMatches totals the matches from all records, while hasFoundOne only records
                    // that at least one record matched.
                    if(b && nFound>0 && !hasFoundOne) {
                        hasFoundOne = true;
                    }
                }
            }
            if(b && searchText !=null && searchText.length()!= 0) {
                if(hasFoundOne) {
                    fireSearchStatusMessageEvent(MATCH_FOUND , nMatches);
                }
                else {
                    fireSearchStatusMessageEvent(NO_MATCH_FOUND , 0);
                }
            }
        }
    }
    
    public boolean isHighlighed(){
        return isHighlighted;
    }
                
    /**
     * Same pattern as setHighlighted, but it also activates the active viewport's record and
     * passes true to searchDocument for each record.
     */
    public void setCaseSensitiveEnabled(boolean b){
        
        if(resetting) {
            return;
        }

        isCaseSensitiveSearch = b;
        
        Enumeration enumeration = searchRecordList.elements();
        
        if(enumeration != null) {
            hasFoundOne = false;
            int nMatches = 0;
            // May move currentViewport to the first record when neither the storm's active
            // viewport nor currentViewport is in the list.
            Viewport activeViewport = getActiveViewport();
            while(enumeration.hasMoreElements()) {
                SearchRecord record = (SearchRecord)enumeration.nextElement();
                // Only the record for the active viewport is activated and made current, so later
                // navigation starts there.
                if(record.viewport == activeViewport) {
                    activateViewport(activeViewport);
                    currentViewport = activeViewport;
                }
                Search search = record.search;
                if(search == null) {
                    search = createSearch(record);
                }
                else {
                    if(search.getMatchCase() != isCaseSensitiveSearch) {
                        search.setMatchCase(isCaseSensitiveSearch);
                    }
                }
                if (search != null) {
                    int nFound = search.searchDocument(true);
                    nMatches += nFound;
                    if(nFound > 0 && !hasFoundOne) {
                        hasFoundOne = true;
                    }
                }
            }
            if(searchText != null && searchText.length()!=0) {
                if(hasFoundOne) {
                    fireSearchStatusMessageEvent(MATCH_FOUND , nMatches);
                } else {
                    fireSearchStatusMessageEvent(NO_MATCH_FOUND , 0);
                }
            }
        }
    }
    
    public String getSearchText() {
        return searchText;
    }
        
    public boolean isCaseSensitiveEnabled(){
        return isCaseSensitiveSearch;
    }
        
    /**
     * Same flow as setCaseSensitiveEnabled, applying the whole-word flag instead of the case flag.
     */
    public void setWordSearchEnabled(boolean b) {
        
        if(resetting) {
            return;
        }
        
        isWordSearch = b;
        
        Enumeration enumeration = searchRecordList.elements();
        
        if(enumeration != null) {
            hasFoundOne = false;
            int nMatches = 0;
            Viewport activeViewport = getActiveViewport();
            while(enumeration.hasMoreElements()) {
                SearchRecord record = (SearchRecord)enumeration.nextElement();
                if(record.viewport == activeViewport) {
                    activateViewport(activeViewport);
                    currentViewport = activeViewport;
                }
                Search search = record.search;
                if(search == null) {
                    search = createSearch(record);
                }
                else {
                    if(search.getWholeWordSearch() != isWordSearch) {
                        search.setWholeWordSearch(isWordSearch);
                    }
                }
                if (search != null) {
                    int nFound = search.searchDocument(true);
                    nMatches +=nFound;
                    if(nFound > 0 && !hasFoundOne) {
                        hasFoundOne = true;
                    }
                }
            }
            if(searchText != null && searchText.length() != 0) {
                if(hasFoundOne) {
                    fireSearchStatusMessageEvent(MATCH_FOUND , nMatches);
                } else {
                    fireSearchStatusMessageEvent(NO_MATCH_FOUND , 0);
                }
            }
        }
    }

    public boolean isWordSearchEnabled(){
        return isWordSearch;
    }
        
    /**
     * Passing null after a non-null text clears the text and re-runs every search, but fires no
     * status event because the length check below fails.
     */
    public void setSearchText(String text){ 
        // searches every record, not only the active viewport

        if(searchText==null || !( searchText.equals(text) ) ) {
            searchText = text;
            
            Enumeration enumeration = searchRecordList.elements();
            
            if(enumeration != null) {
                hasFoundOne = false;
                int nMatches = 0;
                // Starts true, so with an empty list, or no record for the active viewport, no
                // findNextMatch jump happens.
                boolean matchFoundInActiveViewport = true;
                Viewport activeViewport = getActiveViewport();
                while(enumeration.hasMoreElements()) {
                    SearchRecord record = (SearchRecord)enumeration.nextElement();
                    Search search = record.search;
                    if(search == null) {
                        search = createSearch(record);
                    }
                    else {
                        String preText = search.getSearchText();
                        // The text is pushed only when it differs from what the Search already
                        // holds.
                        if(searchText == null || preText == null || !preText.equals(searchText)){
                            search.setSearchText(searchText);
                        }
                    }
                    if (search != null) {
                        int nFound = 0;
                        // Only the active viewport's record is searched with true; every other
                        // record is searched with false.
                        if(record.viewport == activeViewport) {
                            activateViewport(activeViewport);
                            currentViewport = activeViewport;
                            nFound = search.searchDocument(true);
                            if(nFound >0) {
                                matchFoundInActiveViewport = true;
                            } else {
                                matchFoundInActiveViewport = false;
                            }
                        } else {
                            nFound = search.searchDocument(false);
                        }
                        nMatches +=nFound;
                        if(nFound > 0 && !hasFoundOne) {
                            hasFoundOne = true;
                        }
                    }            
                }
                // If the active viewport has no match, for example 0 found there but 3 elsewhere,
                // focus silently moves to the next record that matches, with no event, before the
                // total is reported.
                if(!matchFoundInActiveViewport) {
                    findNextMatch(false);
                }
                if(searchText != null && searchText.length() != 0) {
                    if(hasFoundOne) {
                        fireSearchStatusMessageEvent(MATCH_FOUND , nMatches);
                    } else {
                        fireSearchStatusMessageEvent(NO_MATCH_FOUND , 0);
                    }
                }
            }
        }
    }
    
    /**
     * Clears the three option flags and hasFoundOne but keeps searchText; listeners get RESET_ALL
     * while resetting blocks reentry through the setters.
     */
    private void resetAll() {
        resetting = true;
        isHighlighted = false;
        isWordSearch = false;
        hasFoundOne = false;
        isCaseSensitiveSearch = false;
        fireSearchResetEvent(RESET_ALL);
        resetting = false;
    }

    /**
     * Clears only the highlight flag and notifies listeners with RESET_HIGHLIGHT; records and
     * their searches are left untouched.
     */
    private void resetHighlight() {
        resetting = true;
        isHighlighted = false;
        fireSearchResetEvent(RESET_HIGHLIGHT);
        resetting = false;
    }
    
    /**
     * The ThePilot cast holds for records made by the list builders, which only add viewports
     * whose pilot is a ThePilot. The Search copies all current options and is stored on the record
     * so disposeSearch can release it later.
     */
    private Search createSearch(SearchRecord record) {
        Search aSearch = null;
        Pilot p = record.viewport.getPilot();
        aSearch = ((ThePilot)p).getSearch();
        aSearch.setMatchCase(isCaseSensitiveSearch);
        aSearch.setWholeWordSearch(isWordSearch);            
        aSearch.setHightlightSearches(isHighlighted);
        aSearch.setSearchText(searchText);
        record.search = aSearch;
        return aSearch;
    }
    
    /**
     * Returns 0 both for the first record and when currentViewport has no record, including an
     * empty list, where the lookup by index then yields null.
     */
    private int getCurrentSearchRecordIndex() {
        int count = searchRecordList.size();
        for (int i = 0; i < count; i++) {
            SearchRecord record = 
                (SearchRecord)searchRecordList.elementAt(i);
            if(record.viewport == currentViewport) {
                // Activation is a side effect of the lookup, so both find methods activate the
                // current viewport before searching.
                activateViewport(currentViewport);
                if (record.search == null) {
                    createSearch(record);
                }
                return i;
            }
        }
        return 0;    
    }
    
    private void activateViewport(Viewport viewport) {
        Pilot pilot = viewport.getPilot();
        pilot.viewportBecameActive();
    }

    /**
     * Returns null for any index outside the list, which lets the find loops pass indexes such as
     * idx-1 = -1 without extra checks.
     */
    private SearchRecord getSearchRecordByIndex(int index) {
        SearchRecord record = null;
        int count = searchRecordList.size();
        if( index >= 0 && index < count) {
            record = (SearchRecord)searchRecordList.elementAt(index);
            if(record.search == null) {
                createSearch(record);
            }
        }
        return record;
    }
    
    /**
     * Mirrors topLevelRenderingDone, so it is false while the top-level viewport is loading or
     * rendering.
     */
    public boolean isSearchReady() {
        return topLevelRenderingDone;
    }
    
    /**
     * Only contentLoading begin and contentRendering finished are handled; every other property or
     * value is ignored.
     */
    public void propertyChange(PropertyChangeEvent e) {
        String name = e.getPropertyName();
        Object newValue = e.getNewValue();

        if (name.equals("contentLoading")) {
            if(newValue.equals("begin")) {
                Viewport v = (Viewport)e.getSource();
                if(v == topLevelViewport) {
                    // Searching is disabled at the start of a top-level load and re-enabled only
                    // after its rendering has finished.
                    topLevelRenderingDone = false;
                    fireSearchEnabledEvent(false);
                }
            }
        } else if (name.equals("contentRendering")) {
            if(newValue.equals("finished")) {
                Viewport  v = (Viewport)e.getSource();
                if(v == topLevelViewport) {
                    topLevelRenderingDone = true;
                }
                // A finished event from any viewport other than the top-level one takes the branch
                // rebuild, or the highlight reset, inside resetSearchList.
                resetSearchList(v);
                if(v == topLevelViewport) {
                    // Options are reset only after the list has been rebuilt, so listeners
                    // reacting to RESET_ALL see the new records.
                    resetAll();
                    fireSearchEnabledEvent(true);
                }
            }
        }
    }

    /**
     * Prefers the storm's active viewport when it has a record, then currentViewport when it has
     * one, and otherwise makes the first record current; with an empty list it returns null.
     */
    private Viewport getActiveViewport() {
        Pilot p = topLevelViewport.getPilot();
        Viewport currentActiveViewport = null;
        if(p instanceof ThePilot) {
            ThePilot pp = (ThePilot)p;
            currentActiveViewport = pp.getStorm().getActiveViewport();
        }
        Viewport activeViewport = null;
        boolean isCurrentViewportinList = false;
        int count = searchRecordList.size();
        
        // Membership of currentViewport is checked also when the storm reports no active viewport.
        if(currentActiveViewport != null || currentViewport != null) {
            for (int i = 0; i < count; i++) {
                SearchRecord record = 
                    (SearchRecord)searchRecordList.elementAt(i);
                if(record.viewport == currentActiveViewport) {
                    activeViewport = currentActiveViewport;
                }
                if(currentViewport != null && record.viewport == currentViewport) {
                    isCurrentViewportinList = true;
                }
            }
        }
        
        if(activeViewport == null && count > 0) {
            
            if(isCurrentViewportinList) {
                activeViewport = currentViewport;
            }
            else {
                SearchRecord record = 
                    (SearchRecord)searchRecordList.elementAt(0);
                currentViewport = record.viewport;
                activeViewport = currentViewport;
            }
        }
        return activeViewport;
    }
    
    /**
     * Duplicates are kept, so a listener added twice is notified twice.
     */
    public synchronized void addSearchStatusEventListener(SearchStatusEventListener l){
        if(statusChangeEventListeners == null) {
            statusChangeEventListeners = new Vector();
        }
        statusChangeEventListeners.addElement(l);
    }

    public synchronized void removeSearchStatusEventListener(SearchStatusEventListener l){
        if(statusChangeEventListeners != null) {
            for(int i = 0; i < statusChangeEventListeners.size();i++) {
                if(statusChangeEventListeners.elementAt(i) == l) {
                    statusChangeEventListeners.removeElementAt(i);
                    // Stepping back rechecks the element that shifted into slot i, so every copy
                    // of the listener is removed.
                    i--;
                }
            }
        }
    }

    public synchronized void removeAllSearchStatusEventListeners(){
        if(statusChangeEventListeners != null) {
            if(!statusChangeEventListeners.isEmpty()) {
                statusChangeEventListeners.removeAllElements();
            }
        }
    }
        
    /**
     * The listener count is read once before the loop, so listeners are notified in the order they
     * were added.
     */
    private void  fireSearchStatusMessageEvent(int status, int number_of_matches) {
        if(statusChangeEventListeners != null) {
            if(!statusChangeEventListeners.isEmpty()) {
                int count = statusChangeEventListeners.size();
                for(int i = 0; i < count; i++) {
                    SearchStatusEventListener l = 
                        (SearchStatusEventListener)statusChangeEventListeners.elementAt(i);
                    l.setSearchStatusMessage(status, number_of_matches);
                }
            }
        }
    }
    
    private void fireSearchEnabledEvent(boolean b) {
        if(statusChangeEventListeners != null) {
            if(!statusChangeEventListeners.isEmpty()) {
                int count = statusChangeEventListeners.size();
                for(int i = 0; i < count; i++) {
                    SearchStatusEventListener l = 
                        (SearchStatusEventListener)statusChangeEventListeners.elementAt(i);
                    l.setSearchEnabled(b);
                }
            }
        }
    }
    
    private void fireSearchResetEvent(int signal) {
        if(statusChangeEventListeners != null) {
            if(!statusChangeEventListeners.isEmpty()) {
                int count = statusChangeEventListeners.size();
                for(int i = 0; i < count; i++) {
                    SearchStatusEventListener l = 
                        (SearchStatusEventListener)statusChangeEventListeners.elementAt(i);
                    l.reset(signal);
                }
            }
        }
    }
    
    /**
     * Returns false for pilots other than ThePilot or an empty document; otherwise it scans the
     * document element's direct children and stops at the first with either name id, only one of
     * which marks a frameset.
     */
    private boolean isFrameset(Viewport viewport) {
        boolean isFrameset = false;
        Pilot p = viewport.getPilot();
        if(p instanceof ThePilot) {
            ThePilot pp = (ThePilot)p;
            Node n = pp.getDDocument().getDocumentDElement();
            if(n != null) {
                for (n = n.getFirstChild(); n != null; n = n.getNextSibling()) {
                    int nameId = ((DNode)n).getNameId();
                    if (nameId == 13) {
                        break;
                    } else if (nameId == 34) {
                        isFrameset = true;
                        break;
                    }
                }
            }

        }
        return isFrameset;
    }
    
    /**
     * A viewport judged a frameset gets no record of its own, but its children are still visited,
     * so frame contents are searched individually.
     */
    private void buildSearchRecordList(Viewport viewport) {
        if(!isFrameset(viewport)) {
            Pilot p = viewport.getPilot();
            if(p != null && p instanceof ThePilot) {
                searchRecordList.addElement(new SearchRecord(viewport));
            }
        }
        for (Viewport vv=viewport.getFirstChild(); vv != null; vv=vv.getNextSibling()) {
            buildSearchRecordList(vv);
        }
    }        
    
    /**
     * Keeps the viewport's own record but drops its Search so it is rebuilt lazily, and removes
     * the records of all its descendants without adding them back. A new record is added only when
     * the viewport had none and is searchable. For example, with records top, X and X's child Y,
     * rebuilding X leaves top and X, with X's Search cleared.
     */
    private void buildSearchRecordListOnBranch(Viewport viewport) {
        int recordIndex = -1;
        for (int i = 0; i<searchRecordList.size(); i++) {
            SearchRecord record = 
                (SearchRecord)searchRecordList.elementAt(i);
            if(record.viewport == viewport) {
              record.disposeSearch();
              record.search = null;
              recordIndex = i;
            } else {
              Viewport parent = record.viewport.getParent();
              // Walks up the ancestors; parent ends equal to viewport only when the record lies
              // below it.
              for (; parent!= null; parent = parent.getParent()){
                if(parent == viewport) {
                  break;
                }
              }
              if(parent == viewport) {
                record.disposeSearch();
                searchRecordList.removeElementAt(i);
                // Stepping back keeps the loop from skipping the record that moved into the
                // removed slot.
                --i;
              }
            }
        }
        
        if(recordIndex == -1 && !isFrameset(viewport)) {
            Pilot p = viewport.getPilot();
            if(p != null && p instanceof ThePilot) {
                searchRecordList.addElement(new SearchRecord(viewport));
            }
        }
    }
    
    /**
     * Every Search is disposed before the records are dropped.
     */
    private void clearSearchRecordList() {
        
        Enumeration enumeration = searchRecordList.elements();
        if(enumeration != null) {
            while(enumeration.hasMoreElements()) {
                SearchRecord record = (SearchRecord)enumeration.nextElement();
                record.disposeSearch();
            }
        }
        searchRecordList.removeAllElements();
    }
    
    /**
     * Pairs a viewport with its Search, which stays null until createSearch is called for the
     * record.
     */
    private class SearchRecord {
        Viewport viewport;
        Search search;
                    
        SearchRecord(Viewport viewport){
            this.viewport = viewport;
        }
        
        /**
         * Nulls the field after dispose, so repeated calls do nothing and the next lookup creates
         * a fresh Search.
         */
        void disposeSearch() {
            if(search != null) {
                search.dispose(); 
                search = null;
            }
        }
    }
}
