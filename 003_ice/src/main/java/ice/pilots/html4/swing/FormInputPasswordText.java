/*
 * Presents an HTML password input, held as a DInputElement, as a Swing password field and keeps
 * the two in step both ways. syncFromElement copies read-only, disabled, maxlength and value from
 * the element into the field. Each document edit pushes the field text back with setValue and
 * queues a later cut down to maxLength. Focus gain records the text, and a non-temporary focus
 * loss dispatches a change on the element when the text differs. Input events first go to
 * view.onComponentEvent, and the field runs its own handling only when that returns true.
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

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.JPasswordField;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

class FormInputPasswordText
    extends JPasswordField
    implements EventListener, ObjectPainter, DocumentListener, Movable {

    private DocView           view;
    private DInputElement     inputElement;
    private ObjectBox         box;

    /**
     * Border that setBorderVisible(true) puts back; it starts as the look-and-feel border and is
     * replaced by the current border each time the border is hidden.
     */
    private Border            border      = getBorder();
    
    /**
     * The element's maxlength when positive; syncFromElement sets 10000 when it gives none above
     * zero.
     */
    int                       maxLength   = 10000;
    private String            focusText;
    private boolean           borderVisible = false;
    
    FormInputPasswordText(DocView view, DElement element) {
        this.view = view;
        inputElement = (DInputElement)element;
        int size = element.getAttributeAsInt("size");
        if ( size < 0 ) {
            size = 20;
        }
        // A negative size attribute falls back to 20, and one extra column is added, so size 8
        // gives 9 columns, each as wide as getColumnWidth reports.
        setColumns(size+1);
        setOpaque(true);
        // Syncing runs before the listener is attached, so the initial setText does not reach
        // valueChanged or write back to the element.
        syncFromElement();
        getDocument().addDocumentListener(this);
    }

    private void syncFromElement() {
        setEditable(!inputElement.getReadOnly());
        setEnabled(!inputElement.getDisabled());
        int max = inputElement.getMaxLength();
        if ( max > 0 ) {
            maxLength = max;
        }
        else {
            maxLength = 10000;
        }
        String elemValue = inputElement.getValue();
        // Text is replaced only when it differs, so a resync with an equal value fires no document
        // events and no write-back; the caret is put back where possible.
        if ( elemValue != null && !elemValue.equals(getText()) ) {
            int caret = getCaretPosition();
            setText(elemValue);
            try {
                setCaretPosition(caret);
            }
            catch ( IllegalArgumentException cx ) {
                // old caret position may be out of range for the new text
            }
        }
    }

    // when not showing, draws a simple masked box instead of the Swing field
    public void paintComponent(Graphics g) {
        // The fixed seven asterisks are drawn only when the field is off screen and its border is
        // on; they do not reflect the real length, and the baseline sits at half the height plus
        // the font descent.
        if (!this.isShowing() && borderVisible) {
            try {
                String text = "*******";
                g.translate(1, 1);
                g.setColor(Color.white);
                g.fillRect(0,0, this.getSize().width - 2, this.getSize().height - 2);
                g.setColor(Color.lightGray);
                g.drawRect(0, 0, this.getSize().width - 2, this.getSize().height - 2);
                g.setColor(Color.black);
                g.getFontMetrics();
                int desc = this.getFontMetrics(this.getFont()).getDescent();
                g.drawString(text, 2, (this.getBounds().height/2 + desc));
            } catch (Exception e) {}
        } else {
            super.paintComponent(g);
        }
    }

    
    /**
     * Inserts, removals and attribute changes all go through valueChanged.
     */
    public void insertUpdate(DocumentEvent e) {
        valueChanged();
    }
    public void removeUpdate(DocumentEvent e) {
        valueChanged();
    }
    public void changedUpdate(DocumentEvent e) {
        valueChanged();
    }
    
    /**
     * Has no effect until setBox supplies a box; the CSS font is tested against the current text
     * and set only when it differs from the font in use.
     */
    void updateFont() {
        if ( box != null ) {
            String text = getText();
            CSSAttribs attribs = box.getCSSAttribs();
            Font boxFont = attribs.getTestedFont(text);
            if ( ! boxFont.equals(getFont())) {
                setFont(boxFont);
            }
        }
    }
    
    private void valueChanged() {
        ((Pilot)((DocPaneXml)view).getPilot()).getStorm().runOnEventThreadLater(new Runnable() {
            public void run() {
                String newValue = getText();
                updateFont();
                // With maxLength 8 and a 10-character text with the caret at 10, the text becomes
                // its first 8 characters and the caret moves to 8.
                if ( newValue.length() > (maxLength) ) {
                    // editing makes overflow
                    int caretPos = getCaretPosition();
                    if ( caretPos > maxLength ) {
                        caretPos = maxLength;
                    }
                    newValue = newValue.substring(0, maxLength);
                    setText(newValue);
                    setCaretPosition(caretPos);
                }
            }
        }, 0);
        // Runs at once, before the queued cut, so the element can briefly hold text longer than
        // maxLength.
        inputElement.setValue(getText());
    }
    
    public void onElementAttrChange(DElement element, DAttr attr) {
        // Every attribute change resyncs all properties, whichever attribute changed.
        syncFromElement();
    }
    
    public void dispose() {
        Container parent = getParent();
        if ( parent != null ) {
            parent.remove(this);
        }
    }
    
    public void setBox(ObjectBox box)     {
        this.box = box;
        view.checkAwtTree(box, this);
    }
    
    public ObjectBox getBox() {
        return box;
    }
    
    public int getPrefWidth() {
        return getPreferredSize().width;
    }
    
    public int getPrefHeight() {
        return getPreferredSize().height;
    }
    
    public void setPainterSize(int w, int h) {
        setSize(w, h);
    }

    /**
     * With traversal keys off, Tab and Shift-Tab reach processEvent as key events, so
     * onComponentEvent sees them instead of AWT moving focus.
     */
    public boolean getFocusTraversalKeysEnabled() {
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
    public void draw(Graphics g) {
    }
    
    public void syncDom(int x, int y, boolean visible) {
        setLocation(x, y);
        setVisible(visible);
    }
    
    
    /**
     * Arrow key presses and releases name this field as the arrow target; all other events pass
     * null.
     */
    protected void processEvent(AWTEvent e) {
        FormInputPasswordText arrowTarget = null;
        int id = e.getID();
        if ( (id == KeyEvent.KEY_PRESSED) || (id == KeyEvent.KEY_RELEASED) ) {
            int keyCode = ((KeyEvent)e).getKeyCode();
            if ( keyCode == KeyEvent.VK_UP ||
                 keyCode == KeyEvent.VK_DOWN ||
                 keyCode == KeyEvent.VK_RIGHT ||
                 keyCode == KeyEvent.VK_LEFT ) {
                arrowTarget = this;
            }
        }
        if ( view.onComponentEvent(this, e, arrowTarget) ) {
            super.processEvent(e);
        }
    }
    
    protected void processFocusEvent(FocusEvent e) {
        int id = e.getID();
        if ( id == FocusEvent.FOCUS_GAINED ) {
            onFocusGained(e);
        } else if ( id == FocusEvent.FOCUS_LOST ) {
            onFocusLost(e);
        }
        super.processFocusEvent(e);
    }
    
    private void onFocusGained(FocusEvent e) {
        // Set only when empty, so a gain after a temporary loss keeps the text from the first
        // gain.
        if ( focusText == null ) {
            focusText = getText();
        }
    }
    
    private void onFocusLost(FocusEvent e) {
        // A temporary loss keeps focusText and dispatches nothing.
        if ( e.isTemporary() ) {
            return;
        }
        if ( !( getText().equals(focusText) ) ) {
            inputElement.dispatchChange();
        }
        focusText = null;
    }
    
    /**
     From EventListener
     **/
    public void handleEvent(Event evt) {
        DOMEvent devt = ((DOMEvent)evt);
        // Calls the superclass directly, so the replayed system event is not routed to
        // view.onComponentEvent a second time.
        super.processEvent((AWTEvent)devt.getSystemEvent());
        devt.setDefaultDone();
    }

    

    protected int getColumnWidth() {
        // Column width is the width of the single character in the property, by default "o"; a
        // value of any other length falls back to Swing's width.
        String testChar = Defs.sysProperty("ice.pilots.html4.colWidthChar", "o");
        if ( testChar != null && testChar.length() == 1 ) {
            return getFontMetrics(getFont()).charWidth(testChar.charAt(0));
        } else {
            return super.getColumnWidth();
        }
    }
    
    public int getClientHeight() {
        Insets borderInsets = getInsets();
        // Derived from font size plus vertical insets, not from the field's actual height.
        return getFont().getSize()+borderInsets.top+borderInsets.bottom;
    }
    public int getClientWidth() {
        Insets borderInsets = getInsets();
        return getWidth()-(borderInsets.left+borderInsets.right);
    }
    public void setBorderVisible(boolean visible) {
        if (!visible) {
            border = getBorder();
            setBorder(null);
            borderVisible = false;
        } else {
            setBorder(border);
            // borderVisible also decides whether paintComponent draws the masked box.
            borderVisible = true;
        }
    }
    public void setFontHints(CSSAttribs fontHints) {
        // The hints argument is unused; the font is recomputed from the box's CSS.
        updateFont();
    }
}
