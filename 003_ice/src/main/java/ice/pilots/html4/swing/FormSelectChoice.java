/*
 * Renders an HTML select as a drop-down backed by a ChoiceModel built from the DSelectElement. The
 * select element calls back when option selection or option structure changes: selection is then
 * copied from the element, and structure changes rebuild the model. The model is also registered
 * as action and focus listener, and its ignoreItemChange flag is held true while this code
 * installs the model or sets the selection. AWT events are routed to the DocView first, DOM events
 * replay them through handleEvent, and while not showing the box paints a plain 3D face with the
 * selected text and an arrow.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.CSSAttribs;
import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DOMEvent;
import ice.pilots.html4.DOMUIEvent;
import ice.pilots.html4.DOptionElement;
import ice.pilots.html4.DSelectElement;
import ice.pilots.html4.ObjectBox;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.border.Border;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

class FormSelectChoice extends JComboBox implements DSelectElement.SelectPainter, Movable, EventListener {

    private DocView view;
    private DSelectElement selectElement;
    private ObjectBox      box;
    private ChoiceModel model;
    /**
     * The look-and-feel border is saved so setBorderVisible can restore it; bordered also gates
     * off-screen painting.
     */
    private Border			 border = getBorder();
    private boolean bordered = false;
    private Font testedFont;

    FormSelectChoice(DocView view, DElement elt) {
        this.view = view;
        selectElement = (DSelectElement) elt;
        rebuildModel();
	this.validateTree();
    }

    
    public void paintComponent(Graphics g){
	// Swing paints the body when showing or borderless; a hidden bordered box leaves all drawing
	// to paintChildren.
	if(this.isShowing() ||
	   !bordered
	){
	    super.paintComponent(g);
	}
    }

    /* When not showing, draw a 3D box with the selected item and an arrow */
    public void paintChildren(Graphics g){
	if(this.isShowing()){
	    super.paintChildren(g);
	}
	else{
	    String selectedItem = (String)this.getSelectedItem();
	    // A null selection is drawn as empty text.
	    if (selectedItem == null) selectedItem = "";

	    // Any exception abandons this painting without error.
	    try{
		g.getFontMetrics();
		FontMetrics fmd  = getFontMetrics(getFont());
		
		int descent = fmd.getDescent();

		// draw and fill a rectangle like a 3D button
		g.setColor(Color.lightGray);
		g.fill3DRect(0,0,getBounds().width,getBounds().height,true);
		
		g.setColor(Color.black);
		// draw the java string
		g.drawString(selectedItem, 5,
			     this.getBounds().height / 2 + descent);

		// draw the arrow on the side
		g.setColor(Color.darkGray);
		
		// The arrow triangle starts 10 pixels after the text: with text 40 wide and height 24, its
		// points are (50, 8), (60, 8) and (55, 13), pointing down.
		int y = this.getBounds().height/3;
		int stringlen = fmd.stringWidth(selectedItem);
		int x1 = stringlen + 10;
		int x2 = x1 + 10;
		int x3 = x1 + 5;
		// construct the array for the polygon
		int [] xpoints = new int[3];
		int [] ypoints = new int[3];

		xpoints[0] = x1; xpoints[1] = x2; xpoints[2] = x3;
		ypoints[0] = y;
		ypoints[1] = y;
		ypoints[2] = y + 5;

		g.fillPolygon(xpoints,ypoints,3);
	    }
	    catch(Exception e){}
	}
    }
    
    void updateFont() {
    	try{
		if (box != null) {
			int rowCount = model.getSize();
			
			// Retrieve all the items in the drop down list
			StringBuffer selectOptionBuffer = new StringBuffer();
			Object element;
			for (int row = 0; row < rowCount; row++) {
				element = model.getElementAt(row);
				selectOptionBuffer.append((String)element);
			}
			
			// All option labels are joined so the font is tested against every item; any failure,
			// including a non-String item, leaves the font as it is.
			testedFont = box.getCSSAttribs().getTestedFont(selectOptionBuffer.toString());
			
			if (!testedFont.equals(getFont()))
				setFont(testedFont);
		}
	}
	catch(Throwable e){}
    }
    
    
    // populate model, listeners from form item dom
    private void rebuildModel() {
        // replace the old model with a new model object
        if (model != null) {
            // The old model stops listening before a new one is made, so only the current model
            // gets action and focus events.
            removeActionListener(model);
            removeFocusListener(model);
        }
        model = new ChoiceModel(selectElement);
        // Held true while the model is installed and enabling synced, and raised again inside
        // syncSelection.
        model.ignoreItemChange = true;
        addActionListener(model);
        addFocusListener(model); // used for commit on change
        setModel(model);
        syncEnabled();
        model.ignoreItemChange = false;
        syncSelection();
    }

    //
    private void syncSelection() {
        model.ignoreItemChange = true;
	int selIndex = selectElement.getSelectedIndex();
	// Out-of-range indexes, including -1 for no selection, leave the combo box as it is: with 3
	// items, index 3 is skipped.
	if (selIndex >= 0 && selIndex < getItemCount()) {
	    setSelectedIndex(selIndex);
	    repaint();
	}
        model.ignoreItemChange = false;
    }

    //
    private void syncEnabled() {
        setEnabled(!selectElement.getDisabled());
    }

    //
    public void onElementAttrChange(DElement src, DAttr attr) {
        syncEnabled();
        // Attribute changes resync enabled state and refit the font but do not rebuild the
        // options.
        updateFont();
    }
    
    //
    public void onOptionSelectionChange() {
        syncSelection();
    }

    //
    public void onOptionAttrChange(DOptionElement elt, DAttr attr) {
    }

    //
    public void onOptionStructChange() {
        rebuildModel();
    }

    public void dispose() {
        Container c = getParent();
        if (c != null)
            c.remove(this);
    }
    
    public void setBox(ObjectBox box) {
        this.box = box;
        view.checkAwtTree(box, this);
	// Gaining a box rebuilds the model so the list and selection are refreshed from the element.
	if(box != null)
	    rebuildModel();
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

    public void setPainterSize(int width, int height) {
        setSize(width, height);
    }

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

    public void draw(Graphics g) {} // never

    public void syncDom(int x, int y, boolean visible) {
        setLocation(x, y); // used to find the owner object in the doc
        setVisible(visible);
    }


    protected void processEvent(AWTEvent ae){
        FormSelectChoice arrowTarget = null;
        // Any key event, pressed, released or typed, with up or down names this box as arrow
        // target, and Enter syncs the model before the view sees the event.
        if (ae instanceof KeyEvent) {
            int keyCode = ((KeyEvent) ae).getKeyCode();
            if (keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_DOWN) {
                arrowTarget = this;
            }
            if (keyCode == KeyEvent.VK_ENTER) {
                model.sync();
            }
        }

        // The view's answer decides whether JComboBox handling runs.
        boolean doDefault = view.onComponentEvent(this, ae, arrowTarget);
        if (doDefault) super.processEvent(ae);
    }

    // re-process the system event behind the DOM event
    public void handleEvent(Event evt) {
        DOMEvent domEvent = (DOMEvent) evt;

        // events of type 22 are not re-processed
        if (domEvent.getTypeId() == 22)
            return;

        // The event is taken as a UI event, and its system event runs through JComboBox's own
        // processing, skipping the view routing in processEvent; it is then marked as handled.
        DOMEvent uiEvt = (DOMUIEvent) evt;
        super.processEvent((AWTEvent) uiEvt.getSystemEvent());
        uiEvt.setDefaultDone();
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
	    updateFont();
    }
    
    public int getClientHeight(){
	    // Whole component size; unlike the text field, border insets are not subtracted.
	    return  getHeight();
    }
    
    public int getClientWidth(){
	    return  getWidth();
    }
}
