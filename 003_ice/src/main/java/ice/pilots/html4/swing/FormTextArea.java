/*
 * Edits a textarea element through a JTextArea inside a scroll pane. Every document change writes
 * the whole text back to the element with setValue. A non-empty caret selection is reported to the
 * element as an ordered range. Attribute changes go through syncFromElement, which pulls the font,
 * read-only and disabled states and the value back into the Swing component. When the pane is not
 * showing, paintComponent draws a border and the value, wrapped by wrapText, instead of the Swing
 * rendering.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.CSSAttribs;
import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DTextAreaElement;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;
import ice.util.JavaVersion;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Renders a TextArea element.
 */
class FormTextArea extends JScrollPane implements ObjectPainter, DocumentListener, CaretListener, Movable {

	private DocView docView;
	private DTextAreaElement textAreaElement;
	private ObjectBox box;
	
	private JTextArea textArea;
	
	FormTextArea(DocView dv, DElement elt) 
	{
		this.docView = dv;
		textAreaElement = (DTextAreaElement)elt;
       	
       	int rows = elt.getAttributeAsInt("rows");
		int cols = elt.getAttributeAsInt("cols");
		// Negative rows or cols fall back to 3 rows and 20 columns.
		if (rows < 0) { rows = 3; }
		if (cols < 0) { cols = 20; }

		this.textArea = new MyTextArea(rows, cols, dv, textAreaElement);
		this.setViewportView(textArea);
		// This runs before the listeners are added, so the initial setText is not echoed back to
		// the element through setValue.
		syncFromElement();

        textArea.getDocument().addDocumentListener(this);
        textArea.addCaretListener(this);

		// Resets the caret that syncFromElement moved to the end of the text, so the view starts
		// at the top.
		textArea.setCaretPosition(0);

		// On Java 1.4 or later a transfer handler is installed by reflection. Any failure,
		// including a missing class, is swallowed and the text area keeps working without it.
		if (JavaVersion.isV14orGreater()) {
			try {
				Class handlerClass = Class.forName("ice.pilots.html4.swing.dnd.jdk14.TextComponentTransferHandler");
				Method installMethod = handlerClass.getMethod("installCustomHandler", new Class[] { JTextComponent.class });
				if (null != installMethod) installMethod.invoke(handlerClass, new Object[] { textArea });
			}
			catch (Throwable th) {  }
		}

		doLayout();
		validateTree();
       }

	public void paintComponent(Graphics g) {
		if (this.isShowing()) {
			super.paintComponent(g);
		}else {
			try {
				g.setColor(Color.darkGray);
				g.translate(1,1);
				g.drawRect( 0,0, this.getSize().width -2, this.getSize().height-2);
				FontMetrics metrics = g.getFontMetrics();
				final String text = this.textAreaElement.getValue();
				this.getHorizontalScrollBar().getSize();
				if (text != null) {
					int baseline = 0;
					metrics = this.getFontMetrics(this.getFont());
					// Lines start at the font's max ascent and step by the line height while the
					// baseline stays within the pane. For example, a height of 50, an ascent of 12
					// and a line height of 15 give baselines 12, 27 and 42, and 57 stops the loop.
					baseline = metrics.getMaxAscent();

					Dimension dim = this.getSize();

					Vector wrappedText = wrapText(text, dim.width, metrics);
					Enumeration enumText = wrappedText.elements();
					while (enumText.hasMoreElements() && baseline <= dim.height) {
						String line = (String) enumText.nextElement();
						g.drawString( line, 0, baseline);
						baseline += metrics.getHeight();
					}
					metrics = null;

				}
			}catch(Exception e) {
				// ObjectPainter painter operation - avoid causing exception bubble up
			}
		}
		// clip further painting to the inside of the drawn border
		g.setClip(0, 0, this.getSize().width -3, this.getSize().height-3);
	}

