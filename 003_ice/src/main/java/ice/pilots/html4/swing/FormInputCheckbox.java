/*
 * Shows an HTML checkbox input as a Swing checkbox in the document view, keeping its selection and
 * enabled state in step with the DOM element. Unless a system property turns them off, a static
 * initializer builds a table of per-look-and-feel focus rectangle offsets, lets custom entries
 * from a second property override the defaults, and chooses the active entry again whenever the
 * look and feel changes. paint reads that shared currentConfig to draw its own focus rectangle in
 * place of Swing's. Mouse events are consumed without default handling, every event passes through
 * the view first, and layout goes through setBox, the preferred size, setPainterSize and syncDom.
 */
package ice.pilots.html4.swing;

import ice.debug.Debug;
import ice.pilots.html4.CSSAttribs;
import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;
import ice.util.Defs;
import ice.util.alg.HashArray;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.UIManager;
import javax.swing.border.Border;

class FormInputCheckbox extends JCheckBox implements ObjectPainter,Movable {

  /**
   * Read once when the class loads; defaults to true when the property is absent.
   */
  private static final boolean focusIndicatorEnabled = Defs.sysPropertyBoolean(
                                                           "ice.pilots.html4.swing.cbFocusIndEnabled",true);
  /**
   * Holds custom configs; when the indicator is enabled the static initializer replaces it with
   * those parsed from the config property, and createConfigs lays them over the defaults.
   */
  private static HashArray  focusConfigs = new HashArray(4);
  /**
   * Assigned only when the indicator is enabled, and shared by every checkbox instance.
   */
  private static LaFConfig  currentConfig;

  private CSSAttribs  cssAttribs;
  private DocView     view;

  // dom input element
  private DInputElement inputElement;
  // dom box
  private ObjectBox     box;
  //
  private Border defaultBorder = getBorder();

  //
  // static init
  //
  static {

    if (focusIndicatorEnabled) {

      // Parsed from the text of the config system property.
      focusConfigs = FocusIndicator.parseCustomConfigs(0,
                                                       Defs.sysProperty("ice.pilots.html4.swing.cbFocusIndConfig"));

      UIManager.addPropertyChangeListener(new PropertyChangeListener() {

        public void propertyChange(PropertyChangeEvent propEvent) {
          // Only look-and-feel changes pick a new config, so focus offsets always follow the
          // installed look and feel.
          if (propEvent.getPropertyName().equals("lookAndFeel"))
             currentConfig = FocusIndicator.findLaFConfig(createConfigs(), new LaFConfig(0,
                                                            "DEFAULT", "DEFAULT", 3, 3, -4, -4));
        }
      });

      // Chooses the config for the look and feel active when the class loads; a DEFAULT entry is
      // passed along with the merged table.
      currentConfig = FocusIndicator.findLaFConfig(createConfigs(), new LaFConfig(0,
                                                                                  "DEFAULT", "DEFAULT", 3, 3, -4, -4));
    }
    else
      if (Debug.trace)
        Debug.trace("Checkbox focus indicators disabled via 'ice.pilots.html4.swing.cbFocusIndEnabled' system property.");
  }

  /**
   * Builds a fresh table on each call, so custom configs are merged into every look-and-feel
   * lookup.
   */
  private static HashArray createConfigs() {

    LaFConfig[] configs = new LaFConfig[] {

      new LaFConfig(0, "1.5", "com.sun.java.swing.plaf.gtk.GTKLookAndFeel", 6,6,-6,-6),
      new LaFConfig(0, "1.5", "javax.swing.plaf.metal.MetalLookAndFeel", 3,3,-3,-3),
      new LaFConfig(0, "1.5", "com.sun.java.swing.plaf.motif.MotifLookAndFeel", 5,5,-1,-5),
      new LaFConfig(0, "1.5", "apple.laf.AquaLookAndFeel", false),
      new LaFConfig(0, "1.5", "com.sun.java.swing.plaf.windows.WindowsLookAndFeel", 4,4,-4,-4),
      new LaFConfig(0, "1.5", "com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel", 4,4,-4,-4),

      new LaFConfig(0,"1.4","javax.swing.plaf.metal.MetalLookAndFeel",3,3,-4,-4),
      new LaFConfig(0,"1.4","com.sun.java.swing.plaf.motif.MotifLookAndFeel",5,5,-1,-5),
      new LaFConfig(0, "1.4", "apple.laf.AquaLookAndFeel", false),
      new LaFConfig(0,"1.4.2","com.sun.java.swing.plaf.windows.WindowsLookAndFeel",4,4,-4,-4),
      new LaFConfig(0,"1.4.2","com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel",4,4,-4,-4),
      new LaFConfig(0,"1.4","com.sun.java.swing.plaf.windows.WindowsLookAndFeel",4,4,-4,-4),

      new LaFConfig(0,"1.3","javax.swing.plaf.metal.MetalLookAndFeel",0,3,-8,-4),
      new LaFConfig(0,"1.3","com.sun.java.swing.plaf.motif.MotifLookAndFeel",1,5,-5,-5),
      new LaFConfig(0, "1.3", "apple.laf.AquaLookAndFeel", false),
      new LaFConfig(0, "1.3", "com.apple.mrj.swing.MacLookAndFeel", false),
      new LaFConfig(0,"1.3","com.sun.java.swing.plaf.windows.WindowsLookAndFeel",0,3,-8,-4),

      new LaFConfig(0,"1.2","javax.swing.plaf.metal.MetalLookAndFeel",0,3,-8,-4),
      new LaFConfig(0,"1.2","com.sun.java.swing.plaf.motif.MotifLookAndFeel",1,5,-5,-5),
      new LaFConfig(0,"1.2","com.sun.java.swing.plaf.windows.WindowsLookAndFeel",0,3,-8,-4),

      new LaFConfig(0,"1.1","javax.swing.plaf.metal.MetalLookAndFeel",0,3,-8,-4),
      new LaFConfig(0,"1.1","com.sun.java.swing.plaf.motif.MotifLookAndFeel",1,5,-5,-5),
      new LaFConfig(0,"1.1","com.sun.java.swing.plaf.windows.WindowsLookAndFeel",0,3,-8,-4)
    };

    // Default entries go in first, keyed by getKey.
    HashArray merged = new HashArray(configs.length);

    // set default laf configs
    for (int i=0;i < configs.length;i++)
      merged.put(configs[i].getKey(), configs[i]);

    // set custom laf configs if specified, overwriting any default configs
    // with same laf + javaVersion combination

    Object[] customConfigs = focusConfigs.getValues();
    for (int i=0;i < customConfigs.length;i++) {
      Object currentObject = customConfigs[i];
      // Null entries are skipped; any other value is cast to LaFConfig and replaces a default with
      // the same key.
      if (currentObject!=null) {
        LaFConfig config = (LaFConfig) currentObject;
        merged.put(config.getKey(), config);
      }
    }

    return merged;
  }

