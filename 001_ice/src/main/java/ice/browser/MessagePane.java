/*
 * Builds and shows a modal AWT message dialog over a parent frame. The message is split into
 * lines, and show packs the dialog, centers it over the parent and keeps it within the screen's
 * right and bottom edges before displaying it. Pressing OK disposes the dialog and then passes the
 * event to the listener set with setActionListener, while closing the window disposes it without
 * notifying anyone.
 */
package ice.browser;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * A modal dialog with the message centered, one label a line, and, for OK_OPTION, an OK button.
 */
public class MessagePane extends Dialog implements ActionListener, WindowListener
{
    private Frame parentFrame;
    private ActionListener listener;
    private Button ok;
    private Panel text;
    private Panel buttonPanel;

    public static final int OK_OPTION = 0x0001;

    public MessagePane(Frame parent, String message) {
        this(parent, null, message, OK_OPTION);
    }

    public MessagePane(Frame parent, String title, String message, int option) {
        super(parent, true);
        parentFrame = parent;
        if(title != null) {
            setTitle(title);
        }
        text = new Panel(new GridLayout(0, 1));
        addLines(message);
        add(text, BorderLayout.CENTER);

        buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
        // Any option other than OK_OPTION leaves the dialog without buttons, so only closing the
        // window dismisses it.
        if(option == OK_OPTION) {
            ok = new Button("OK");
            ok.addActionListener(this);
            buttonPanel.add(ok);
        }
        add(buttonPanel, BorderLayout.SOUTH);
        addWindowListener(this);
    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setOKActionCommand(String ActionCommand) {
        // Without an OK button, the command is ignored.
        if(ok != null)
            ok.setActionCommand(ActionCommand);
    }

    public void setText(String message) {
        text.removeAll();
        addLines(message);
        // Repacking resizes the dialog to fit the new number of lines.
        pack();
    }

    /** Adds the message to the text panel, one centered label a line. */
    private void addLines(String message) {
        // split drops trailing empty strings, so a final newline adds no label, while an empty
        // message still gives one empty label.
        for(String line : message.split("\n"))
            text.add(new Label(line, Label.CENTER));
    }

    public void close() {
        dispose();
    }

    public void actionPerformed(ActionEvent e) {
        // The dialog is disposed before the listener runs.
        dispose();
        if(listener != null)
            listener.actionPerformed(e);
    }

    public void show() {
        // center reads the dialog's own size, so pack must run first.
        pack();
        center();
        super.show();
    }

    private void center() {
        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameDim = parentFrame.getSize();

        int x = parentFrame.getLocation().x + (frameDim.width - getSize().width) / 2;
        int y = parentFrame.getLocation().y + (frameDim.height - getSize().height) / 2;

        // Only the right and bottom edges are clamped. On a 1024-wide screen, with the parent at x
        // 800 and 400 wide and a 200-wide dialog, x is 900; that overruns the screen, so x becomes
        // 824.
        if(screenDim.width < x + getSize().width)
            x = screenDim.width - getSize().width;
        if(screenDim.height < y + getSize().height)
            y = screenDim.height - getSize().height;
        setLocation(x, y);
    }

    public void windowActivated(WindowEvent e) {}
    public void windowClosed(WindowEvent e) {}
 public void windowClosing(WindowEvent e) {
     setVisible(false);
dispose(); }
    public void windowDeactivated(WindowEvent e) {}
 public void windowDeiconified(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}

}
