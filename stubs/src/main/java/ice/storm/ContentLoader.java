// Stand-in for the rendering engine's content loader: the stream of one document, its location and
// content type, and the exception that stopped it from loading.
package ice.storm;

import java.io.InputStream;

public class ContentLoader {
    private final String location;
    private final InputStream in;
    private String contentType;
    private Exception exception;

    public ContentLoader(String location, InputStream in, String contentType) {
        this.location = location;
        this.in = in;
        this.contentType = contentType;
    }

    public String getLocation() { return location; }
    public InputStream getInputStream() { return in; }
    public String getContentType() { return contentType; }
    void setContentType(String type) { contentType = type; }
    public Exception getException() { return exception; }
    void setException(Exception ex) { exception = ex; }
}
