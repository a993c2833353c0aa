// Stand-in for the rendering engine's screen reader status component (no member is called).
package ice.pilots.html4;

public interface ScreenReaderStatusComponent {
}
