/*
 * Gives each top-level viewport the engine opens an AWT Frame, keeps it in a table keyed by that
 * viewport, and ends the program once the last one is disposed. Each Window connects its menu
 * items to page setup, print preview, printing, closing, find and the pilot list. It holds the
 * page format those print commands share, follows its viewport's title and tells the base which
 * viewport is active. The message, confirmation and prompt hooks build modal dialogs owned by the
 * frame of the asking viewport. The frame and content container come from factory methods that a
 * subclass can override.
 */
package ice.browser;

import ice.pilots.html4.ThePilot;
import ice.ri.common.print.PrintUtilities;
import ice.ri.common.print.awt.PageSetupDialog;
import ice.ri.common.print.awt.PrintPreviewDialog;
import ice.storm.Hint;
import ice.storm.Viewport;
import ice.storm.print.StormPageFormat;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * The browser window for the AWT toolkit: a Frame for each top-level viewport, with the menu bar
 * that opens the print, page setup, find and pilot list dialogs. MyCallback_swing reuses it with
 * Swing parts through the factory methods.
 */
public class MyCallback_awt extends CallbackImplBase {

    /** The windows by their top-level viewport. */
    private final Hashtable windows = new Hashtable();
    /**
     * Set just before Main.exit, so that a later dispose while the table is still empty cannot
     * call Main.exit a second time.
     */
    private boolean exiting;

    /**
     * The Window constructor builds and shows the frame before the put, so its cascade offset
     * counts only the windows already open. The returned container is where the engine places the
     * viewport.
     */
    public Container createTopLevelContainer(Viewport vp) {
	Window w = new Window(vp);
	windows.put(vp, w);
	return w.content;
    }

    /**
     * An unknown viewport removes nothing and disposes no frame, but the empty-table check still
     * runs.
     */
    public void disposeTopLevelContainer(Viewport vp) {
	Window w = (Window) windows.remove(vp);
	if (w != null)
	    w.frame.dispose();
	// The last window gone (closed by the user or by a script) ends the browser.
	if (!exiting && base.getTopLevelViewports().length == 0) {
	    exiting = true;
	    Main.exit(base);
	}
    }

    /** window.print(): prints the page of vp's window with its page format, as File > Print... does. */
    public void scriptPrint(Viewport vp) {
	// Looks up the top-level viewport, so a script running inside a frame prints the whole window
	// with that window's page format. A viewport with no window prints nothing.
	Window w = (Window) windows.get(vp.getTopLevel());
	if (w != null)
	    PrintUtilities.getPrintHelper(w.vp, w.format).print(w.frame);
    }

    /**
     * Hint messages open the hint display; every other message goes to the base class.
     */
    public void processViewportMessage(Viewport vp, String messageName, Object addArg, Object value) {
	if ("hint".equals(messageName) && value instanceof Hint)
	    HintDisplayer.display((Hint) value, base, vp);
	else
	    super.processViewportMessage(vp, messageName, addArg, value);
    }

    // Toolkit parts, replaced by MyCallback_swing.

    Frame createFrame() {
	return new Frame();
    }

    Container createViewportContainer() {
	return new Panel(new BorderLayout());
    }

    /** The frame of the window showing vp (or a frame's viewport inside it), else of the active one. */
    Frame frameOf(Viewport vp) {
	// Falls back to the active viewport's window. When there is none, a new Frame that is never
	// shown serves as owner, so a dialog always has one.
	Window w = vp != null ? (Window) windows.get(vp.getTopLevel()) : null;
	if (w == null && base != null && base.getActiveViewport() != null)
	    w = (Window) windows.get(base.getActiveViewport().getTopLevel());
	return w != null ? w.frame : new Frame();
    }

    void showMessage(Viewport vp, String title, String message) {
	new MessagePane(frameOf(vp), title, message, MessagePane.OK_OPTION).show();
    }

    boolean showConfirmation(Viewport vp, String title, String message) {
	// A null default means Ask has no text field: OK sets answer to "" and Cancel or closing
	// leaves it null, so a non-null answer means OK.
	return new Ask(frameOf(vp), title, message, null).answer != null;
    }

    String showPrompt(Viewport vp, String title, String message, String defaultValue) {
	// Passing "" instead of null makes sure there is a text field, so the answer is its text on OK
	// or Enter, and null on Cancel or close.
	return new Ask(frameOf(vp), title, message, defaultValue != null ? defaultValue : "").answer;
    }

    /** A modal OK/Cancel dialog; with a default value it has a text field holding it. */
    static class Ask extends Dialog implements ActionListener {
	TextField field;
	String answer;

