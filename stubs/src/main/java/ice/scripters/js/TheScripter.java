// Stand-in for the rendering engine's JavaScript engine: runs page scripts and inline handlers with
// Mozilla Rhino (interpreted), one global scope (the window) per viewport. Dialogs, printing, window
// opening and closing, errors and over-long scripts go to the base's callbacks.
package ice.scripters.js;

import ice.debug.Debug;
import ice.pilots.html4.DDocument;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DNode;
import ice.pilots.html4.ThePilot;
import ice.storm.Scripter;
import ice.storm.StormBase;
import ice.storm.Viewport;
import ice.storm.ViewportCallback;
import ice.util.Defs;

import java.util.Hashtable;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class TheScripter extends Scripter {
    private static final String RUN = "ice.scripters.js.run";
    private static final Factory factory = new Factory();

    /** Viewport -> its window (global scope and wrappers). */
    private final Hashtable windows = new Hashtable();

    /** The script running on this thread: its viewport and when its time started. */
    static final class Run {
        final Viewport vp;
        final StormBase base;
        long start = System.currentTimeMillis();
        boolean stopped;

        Run(Viewport vp, StormBase base) { this.vp = vp; this.base = base; }
    }

    /** Thrown out of the interpreter when the user stops a long running script. */
    static final class Interrupted extends Error {
        Interrupted(long ms) { super("script interrupted after " + ms + " ms"); }
    }

    /** Interpreted contexts that look at the clock every few thousand instructions. */
    static final class Factory extends ContextFactory {
        protected Context makeContext() {
            Context cx = super.makeContext();
            cx.setOptimizationLevel(-1);
            cx.setInstructionObserverThreshold(10000);
            return cx;
        }

        protected void observeInstructionCount(Context cx, int instructionCount) {
            Run r = (Run) cx.getThreadLocal(RUN);
            ViewportCallback vc = r == null ? null : r.base.getViewportCallback();
            if (vc == null) return;
            if (r.stopped) throw new Interrupted(System.currentTimeMillis() - r.start);
            long max = vc.getMaxScriptRunningTime();
            long t = System.currentTimeMillis() - r.start;
            if (max <= 0 || t <= max) return;
            if (vc.interruptLongRunningScript(r.vp, t)) {
                r.stopped = true; // Rhino may look again while the error leaves the interpreter
                throw new Interrupted(t);
            }
            r.start = System.currentTimeMillis();
        }
    }

    /** Runs a script block of the viewport's document; line is its first line (1-based). */
    public void execute(Viewport vp, String script, String url, int line) {
        Context cx = enter(vp);
        Run outer = (Run) cx.getThreadLocal(RUN);
        Run run = new Run(vp, base);
        cx.putThreadLocal(RUN, run);
        try {
            cx.evaluateString(window(vp).scope, script, url, line, null);
        } catch (RhinoException e) {
            report(vp, e);
        } catch (Interrupted e) {
            if (Debug.trace) Debug.trace(e.getMessage());
        } finally {
            leave(cx, outer);
        }
    }

    /**
     * Runs an inline handler as the body of a function called with the node's wrapper as this;
     * false when the handler returned false.
     */
    public boolean runHandler(Viewport vp, Object thisObject, String code, String url) {
        Context cx = enter(vp);
        Run outer = (Run) cx.getThreadLocal(RUN);
        cx.putThreadLocal(RUN, new Run(vp, base));
        try {
            Window w = window(vp);
            // the code's first line is the line of the element in the page source
            int line = thisObject instanceof DElement ? ((DElement) thisObject).sourceLine : 0;
            Function f = cx.compileFunction(w.scope, "function anonymous(event) {\n" + code + "\n}", url,
                Math.max(line - 1, 0), null);
            Scriptable self = thisObject instanceof DNode ? w.wrap((DNode) thisObject) : w.scope;
            Object r = f.call(cx, w.scope, self, new Object[0]);
            return !(r instanceof Boolean) || ((Boolean) r).booleanValue();
        } catch (RhinoException e) {
            report(vp, e);
        } catch (Interrupted e) {
            if (Debug.trace) Debug.trace(e.getMessage());
        } finally {
            leave(cx, outer);
        }
        return true;
    }

    public void dispose(Viewport vp) { windows.remove(vp); }

    private Context enter(Viewport vp) {
        Context cx = factory.enterContext();
        cx.setErrorReporter(new Reporter());
        return cx;
    }

    private static void leave(Context cx, Run outer) {
        if (outer != null) outer.start = System.currentTimeMillis();
        cx.putThreadLocal(RUN, outer);
        Context.exit();
    }

    /** An error as Rhino reports it; the callback shows lineNumber + 1, so it gets Rhino's line - 1. */
    private void report(Viewport vp, RhinoException e) {
        if (base.getScripterCallback() == null) return;
        base.getScripterCallback().reportScriptError(vp, false, e.details(), e.sourceName(),
            Math.max(0, e.lineNumber() - 1), e.lineSource(), e.columnNumber());
    }

    /** Warnings go to the callback; errors are thrown and reported where the script was started. */
    final class Reporter implements ErrorReporter {
        public void warning(String message, String sourceName, int line, String lineSource, int lineOffset) {
            Run r = (Run) Context.getCurrentContext().getThreadLocal(RUN);
            if (r != null && base.getScripterCallback() != null)
                base.getScripterCallback().reportScriptError(r.vp, true, message, sourceName,
                    Math.max(0, line - 1), lineSource, lineOffset);
        }

        public void error(String message, String sourceName, int line, String lineSource, int lineOffset) {
            throw runtimeError(message, sourceName, line, lineSource, lineOffset);
        }

        public EvaluatorException runtimeError(String message, String sourceName, int line,
                                               String lineSource, int lineOffset) {
            return new EvaluatorException(message, sourceName, line, lineSource, lineOffset);
        }
    }

    /** The window of a viewport, made anew when the viewport shows another document. */
    Window window(Viewport vp) {
        DDocument doc = vp.getPilot() instanceof ThePilot ? ((ThePilot) vp.getPilot()).getDDocument() : null;
        Window w = (Window) windows.get(vp);
        if (w == null || (doc != null && w.doc != doc)) {
            w = new Window(vp, doc);
            windows.put(vp, w);
        }
        return w;
    }

    /** A viewport's global scope: the standard objects, the window functions, navigator and document. */
    final class Window {
        final Viewport vp;
        final DDocument doc;
        final ScriptableObject scope;
        private final Hashtable wrappers = new Hashtable();

        Window(final Viewport vp, DDocument doc) {
            this.vp = vp;
            this.doc = doc;
            Context cx = Context.getCurrentContext();
            scope = cx.initStandardObjects();
            scope.put("window", scope, scope);
            scope.put("self", scope, scope);
            define("alert", 1, new Callable() {
                public Object call(Context c, Scriptable s, Scriptable t, Object[] a) {
                    if (base.getScripterCallback() != null)
                        base.getScripterCallback().scriptAlert(vp, arg(a, 0, ""));
                    return Undefined.instance;
                }
            });
            define("confirm", 1, new Callable() {
                public Object call(Context c, Scriptable s, Scriptable t, Object[] a) {
                    boolean ok = base.getScripterCallback() != null
                        && base.getScripterCallback().scriptConfirm(vp, arg(a, 0, ""));
                    return Boolean.valueOf(ok);
                }
            });
            define("prompt", 2, new Callable() {
                public Object call(Context c, Scriptable s, Scriptable t, Object[] a) {
                    if (base.getScripterCallback() == null) return null;
                    return base.getScripterCallback().scriptPrompt(vp, arg(a, 0, ""), arg(a, 1, ""));
                }
            });
            define("print", 0, new Callable() {
                public Object call(Context c, Scriptable s, Scriptable t, Object[] a) {
                    if (base.getScripterCallback() != null) base.getScripterCallback().scriptPrint(vp);
                    return Undefined.instance;
                }
            });
            define("open", 2, new Callable() {
                public Object call(Context c, Scriptable s, Scriptable t, Object[] a) {
                    String url = arg(a, 0, "");
                    if (url.length() > 0 && Window.this.doc != null) url = Window.this.doc.resolveUrl(url);
                    Viewport nvp = base.openScriptWindow(url, arg(a, 1, null));
                    return nvp == null ? null : window(nvp).scope;
                }
            });
            define("close", 0, new Callable() {
                public Object call(Context c, Scriptable s, Scriptable t, Object[] a) {
                    final Viewport top = vp.getTopLevel();
                    ViewportCallback vc = base.getViewportCallback();
                    if (vc != null && vc.allowScriptClose(top, top.isOpenedByScript())) {
                        // closed once the running script is done with the window
                        base.runOnEventThreadLater(new Runnable() {
                            public void run() { base.closeViewport(top); }
                        }, 0);
                    }
                    return Undefined.instance;
                }
            });
            NativeObject nav = new NativeObject();
            nav.setPrototype(ScriptableObject.getObjectPrototype(scope));
            nav.put("appName", nav, appName());
            scope.put("navigator", scope, nav);
            if (doc != null) scope.put("document", scope, new NodeObject(this, doc));
        }

        private void define(String name, int length, Callable c) {
            scope.put(name, scope, new LambdaFunction(scope, name, length, c));
        }

        /** The one wrapper of a node in this window. */
        NodeObject wrap(DNode n) {
            if (n == null) return null;
            NodeObject o = (NodeObject) wrappers.get(n);
            if (o == null) {
                o = new NodeObject(this, n);
                wrappers.put(n, o);
            }
            return o;
        }
    }

    static String arg(Object[] a, int i, String def) {
        if (i >= a.length || a[i] instanceof Undefined) return def;
        return Context.toString(a[i]);
    }

    /** navigator.appName for the ice.browser.emulation mode that -c: sets. */
    static String appName() {
        String mode = Defs.property("ice.browser.emulation");
        if ("ie".equalsIgnoreCase(mode)) return "Microsoft Internet Explorer";
        if ("ns6".equalsIgnoreCase(mode)) return "Netscape";
        return "Generic Browser";
    }
}
