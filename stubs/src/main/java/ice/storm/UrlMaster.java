// Stand-in for the rendering engine's URL bookkeeping: host and path of a location, and the set of
// visited locations of one base.
package ice.storm;

import java.net.URL;
import java.util.Hashtable;

public class UrlMaster {
    private final Hashtable visited = new Hashtable();

    public static String getHost(String location) {
        try { return new URL(location).getHost(); } catch (Exception e) { return ""; }
    }

    public static String getPath(String location) {
        try { return new URL(location).getPath(); } catch (Exception e) { return location; }
    }

    /** The location without its #fragment, as links are compared. */
    static String key(String location) {
        int i = location.indexOf('#');
        return i < 0 ? location : location.substring(0, i);
    }

    public void setVisited(String location) {
        if (location != null) visited.put(key(location), Boolean.TRUE);
    }

    public boolean isVisited(String location) {
        return location != null && visited.containsKey(key(location));
    }
}