	Ask(Frame owner, String title, String message, String value) {
	    super(owner, title, true);
	    Panel text = new Panel(new GridLayout(0, 1));
	    // One label per message line; StringTokenizer skips empty tokens, so blank lines vanish. A
	    // null message gives no labels.
	    for (StringTokenizer t = new StringTokenizer(message != null ? message : "", "\n"); t.hasMoreTokens(); )
		text.add(new Label(t.nextToken()));
	    add(text, BorderLayout.NORTH);
	    if (value != null) {
		field = new TextField(value, 30);
		field.addActionListener(this);
		add(field, BorderLayout.CENTER);
	    }
	    Panel buttons = new Panel(new FlowLayout(FlowLayout.CENTER));
	    Button ok = new Button("OK");
	    Button cancel = new Button("Cancel");
	    ok.addActionListener(this);
	    cancel.addActionListener(this);
	    buttons.add(ok);
	    buttons.add(cancel);
	    add(buttons, BorderLayout.SOUTH);
	    addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) { dispose(); }
	    });
	    pack();
	    setLocationRelativeTo(owner);
	    setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
	    // Enter in the field, or the button whose action command defaults to its label "OK", sets
	    // the answer. Cancel leaves it null. Either way the dialog closes.
	    if (e.getSource() == field || "OK".equals(e.getActionCommand()))
		answer = field != null ? field.getText() : "";
	    dispose();
	}
    }

    /** One browser window: its frame, top-level viewport, page format and menu bar. */
    class Window extends WindowAdapter implements ActionListener, PropertyChangeListener {
	final Viewport vp;
	final Frame frame;
	final Container content;
	/**
	 * Replaced whenever Page Setup or Print Preview returns a format. Both the Print menu item and
	 * scriptPrint print with it.
	 */
	StormPageFormat format = new StormPageFormat();

	Window(Viewport vp) {
	    this.vp = vp;
	    frame = createFrame();
	    content = createViewportContainer();
	    frame.add(content, BorderLayout.CENTER);
	    frame.setTitle(vp.getName());
	    frame.setSize(Main.reqWidth, Main.reqHeight);
	    // Cascades new windows 30 pixels apart, wrapping after ten. For example, with 3 windows
	    // open the fourth goes to (110, 110), and the eleventh goes back to (20, 20).
	    int n = windows.size() % 10;
	    frame.setLocation(20 + 30 * n, 20 + 30 * n);
	    MenuBar mb = new MenuBar();
	    mb.add(menu("File", new String[] {"Page Setup...", "Print Preview...", "Print...", "Close"}));
	    mb.add(menu("Edit", new String[] {"Find..."}));
	    mb.add(menu("Help", new String[] {"Pilots and Scripters..."}));
	    frame.setMenuBar(mb);
	    frame.addWindowListener(this);
	    // The inline error handler is added before this window's own listener.
	    vp.addPropertyChangeListener(new InlineErrorHandler(base, vp));
	    vp.addPropertyChangeListener(this);
	    frame.setVisible(true);
	}

	Menu menu(String name, String[] items) {
	    Menu m = new Menu(name);
	    for (int i = 0; i < items.length; ++i) {
		MenuItem mi = new MenuItem(items[i]);
		mi.addActionListener(this);
		m.add(mi);
	    }
	    return m;
	}

	public void propertyChange(PropertyChangeEvent e) {
	    // Only title changes from this window's own viewport retitle the frame; a null title is
	    // ignored.
	    if ("title".equals(e.getPropertyName()) && e.getNewValue() != null && e.getSource() == vp)
		frame.setTitle(e.getNewValue().toString());
	}

	/**
	 * Makes this window's viewport the active one, which frameOf falls back to.
	 */
	public void windowActivated(WindowEvent e) {
	    base.setActiveViewport(vp);
	}

	/**
	 * Asks the base to close the viewport and does not dispose the frame here;
	 * disposeTopLevelContainer does that.
	 */
	public void windowClosing(WindowEvent e) {
	    base.closeViewport(vp);
	}

	public void actionPerformed(ActionEvent e) {
	    String cmd = e.getActionCommand();
	    // Commands are matched by menu label, so renaming an item in the constructor needs the
	    // same change here.
	    if (cmd.equals("Page Setup...")) {
		StormPageFormat f = new PageSetupDialog(frame, vp, format).showDialog();
		if (f != null)
		    format = f;
	    }
	    else if (cmd.equals("Print Preview...")) {
		PrintPreviewDialog d = new PrintPreviewDialog(frame, vp, format);
		// The preview listens to viewport changes only while it is open; the finally removes it
		// even if showDialog throws.
		vp.addPropertyChangeListener(d);
		try {
		    StormPageFormat f = d.showDialog();
		    if (f != null)
			format = f;
		}
		finally {
		    vp.removePropertyChangeListener(d);
		}
	    }
	    else if (cmd.equals("Print..."))
		PrintUtilities.getPrintHelper(vp, format).print(frame);
	    else if (cmd.equals("Close"))
		windowClosing(null);
	    else if (cmd.equals("Find...")) {
		// Find works only for an HTML pilot; for other pilots the item does nothing.
		if (vp.getPilot() instanceof ThePilot)
		    new SearchDialog(frame, ((ThePilot) vp.getPilot()).getSearch());
	    }
	    else if (cmd.equals("Pilots and Scripters..."))
		new ListDialog(frame, base).setVisible(true);
	}
    }
}
