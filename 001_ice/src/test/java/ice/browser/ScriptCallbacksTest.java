package ice.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ice.storm.Scripter;
import ice.storm.StormBase;
import ice.storm.Viewport;

import java.util.ArrayList;
import java.util.LinkedList;

import org.junit.Test;

/** Page scripts reach CallbackImplBase's dialogs, error report and long-running-script question. */
public class ScriptCallbacksTest {
    static class Recorder extends CallbackImplBase {
        final ArrayList shown = new ArrayList();
        final LinkedList answers = new LinkedList();

        public java.awt.Container createTopLevelContainer(Viewport vp) { return null; }
        public void disposeTopLevelContainer(Viewport vp) { }

        void showMessage(Viewport vp, String title, String message) { shown.add(title + ": " + message); }

        boolean showConfirmation(Viewport vp, String title, String message) {
            shown.add(title + "? " + message);
            return ((Boolean) answers.removeFirst()).booleanValue();
        }

        String showPrompt(Viewport vp, String title, String message, String def) {
            shown.add(title + "? " + message + " [" + def + "]");
            return (String) answers.removeFirst();
        }
    }

    @Test(timeout = 20000)
    public void scriptsReachTheCallbacks() {
        System.setProperty("ice.scripters.timelimit", "300");
        StormBase base = new StormBase();
        Recorder cb = new Recorder();
        base.setViewportCallback(cb);
        base.setScripterCallback(cb);
        cb.reportScriptExceptions = true;
        Viewport vp = base.openScriptWindow(null, "t");
        Scripter s = base.getScripterFactory().getScripter("text/javascript");

        cb.answers.add(Boolean.FALSE);
        cb.answers.add("Ann");
        cb.answers.add(null);
        s.execute(vp, "alert('hi');\nalert(confirm('Sure?'));\nalert(prompt('Name', 'x'));\nalert(prompt('Again'))",
                  "a.js", 1);
        assertEquals("[Script Alert: hi, Script Confirm? Sure?, Script Alert: false, Script Prompt? Name [x],"
                     + " Script Alert: Ann, Script Prompt? Again [], Script Alert: null]", cb.shown.toString());

        cb.shown.clear();
        s.execute(vp, "var a = 1;\nnosuch(a);", "e.js", 1);
        assertEquals(1, cb.shown.size());
        assertTrue(cb.shown.get(0).toString(), cb.shown.get(0).toString().startsWith("SCRIPT ERROR: e.js:2:"));

        // the first question is answered "go on", the second "terminate"
        cb.shown.clear();
        cb.answers.add(Boolean.FALSE);
        cb.answers.add(Boolean.TRUE);
        s.execute(vp, "while (true) { }\nalert('not reached');", "l.js", 1);
        assertEquals(2, cb.shown.size());
        assertTrue(cb.shown.get(1).toString().startsWith("Script Problem? Long running script is detected"));
    }
}