	// Splits the text into lines that fit into the given width.
	private Vector wrapText(String text, int width, FontMetrics metrics)
	{
		// curr is the start of the next line; -1 ends the outer loop, which happens once the
		// remaining text fits with no further break.
		int curr = 0;
		boolean forced = false;
		
		Vector wrapped = new Vector();
	
		while (curr != -1) {
		    while (curr < text.length() && text.charAt(curr) == ' ') {
			curr += 1;

			if (curr >= text.length()) {
			    break;
			}
		    }
		
		    int prevEnd = -1;
		    String prevLine = null;
		    int end = -1;
		    String output = null;

		    // Find the nearest piece of whitespace.
		    int spaceEnd;
		    
		    // Each pass extends the candidate line to the next space or newline and keeps the last
		    // candidate that fits. A newline ends the line at once, and prevEnd+1 skips it. For
		    // example, with 10-pixel characters, width 50 and "aa bb cc", the candidate "aa bb" is
		    // 50 and fails, so the lines are "aa", "bb" and "cc".
		    for (end = curr; end >= curr; ++end) {
		    	spaceEnd = text.indexOf(' ', end);
				int lbreak = text.indexOf('\n', end);
				forced = false;
				
				if ((lbreak != -1) && ((spaceEnd == -1) || (spaceEnd != -1 && lbreak < spaceEnd))) {
				    end = lbreak;
				    forced = true;
				} else {
				    end = spaceEnd;
				}

				if (end == -1) {
				    output = text.substring(curr);
				} else {
				    output = text.substring(curr, end);
				}	
				
				if (metrics.stringWidth(output) >= width) {
				    break;
				}
				
				prevEnd = end;
				prevLine = output;

				if (forced) {
				    prevEnd += 1;
				}

				if (end == -1 || forced) {
				    break;
				}
		    }

		    // Ok, we got what we think we can handle in the current space.
		    if (prevLine == null) {
				// We did not find any spaces or any breaks.
				int lineWidth = 0;
				// No break point fits, so characters are taken until the next one would reach the
				// width.
				int chunk = 0;
				int i = curr;

				for (; i < text.length(); ++i) {
				    chunk = metrics.charWidth(text.charAt(i));

				    if (lineWidth + chunk >= width) {
						// We are out of space.
						break;
				    }

				    lineWidth += chunk;
				}

				// take at least one character so the loop always advances
				if (i == curr) {
				    // When curr is already past the text, there is nothing left to cut and
				    // wrapping stops.
				    if (curr >= text.length()) {
						break;
				    }
				    i = curr + 1;
				}

				wrapped.addElement(text.substring(curr, i));
				curr = i;
		    }else {
				wrapped.addElement(prevLine);
				// After a space break, curr points at the space, and the next pass skips it as
				// leading whitespace.
				curr = prevEnd;
			}
		}
		 return wrapped;
	}

	private void syncFromElement() {

		updateFont();
		
		this.textArea.setEditable(!textAreaElement.getReadOnly());
		this.textArea.setEnabled(!textAreaElement.getDisabled());

		String val = textAreaElement.getValue();
		// The text is replaced only when it differs. Otherwise setText would fire document events
		// that write the same value back. The caret then goes to the end of the new value.
		if (val != null && !val.equals(textArea.getText())) {
			textArea.setText(val);
			textArea.setCaretPosition(val.length());
		}

	}

	/**
	 * Insertions and removals both copy the complete current text to the element, not just the
	 * changed part.
	 */
	public void insertUpdate(DocumentEvent e) {    	
		textAreaElement.setValue(textArea.getText());
    }
    
    public void removeUpdate(DocumentEvent e) {    	
		textAreaElement.setValue(textArea.getText());
    }

    public void changedUpdate(DocumentEvent e) {
		textAreaElement.setValue(textArea.getText());
	}

	public void onElementAttrChange(DElement elt, DAttr attr) {
	   syncFromElement();
    }

	/**
	 * An empty selection (dot == mark) is not reported. Otherwise the ends are ordered, so dot 7
	 * and mark 3 dispatch the range 3 to 7.
	 */
	public void caretUpdate(CaretEvent e) {
		int dot = e.getDot();
		int mark = e.getMark();
		if (dot == mark) { return; }
		
		int start, end;
		if (dot < mark) {
			start = dot;
			end = mark;
		}else {
			start = mark;
			end = dot;
		}
		
		textAreaElement.dispatchSelection(start, end);
	}
	
 	public void setFont(java.awt.Font font) {
  		super.setFont(font);
  		if (textArea != null) {
     		textArea.setFont(font);
  		}
 	}
 	
 	/**
 	 * The tested font is chosen for the current value text, and setFont is called only when it
 	 * differs from the current font.
 	 */
 	void updateFont() {
 		if (textArea == null) { return; }
 		
		if (box != null){ //set font style of txt area
			Font tfont = box.getCSSAttribs().getTestedFont(textAreaElement.getValue());
			if (!tfont.equals(this.getFont())) {
				this.setFont(tfont);
			}
		}
	}
	
	public void setBackground(java.awt.Color color) {
		super.setBackground(color);
  		if (textArea != null) {
			textArea.setBackground(color);
  		}
	}
	
 	public void setForeground(java.awt.Color color) {
  		super.setForeground(color);
  		if (textArea != null) {
     		textArea.setForeground(color);
  		}
 	}	

	public void dispose() {
		Container parent = getParent();
		if (parent != null) {
			parent.remove(this);
		}
	}

	public void setBox(ObjectBox box) {
		this.box = box;
		docView.checkAwtTree(box, this);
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

	// the text area always keeps its border
	public void setBorderVisible(boolean visible) {
	}

 	public void setFontHints(CSSAttribs cssAttribs) {
 		updateFont();
	 }

	/**
	 * Both scrollbars are subtracted whenever they exist, even while hidden.
	 */
	public int getClientHeight() {
		// scrollbar height lowers the client height:
		int scrollBarHeight = 0;
		JScrollBar scr = getHorizontalScrollBar();
		if (scr != null) {
			scrollBarHeight = scr.getHeight();
		}
		return getHeight() - scrollBarHeight;
	}

	public int getClientWidth()  {
		// scrollbar width lowers the client width:
		int scrollBarWidth = 0;
		JScrollBar scr = getVerticalScrollBar();
		if (scr != null) {
			scrollBarWidth = scr.getWidth();
		}
		return getWidth() - scrollBarWidth;
	}
	


} //FormTextArea
