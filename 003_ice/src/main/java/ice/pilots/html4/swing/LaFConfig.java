/*
 * Value object for one focus-indicator rule, keyed by JVM version plus Look and Feel class name.
 * The first constructor records whether the indicator is drawn. The second always enables it and
 * stores the four rectangle offsets. toString gives the type and key followed by either the
 * offsets in brackets or NONE.
 */
package ice.pilots.html4.swing;

/**
 * How the focus indicator of a checkbox (type 0) or radio button (type 1) is drawn for one JVM
 * version and Look and Feel: disabled, or offsets of the focus rectangle.
 */
class LaFConfig
{
    int type;
    String jvmVersion;
    String lafClassName;
    boolean enabled;
    /**
     * Adjustments to the focus rectangle's position and size. They stay 0 for a rule built with
     * the first constructor.
     */
    int xOffset, yOffset, widthOffset, heightOffset;

    LaFConfig(int type, String jvmVersion, String lafClassName, boolean enabled)
    {
        this.type = type;
        this.jvmVersion = jvmVersion;
        this.lafClassName = lafClassName;
        this.enabled = enabled;
    }

    LaFConfig(int type, String jvmVersion, String lafClassName,
              int xOffset, int yOffset, int widthOffset, int heightOffset)
    {
        // A rule that carries offsets is always enabled.
        this(type, jvmVersion, lafClassName, true);
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.widthOffset = widthOffset;
        this.heightOffset = heightOffset;
    }

    /** The lookup key: the JVM version and the Look and Feel class name, with no separator. */
    String getKey()
    {
        return jvmVersion + lafClassName;
    }

    static String getTypeAsString(int type)
    {
        // Any type other than 0 or 1 prints as unknown.
        return type == 0 ? "checkbox" : type == 1 ? "radio" : "unknown";
    }

    public String toString()
    {
        return getTypeAsString(type) + " " + getKey() + (enabled
            ? " [" + xOffset + "," + yOffset + "," + widthOffset + "," + heightOffset + "]"
            : " NONE");
    }
}
