// Stand-in for the rendering engine's hint: content that no pilot can show.
package ice.storm;

public class Hint {
    private final String location, contentType, description;

    public Hint(String location, String contentType, String description) {
        this.location = location;
        this.contentType = contentType;
        this.description = description;
    }

    public String getLocation() { return location; }
    public String getContentType() { return contentType; }
    public String getCustomDescription() { return description; }
}
