/*
 * Listens for "location" changes and marks each new location as visited in the UrlMaster of the
 * source viewport's StormBase.
 */
package ice.browser;

import ice.storm.Viewport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Marks every location the browser loads as visited in the base's UrlMaster, so that links to it
 * are drawn in the visited-link colour.
 */
class VisitedLinks implements PropertyChangeListener {

    public void propertyChange(PropertyChangeEvent e) {
	// Events from sources other than viewports are ignored.
	if (e.getPropertyName().equals("location") && e.getSource() instanceof Viewport) {
	    Viewport vp = (Viewport) e.getSource();
	    vp.getStormBase().getUrlMaster().setVisited((String) e.getNewValue());
	}
    }
}
