/*
 * Shows a select element's options as rows of a JList inside a scroll pane and keeps the list and
 * the element in step in both directions. Callbacks from the element (attribute, option structure
 * and selection changes) rebuild the model, the enabled state or the list selection. User
 * selection changes reach the element through valueChanged. The selectionUpdating flag is raised
 * while this code alters the list itself, so those changes are not written back to the element.
 * When the pane is not showing and its border is visible, paintComponent draws a plain snapshot of
 * the rows instead of the Swing rendering.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.CSSAttribs;
import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DOptionElement;
import ice.pilots.html4.DSelectElement;
import ice.pilots.html4.ObjectBox;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JList;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Renders a Select Box as a list.
 *
 */
class FormSelectList extends JScrollPane
		implements DSelectElement.SelectPainter, ListSelectionListener, Movable {
		
	private DocView docView;
	int count;
	boolean boxChange;
	
	private DSelectElement selectElement;
	private ObjectBox box;
	
	private JList list;
	/**
	 * True while refreshModel or refreshSelection change the list; valueChanged then skips copying
	 * list state into the element.
	 */
	private boolean selectionUpdating;
	/**
	 * Captured during field initialisation, so it holds the scroll pane's own border;
	 * setBorderVisible(true) restores it after a null border was set.
	 */
	private Border originalBorder = getBorder();
	private boolean borderVisible = false;
	
	/**
	 * The visible row count comes from count, and the element's multiple attribute picks interval
	 * selection. The selection listener is added only after refreshModel, so the initial model and
	 * selection are built without any callback.
	 */
	FormSelectList(DocView dv, DElement select, int count) {
		this.docView = dv;
		selectElement = (DSelectElement)select;

		list = new MyList(dv);
		list.setVisibleRowCount(count);
		int mode = ListSelectionModel.SINGLE_SELECTION;
		
		if (selectElement.getMultiple()) {
			mode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
		}
		
		list.setSelectionMode(mode);

		refreshModel();
		
		setViewportView(list);

		list.addListSelectionListener(this);
	}

	public void paintComponent(Graphics g) {
		// JList behaves differently based on if it thinks it is displayed or not.
		// Displayed logic inteferes with creating a print/display snapshot.
		if (!this.isShowing() && borderVisible) {
			// Snapshot: row height is the pane height divided by the visible rows. For example, a
			// height of 60 with 3 rows gives 20 per row, and with a descent of 4 the baselines are
			// 14, 34 and 54.
			try {
				// Shifting by one pixel and using width-2 and height-2 keeps the fill and outline
				// inside the pane's one-pixel edge.
				g.translate(1,1);
				g.setColor(Color.white);
				g.setClip(0,0, this.getSize().width-2, this.getSize().height-2);
				g.fillRect(0,0, this.getSize().width-2, this.getSize().height-2);

				g.setColor(Color.lightGray);
				g.drawRect(0, 0, this.getSize().width-2, this.getSize().height-2);
				g.setColor(Color.black);
				String text = (String)list.getSelectedValue();
				FontMetrics metrics = g.getFontMetrics();
				metrics = this.getFontMetrics(this.getFont());
				int height = this.getSize().height/list.getVisibleRowCount();
				int baseline =  height - metrics.getDescent() - 2;
				
				for (int i = 0; i < list.getVisibleRowCount(); i++) {
	    			g.drawString(
	    				(String)list.getModel().getElementAt(i), 
	    				2,
	    				baseline );
	    			baseline += height;
				}
			}catch(Exception e) {
				// ObjectPainter painter operation - avoid causing exception bubble up
			}

		}else {
			super.paintComponent(g);
		}
	}
	
	private void updateCellHeight() {
		// Guards calls made before the constructor has assigned selectElement.
		if (selectElement == null) { return; }

		DOptionElement firstOption = selectElement.getDOption(0);
		// A fixed cell height is set only when there is no first option or its text is null, so
		// such rows still get the font's line height.
		if (firstOption != null && firstOption.getText() != null) {
			return;
		}
		Font font = list.getFont();
		FontMetrics fontMetrics = list.getFontMetrics(font);
		list.setFixedCellHeight(fontMetrics.getHeight());
	}

	/**
	 * Keeps the model only when its items and the options match one for one. For example, a model
	 * of "a","b" against options a,b,c stops with i == 2 while option c is still non-null, so the
	 * model is rebuilt; a text mismatch breaks with i below nitems.
	 */
	private void refreshModel() {
		// keep the current model when the option texts are unchanged
		{
			ListModel model = list.getModel();
			if (model != null) {
				int nitems = model.getSize();
				DOptionElement option;
				int i = 0;
				for (option = selectElement.firstDOption();
					i < nitems && option != null;
					option = selectElement.nextDOption(option), i++) {
					String txt1 = (String)model.getElementAt(i);
					String txt2 = option.getTextOrEmptyString();
					if (txt1.length() != txt2.length() || !txt1.equals(txt2)) {
						break;
					}
				}
				if (i == nitems && option == null) {
					return;
				}
			}
		}
		
		// The flag keeps selection events fired by setModel from being copied into the element.
		selectionUpdating = true;
		list.setModel(new OptionListModel(selectElement));
		refreshEnabled();
		selectionUpdating = false;
	
		refreshSelection();
	}

	private void refreshSelection() {
	
		selectionUpdating = true;
		
		// The selection is cleared and rebuilt from the element rather than patched. Multiple mode
		// adds every selected option's index; single mode uses getSelectedIndex, and -1 leaves
		// nothing selected.
		list.clearSelection();
				
		if (list.getSelectionMode() != ListSelectionModel.SINGLE_SELECTION) {
			DOptionElement option;
			int i = 0;
			for (option = selectElement.firstDOption(); option != null; option = selectElement.nextDOption(option), i++) {
				if (option.getSelected()) {
					list.addSelectionInterval(i, i); 
				}
			}
		}else {
			int i = selectElement.getSelectedIndex();
			if (i >= 0) {
				list.addSelectionInterval(i, i);
			}
		}
	
		// scroll the first selected row into view once pending events are handled
		final int selectedRow = list.getSelectedIndex();
		javax.swing.SwingUtilities.invokeLater(
				new Runnable() 
				{
					public void run() {
						list.ensureIndexIsVisible(selectedRow);
					}
				}
		);
	
		selectionUpdating = false;
	}
	
	private void refreshEnabled() {
		list.setEnabled(!selectElement.getDisabled());
		
		updateCellHeight();
	}

	/**
	 * For each option whose selected state differs from its row, setSelectedIndexByUser(i) is
	 * called with that index. updateFont still runs during programmatic updates.
	 */
	public void valueChanged(ListSelectionEvent evt) {
		if (!selectionUpdating) {
			DOptionElement option;
			int i = 0;
			for (option = selectElement.firstDOption(); option != null; option = selectElement.nextDOption(option), i++) {
				if (option.getSelected() != list.isSelectedIndex(i)) {
					selectElement.setSelectedIndexByUser(i);
				}
			}
		}
		updateFont();
	}
	
	public void onElementAttrChange(DElement elt, DAttr attr) {
		refreshEnabled();
	}
	public void onOptionStructChange() {
		refreshModel();
	}
	public void onOptionSelectionChange() {
		refreshSelection();
	}
	public void onOptionAttrChange(DOptionElement option, DAttr attr) {	
	}

 	/**
 	 * Keeps the list's font equal to the pane's; list is null until the constructor creates it.
 	 */
 	public void setFont(java.awt.Font font) {
  		super.setFont(font);
  		if (list != null) {
     		list.setFont(font);
  		}
  		
  		updateCellHeight();
 	}

	public void setFontHints(CSSAttribs cssAttribs) {
		updateFont();		
	}
 	
 	/**
 	 * The tested font is asked for with all item texts joined into one string, so the chosen font
 	 * covers every row. It is set only when it differs, which avoids a needless setFont and cell
 	 * height recalculation.
 	 */
 	private void updateFont() {
 		 if (list == null) { return; }
 		 
  		if (box != null) {
			StringBuffer strBuf = new StringBuffer();
			ListModel model = list.getModel();
			for (int i = 0 ; i < model.getSize(); i++) {
				strBuf.append(model.getElementAt(i).toString());
			}
			Font tfont = box.getCSSAttribs().getTestedFont(strBuf.toString());
			
			if (!tfont.equals(this.getFont())) {
				this.setFont(tfont);
			}
		}
	}
 	
	public void setBackground(java.awt.Color color) {
		super.setBackground(color);
  		if (list != null) {
			list.setBackground(color);
  		}
	}
	
 	public void setForeground(java.awt.Color color) {
  		super.setForeground(color);
  		if (list != null) {
     		list.setForeground(color);
  		}
 	}

	public void dispose() {
		Container parent = getParent();
		if (parent != null) {
			parent.remove(this);
		}
	}

	/**
	 * Attaching a box rebuilds the model when needed; a null box only updates the AWT tree check.
	 */
	public void setBox(ObjectBox box) {
		this.box = box;
		docView.checkAwtTree(box, this);
		
		if (box != null) {
			refreshModel();
		}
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
  	
    public boolean getFocusTraversalKeysEnabled() { return false; }
    
    public boolean isFocusable() { return true; }
    public boolean isFocusTraversable() { return false; }

    public boolean isManagingFocus() { return true; }

	public void draw(Graphics g) {
	}

	public void syncDom(int x, int y, boolean visible) {
		setLocation(x, y);
		setVisible(visible);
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

	/**
	 * The horizontal scrollbar is subtracted only while it is visible; the same applies to the
	 * vertical one in getClientWidth.
	 */
	public int getClientHeight() { 
		// scrollbar height lowers the client height:
		int scrollBarHeight = 0;
		JScrollBar scr = getHorizontalScrollBar();
		if (scr != null && scr.isVisible()) {
			scrollBarHeight = scr.getHeight();
		}
		return getHeight() - scrollBarHeight;
	}

	public int getClientWidth()  { 
		// scrollbar width lowers the client width:
		int scrollBarWidth = 0;
		JScrollBar scr = getVerticalScrollBar();
		if (scr != null && scr.isVisible()) {
			scrollBarWidth = scr.getWidth();
		}
		return getWidth() - scrollBarWidth;

		
	}
	
} // FormSelectList
