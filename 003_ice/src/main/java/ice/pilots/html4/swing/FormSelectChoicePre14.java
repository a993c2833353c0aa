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
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.border.Border;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

/**
 * Renders a select element as a combo box.
 */
class FormSelectChoicePre14 extends JComboBox
	implements DSelectElement.SelectPainter, Movable, EventListener {

	private DocView docView;
	private DSelectElement selectElement;
	private ObjectBox box;

	private OptionListModel model;
	/**
	 * Captured once, after JComboBox has installed its default border, so setBorderVisible(true)
	 * can put it back.
	 */
	private Border originalBorder = getBorder();
	private boolean borderVisible = false;
	private Font testedFont; //last font tested against the selected item

	FormSelectChoicePre14(DocView dv, DElement select) {
		this.docView = dv;
		selectElement = (DSelectElement) select;

		initModel();

		validateTree();
	}

	public void paintComponent(Graphics g) {
		// JComboBox behaves differently based on if it thinks it is displayed or not.
		// Displayed logic inteferes with creating a print/display snapshot.
		if (!this.isShowing() && borderVisible) {
			try {
				String text = (String)getSelectedItem();
				FontMetrics metrics = g.getFontMetrics();
				metrics = this.getFontMetrics(this.getFont());
				// The text sits at half the height plus the descent; height 20 and descent 4 give
				// y 14.
				int descent = metrics.getDescent();

				g.setColor(Color.lightGray);
				g.fill3DRect(0,0,
					this.getBounds().width, this.getBounds().height,true);
				g.setColor(Color.black);
				g.drawString(
					text,
					5, (this.getBounds().height/2) + descent );

				g.setColor(Color.darkGray);
				// The arrow is a triangle 10 wide and 5 tall, 10 pixels right of the text, its top
				// at a third of the height; height 21 puts the top at y 7.
				int y = this.getBounds().height/3;
				int x = metrics.stringWidth(text) + 10;

				int[] xpoints = {x,x +10,x +5};
				int[] ypoints = {y,y, y + 5};
				int npoints = 3;
				Polygon polygon = new Polygon(xpoints, ypoints, npoints);
				g.fillPolygon(polygon);


			}catch(Exception e) {
				// ObjectPainter painter operation - avoid causing exception bubble up
			}

		}else {
			super.paintComponent(g);
		}
	}
	/**
	 * Update the selected font to display the text of the selected item
	 */
	void updateFont() {
		if (box == null) { return; }

		String item = (String)this.getSelectedItem();
		testedFont = box.getCSSAttribs().getTestedFont(item);
		// The font is replaced only when it differs, since setting a new font revalidates and
		// repaints the component.
		if (!testedFont.equals(this.getFont())) {
			this.setFont(testedFont);
		}
	}


	private void initModel() {
		model = new OptionListModel(selectElement);
		// The flag stays raised while the model is installed and the enabled state synced; it is
		// lowered before syncSelection, which raises and lowers it on its own.
		model.ignoreItemChange = true;
		this.setModel(model);
		syncEnabled();
		model.ignoreItemChange = false;
		syncSelection();
	}

	private void syncSelection() {
		model.ignoreItemChange = true;
		int index = selectElement.getSelectedIndex();
		// The DOM index can be -1 or out of step with the item count, and
		// JComboBox.setSelectedIndex rejects anything outside -1 to count-1.
		if (index >= 0 && index < this.getItemCount()) {
			this.setSelectedIndex(index);
			repaint();
		}
		model.ignoreItemChange = false;
	}

	private void syncEnabled() {
		this.setEnabled(!selectElement.getDisabled());
	}

	public void onElementAttrChange(DElement elt, DAttr attr) {	syncEnabled(); }
	public void onOptionSelectionChange() {	syncSelection(); }
	public void onOptionAttrChange(DOptionElement option, DAttr attr) {	}
	public void onOptionStructChange() { initModel(); }

	public void dispose() {
		Container parent = getParent();
		if (parent != null) {
			parent.remove(this);
		}
	}

	public void setBox(ObjectBox box) {
		this.box = box;
		docView.checkAwtTree(box, this);

		if (box != null) {
			initModel();
		}
	}

	public ObjectBox getBox() { return box;	}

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
     * With traversal keys disabled, Tab and Shift-Tab arrive in processEvent as key events instead
     * of moving focus.
     */
    public boolean getFocusTraversalKeysEnabled() { return false; }

    public boolean isFocusable() { return true; }
    public boolean isFocusTraversable() { return false; }

    public boolean isManagingFocus() { return true; }

	public void addNotify() {
    	super.addNotify();

    	// focus moves on to the parent container
    	setNextFocusableComponent(getParent());
	}

	public void draw(Graphics g) { }

	public void syncDom(int x, int y, boolean visible) {
		setLocation(x, y);
		setVisible(visible);
	}

	protected void processEvent(AWTEvent evt) {
		// up and down arrow keys are passed to DocView with this combo as target
		EventListener arrowTarget = null;
		// Only the up and down arrows name this combo as the target; every other event goes to
		// DocView with a null target.
		if (evt instanceof KeyEvent) {
			int keyCode = ((KeyEvent)evt).getKeyCode();
			if (keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_DOWN) {
				arrowTarget = this;
			}
		}

		// DocView decides whether Swing gets the event
		if (docView.onComponentEvent(this, evt, arrowTarget)) {
			super.processEvent(evt);
		}
	}

	public void handleEvent(Event evt) {

		// events of type 22 are ignored
		if (((DOMEvent)evt).getTypeId() == 22) {
			return;
		}

		DOMUIEvent uievt = (DOMUIEvent)evt;
		// Handing the wrapped AWT event to super.processEvent skips this class's override, so it
		// is not routed back through DocView a second time.
		super.processEvent((AWTEvent)uievt.getSystemEvent());
		uievt.setDefaultDone();
	}


	public void setBorderVisible(boolean visible) {
		if (!visible) { //remove the border of the select box
			setBorder(null);
			borderVisible = false;
		}else { //restore the border of the select box
			setBorder(originalBorder);
			borderVisible = true;
		}
	}

	public void setFontHints(CSSAttribs cssAttribs) {
		updateFont();
	}

	public int getClientHeight() { return getHeight();	}
	public int getClientWidth()  { return getWidth();	}




} //FormSelectChoicePre14
