// Stand-in for the rendering engine's embedded object (an iframe's viewport inside a document).
package ice.pilots.html4;

public class EmbeddedObject {
    private final int prefWidth, prefHeight;

    public EmbeddedObject(int prefWidth, int prefHeight) {
        this.prefWidth = prefWidth;
        this.prefHeight = prefHeight;
    }

    public int getPrefWidth() { return prefWidth; }
    public int getPrefHeight() { return prefHeight; }
}
