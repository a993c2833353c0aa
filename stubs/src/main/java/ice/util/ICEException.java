// Stand-in for the rendering engine's exception: carries the message of the failure it wraps.
package ice.util;

public class ICEException extends Exception {
    public ICEException(String message) { super(message); }
    public ICEException(String message, Throwable cause) { super(message, cause); }
}
