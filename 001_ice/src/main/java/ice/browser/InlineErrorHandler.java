package ice.browser;

import ice.storm.ContentLoader;
import ice.storm.StormBase;
import ice.storm.Viewport;
import ice.util.ICEException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;

/**
 *	A simple class which implements a PropertyChangeListener.
 *	If any of the viewports load content and an error occurs, 
 *	this class is invoked.  It looks for cases of an ICEException
 *	and attempts to report the error message in the viewport.
**/

class InlineErrorHandler implements PropertyChangeListener {
	
	StormBase theBase = null;
	Viewport theViewport = null;
	
				
	public InlineErrorHandler ( StormBase base, Viewport v ) {
	    theBase = base;
	    theViewport = v;
	}   
	
				
	/**
	 * Acts only when "contentLoading" changes to "error". In that event the old value carries the
	 * ContentLoader that failed.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		if ( e.getPropertyName().equals("contentLoading") ) {
			if ( e.getNewValue().equals("error") ) {
				ContentLoader loader = (ContentLoader)e.getOldValue();
				Exception exception = loader.getException();
				// Only ICEException is handled. Other exceptions render nothing.
				if ( exception instanceof ICEException) {
					ICEException iceException = (ICEException)exception;
					String theErrorMessage = iceException.toString();
					String htmlMessage = "<HTML>" + theErrorMessage + "</HTML>";
					ByteArrayInputStream errorStream = new ByteArrayInputStream(htmlMessage.getBytes());
					ContentLoader errorLoader = new ContentLoader(null,errorStream,null);
					
					// The error is rendered into the viewport given at construction, which is not
					// necessarily the viewport that failed.
					theBase.renderContent(errorLoader, theViewport.getId());
				}
			}
		}
	
	}
	
}
