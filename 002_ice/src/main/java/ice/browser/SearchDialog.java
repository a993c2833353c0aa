/*
 * Presents a modal Find dialog over a frame and drives a Search object from it. The constructor
 * builds the field, checkboxes and buttons, then packs, centers and shows the dialog, so it does
 * not return until the dialog closes. Each Find Next or Enter pushes the options and any changed
 * text to the Search and calls findNext. A false result opens a second modal notice centered on
 * the same frame.
 */
package ice.browser;

import ice.pilots.html4.Search;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

// Class SearchDialog supports Find in page
// Search are controlled by instance of Search class passed in constructor

class SearchDialog
    extends Dialog
    implements ActionListener, WindowListener {

    private Search search;
    private final Frame frame;
    private TextField text;
    private Checkbox matchCase, wholeWord;
    private Button ok, cancel;
    /**
     * Last text passed to setSearchText; it starts empty, so the first non-empty query is always
     * sent.
     */
    private String prevSearch = "";

    // Initialize class attributes and show the dialog
    SearchDialog(Frame owner, Search target) {
	super(owner, "Find", true);
        setResizable(false);
	frame = owner;
	search = target;
	text = new TextField(20);
	text.addActionListener(this);
	matchCase = new Checkbox("Match case");
	wholeWord = new Checkbox("Whole words only");
	ok = new Button("Find Next");
	ok.addActionListener(this);
	cancel = new Button("Cancel");
	cancel.addActionListener(this);
	setLayout(new FlowLayout());
	add(text);
	add(ok);
	add(cancel);
	add(matchCase);
	add(wholeWord);
        addWindowListener(this);
	// Must stay last: this call shows the modal dialog and blocks until it is hidden, so every
	// component and listener has to be in place first.
	packAndShowDialog(this);
    }

    // Button click or press ok in text ?
    public void actionPerformed(ActionEvent e) {
	Object src = e.getSource();
        if (src == cancel) {
	    setVisible(false);
	    dispose();
	} else if (src == ok ||
		   src == text) { // find next service
	    // The options are copied on every search, so toggling a checkbox takes effect on the next
	    // Find Next without retyping the text.
	    search.setMatchCase(matchCase.getState());
	    search.setWholeWordSearch(wholeWord.getState());
	    if (!text.getText().equals(prevSearch)) {
		prevSearch = text.getText();
		search.setSearchText(prevSearch);
	    }
            // The Close button and the window close box both only hide the notice. That ends its
            // blocking show, so packAndShowDialog can then dispose it.
            if (!search.findNext()) {
		Dialog msgDialog = new Dialog(frame, "Find", true);
                msgDialog.setResizable(false);

		Button close = new Button("Close");
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
			    msgDialog.setVisible(false);
			}
		    });
		msgDialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
			    msgDialog.setVisible(false);
			}
		    });
		Panel body = new Panel();
		body.add(new MultiLabel("'" + text.getText()+"' not found.", 100));
		msgDialog.add(body, "North");
		msgDialog.add(close, "South");
		packAndShowDialog(msgDialog);
	    }
	}
    }

    private void packAndShowDialog(Dialog dialog) {
        dialog.pack();
	// For a frame at (100, 50) sized 800 by 600 and a dialog sized 300 by 100, x = 100 + 250 = 350
	// and y = 50 + 250 = 300. A negative result, as for a dialog wider than a frame at the
	// screen's left edge, is clamped to 0.
	Point p = frame.getLocation();
        Dimension fd = frame.getSize();
        Dimension dd = dialog.getSize();

	// Center dialog
        int x = p.x + (fd.width - dd.width) / 2;
	if (x < 0) {
	    x = 0;
	}
        int y = p.y + (fd.height - dd.height) / 2;
	if (y < 0) {
	    y = 0;
	}
	dialog.setLocation(x, y);
	dialog.show(); // it will wait until closed
	dialog.dispose();
    }

    public void windowClosing(WindowEvent e) {
        setVisible(false);
        dispose();
    }

    public void windowClosed(WindowEvent ev){}
    public void windowOpened(WindowEvent ev){}
    public void windowIconified(WindowEvent ev){}
    public void windowDeiconified(WindowEvent ev){}
    public void windowActivated(WindowEvent ev){}
    public void windowDeactivated(WindowEvent ev){}
}
