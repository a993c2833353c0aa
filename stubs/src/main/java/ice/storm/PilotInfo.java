// Stand-in for the rendering engine's description of a pilot (a content renderer).
package ice.storm;

public class PilotInfo {
    private final String name, version, author, description, className;
    private final String[] contentTypes;
    boolean loaded;

    public PilotInfo(String name, String version, String author, String description,
                     String className, String[] contentTypes) {
        this.name = name;
        this.version = version;
        this.author = author;
        this.description = description;
        this.className = className;
        this.contentTypes = contentTypes;
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getAuthor() { return author; }
    public String getDescription() { return description; }
    public String getClassName() { return className; }
    public String[] getSupportedContentTypes() { return contentTypes; }
    public boolean isLoaded() { return loaded; }

    boolean supports(String contentType) {
        for (int i = 0; i < contentTypes.length; i++)
            if (contentTypes[i].equalsIgnoreCase(contentType)) return true;
        return false;
    }
}
