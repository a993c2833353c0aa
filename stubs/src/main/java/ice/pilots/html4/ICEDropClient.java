// Stand-in for the rendering engine's drop target client (no member is called).
package ice.pilots.html4;

public interface ICEDropClient {
}
