// Stand-in for the rendering engine's document model: an attribute that changed (name and value).
package ice.pilots.html4;

public class DAttr {
    private final String name, value;

    public DAttr(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }
    public String getValue() { return value; }
}
