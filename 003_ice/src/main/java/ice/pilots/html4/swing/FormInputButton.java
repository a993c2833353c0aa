/*
 * Shows an HTML form button element as a Swing button inside the document view and keeps the
 * button's text, font, enabled state and layout box in step with the DOM element. The constructor
 * takes its text from the element's value, or writes the label back into the element when the
 * element has no value. The layout side hands over an ObjectBox through setBox, reads the
 * preferred size, and places the button with setPainterSize and syncDom. The customBackground and
 * borderVisible flags, set by setBackground and setBorderVisible, decide whether Swing fills the
 * content area or paintComponent draws its own fill and 3D frame.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.CSSAttribs;
import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

class FormInputButton extends JButton implements ObjectPainter,Movable {

  private DocView view;
  /**
   * Read during field initialisation, after the JButton constructor has installed the
   * look-and-feel border, so it can be restored after the border has been set to null.
   */
  private Border defaultBorder = getBorder();
  private boolean customBackground = false;

  private DInputElement inputElement;
  private ObjectBox     box;
  
  private boolean borderVisible = true;

  /**
   * Creates a new button with the given label.
   */
  FormInputButton(DocView view,DElement element,String label) {
    super(label);
    this.view = view;
    inputElement = (DInputElement) element;
    String value = inputElement.getValue();
    // An existing element value wins over the label; otherwise the label is copied into the
    // element so later getValue calls return the text shown.
    if(value != null) {
      setText(value);
    }
    else {
      setText(label);
      inputElement.setValue(label);
    }
    updateEnabled();
    validateTree();
  }

  public void paintComponent(Graphics g) {
    // When the component is not on screen, drawing is done by hand in paintNotShowing instead of
    // through Swing's button painting.
    if(isShowing()) {
      if(borderVisible) {
        // With a custom background, setBackground has turned content filling off, so the fill and
        // frame are drawn here; the frame appears lowered while the model is armed.
        if (customBackground) {
          g.setColor(getBackground());
          g.fillRect(1,1,getWidth()-2,getHeight()-2);
          g.draw3DRect(1,1,getWidth()-2,getHeight()-2,!model.isArmed());
        }
      }
      else {
        // A hidden border also turns content filling off, so the whole rectangle is cleared to the
        // background before the label is painted.
        g.setColor(getBackground());
        g.fillRect(0,0,getWidth(),getHeight());
      }
      super.paintComponent(g);
    }
    else
      paintNotShowing(g);
  }

  private void paintNotShowing(Graphics g) {
    try {
      String value = inputElement.getValue();
      FontMetrics fm = g.getFontMetrics();
      // The component's own font is measured, not the font of the Graphics, so the centring uses
      // the width of the text as the button draws it.
      fm = getFontMetrics(getFont());
      int descent = fm.getDescent();
      int w = fm.stringWidth(value);
      if(borderVisible) {
        g.setColor(getBackground());
        g.fillRect(1,1,getWidth()-2,getHeight()-2);
        g.draw3DRect(1,1,getWidth()-2,getHeight()-2,!model.isArmed());
      }
      else {
        g.setColor(getBackground());
        g.fillRect(0,0,getWidth(),getHeight());
      }
      Color clr = getForeground();
      if(!isEnabled())
        clr = Color.lightGray;
      g.setColor(clr);
      // Centring example: button width 81 and text width 40 give x = (82 - 40) / 2 = 21; the
      // baseline sits at half the height plus the descent.
      g.drawString(value,((getWidth()+1)-w)/2,((getHeight()+1)/2)+descent);
    }
    catch(Exception ex) {
    }
  }

  //////////////////////////////////////////////////////////////////////////////
  //
  //                    public interface ElementListener
  //
  //////////////////////////////////////////////////////////////////////////////
  private void updateEnabled() {
    boolean enabled = !inputElement.getDisabled();
    setEnabled(enabled);
  }

  public void onElementAttrChange(DElement sender, DAttr attr) {
    String value = inputElement.getValue();
    // Only a changed, non-null value triggers new text, font and reflow; box is used without a
    // null check, so this path expects setBox to have run, and the enabled state is refreshed only
    // on the other branch.
    if (null!=value && !value.equals(getText())) {
      setText(value);
      applyTestedFont();
      box.invalidate();
      box.reqReflow();
    }
    else
      updateEnabled();
  }

  private void applyTestedFont() {
    if (null!=box) {
      String text = getText();
      // The CSS attributes choose a font for this text; setFont is called only when it differs,
      // which avoids a needless property change and repaint.
      Font tf = box.getCSSAttribs().getTestedFont(text);
      Font cf = getFont();
      if (!tf.equals(cf))
        setFont(tf);
    }
  }

  public void dispose() {
    Container parent = getParent();
    if (parent!=null)
      parent.remove(this);
  }

  //////////////////////////////////////////////////////////////////////////////
  //
  //                      public interface ObjectPainter
  //
  //////////////////////////////////////////////////////////////////////////////

  public void setBox(ObjectBox b) {
    box = b;
    if (null!=box) {
      // A CSS background image becomes the button icon, with the text centred horizontally over
      // it; the view is told about the box even when it is null.
      Image image = (Image) box.getCSSAttribs().getBackgroundImage();
      if (null!=image)
        setIcon(new ImageIcon(image));
      setHorizontalTextPosition(SwingConstants.CENTER);
    }
    view.checkAwtTree(b, this);
  }

  public ObjectBox getBox() { return box; }

  public int getPrefWidth() {
    return getPreferredSize().width;
  }

  public int getPrefHeight() {
    return getPreferredSize().height;
  }

  public void setPainterSize(int w, int h) {
    setSize(w,h);
  }

  /**
   * Focus traversal keys are turned off, so Tab presses arrive as ordinary key events, which
   * processEvent hands to the view.
   */
  public boolean getFocusTraversalKeysEnabled() { return false; }
  public boolean isFocusable() { return true; }
  public boolean isFocusTraversable() { return false; }
  public boolean isManagingFocus() { return true; }

  /**
   * Left empty because the Swing component paints itself.
   */
  public void draw(Graphics g) {  }

  public void syncDom(int x,int y,boolean show) {

    setLocation(x,y);

    setVisible(show);
  }

  ///////////////////////////////////////////////////////////////////////////////
  //PROCESS-EVENT
  ///////////////////////////////////////////////////////////////////////////////
  protected void processEvent(AWTEvent e) {
    // The view sees every event first; when it returns false the button's own handling is skipped.
    if (view.onComponentEvent(this,e))
      super.processEvent(e);
  }

  /////////////////////////////////////////////////////////////////////////////
  //                            public interface Movable
  //
  /////////////////////////////////////////////////////////////////////////////

  public void setBorderVisible(boolean borderVisible) {
    // Hiding the border also stops content filling, so paintComponent fills the whole area;
    // showing it restores the default border only when no custom background draws its own frame.
    if(!borderVisible) {
      setBorder(null);
      setContentAreaFilled(false);
      this.borderVisible = false;
    }
    else {
      if(!customBackground) {
        setBorder(defaultBorder);
        setContentAreaFilled(true);
      }
      this.borderVisible = true;
    }

  }

  public void setBackground(Color bg) {
    super.setBackground(bg);
    // A colour equal to the look-and-feel button background counts as no custom colour and brings
    // back the standard border and fill.
    if (bg.equals(UIManager.getColor("Button.background"))) {
      customBackground = false;
      if(borderVisible) {
        setBorder(defaultBorder);
        setContentAreaFilled(true);
      }
    }
    else {
      customBackground = true;
      setContentAreaFilled(false);
    }
  }

  public void setFontHints(CSSAttribs fh) {
    applyTestedFont();
  }

  public int getClientHeight() {

    Insets btninsets = getInsets();

    // Uses the font's point size rather than its metrics: a 12-point font with top and bottom
    // insets of 5 each gives 22.
    return getFont().getSize() + btninsets.top + btninsets.bottom;
  }

  public int getClientWidth() {
    // With the border hidden (null) the insets are zero.
    Insets btninsets = getInsets();

    // Width after subtracting left and right insets from the current component width.
    return getWidth() - btninsets.left - btninsets.right;
  }
}
