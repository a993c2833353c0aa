/*
 * Renders an HTML file-upload input as a panel holding a text field and a Browse button. Each edit
 * of the text field is pushed straight to the DInputElement's value, while DOM attribute changes
 * come back through loadAttributes. The button opens a file chooser whose approved choice is
 * written into the text field, so it reaches the element by the same document-listener path. The
 * panel's own focus events snapshot the text and fire a change event on permanent loss, and its
 * raw events go to the DocView first. While not showing, paintChildren draws the field and a
 * button face by hand at fixed positions.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.CSSAttribs;
import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class FormInputUpload 
	extends JPanel 
	implements ObjectPainter, DocumentListener,Movable,ActionListener{
    private DocView          view;
    private DInputElement    inputElement;
    private ObjectBox        box;
    private JTextField        textField = null;
    private JButton           browseButton = null;
    private JInternalFrame    frame = null;
    private JFileChooser      fileChooser = null;
    /**
     * Starts at 100 and is replaced by any non-zero value from the element in loadAttributes.
     */
    private int maxLength = 100;

    private String originalText; 	// for commit on change
	
    
    FormInputUpload(DocView view, DElement element) {
        this.view = view;
        this.inputElement = (DInputElement) element;
	textField = new JTextField();
	browseButton = new JButton("Browse");
	// The chooser opens on the current working directory, given as ".".
	fileChooser = new JFileChooser(".");
	frame = new JInternalFrame();

        // Attributes load before the document listener is attached, so the initial value is not
        // pushed back to the element.
        loadAttributes();
        int sizeAttr = element.getAttributeAsInt("size");
        // A missing or non-positive size gives 20 columns; unlike the text input, no extra column
        // is added.
        sizeAttr = sizeAttr <=0 ? 20 : sizeAttr;
        textField.setColumns(sizeAttr);
	
	// now add the input textField and the 
	// browse button to this JPanel 

	setLayout(new BorderLayout());
	add(textField,BorderLayout.CENTER);
	add(browseButton,BorderLayout.EAST);
	textField.setBackground(Color.white);
 	textField.setFont(new Font("Monospaced",Font.PLAIN,12));
	
	// enable Focus/Key/Mouse Events
	//
	this.enableEvents(AWTEvent.FOCUS_EVENT_MASK|AWTEvent.KEY_EVENT_MASK|AWTEvent.MOUSE_EVENT_MASK);
	
	
	// add an action Listener to browseButton
	browseButton.addActionListener(this);
			
        textField.getDocument().addDocumentListener(this);
	
	// Lays out the two children at once so they have bounds before the panel is first shown.
	this.validateTree();
    }


    public void paintComponent(Graphics g){
	// The panel background is painted only while it is on screen.
	if(isShowing()){
	    super.paintComponent(g);
	}
    }

     public void paintChildren(Graphics g){
	if(isShowing()){
	    super.paintChildren(g);
	}
	else {
	    // Off screen, fixed bounds are forced on both children before painting: a 144 by 21 field
	    // at (5, 7) and a 78 by 26 button at (154, 5).
	    browseButton.setBounds(154,5, 78,26);
	    textField.setBounds(5,7, 144,21);
	    
	    // draw a rectangle
	    g.setColor(Color.lightGray);
	    // The outline is 2 pixels larger than the field, here 146 by 23, drawn at the origin.
	    g.drawRect(0,0,
		       textField.getBounds().width + 2,
		       textField.getBounds().height + 2);
	    
	    // draw textField
	    g.translate(1,1);
	    textField.paint(g);
	    // After the earlier shift of (1, 1), this moves the origin to x 147, y 0, just right of
	    // the outline, where the button face is drawn.
	    g.translate(textField.getBounds().width + 2,-1);

	    String label = browseButton.getText();
	    
	    
	    
	    g.setFont(browseButton.getFont());
	    
	    g.getFontMetrics();
	    
	    FontMetrics fmd  = getFontMetrics(getFont());
	    int descent = fmd.getDescent();
	    int stringlen = fmd.stringWidth(label);
	    
	    // try to draw a ThreeD Button
	    g.setColor(Color.lightGray);
	    // A raised 3D rectangle two pixels shorter than the button, 78 by 24.
	    g.fill3DRect(0,0,
			 browseButton.getBounds().width,
			 browseButton.getBounds().height-2,
			 true);
	    
	    if(!inputElement.getDisabled())
		g.setColor(Color.black);	
	    else
		g.setColor(Color.gray);	
	    
	    // Centered across the button: a label 40 pixels wide gives x (78 - 40) / 2 = 19, and the
	    // baseline is 13 plus the descent.
	    g.drawString(label,
			 (browseButton.getBounds().width - stringlen)/2,
			 browseButton.getBounds().height / 2 + descent);
	}
    }
    
    
    
    
    //
    //  load element attributes into the text field
    private void loadAttributes() {
        textField.setEditable(!inputElement.getReadOnly());
        textField.setEnabled(!inputElement.getDisabled());
        int maxLengthAttr = inputElement.getMaxLength();
        // A zero result keeps the previous value; any other value, negative included, is stored as
        // given.
        if (maxLengthAttr != 0) maxLength = maxLengthAttr;
        String newValue = inputElement.getValue();
        String oldValue = textField.getText();
        // A null element value is ignored and an equal one skipped, so no document events fire for
        // it.
        if (newValue != null && !newValue.equals(oldValue))
            textField.setText(newValue);
    }

    //
    //  text document changed, push the value to the element
    public void insertUpdate(DocumentEvent e) { 
	// Every insert, removal or attribute change in the field writes the full text to the element
	// at once, with no length check or deferral.
	inputElement.setValue(textField.getText()); 
    }
     

    public void removeUpdate(DocumentEvent e) { 
	inputElement.setValue(textField.getText());
    }
    

    public void changedUpdate(DocumentEvent e) { 
	inputElement.setValue(textField.getText());
    }

     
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

    // only draws an outline while not visible
    public void draw(Graphics g) {
	// The outline is drawn only while hidden, one pixel in: a 240 by 30 panel gets a rectangle
	// from (0, 0) to (239, 29).
	if(this.isVisible())
	    return;
	
	g.setColor(Color.lightGray);
	
	g.drawRect(0,0,getSize().width-1, 
		   getSize().height-1);
    }

    public void syncDom(int x, int y, boolean visible) {
        setLocation(x, y); // used to find the owner object in the doc
	// Validated before becoming visible so the border layout places the field and button.
	if(!isValid())
	    validate();
	setVisible(visible);
    }
	
    protected void processEvent(AWTEvent ae) {
        // The view gets each event first; no arrow-key target is passed for this component.
        boolean doDefault = view.onComponentEvent(this, ae);
        if (doDefault) super.processEvent(ae);
    }

    protected void processFocusEvent(FocusEvent fe) {
        int id = fe.getID();
        if (id == FocusEvent.FOCUS_GAINED)
            rememberText(fe);
        else if (id == FocusEvent.FOCUS_LOST)
            commitIfChanged(fe);
        super.processFocusEvent(fe);
    }

    // During the Come Into Focus phase, capture the current contents of the JTextField
    private void rememberText(FocusEvent fe) {
        if (originalText == null)
            originalText = textField.getText();    
    }

    // During the Going Out of Focus phase,
    // - if the text has changed since we captured it, dispatch a change event
    // - reset originalText to null
    private void commitIfChanged(FocusEvent fe) {
        // Temporary losses leave the snapshot in place; a permanent loss compares, dispatches a
        // change only if the text differs, then clears it.
        if (fe.isTemporary())
            return;

        String text = textField.getText();
        if (!text.equals(originalText))
            inputElement.dispatchChange();

        originalText = null;
    }


    //
    // Implement ActionListener hooks
    public void actionPerformed(ActionEvent event){
	fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
	fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	
	File currentFile = null;
	// A non-empty field preselects that path in the chooser; an empty field leaves the chooser's
	// previous selection.
	if(textField.getText().length() != 0)
	    currentFile = new File(textField.getText());
	if(currentFile != null)
	    fileChooser.setSelectedFile(currentFile);
	
	// Blocks until the dialog closes; its approve button reads Choose, and cancel or error leaves
	// the field untouched.
	int returnVal = fileChooser.showDialog(frame, "Choose");
	
	if(returnVal == JFileChooser.APPROVE_OPTION){
	    File theFile = fileChooser.getSelectedFile();
	    if(theFile != null){
		String fileName = theFile.toString();
		// setText fires document events, so the chosen path reaches the element through the
		// listener methods above.
		textField.setText(fileName);
	    }
	}
    }
    
    
    // border visibility is ignored here
    public void setBorderVisible(boolean visible) {}

    /**
     * Font hints are not applied; the text field keeps its Monospaced 12 font.
     */
    public void setFontHints(CSSAttribs attribs) {
    }
    
    public int getClientHeight(){
	    Insets theBorder = getInsets();
	    return  getHeight() -
		    theBorder.top - theBorder.bottom;
    }
    
    public int getClientWidth(){
	    Insets theBorder = getInsets();
	    return  getWidth() -
		    theBorder.left - theBorder.right;
    }
}
