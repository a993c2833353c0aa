/*
 * Runs page scripts against callbacks to check what they reach. Recorder stands in for
 * CallbackImplBase's dialogs: it logs each one and answers confirmations and prompts from a queue,
 * in order. The first test goes through alert, confirm, prompt, error reporting and the
 * long-running-script question. The second runs window.print() on another thread while press
 * clicks the JDK print dialog's button, then checks the printer output file. press, printerFile
 * and tempFile are also used by the other tests.
 */
package ice.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ice.storm.Scripter;
import ice.storm.StormBase;
import ice.storm.Viewport;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.AbstractButton;

import org.junit.Test;

/** Page scripts reach CallbackImplBase's dialogs, error report and long-running-script question, and MyCallback_awt's printing. */
public class ScriptCallbacksTest {
    /**
     * Each confirmation or prompt takes the next queued answer; an empty queue makes removeFirst
     * throw.
     */
    static class Recorder extends CallbackImplBase {
        final ArrayList shown = new ArrayList();
        final LinkedList answers = new LinkedList();

        /**
         * Returns no container, so no window is built.
         */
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
        // Keeps the script time limit short, so the endless loop below is questioned quickly.
        System.setProperty("ice.scripters.timelimit", "300");
        StormBase base = new StormBase();
        Recorder cb = new Recorder();
        base.setViewportCallback(cb);
        base.setScripterCallback(cb);
        cb.reportScriptExceptions = true;
        Viewport vp = base.openScriptWindow(null, "t");
        Scripter s = base.getScripterFactory().getScripter("text/javascript");

        // Queued in the order the script asks: confirm answers false, the first prompt "Ann" and
        // the second prompt null.
        cb.answers.add(Boolean.FALSE);
        cb.answers.add("Ann");
        cb.answers.add(null);
        s.execute(vp, "alert('hi');\nalert(confirm('Sure?'));\nalert(prompt('Name', 'x'));\nalert(prompt('Again'))",
                  "a.js", 1);
        // The prompt without a default shows "[]", so an empty default reaches showPrompt. The
        // null answer alerts as "null".
        assertEquals("[Script Alert: hi, Script Confirm? Sure?, Script Alert: false, Script Prompt? Name [x],"
                     + " Script Alert: Ann, Script Prompt? Again [], Script Alert: null]", cb.shown.toString());

        cb.shown.clear();
        s.execute(vp, "var a = 1;\nnosuch(a);", "e.js", 1);
        assertEquals(1, cb.shown.size());
        assertTrue(cb.shown.get(0).toString(), cb.shown.get(0).toString().startsWith("SCRIPT ERROR: e.js:2:"));

        // the first question is answered "go on", the second "terminate"
        cb.shown.clear();
        // Two answers, one for each time the long-running question is asked.
        cb.answers.add(Boolean.FALSE);
        cb.answers.add(Boolean.TRUE);
        s.execute(vp, "while (true) { }\nalert('not reached');", "l.js", 1);
        // Exactly two dialogs: the two questions. The alert after the loop never shows.
        assertEquals(2, cb.shown.size());
        assertTrue(cb.shown.get(1).toString().startsWith("Script Problem? Long running script is detected"));
    }

    /**
     * Searches depth first for a button with that text; a match inside a child is looked up again
     * to return it.
     */
    static AbstractButton button(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) return (AbstractButton) k;
            if (k instanceof Container && button((Container) k, text) != null) return button((Container) k, text);
        }
        return null;
    }

    /** Waits for a shown window's button of that text (the JDK's print dialog) and presses it. */
    public static void press(String text) throws Exception {
        AbstractButton b = null;
        // Polls without a limit, so the calling test's timeout bounds the wait.
        while (b == null) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) if (w.isShowing() && b == null) b = button(w, text);
        }
        AbstractButton pressed = b;
        // The click runs on the event dispatch thread.
        EventQueue.invokeAndWait(() -> pressed.doClick());
    }

    /** Runs window.print() in the page and presses the print dialog's button of that text. */
    static void print(Scripter s, Viewport vp, String text) throws Exception {
        // window.print() blocks in the modal print dialog, so the script runs on its own thread
        // while press answers the dialog.
        Thread t = new Thread(() -> s.execute(vp, "window.print();", "p.js", 1));
        t.start();
        press(text);
        t.join();
    }

    /** A file not yet there that the printer stand-in writes its jobs to (ice.printer.file). */
    public static File printerFile() throws Exception {
        // The file is deleted right after it is created, so it exists only once a print job has
        // written it.
        File out = File.createTempFile("printer", ".ps");
        out.delete();
        out.deleteOnExit();
        System.setProperty("ice.printer.file", out.getPath());
        return out;
    }

    /** A temporary file, deleted on exit, that holds text and whose name ends in suffix. */
    public static File tempFile(String suffix, CharSequence text) throws Exception {
        File f = File.createTempFile("page", suffix);
        f.deleteOnExit();
        Files.writeString(f.toPath(), text);
        return f;
    }

    @Test(timeout = 30000)
    public void windowPrintPrintsThePageOfItsWindow() throws Exception {
        File html = tempFile(".html", "<html><body><p>Printed</p></body></html>");
        File out = printerFile();
        StormBase base = new StormBase(); // not disposed: closing the last window ends the program
        MyCallback_awt cb = new MyCallback_awt();
        base.setViewportCallback(cb);
        base.setScripterCallback(cb);
        Viewport vp = base.renderContent(html.toURI().toString(), null, "w0");
        WindowJobsTest.text(vp, "Printed");
        Scripter s = base.getScripterFactory().getScripter("text/javascript");

        print(s, vp, "Cancel");
        // A cancelled dialog writes nothing.
        assertFalse(out.exists());
        print(s, vp, "Print");
        String ps = new String(Files.readAllBytes(out.toPath()), "ISO-8859-1");
        // The PostScript holds the text as a hex string: each character of "Printed" becomes two
        // hex digits inside angle brackets.
        assertTrue(ps.contains("<" + "Printed".chars().collect(StringBuilder::new,
            (b, c) -> b.append(Integer.toHexString(c)), StringBuilder::append) + ">"));
    }
}
