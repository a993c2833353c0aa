/*
 * Presents an HTML radio input as a Swing radio button, optionally added to a shared ButtonGroup.
 * Checked and disabled state flows from the DInputElement into the button in the constructor and
 * on every attribute change. All events go to view.onComponentEvent first; mouse events that it
 * lets through are consumed, so the button model never acts on clicks itself. Static state picks a
 * focus-indicator layout for the current look and feel from built-in and custom configs, redone on
 * each look-and-feel change, and paint uses it to draw its own focus rectangle in place of
 * Swing's.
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
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.Border;
                
class FormInputRadio 
    extends JRadioButton
    implements ObjectPainter, Movable {

    /**
     * Read once when the class loads, defaulting to true.
     */
    private static final boolean focusIndEnabled = Defs.sysPropertyBoolean("ice.pilots.html4.swing.rbFocusIndEnabled", true);
    /**
     * Custom configs parsed from the rbFocusIndConfig property; left as an empty table when
     * indicators are off.
     */
    private static HashArray focusConfigs;
    /**
     * Stays null when indicators are off; paint tests focusIndEnabled before focusConfig.enabled,
     * so it is never dereferenced then.
     */
    private static LaFConfig focusConfig;
    
    // built-in look-and-feel focus configs, overridden by custom ones
    private static HashArray lafConfigs() {
        LaFConfig[] configs = {
            new LaFConfig(1, "1.5", "com.sun.java.swing.plaf.gtk.GTKLookAndFeel", 1, 0, 0, -1),
            new LaFConfig(1, "1.5", "javax.swing.plaf.metal.MetalLookAndFeel", 0, 0, -1, -1),
            new LaFConfig(1, "1.5", "com.sun.java.swing.plaf.motif.MotifLookAndFeel", 2, 0, 3, 0),
            new LaFConfig(1, "1.5", "apple.laf.AquaLookAndFeel", false),
            new LaFConfig(1, "1.5", "com.sun.java.swing.plaf.windows.WindowsLookAndFeel", 0, 0, 0, 0),
            new LaFConfig(1, "1.5", "com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel", 0, 0, -1, -1),
            new LaFConfig(1, "1.4", "javax.swing.plaf.metal.MetalLookAndFeel", 0, 0, -1, -1),
            new LaFConfig(1, "1.4", "com.sun.java.swing.plaf.motif.MotifLookAndFeel", 2, 0, 3, 0),
            new LaFConfig(1, "1.4", "apple.laf.AquaLookAndFeel", false),
            new LaFConfig(1, "1.4.2", "com.sun.java.swing.plaf.windows.WindowsLookAndFeel", 0, 0, 0, 0),
            new LaFConfig(1, "1.4.2", "com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel", 0, 0, -1, -1),
            new LaFConfig(1, "1.4", "com.sun.java.swing.plaf.windows.WindowsLookAndFeel", 0, 0, -1, -1),
            new LaFConfig(1, "1.3", "javax.swing.plaf.metal.MetalLookAndFeel", 0, 0, -1, -1),
            new LaFConfig(1, "1.3", "com.sun.java.swing.plaf.motif.MotifLookAndFeel", 2, 0, 3, 0),
            new LaFConfig(1, "1.3", "apple.laf.AquaLookAndFeel", false),
            new LaFConfig(1, "1.3", "com.apple.mrj.swing.MacLookAndFeel", false),
            new LaFConfig(1, "1.3", "com.sun.java.swing.plaf.windows.WindowsLookAndFeel", 0, 0, -1, -1),
            new LaFConfig(1, "1.2", "javax.swing.plaf.metal.MetalLookAndFeel", 0, 0, -1, -1),
            new LaFConfig(1, "1.2", "com.sun.java.swing.plaf.motif.MotifLookAndFeel", 2, 0, 3, 0),
            new LaFConfig(1, "1.2", "com.sun.java.swing.plaf.windows.WindowsLookAndFeel", 0, 0, -1, -1),
            new LaFConfig(1, "1.1", "javax.swing.plaf.metal.MetalLookAndFeel", 0, 0, -1, -1),
            new LaFConfig(1, "1.1", "com.sun.java.swing.plaf.motif.MotifLookAndFeel", 2, 0, 3, 0),
            new LaFConfig(1, "1.1", "com.sun.java.swing.plaf.windows.WindowsLookAndFeel", 0, 0, -1, -1) };

        // Built-in entries go into the table first and custom entries after them, each under its
        // getKey value.
        HashArray configTable = new HashArray(configs.length);
        for (int i = 0; i < configs.length; i++) {
            configTable.put(configs[i].getKey(), configs[i]);
        }
        Object [] customConfigs = focusConfigs.getValues();
        for (int i = 0; i < customConfigs.length; i++) {
            Object val = customConfigs[i];
            // Null slots in the custom table are skipped.
            if (val != null) {
                LaFConfig config = (LaFConfig) val;
                configTable.put(config.getKey(), config);
            }
        }
        return configTable;
    }
        
    static {
        focusConfigs = new HashArray(4);
        if (focusIndEnabled) {
            focusConfigs = FocusIndicator.parseCustomConfigs(1, Defs.sysProperty("ice.pilots.html4.swing.rbFocusIndConfig"));
            // Registered once for the whole class; any look-and-feel switch recomputes
            // focusConfig, with the DEFAULT entry passed to findLaFConfig alongside the table.
            UIManager.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    if (e.getPropertyName().equals("lookAndFeel")) {
                        focusConfig = FocusIndicator.findLaFConfig(lafConfigs(), new LaFConfig(1, "DEFAULT", "DEFAULT", 0, 0, -1, -1));
                    }
                }
            });
            focusConfig = FocusIndicator.findLaFConfig(lafConfigs(), new LaFConfig(1, "DEFAULT", "DEFAULT", 0, 0, -1, -1));
        }
        else if (Debug.trace) {
            Debug.trace("Radio Button focus indicators " +
                        "disabled via 'ice.pilots.html4.swing.rbFocusIndEnabled' system property.");
        }
    }
    
    
    
    private CSSAttribs                   attribs;
    private DocView                      view;
    private DInputElement                inputElement;
    private ObjectBox                    box;

    /**
     * Captured before the constructor removes the border, so this holds the look-and-feel border.
     */
    private Border                       border     = getBorder();

    private JRadioButton                 otherRadio;
    private ButtonGroup                  group;
    
    FormInputRadio(DocView view, DElement element,
                   JRadioButton otherRadio, ButtonGroup group) {
        this.view = view;
        inputElement = (DInputElement)element;
        this.otherRadio = otherRadio;
        this.group = group;
        setSelected(inputElement.getChecked());
        updateEnabled();
        setBorder(null);
        // Non-opaque, so Swing does not fill the background; draw fills it from the CSS background
        // color.
        setOpaque(false);
        setRolloverEnabled(true);
        if ( group != null ) {
            group.add(this);
        }
    }

    private void updateEnabled() {
        this.setEnabled(!(inputElement.getDisabled()));
    }

    public void onElementAttrChange(DElement element, DAttr attr) {
        updateEnabled();
        // A mismatch with the button selected and an otherRadio given selects otherRadio instead,
        // which clears this button when both share a ButtonGroup; any other mismatch copies the
        // element's checked value.
        if ( isSelected() != inputElement.getChecked() ) {
            if ( isSelected() && otherRadio != null ) {
                otherRadio.setSelected(true);
            }
            else {
                setSelected(inputElement.getChecked());
            }
        }
    }
    
    protected void processMouseEvent(MouseEvent e) {
        e.consume(); // mouse events are not handled by the button itself
    }

    public void dispose() {
        Container parent = getParent();
        if ( parent != null ) {
            parent.remove(this);
        }
        // Leaving the group as well as the parent stops a disposed button from taking part in the
        // group's selection.
        if ( group != null ) {
            group.remove(this);
        }
    }
    
    public void setBox(ObjectBox box)     {
        this.box = box;
        if ( box != null ) {
            // A null box leaves the earlier attribs in place.
            attribs = box.getCSSAttribs();
        }
        view.checkAwtTree(box, this);
    }
    
    public ObjectBox getBox() {
        return box;
    }
    
    public int getPrefWidth() {
        // Four pixels are added to Swing's width; draw and paint both subtract them again.
        return getPreferredSize().width + 4;
    }
    
    public int getPrefHeight() {
        return getPreferredSize().height;
    }
    
    public void setPainterSize(int w, int h) {
        setSize(w, h);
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
    
    public void draw(Graphics g) {
        // The fill covers Swing's preferred size and only runs when the CSS sets a background
        // color.
        Color bg = attribs.getBackgroundColor();
        if ( bg != null ) {
            g.setColor(bg);
            g.fillRect(0, 0, getPrefWidth()-4, getPrefHeight());
        }
    }
    public void paint(Graphics g) {
        // With focus and an enabled config, Swing's focus painting is switched off and a rectangle
        // is drawn after the button; a 30x20 button with zero insets and offsets 0, 0, -1, -1
        // passes 0, 0, 25, 19.
        if ( hasFocus() && focusIndEnabled && focusConfig.enabled) {
            if (isFocusPainted()) {
                setFocusPainted(false);
            }
            super.paint(g);
            Dimension size = getSize();
            Insets    insets = getInsets();
            FocusIndicator.drawFocusRect(g, insets.left + focusConfig.xOffset,
                                            insets.top + focusConfig.yOffset,
                      size.width - insets.right - 4 + focusConfig.widthOffset,
                     size.height - insets.bottom    + focusConfig.heightOffset);
        }
        else {
            // Without focus or config, Swing's own focus painting is switched back on.
            if (!isFocusPainted()) {
                setFocusPainted(true);
            }
            super.paint(g);
        }
    }
    
    public void syncDom(int x, int y, boolean visible) {
        setLocation(x, y);
        setVisible(visible);
    }

    
    protected void processEvent(AWTEvent e) {
        // Mouse events that pass this check reach processMouseEvent, where they are consumed.
        if ( view.onComponentEvent(this, e) ) {
            super.processEvent(e);
        }
    }

    public void setBorderVisible(boolean visible ) {
        if ( !visible ) {
            // The current border is saved so setBorderVisible(true) can restore it; none is in
            // place after the constructor, which keeps the look-and-feel border saved at creation.
            if ( getBorder() != null ) border = getBorder();
            setBorder(null);
        }
        else {
            setBorder(border);
        }
    }
    public void setFontHints(CSSAttribs fontHints) {
        // no font hints for radio buttons
    }

    public int getClientHeight() {
        // Full component size with no insets taken off; the border is removed in the constructor.
        return(getHeight());
    }
    public int getClientWidth() {
        return(getWidth());
    }
    
}
