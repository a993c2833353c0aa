// Stand-in for the rendering engine's running of a document's scripts: the script elements and
// the body's onload handler, once the document has been laid out the first time.
package ice.pilots.html4;

class DocumentScripts {
    static void run(ThePilot pilot) { }
}
