// Stand-in for the rendering engine's description of a scripter (a script engine).
package ice.storm;

public class ScripterInfo {
    private final String name, version, author, description, className;
    private final String[] aliases;
    boolean loaded;

    public ScripterInfo(String name, String version, String author, String description,
                        String className, String[] aliases) {
        this.name = name;
        this.version = version;
        this.author = author;
        this.description = description;
        this.className = className;
        this.aliases = aliases;
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getAuthor() { return author; }
    public String getDescription() { return description; }
    public String getClassName() { return className; }
    public String[] getAliases() { return aliases; }
    public boolean isLoaded() { return loaded; }
}
