/*
 * Shows an alert about a content problem described by a Hint, at most once for each pair of host
 * and content type seen in this run, through the base's scripter callback.
 */
package ice.browser;

import ice.storm.Hint;
import ice.storm.StormBase;
import ice.storm.UrlMaster;
import ice.storm.Viewport;

import java.util.Enumeration;
import java.util.Vector;

public class HintDisplayer {
    static class HostHistory {
        String host;
        String content;
        /**
         * Compares host and content type by value; because it takes a HostHistory rather than an
         * Object, isNew calls it directly instead of relying on Vector lookups.
         */
        boolean equals(HostHistory hh) {
            if ( host.equals(hh.host) && content.equals(hh.content) )
                return true;
            else return false;
        }
        HostHistory(String host, String content) {
            this.host = host;
            this.content = content;
        }
    }
    /**
     * Every pair shown so far, shared by all callers and created by isNew on first use.
     */
    private static Vector history;
    /**
     * The first time a pair is seen it is recorded and true is returned; a matching later pair
     * returns false and is not added again.
     */
    private static boolean isNew(HostHistory hist) {
        if ( history != null ) {
            Enumeration e = history.elements();
            while ( e.hasMoreElements() ) {
                HostHistory hh = (HostHistory)e.nextElement();
                if ( hh.equals(hist) ) {
                    return false;
                }
            }
        } else {
            history = new Vector();
        }
        history.addElement(hist);
        return true;
    }

    public static void display(Hint hint, StormBase base, Viewport view) {
        String loc = hint.getLocation();
        String host = UrlMaster.getHost(loc);
        HostHistory hist = new HostHistory(host,hint.getContentType());
        if ( isNew(hist) ) {
            String s = "A problem has occured with the following content:\n\n";
            s += check("Description",hint.getCustomDescription());
            s += check("Location",loc);
            s += check("Content type",hint.getContentType());
            s += check("File",UrlMaster.getPath(loc));
            s += "\nThis information will not be displayed again for this host.";
            s += "\nPlease click 'OK' to continue.";
            base.getScripterCallback().scriptAlert(view,s);
        }
    }
    private static String check(String field, String value) {
        // Fields with no value are left out of the alert rather than printed empty.
        if ( value == null || value.equals("") ) {
            return "";
        }
        return field+": "+value+"\n";
    }
}
