/*
 * Supplies the browser's default answers to viewport and scripter requests, leaving the actual
 * dialogs to subclasses through showMessage, showConfirmation and showPrompt. Script alerts,
 * confirms and prompts, window-close requests and long-running-script checks each become one of
 * those three calls with a fixed title. Script errors are formatted here and sent to trace output,
 * and to a dialog only when reportScriptExceptions is set. init stores the StormBase in base,
 * where subclasses can read it.
 */
package ice.browser;

import ice.debug.Debug;
import ice.storm.ScripterCallback;
import ice.storm.StormBase;
import ice.storm.Viewport;
import ice.storm.ViewportCallback;
import ice.util.Defs;

public abstract class CallbackImplBase  implements ViewportCallback, ScripterCallback
{
    /**
     * While false, script errors reach only the trace output; nothing in this class sets it.
     */
    boolean reportScriptExceptions;

    public void init(StormBase base) {
        this.base = base;
    }

    // ViewportCallback implementation
    public void processViewportMessage(Viewport view, String messageName, Object addArg, Object value) {
        // empty
    }

    /**
     * A window that script did not open needs the user's consent to close, while one it opened
     * closes without asking.
     */
    public boolean allowScriptClose(Viewport vp, boolean openedByScript) {
        if (!openedByScript) {
            return showConfirmation(
                    vp,
                    "Script Request Conformation",
                    "Close the window as requested by script code?");
        }
        else {
            return true; // if its opened by script, allow it to close
        }
    }

    public long getMaxScriptRunningTime() {
        // The limit comes from the ice.scripters.timelimit property and falls back to 5000 when
        // that is unset.
        return Defs.sysPropertyInt("ice.scripters.timelimit", 5000);
    }

    public boolean interruptLongRunningScript(Viewport vp, long scriptRunningTime) {
        return showConfirmation(
                vp,
                "Script Problem",
                "Long running script is detected (run time = "+scriptRunningTime+" ms). Terminate it?");
    }

    // ScripterCallback implementation
    public void reportScriptError(Viewport vp, boolean justWarning, String errorMessage,
                                  String url, int lineNumber, String lineSource, int lineOffset) {
        String title = justWarning ? "SCRIPT WARNING" : "SCRIPT ERROR";
        StringBuffer sb = new StringBuffer();
        sb.append(url);
        sb.append(':');
        // The line number is shown one higher than the value passed in.
        sb.append(lineNumber + 1);
        sb.append(':');
        sb.append(lineOffset);
        sb.append(": ");
        sb.append(errorMessage);
        if(lineSource != null) {
            sb.append('\n');
            sb.append(lineSource);
            sb.append('\n');
            // The dots put the caret under the reported column: with lineOffset 3, two dots are
            // written and then '^', while an offset of 0 or 1 gives the caret alone.
            for(int i = 0; i < lineOffset - 1; ++i) {
                sb.append('.');
            }
            sb.append('^');
        }
        String message = sb.toString();

        if(Debug.trace)
            Debug.trace(title+": "+message);
        if(reportScriptExceptions) {
            showMessage(vp, title, message);
        }
    }

    public void scriptAlert(Viewport vp, String msg) {
        showMessage(vp, "Script Alert", msg);
    }

    public boolean scriptConfirm(Viewport vp, String msg) {
        return showConfirmation(vp, "Script Confirm", msg);
    }

    public String scriptPrompt(Viewport vp, String msg, String defVal) {
        return showPrompt(vp, "Script Prompt", msg, defVal);
    }

    public void scriptPrint(Viewport view) {   // just a stub method
        if(Debug.trace)
            Debug.trace("window.print is called from script");
    }

    //     abstract
    abstract void showMessage(Viewport vp, String title, String message);
    abstract boolean showConfirmation(Viewport vp, String title, String message);
    abstract String showPrompt(Viewport vp, String title, String message, String defaultValue);

    StormBase base;
}