  /**
   * Creates a new checkbox for the given input element.
   */
  FormInputCheckbox(DocView view,DElement element) {

    this.view = view;

    inputElement = (DInputElement) element;
    // The initial selection comes from the element's checked attribute.
    setSelected(inputElement.getChecked());

    updateEnabled();

    // Non-opaque, so whatever lies behind shows through; draw supplies the CSS background.
    setOpaque(false);

    setRolloverEnabled(true);
  }

  private void updateEnabled() {
    boolean enabled = !inputElement.getDisabled();
    setEnabled(enabled);
  }

  public void onElementAttrChange(DElement sender, DAttr attr) {
      // The enabled state is refreshed on every attribute change, while setSelected runs only when
      // the DOM state differs from the UI state.
      updateEnabled();
      boolean uiChecked = isSelected();
      boolean newChecked = inputElement.getChecked();
      if (newChecked!=uiChecked)
        setSelected(inputElement.getChecked());
  }

  protected void processMouseEvent(MouseEvent e) {
    // Consumed without calling super, so Swing's own mouse handling, including click toggling,
    // never runs; the view sees these events first in processEvent.
    e.consume();
  }

  public void dispose() {
    Container parent = getParent();
    if (null!=parent)
      parent.remove(this);
  }

  //////////////////////////////////////////////////////////////////////////////
  //
  //                      public interface ObjectPainter
  //
  //////////////////////////////////////////////////////////////////////////////

  public void setBox(ObjectBox b) {
    box = b;
    // Cached here for draw, which uses it without a null check, so draw expects setBox to have
    // been given a non-null box.
    if (null!=box)
      cssAttribs = box.getCSSAttribs();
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

  public boolean getFocusTraversalKeysEnabled() { return false; }
  public boolean isFocusable() { return true; }
  public boolean isFocusTraversable() { return false; }
  public boolean isManagingFocus() { return true; }

  public void draw(Graphics g) {
    // A CSS background colour fills the preferred-size area; with no colour nothing is drawn.
    Color backColor = cssAttribs.getBackgroundColor();
    if (null!=backColor) {
      g.setColor(backColor);
      g.fillRect(0,0,getPrefWidth(),getPrefHeight());
    }
  }

  public void paint(Graphics g) {

    // The checks run left to right, so currentConfig is only read when the indicator is enabled
    // and is therefore set.
    if (hasFocus() && focusIndicatorEnabled && currentConfig.enabled) {

      if (isFocusPainted())
        setFocusPainted(false); //we skip default focus drawing to maintain look-n-feel independence.

      super.paint(g); //MUST call super for proper painting of checkbox itself.

      Dimension size = getSize();

      // The rectangle is offset and resized by the config: a 20x20 checkbox with offsets 3, 3 and
      // size changes -4, -4 gets a 16x16 rectangle at (3, 3).
      FocusIndicator.drawFocusRect(g, currentConfig.xOffset, currentConfig.yOffset, size.width + currentConfig.widthOffset,
                                   size.height + currentConfig.heightOffset);

    }
    else {

      // Default focus painting is switched back on whenever the custom rectangle is not drawn.
      if (!isFocusPainted())
        setFocusPainted(true);

      super.paint(g);
    }
  }

  public void syncDom(int x,int y,boolean show) {

    setLocation(x,y);
    setVisible(show);
  }

  ///////////////////////////////////////////////////////////////////////////////
  //PROCESS-EVENT
  ///////////////////////////////////////////////////////////////////////////////
  protected void processEvent(AWTEvent e) {
    if (view.onComponentEvent(this,e))
      super.processEvent(e);
  }

  /////////////////////////////////////////////////////////////////////////////
  //                            public interface Movable
  //
  /////////////////////////////////////////////////////////////////////////////
  public void setBorderVisible(boolean borderVisible) {
    if(!borderVisible) {
      // The current border is saved just before it is cleared, so showing the border again
      // restores whatever border was in place.
      defaultBorder = getBorder();
      setBorder(null);
    }
    else {
      setBorder(defaultBorder);
    }

  }

  /**
   * CSS font hints are ignored, so the checkbox keeps its look-and-feel font.
   */
  public void setFontHints(CSSAttribs fh) {
    // ignore
  }

  public int getClientHeight() {

    // Client height is the full component height; insets are not subtracted.
    return getHeight();
  }

  public int getClientWidth() {

    // Client width is the full component width; insets are not subtracted.
    return getWidth();
  }
}
