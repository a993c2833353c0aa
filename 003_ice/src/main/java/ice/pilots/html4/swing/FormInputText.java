/*
 * Renders an HTML text input as a Swing text field and keeps the field and its DInputElement in
 * step both ways. DOM attribute changes arrive through onElementAttrChange and are copied in by
 * loadAttributes. Every document edit goes through pushText, which writes the text back to the
 * element and queues a later pass that refits the font and cuts the text to maxLength. Caret moves
 * report selections to the element, and focus gain and permanent loss bracket a text snapshot used
 * to fire a change event. Raw AWT events go to the DocView first, which decides whether Swing's
 * own handling runs, and DOM events replay them through handleEvent.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.CSSAttribs;
import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.DOMEvent;
import ice.pilots.html4.DocPaneXml;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;
import ice.storm.Pilot;
import ice.util.Defs;
import ice.util.JavaVersion;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;

import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

class FormInputText extends JTextField implements EventListener, ObjectPainter, DocumentListener, CaretListener, Movable {

    private DocView          view;
    private DInputElement    inputElement;
    private ObjectBox        box;
    /**
     * The look-and-feel border is captured at construction so setBorderVisible can put it back
     * after removing it.
     */
    private Border			 border = getBorder();

    /**
     * The element's max length when positive; loadAttributes sets 10000 whenever it is zero or
     * negative.
     */
    int maxLength = 10000;

    /**
     * Null outside a focus period; it is set on the first focus gain and cleared on a permanent
     * focus loss.
     */
    private String originalText; 	// for commit on change

    /**
     * Set only by setBorderVisible; paintComponent draws its own boxed value only while this is
     * true and the field is not showing.
     */
    private boolean bordered = false;

    FormInputText(DocView view, DElement element) {
        this.view = view;
        this.inputElement = (DInputElement) element;
        // Attributes load before the document listener is attached below, so setting the initial
        // value here does not push it back to the element.
        loadAttributes();
        int sizeAttr = element.getAttributeAsInt("size");
        // A missing or non-positive size falls back to 20, and one extra column is added, so size
        // 20 gives 21 columns of getColumnWidth each.
        sizeAttr = sizeAttr <=0 ? 20 : sizeAttr;
        setColumns(sizeAttr+1);

        setOpaque(true);

        // install the custom transfer handler by reflection when running on jdk1.4 or later
        if (JavaVersion.isV14orGreater()) {
            try {
                // The handler class is loaded by name; any failure, including a missing class or
                // method, is swallowed and the field keeps Swing's default handler.
                Class handlerClass = Class.forName("ice.pilots.html4.swing.dnd.jdk14.TextComponentTransferHandler");
                Method installMethod = handlerClass.getMethod("installCustomHandler", new Class[] { JTextComponent.class });
                if (installMethod != null)
                    installMethod.invoke(handlerClass, new Object[] {this});
            }
            catch (Throwable th) {
                // ignore
            }
        }

        getDocument().addDocumentListener(this);
        addCaretListener(this);
    }


    public void setPreferredSize(Dimension d) {
        super.setPreferredSize(d);
    }

    //
    //  load element attributes into the text field
    private void loadAttributes() {
        // Read-only maps to a non-editable field and disabled to a disabled one; both are
        // recomputed on every attribute change.
        setEditable(!inputElement.getReadOnly());
        setEnabled(!inputElement.getDisabled());
        int maxLengthAttr = inputElement.getMaxLength();
        maxLength = maxLengthAttr > 0 ? maxLengthAttr : 10000;
        String newValue = inputElement.getValue();
        String oldValue = getText();
        // A null element value leaves the text alone, and an equal value is skipped so no document
        // event or caret jump happens.
        if (newValue != null && !newValue.equals(oldValue)) {
            int oldCaretPos = getCaretPosition();
            setText(newValue);
            // setCaretPosition throws when the old position is past the new text, e.g. caret 8
            // over a 3-character value; the exception is dropped and the caret stays where setText
            // left it.
            try { setCaretPosition(oldCaretPos); } catch(IllegalArgumentException iae) {};
        }

    }

    //
    //  text document changed
    public void insertUpdate(DocumentEvent e) { pushText(); }

    public void removeUpdate(DocumentEvent e) { pushText(); }

    public void changedUpdate(DocumentEvent e) { pushText(); }

    //
    // Dispatch selection, if any
    public void caretUpdate(CaretEvent e) {
    	int dot, mark;
    	
    	dot = e.getDot();
    	mark = e.getMark();
    	
    	// Only a real selection is reported, always with the lower index first: dot 7 and mark 3
    	// give dispatchSelection(3, 7). A bare caret move with dot equal to mark sends nothing.
    	if (dot != mark){  // there's a selection
    		if (dot < mark){
	    		inputElement.dispatchSelection(dot, mark);
    		}
    		else{
	    		inputElement.dispatchSelection(mark, dot);
    		}
    	}
    }
    
    //
    //  Push text to the element; font update and maxLength truncation run later on the event thread
    private void pushText() {
        // The view is cast to DocPaneXml here; its pilot supplies the storm that queues work on
        // the event thread.
        Pilot pilot = (Pilot) ((DocPaneXml)view).getPilot();
        // Deferred with delay 0 because a Swing document cannot be changed from inside its own
        // listener callback; the runnable re-reads the text when it runs.
        pilot.getStorm().runOnEventThreadLater(new Runnable() {
            public void run() {
                updateFont();
                String newText = getText();
                // With maxLength 5, text abcdefg and caret 7, the field becomes abcde with the
                // caret at 5. setText fires document events, so pushText runs again and stores the
                // shortened value on the element.
                if (newText.length() > maxLength) {
                    int caretPos = getCaretPosition();
                    if (caretPos > maxLength)
                        caretPos = maxLength;
                    String truncated = newText.substring(0, maxLength);
                    setText(truncated);
                    setCaretPosition(caretPos);
                }
            }
        }, 0);

        // This synchronous part runs before the queued truncation, so the element can briefly hold
        // text longer than maxLength.
        String oldText = inputElement.getValue();
        String newText = getText();
        if (!newText.equals(oldText))  {
            inputElement.setValue(newText);
        }
    }

    void updateFont() {
        if (box != null) {
            String sval = getText();
            // The CSS attributes choose a font tested against the current text; setFont is called
            // only when that font differs from the current one.
            Font f = box.getCSSAttribs().getTestedFont(sval);
            if (!f.equals(getFont()))
                setFont(f);
        }
    }

    // ObjectPainter interface..

    //
    //  dom calls us with this so we can update our values
    public void onElementAttrChange(DElement element, DAttr attr) {
        loadAttributes();
    }


    // removes this component from its parent
    public void dispose() {
        Container c = getParent();
        if (c != null)
            c.remove(this);
    }


    public void setBox(ObjectBox box) {
        this.box  = box;
        // The view is told about the new box together with this component; a non-null box is also
        // what lets updateFont do anything.
        view.checkAwtTree(box, this);
    }

    public ObjectBox getBox() {
        return box;
    }

    //
    public int getPrefWidth() {
        return getPreferredSize().width;
    }

    //
    public int getPrefHeight() {
        return getPreferredSize().height;
    }

    //
    public void setPainterSize(int width, int height) {
        setSize(width, height);
    }

    public boolean getFocusTraversalKeysEnabled() {
        // Returning false keeps AWT from consuming Tab and the other traversal keys, so they reach
        // processEvent and the view.
        return false;
    }

    public boolean isFocusable() {
        return true;
    }

    public boolean isFocusTraversable() {
        return false;
    }

    public boolean isManagingFocus() {
        return true;
    }

    //
    public void draw(Graphics g) {} // We never draw ourselves using our own graphics


    //
    //  when not showing and bordered, paint a simple box with the value
    public void paintComponent(Graphics g) {

        // Off screen, a bordered field paints a white box, a light gray outline and the element's
        // value itself; shown or borderless fields use Swing's painting.
        if (! isShowing()
           && bordered
            ) {
            try {
                // Shifted by one pixel so the outline of size minus 2 sits inside the bounds; any
                // exception ends this painting silently.
                g.translate(1, 1);
                g.setColor(java.awt.Color.white);
                g.fillRect(0, 0, getSize().width-2, getSize().height-2);
                g.setColor(java.awt.Color.lightGray);
                g.drawRect(0, 0, getSize().width-2, getSize().height-2);
                g.setColor(java.awt.Color.black);
                String value = inputElement.getValue();
                g.getFontMetrics();
                FontMetrics fmd = getFontMetrics(getFont());
                int descent = fmd.getDescent();
                // The baseline sits at half the height plus the descent, e.g. height 22 and
                // descent 4 give y 15 before the one-pixel shift.
                g.drawString(value, 2, getBounds().height / 2 + descent);
            }
            catch(Exception e) {}
        }
        else
            super.paintComponent(g);
    }


    public void syncDom(int x, int y, boolean show) {
        // set location so the doc pane can find us
        setLocation(x, y);
        setVisible(show);
    }

    //  route the event to the doc first; arrow keys pass this component along
    protected void processEvent(AWTEvent ae) {
        FormInputText arrowTarget = null;
        // Only pressed and released arrow keys name this field as the arrow target; typed events
        // and other keys pass null.
        if (ae.getID() == KeyEvent.KEY_PRESSED || ae.getID() == KeyEvent.KEY_RELEASED) {
            int keycode = ((KeyEvent) ae).getKeyCode();
            if (keycode == KeyEvent.VK_UP || keycode == KeyEvent.VK_DOWN ||
                keycode == KeyEvent.VK_RIGHT || keycode == KeyEvent.VK_LEFT) {
                arrowTarget = this;
            }
        }
        // The view sees every event first, and its return value decides whether JTextField's own
        // handling runs.
        boolean doDefault = view.onComponentEvent(this, ae, arrowTarget);
        if (doDefault) super.processEvent(ae);
    }
    
    protected void processFocusEvent(FocusEvent fe) {
	    int id = fe.getID();
	    // Snapshot and commit happen before Swing's own focus handling, which still runs in both
	    // cases.
	    if (id == FocusEvent.FOCUS_GAINED)
		    rememberText(fe);
	    else if (id == FocusEvent.FOCUS_LOST)
		    commitIfChanged(fe);
	    super.processFocusEvent(fe);
    }
    
    /**
     * During the Come Into Focus phase, capture the current contents of the JTextField
     */
    private void rememberText(FocusEvent fe) {
	    // A snapshot that survived a temporary focus loss is kept, so the comparison is against
	    // the text from the start of the whole focus period.
	    if (originalText == null)
		    originalText = getText();    
    }
    
    /**
     * During the Going Out of Focus phase,
     * - if the text has changed since we captured it, dispatch a change event
     * - reset originalText to null
     */
    private void commitIfChanged(FocusEvent fe) {
	    // Temporary losses, such as to another window, neither commit nor clear the snapshot.
	    if (fe.isTemporary())
		    return;
	    
	    String text = getText();
	    // With abc captured on focus gain and abd at a permanent loss, one change event is
	    // dispatched; typing and then restoring abc dispatches none.
	    if (!text.equals(originalText))
		    inputElement.dispatchChange();
	    
	    originalText = null;
    }


    public void handleEvent(Event evt) {
        DOMEvent domEvent = (DOMEvent) evt;
        // Calls JTextField's processing directly, skipping this class's override so the event does
        // not go back through the view; the DOM event is then marked as handled.
        super.processEvent((AWTEvent) domEvent.getSystemEvent());
        domEvent.setDefaultDone();
    }

    /**
     * Column width is the width of the character given by the
     * ice.pilots.html4.colWidthChar property
     */
    protected int getColumnWidth() {
        // The default is o; a one-character value sets the column unit to that character's width
        // in the current font, and any longer value falls back to JTextField's own column width.
        String overrideCharValue = Defs.sysProperty("ice.pilots.html4.colWidthChar", "o");
        if (overrideCharValue != null && overrideCharValue.length() == 1) {
            FontMetrics metrics = getFontMetrics(getFont());
            char wideChar = overrideCharValue.charAt(0);
            return metrics.charWidth(wideChar);
        }
        return super.getColumnWidth();
    }

    public void setBorderVisible(boolean visible) {
        if (!visible) {
            setBorder(null);
            bordered = false;
        } else {
            setBorder(border);
            bordered = true;
        }
    }
    
    public void setFontHints(CSSAttribs attribs) {
	    // The attribs argument is not read; the font comes from the box's attributes in
	    // updateFont.
	    updateFont();
    }
    
    public int getClientHeight(){
	    Insets theBorder = getInsets();
	    // Inner size excludes the border insets: height 24 with top and bottom insets of 3 gives
	    // 18.
	    return  getHeight() -
		    theBorder.top - theBorder.bottom;
    }
    
    public int getClientWidth(){
	    Insets theBorder = getInsets();
	    return  getWidth() -
		    theBorder.left - theBorder.right;
    }

}
