/*
 * Replaces MyCallback_awt's frame and content panel with a JFrame and a JPanel, and shows
 * messages, confirmations and prompts as JOptionPane dialogs owned by the frame that frameOf
 * finds. Menus, the window table and printing are inherited unchanged.
 */
package ice.browser;

import ice.storm.Viewport;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * The browser window for the Swing toolkit (-t:swing): MyCallback_awt's window and menus in a
 * JFrame, with Swing's option panes for messages, confirmations and prompts.
 */
public class MyCallback_swing extends MyCallback_awt {

    Frame createFrame() {
	JFrame f = new JFrame();
	// Closing goes through the window listener, which closes the viewport.
	f.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	return f;
    }

    Container createViewportContainer() {
	return new JPanel(new BorderLayout());
    }

    void showMessage(Viewport vp, String title, String message) {
	JOptionPane.showMessageDialog(frameOf(vp), message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    boolean showConfirmation(Viewport vp, String title, String message) {
	// Only the OK button counts as yes; Cancel or closing the pane gives false.
	return JOptionPane.showConfirmDialog(frameOf(vp), message, title, JOptionPane.OK_CANCEL_OPTION)
	    == JOptionPane.OK_OPTION;
    }

    String showPrompt(Viewport vp, String title, String message, String defaultValue) {
	// JOptionPane returns null when the prompt is cancelled or closed, matching the AWT version's
	// cancel result.
	return (String) JOptionPane.showInputDialog(frameOf(vp), message, title,
	    JOptionPane.QUESTION_MESSAGE, null, null, defaultValue);
    }
}
