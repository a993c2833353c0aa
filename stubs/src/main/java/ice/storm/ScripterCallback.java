// Stand-in for the rendering engine's scripter callback: what page scripts ask of the program.
package ice.storm;

public interface ScripterCallback {
    void scriptAlert(Viewport vp, String msg);

    boolean scriptConfirm(Viewport vp, String msg);

    String scriptPrompt(Viewport vp, String msg, String defVal);

    void scriptPrint(Viewport vp);

    void reportScriptError(Viewport vp, boolean justWarning, String errorMessage,
                           String url, int lineNumber, String lineSource, int lineOffset);
}
