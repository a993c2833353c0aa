package ice.pilots.html4.swing;

import ice.pilots.html4.DElement;
import ice.pilots.html4.DNode;
import ice.pilots.html4.DOMUIEvent;
import ice.pilots.html4.DocPaneXml;
import ice.pilots.html4.EmbeddedObject;
import ice.pilots.html4.ICEDropClient;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;
import ice.pilots.html4.ScrollBox;
import ice.storm.ViewportLayoutManager;
import ice.util.Defs;
import ice.util.JavaVersion;
import ice.util.alg.HashArray;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.accessibility.AccessibleContext;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

/**
 * Swing implementation of the document pane.
 */
final class DocView
    extends DocPaneXml
    implements AdjustmentListener
{
    /** Our factory. */
    TheFactory factory;

    /** Scrolling pane for the document. */
    PanePanel _panePanel;
    /** Scroll Bar. */
    JScrollBar vbar, hbar;
    /** Canvas for the document. */
    DocPanel docPanel;

    /** Heavyweight canvas. */
    BufferedHeavyweightPanel heavyPanel = null;

    /** Turns cursor change on/off (based on the ice.pilots.html4.cssCursor property). */
    boolean cursorChange = true;

    /**
     * Keeps track of whether vertical scrollbar is on east or west. It is on the
     * east by default but will be put on the west when the document is oriented
     * RTL.
     */
    private boolean vbarEast = true;

    /**
     * Radio groups keyed by the element's name attribute. Cleared on each revalidate, so names are
     * only matched between radios created since the last one.
     */
    private final HashArray radioGroups = new HashArray();
    private final HashArray radioButtons = new HashArray();

    int validateTreeNesting = 0;

	/**
	 * True from a mousedown that was a popup trigger until the next mouseup. Lets the release
	 * report that its press opened a popup.
	 */
	private boolean popupPressed = false;

    /** Used in conjunction with <tt>accessibility</tt>. */
    public static final String ACCESSIBILITY_NONE = "none";

    /** Used to turn Java accessibility features on; one possible value for <tt>accessibility</tt>. */
    public static final String ACCESSIBILITY_JAVA = "java";

    /** Used to turn JAWS support features on; one possible value for <tt>accessibility</tt>. */
    public static final String ACCESSIBILITY_JAWS = "jaws";

    /**
     * Turns on accessibility features. Determined, at runtime, by the
     * <tt>ice.pilots.html4.swing.accessible</tt> property. Recognized values are:
     * [none|java|jaws].
     */
    static String accessibility = ACCESSIBILITY_NONE;

    /**
     * True when <tt>accessibility</tt> is java or jaws; false otherwise.
     */
    static boolean isAccessible = false;

    /**
     * Only "java" or "jaws", in any case, turn on isAccessible. Any other value stays in
     * accessibility as given but behaves like "none".
     */
    static
    {
        accessibility = Defs.sysProperty("ice.pilots.html4.swing.accessible",
                                          ACCESSIBILITY_NONE);

        // check that property contains recognized value.
        if(accessibility.equalsIgnoreCase(ACCESSIBILITY_JAVA) ||
           accessibility.equalsIgnoreCase(ACCESSIBILITY_JAWS))
        {
            isAccessible = true;
        }
    }

    /** used only for headless layout */
    static int headlessLayoutWidth = 800;

    /** used only for headless layout */
    static int headlessLayoutHeight = 800;

    /**
     * A non-numeric value keeps the default of 800. A negative value becomes 200. Zero is accepted
     * as given.
     */
    static
    {
        String s = Defs.sysProperty(
            "ice.pilots.html4.swing.headlessWidth", "800");
        try {
            headlessLayoutWidth = Integer.parseInt(s);
            if (headlessLayoutWidth < 0) headlessLayoutWidth = 200;
        }
        catch (NumberFormatException nfe) { }

        s = Defs.sysProperty("ice.pilots.html4.swing.headlessHeight", "800");
        try {
            headlessLayoutHeight = Integer.parseInt(s);
            if (headlessLayoutHeight < 0) headlessLayoutHeight = 200;
        }
        catch (NumberFormatException nfe) { }
    }

    /** Set when the scroll position was reset by a clear. */
    boolean pendingScrollUpdate;

    /**
     * Instantiate the SwingDocPane.
     */
    DocView(TheFactory f)
    {
        factory = f;
    }

    /**
     * Initialize DocPane components.
     *
     * @param scrolling scrolling mode to use.
     */
    protected void init(int scrolling)
    {
        // Scrollbars are created only when the ice.pilots.html4.scrollbars property allows them
        // and scrolling is not 2. vbar and hbar are always both set or both null, so other code
        // tests only vbar.
        docPanel = new DocPanel(this);

        _panePanel = new PanePanel(this);
        _panePanel.setLayout(new BorderLayout());
        _panePanel.setOpaque(true);
        
        // scrolling mode 2 means no scrollbars
        if((Defs.sysPropertyBoolean("ice.pilots.html4.scrollbars",true)) &&
            (scrolling != 2))
        {
            vbar = new JScrollBar(JScrollBar.VERTICAL);
            hbar = new JScrollBar(JScrollBar.HORIZONTAL);
        }

        // In heavy mode docPanel sits inside the heavyweight panel's content pane. Combo boxes
        // created later then switch to heavyweight popups.
        if(Defs.sysPropertyBoolean("ice.pilots.html4.swing.heavy"))
        {
            heavyPanel = new BufferedHeavyweightPanel();
            heavyPanel.getContentPane().setLayout(new BorderLayout());
            _panePanel.add(heavyPanel, "Center");
            heavyPanel.getContentPane().add(docPanel);
        }
        else
        {
            // else light
            _panePanel.add(docPanel, "Center");
        }

        // Add scrollbars if required
        if(vbar != null)
        {
            _panePanel.add(vbar, "East");
            _panePanel.add(hbar, "South");
            vbar.addAdjustmentListener(this);
            hbar.addAdjustmentListener(this);

            // Check to see if mouse wheel support exists on this JVM
            setupMouseWheel();
        }

        // The property overrides the default of true. When false, setCursor does nothing.
        cursorChange = Defs.sysPropertyBoolean("ice.pilots.html4.cssCursor",cursorChange);
    }

    /**
     * Ascertain if support exists for scroll wheels.
     */
    private void setupMouseWheel()
    {
        // The class probe decides whether wheel support is tried at all. Any failure after that is
        // only traced. A failure part way leaves earlier listeners registered and skips the rest.
        try
        {
            Class.forName("java.awt.event.MouseWheelEvent");
            try
            {
                // if this crud blows up, we just continue
                Object o = Class.forName("ice.util.swing.jdk14.SwingMouseWheelListener").
                    getConstructors()[0].newInstance(
                        new Object[] { vbar, hbar });

                // mouse wheel is supported so add listeners
                addWheelListener(o, docPanel);
                addWheelListener(o, vbar);
                addWheelListener(o, hbar);
                if (ice.debug.Debug.trace) ice.debug.Debug.trace("MouseWheel support found and configured.");
            }
            catch(Throwable t)
            {
                if (ice.debug.Debug.trace) ice.debug.Debug.trace("MouseWheel support found, but error occurred during configuration.");
                if (ice.debug.Debug.ex) ice.debug.Debug.ex(t);
            }
        }
        catch(ClassNotFoundException cnfe)
        {
            if (ice.debug.Debug.trace) ice.debug.Debug.trace("MouseWheel support not found.");
        }
    }

    /**
     * Set the drop client.
     *
     * @param dropClient drop client.
     */
    public void setDropClient(ICEDropClient dropClient)
    {
        // Null is rejected here, before it reaches docPanel.
        if(dropClient == null)
            throw new IllegalArgumentException("ICEDrop client may not be null");
        docPanel.setDropClient(dropClient);
    }

    /**
     * Add listener to wheel if exists.
     */
    private void addWheelListener(Object listener, Object source)
        throws Throwable
    {
        // Looked up by reflection so that no wheel listener type appears in this class's
        // signatures.
        source.getClass().getMethod("addMouseWheelListener", new Class[] {
                                        Class.forName("java.awt.event.MouseWheelListener") }).
            invoke(source, new Object[] { listener });
    }

    /**
     * Registered only on existing scrollbars. Both values are read so that one event moves the
     * view on both axes.
     */
    public void adjustmentValueChanged(final AdjustmentEvent e)
    {
        docPanel.scroll(hbar.getValue(), vbar.getValue());
    }

    /**
     * Either add or remove the vbar from the west of the SwingDocPane.
     * @param doc true if on west; false if on east.
     */
    public void updateScrollbars(boolean doc)
    {
        // Without scrollbars there is nothing to move. A true argument means right-to-left, with
        // the bar on the west.
        if(vbar == null) return;

        // vbarEast makes repeated calls with the same side a no-op. Without it each call would
        // remove and re-add the bar.
        if(doc)
        {
            // we need to move the scrollbar over to the west side.
            if(vbarEast)
            {
                _panePanel.remove(vbar);
                _panePanel.add(vbar, "West");
                vbarEast = false;
            }
        }
        else
        {
            // we need to add the scrollbar to the east side.
            if(!vbarEast)
            {
                _panePanel.remove(vbar);
                _panePanel.add(vbar, "East");
                vbarEast = true;
            }
        }
    }
    
    /**
     * Returns X scrolling position.
     */
    public int getScrollX()
    {
        return docPanel.sx;
    }

    /**
     * Returns Y scrolling position.
     */
    public int getScrollY()
    {
        return docPanel.sy;
    }

    /**
     * Returns internal pane width.
     */
    public int getPaneWidth() {
        return docPanel.getSize().width;
    }

    /**
     * Returns internal pane height.
     */
    public int getPaneHeight() {
        return docPanel.getSize().height;
    }
    
    /**
     * Set scroll position.
     */
    public void setScrollPosition(int x, int y)
    {
        // With scrollbars, setting their values fires adjustmentValueChanged, which scrolls
        // docPanel. Without them docPanel is scrolled directly.
        if(vbar!=null)
        {
            hbar.setValue( getScrollX(x));
            vbar.setValue( getScrollY(y));
        }
        else
            docPanel.scroll(getScrollX(x), getScrollY(y));
    }

    /**
     * Set bounds of this pane.
     */
    public void setPaneBounds(int x, int y, int width, int height)
    {
        _panePanel.setBounds(x, y, width, height);
    }

    /**
     * Revalidate document after document changes are made.
     */
    public void revalidate()
    {
        // Cleared before layout so each revalidate starts new radio groups.
        radioGroups.clear();
        radioButtons.clear();

        // Off screen the layout runs synchronously at the headless size, and nothing is repainted.
        if(!docPanel.isShowing()) {
            docPanel.doLayout(headlessLayoutWidth, headlessLayoutHeight);
            return;
        }

        // Invalidating first makes the following validate recompute the layout rather than skip
        // it.
        docPanel.invalidate();
        if(heavyPanel != null) heavyPanel.invalidate();
        _panePanel.validate();
        docPanel.repaint();
        if(heavyPanel != null) heavyPanel.repaint();
        _panePanel.repaint();
    }

    /**
     * Request entire document repaint.
     */
    public void reqRepaint()
    {
        docPanel.repaint();
    }

    /**
     * Request repaint of part of the document.
     */
    public void reqRepaint(int x, int y, int width, int height)
    {
        // The arguments are in document coordinates. They are shifted by the scroll offset and
        // clipped to the visible pane. Example: scroll y 100, request y 80 height 50 gives y 0
        // height 30.
        int rx = getScrollX();
        int ry = getScrollY();

        x -= rx;
        y -= ry;

        if (x < 0) {
            if (x+width<=0) return;
            width += x;
            x = 0;
        }

        if (y < 0) {
            if (y+height<=0) return;
            height += y;
            y = 0;
        }

        int w = getPaneWidth();
        int h = getPaneHeight();

        // A rectangle that starts past the pane or ends up empty after clipping repaints nothing.
        if ((x>=w) || (y>=h)) return;
        if (x+width > w) width = w-x;
        if (y+height > h) height = h-y;

        if (width<=0 || height<=0) return;
        docPanel.repaint(x,y,width,height);
    }

    /**
     * Clear all from pane.
     */
    public void reqClear()
    {
        // All four scroll fields are zeroed together. The scrollbars are left as they are, and
        // pendingScrollUpdate marks that they are out of step.
        docPanel.removeAll();
        docPanel.sx = docPanel.sy = docPanel.nsx = docPanel.nsy = 0;
        pendingScrollUpdate = true;
    }

    /**
     * Dummy implementation; auto repaint is not supported.
     */
    public void setAutoRepaint(boolean m)
        { }

    /**
     * Dummy implementation; auto repaint is not supported.
     */
    public boolean doesAutoRepaint()
    {
        return false;
    }

    /**
     * Set cursor change.
     */
    public void setCursor(final int cursor)
    {
        // The cursor is changed on the event dispatch thread. Calls from other threads are queued
        // there rather than applied at once.
        if(cursorChange)
        {
            final Cursor c = Cursor.getPredefinedCursor(cursor);
            if(SwingUtilities.isEventDispatchThread())
            {
                docPanel.setCursor(c);
            }
            else
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        docPanel.setCursor(c);
                    }
                });
            }
        }
    }

    /**
     * Get highlighting color
     * @return highlighting color
     */
    public Color getSelectionColor()
        { return (Color)UIManager.getLookAndFeel().
              getDefaults().get("TextPane.selectionForeground"); }

    /**
     * Get selection background color.
     * @return selection background color
     */
    public Color getSelectionBackground()
        { return (Color)UIManager.getLookAndFeel().
              getDefaults().get("TextPane.selectionBackground"); }

    /**
     * Create an off-screen image of the given size.
     * @return Image(w,h)
     */
    public Image createImage(int w, int h)
    {
        return _panePanel.createImage(w, h);
    }

    /**
     * Return the pane component.
     */
    protected Component getPaneComponent()
    {
        return _panePanel;
    }

    /**
     * Create the Swing control for an input, textarea or select element.
     */
    protected ObjectPainter createFormControl(DElement elm)
    {
        // Tag and type names match in any case. An input with no type becomes a text field.
        // Unknown input types and other tags produce no control, and null is returned.
        String nn = elm.getTagName();
        Component c = null;

        if (nn.equalsIgnoreCase("input")) {
            String ntype = elm.getAttribute("type");
            if (ntype == null || ntype.equalsIgnoreCase("text"))
            {
                c = new FormInputText(this, elm);
            }
            else if (ntype.equalsIgnoreCase("password"))
            {
                c = new FormInputPasswordText(this, elm);
            }
            else if (ntype.equalsIgnoreCase("button"))
            {
                c = new FormInputButton(this, elm, "button");
            }
            else if (ntype.equalsIgnoreCase("submit"))
            {
                c = new FormInputButton(this, elm, "submit");
            }
            else if (ntype.equalsIgnoreCase("reset"))
            {
                c = new FormInputButton(this, elm, "reset");
            }
            else if (ntype.equalsIgnoreCase("checkbox"))
            {
                c = new FormInputCheckbox(this, elm);
            }
            else if (ntype.equalsIgnoreCase("file"))
            {
                c = new FormInputUpload(this, elm);
            }
            else if (ntype.equalsIgnoreCase("radio"))
            {
                // A radio without a name gets no group and no shared button. It behaves as a
                // standalone radio.
                JRadioButton mainRadioButton = null;
                ButtonGroup group = null;
                String groupName = elm.getAttribute("name");

                if(groupName != null)
                {
                    mainRadioButton = (JRadioButton)radioButtons.get(groupName);
                    group = (ButtonGroup)radioGroups.get(groupName);

                    // The first radio of a name creates the group and one extra button added to
                    // it. Later radios of that name receive the same group and button.
                    if(group == null)
                    {
                        group = new ButtonGroup();
                        mainRadioButton = new JRadioButton();
                        group.add(mainRadioButton);
                        radioGroups.put(groupName, group);
                        radioButtons.put(groupName, mainRadioButton);
                    }
                }

                c = new FormInputRadio(this, elm, mainRadioButton, group);
            }
        }
        else if (nn.equalsIgnoreCase("textarea"))
        {
            c = new FormTextArea(this, elm);
        }
        else if (nn.equalsIgnoreCase("select"))
        {
            int size = elm.getAttributeAsInt("size");
            // A size of 1 or less gives a drop-down. The cast below relies on both drop-down
            // classes being JComboBox components.
            if(size <= 1)
            {
                if(JavaVersion.isV14orGreater())
                {
                    c = new FormSelectChoice(this, elm);
                }
                else
                {
                    c = new FormSelectChoicePre14(this, elm);
                }
                // Applied only when the heavyweight panel is in use.
                if(heavyPanel != null)
                {
                    // heavyweight panel needs a heavyweight popup
                    ((JComboBox)c).setLightWeightPopupEnabled(false);
                }
            }
            else
            {
                c = new FormSelectList(this, elm, size);
            }
        }

        if (c != null) {
            // Each control starts hidden as a child of docPanel.
            c.setVisible(false);
            docPanel.add(c);
            // The accessible parent is set to docPanel only in accessible mode.
            if(isAccessible)
            {
                accessibility(elm, c);
                c.getAccessibleContext().setAccessibleParent(docPanel);
            }
        }

        return (ObjectPainter)c;
    }

    /**
     * Copies the element's name into the component's accessible name when both are present.
     */
    private void accessibility(DElement elm, Component c)
    {
        String accessibleName = elm.getName();
        AccessibleContext ac = c.getAccessibleContext();

        if(ac != null)
        {
            if((accessibleName != null) && (accessibleName != null))
            {
                ac.setAccessibleName(accessibleName);
            }
        }
    }

    protected ObjectPainter createScroller()
    {
        // The scroller is added to docPanel before it is returned.
        Scroller scroller = new Scroller(this);
        docPanel.add(scroller);
        return scroller;
    }

    /**
     * The container starts at the embedded object's preferred size. The parent is revalidated
     * right after the add so the new child is laid out.
     */
    protected Container createEmbeddedContainer(EmbeddedObject embedded, Component content)
    {
        EmbeddedObjectContainer ec = new EmbeddedObjectContainer(embedded);
        ec.setLayout(new ViewportLayoutManager(embedded));
        ec.setSize(embedded.getPrefWidth(), embedded.getPrefHeight());
        ec.add(content);
        docPanel.add(ec);

        // The parent here is docPanel, just added to, so the cast holds.
        JComponent parent = (JComponent)ec.getParent();
        parent.revalidate();

        return ec;
    }

    protected Component createFramesDividerComponent()
    {
        JComponent c = new JPanel();
        c.setBackground(new Color(200, 200, 200));
        return c;
    }

    /**
     * Handle custom components and components nested within scrollpanes.
     */
    protected void checkAwtTree(ObjectBox box, Component boxComp)
    {
        // A null box is ignored. Outside any scroll box the component is moved to docPanel unless
        // already there. Inside one it goes into the Scroller's view. Other painters leave it
        // untouched.
        if (box == null) return;

        ScrollBox scrollBox = box.getAncestorScrollBox();
        if (scrollBox == null) {
            if (docPanel != boxComp.getParent()) {
                docPanel.add(boxComp);
            }
        }
        else {
            ObjectPainter p = scrollBox.getObjectBox().getObjectPainter();
            if (!( p instanceof Scroller )) return;
            Scroller scroller = (Scroller)p;
            scroller.getView().add(boxComp);
        }
    }

    //
    //
    // Event Handling
    //
    //


    // MOUSE
    //

    /**
     * Maps MouseEvent ID to DOM Event.
     */
    private DOMUIEvent createMouseUiEvent(MouseEvent e)
    {
        // Returns null for IDs with no DOM mapping, such as clicks and wheel events. Drags are
        // reported as mousemove.
        DOMUIEvent ue = null;

        final int rx = relativeX(e);
        final int ry = relativeY(e);
        {
            // DOM event type ids: 3 mousedown, 4 mouseup, 5 mouseover,
            // 6 mousemove, 7 mouseout
            int eid = -1;
            switch (e.getID()) {
                case MouseEvent.MOUSE_PRESSED:
                    eid = 3;
                    break;
                case MouseEvent.MOUSE_RELEASED:
                    eid = 4;
                    break;
                case MouseEvent.MOUSE_MOVED:
                case MouseEvent.MOUSE_DRAGGED:
                    eid = 6;
                    break;
                case MouseEvent.MOUSE_ENTERED:
                    eid = 5;
                    break;
                case MouseEvent.MOUSE_EXITED:
                    eid = 7;
                    break;
            }

            if (eid>=0) {
                ue = createDomUIEvent(eid);
		        // Set up special JDK 1.4 popup trigger notion
				boolean isPopupTrigger = e.isPopupTrigger();
				// Only a true popup trigger is written to the event.
				if (isPopupTrigger) {
					ue.setPopupTrigger(isPopupTrigger);
				}
				// Always set whether the last popup press was triggered
				ue.setMousePressPopupTrigger(popupPressed);
				// If the last press was triggered but we have done a pop-up
				// release, forget about the trigger (so the press is only
				// counted one time.
				if(eid == 4 && popupPressed) {
					popupPressed = false;
				} else if(eid == 3 && isPopupTrigger) {
					popupPressed = true;
				}
				
                // Client coordinates are relative to docPanel, passed along with its current
                // scroll offset.
                ue.setClientCoords(rx,ry,docPanel.sx, docPanel.sy);

                // try to set screen coordinates
                try
                {
                    // Screen coordinates are best effort. Any exception leaves them unset and the
                    // event is still returned.
                    Component c = e.getComponent();
                    if (c.isShowing()) {
                        // get position on screen
                        Point onScreen = c.getLocationOnScreen();

                        // set mouse position on screen
                        ue.setScreenCoords(onScreen.x + e.getX(), onScreen.y + e.getY());
                    }
                }
                catch(Exception ex) {
                }
            }
        }
        return ue;
    }

    /**
     * Adds up component offsets up to docPanel. If docPanel is not an ancestor, the sum runs to
     * the top of the hierarchy.
     */
    private int relativeX(MouseEvent e) {
        int rx = 0;
        Component c = e.getComponent();
        while (c!=null && c!=docPanel) {
            Point lop = c.getLocation();
            rx += lop.x;
            c = c.getParent();
        }
        rx += e.getX();
        return rx;
    }

    private int relativeY(MouseEvent e) {
        int ry = 0;
        Component c = e.getComponent();
        while (c!=null && c!=docPanel) {
            Point lop = c.getLocation();
            ry += lop.y;
            c = c.getParent();
        }
        ry += e.getY();
        return ry;
    }

    final boolean onComponentEvent(final java.awt.Component comp, final AWTEvent e) {
      return onComponentEvent(comp, e, null);
    }

    /**
     * Handle components' events sent by AWT.
     * @param comp Component that received event
     * @param e Event
     * @param hidden hidden DOM event for handling AWT event. It should contain
     * inputs values and state specific for AWT event. All others DOM trusted events
     * will contain default (null) values.
     */
    boolean onComponentEvent(final java.awt.Component comp, final AWTEvent e,
                             final org.w3c.dom.events.EventListener hidden)
    {
        // Events are refused with false when checkDocumentId fails.
        if (! checkDocumentId()) return false;

        final int id = e.getID();

        // This range covers mouse IDs up to MOUSE_DRAGGED, so MOUSE_WHEEL is not handled here.
        // Focus and other events return true.
        if (MouseEvent.MOUSE_FIRST<=id && id<=MouseEvent.MOUSE_DRAGGED) {
            return onComponentMouseEvent(comp, (MouseEvent)e, hidden);

        }
        else if (KeyEvent.KEY_FIRST<=id && id<=KeyEvent.KEY_LAST) {
            return processAwtKeyEvent(comp, (KeyEvent)e, hidden);

        }
        else if (FocusEvent.FOCUS_GAINED == id) {
            notifyFocusGain();
        }
        else if (FocusEvent.FOCUS_LOST == id) {
            notifyFocusLost();
        }

        return true;
    }

    protected boolean onComponentMouseEvent(final java.awt.Component c,
                                            final MouseEvent e,
                                            final org.w3c.dom.events.EventListener hidden)
    {
        // True is returned when the mouse event has no DOM mapping.
        boolean r = true;

        final DOMUIEvent uie = createMouseUiEvent(e);
        if (uie!=null) {
            uie.getTypeId();
            uie.getPosX();
            uie.getPosY();

            r =  uiEvent(uie, e, hidden);
        }
        return r;
    }

    // DocPaneXml abstract methods implementation
    //

    protected void onNodeSelectCall(final DNode node) {
        final ObjectPainter op = getNodePainter(node);
        if (op instanceof Component) {
            Component c = (Component)op;

            // Text areas are wrapped in a JScrollPane. The view inside is what gets selected.
            if (c instanceof JScrollPane) {
                final JScrollPane sc = (JScrollPane)c;
                c = sc.getViewport().getView();
            }

            if (c instanceof JTextComponent) {
                final JTextComponent tc = (JTextComponent)c;
                tc.selectAll();
            }
        }
    }

    /**
     * Focus lost event. In current implementation the events is transfered
     * to parent AWT component in order to reduce focus problems (i.e. fast
     * pressing Return in textarea during focus lost/gain). Thos operation is
     * skipped if focus is transfered to another AWT component.
     */
    protected void onNodeBlurEvent(final DOMUIEvent e, final DNode node) {
        final ObjectPainter op = getNodePainter(node);

        if (op instanceof Component) {
            // Focus moves to the parent only when no other target receives it.
            if (e.getRelatedTarget()==null) {
                ((Component)op).getParent().requestFocus();
            }
       }
    }

    /**
     * Focus gain event.
     */
    protected void onNodeFocusEvent(final DOMUIEvent e, final DNode node) {
        final ObjectPainter op = getNodePainter(node);
        if (op instanceof Component) {
            Component c = (Component)op;
            // The wrapped view takes focus, not the JScrollPane around it.
            if (c instanceof JScrollPane) {
                final JScrollPane sc = (JScrollPane)c;
                c = sc.getViewport().getView();
            }
            c.requestFocus();
        }
    }

    public void reqFocus() {
        docPanel.requestFocus();
    } 
}
// end of class
