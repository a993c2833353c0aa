// Stand-in for the rendering engine's URL handler factory: a table of protocol handlers; a protocol
// without an entry (or one removed) is left to the JDK's own handler.
package ice.util.net;

import java.net.URLStreamHandler;
import java.util.Hashtable;

public class URLStreamHandlerFactory implements java.net.URLStreamHandlerFactory {
    private static final Hashtable handlers = new Hashtable();

    public static void setStreamHandler(String protocol, URLStreamHandler h) {
        handlers.put(protocol.toLowerCase(), h);
    }

    public static void removeStreamHandler(String protocol) {
        handlers.remove(protocol.toLowerCase());
    }

    public URLStreamHandler createURLStreamHandler(String protocol) {
        return (URLStreamHandler) handlers.get(protocol.toLowerCase());
    }
}
