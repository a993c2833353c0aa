/*
 * Shows a laid-out HTML document in a Swing panel and turns mouse input into text selection and
 * scrolling. DocView does the layout and painting, and this panel keeps the scroll offset (sx, sy)
 * that shifts painting and child positions. doLayout resizes and shows or hides the DocView scroll
 * bars, and scroll() moves the offset and repaints. Mouse events pass the DocView gate in
 * processEvent before reaching the press, drag, release, click and exit handlers. Drag-and-drop
 * agents and the accessibility context are loaded by reflection, so a missing class only produces
 * a debug trace.
 */
package ice.pilots.html4.swing;

import ice.debug.Debug;
import ice.pilots.html4.ComponentFactory;
import ice.pilots.html4.Html4DocumentAccess;
import ice.pilots.html4.ICEDragClient;
import ice.pilots.html4.ICEDropClient;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ScreenReaderStatusComponent;
import ice.pilots.html4.ThePilot;
import ice.storm.Pilot;
import ice.util.Defs;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;

import javax.accessibility.AccessibleContext;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

class DocPanel extends JPanel implements ICEDragClient { 
    
    /**
     * Owner of the scroll bars, layout, painting and selection calls. Almost every method here
     * delegates to it.
     */
    DocView docView;
    
    DocPanel(DocView docView) {
        this.docView = docView;
	    // Enabling these masks makes processEvent receive focus, key and mouse events even when no
	    // listener is registered.
	    enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK
	            | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK); 
        // With no layout manager, child components are placed only by scrollLightweightChildren.
        setLayout(null);
        // A distance of 0 means auto-scroll while selecting moves by however far the pointer is
        // outside the panel, not by a fixed step.
        vScrollDistance = Defs.sysPropertyInt("ice.pilots.html4.vScrollDistance", 0);
        hScrollDistance = Defs.sysPropertyInt("ice.pilots.html4.hScrollDistance", 0);
        // Field initializers run before the constructor body, so the default passed here is 30 ms
        // and the button defaults below are 0 and 1.
        scrollTimeout = Defs.sysPropertyInt("ice.pilots.html4.scrollTimeout", scrollTimeout);
        String selectButtonString = Defs.sysProperty("ice.pilots.html4.selectButton");
        // When DocView disables text selection, the system property is ignored and "none" is
        // parsed instead.
        if (!docView.enableTextSelection) {
            selectButtonString = "none";
        }
        selectButton = ComponentFactory.parseButton(selectButtonString, selectButton);
        scrollButton = ComponentFactory.parseButton(Defs.sysProperty("ice.pilots.html4.scrollButton"), scrollButton);
        // This property only controls the drag source. It is read separately from
        // docView.enableTextSelection.
        if (Defs.booleanProperty("ice.pilots.html4.enableTextSelection", true)) {
            initDragSource();
        }
    }
    
    /**
     * Reports the choice made at the last select-button press: whether DocView claimed gesture
     * handling at that point.
     */
    public boolean isGestureListeningEnabled() {
        return canScroll;
    }
    
    public String getDragPayload() {
        return docView.getDragPayload();
    }
    
    /**
     * Only the first drop client is stored and gets a drop target. Later calls are ignored.
     */
    void setDropClient(ICEDropClient dropClient) {
        if (this.dropClient == null) {
            this.dropClient = dropClient;
            initDropTarget();
        }
    }
    
    // this is ugly and lame but works for now.
    private void initDragSource() {
        try {
            // Loading by name keeps the dnd package optional. Failures are traced, and any Error
            // is swallowed silently.
            Class dragSourceClass = Class.forName("ice.pilots.html4.swing.dnd.DragSourceAgent");
            java.lang.reflect.Constructor con = 
                dragSourceClass.getConstructor(new Class[] {ICEDragClient.class, Component.class});
            // The created agent is not stored in a field here.
            con.newInstance(new Object[] {this, this});
        }
        catch (ClassNotFoundException ex1) { Debug.trace("DnD Class not found: " + ex1); }
        catch (NoSuchMethodException ex2) { Debug.trace("DnD Constructor not found: " + ex2); }
        catch (InstantiationException ex3) { Debug.trace("DnD instantiation exception: " + ex3); }
        catch (IllegalAccessException ex4) { Debug.trace("DnD IllegalAccessException: " + ex4); }
        catch (InvocationTargetException ex5) { Debug.trace("DnD InvocationTargetException: " + ex5); }
        catch (Error e) {}
    }
    
    private void initDropTarget() {
        try {
            Class dropTargetClass = Class.forName("ice.pilots.html4.swing.dnd.DropTargetAgent");
            java.lang.reflect.Constructor con = 
                dropTargetClass.getConstructor(new Class[] {ICEDropClient.class, Component.class});
            // Unlike the drag source, an Error here, such as NoClassDefFoundError,
            // is not caught and propagates to the caller.
            con.newInstance(new Object[] {dropClient, this});
        } 
        catch (ClassNotFoundException ex1) { Debug.trace("DnD Class not found: " + ex1); }
        catch (NoSuchMethodException ex2) { Debug.trace("DnD Constructor not found: " + ex2); }
        catch (InstantiationException ex3) { Debug.trace("DnD instantiation exception: " + ex3); }
        catch (IllegalAccessException ex4) { Debug.trace("DnD IllegalAccessException: " + ex4); }
        catch (InvocationTargetException ex5) { Debug.trace("DnD InvocationTargetException: " + ex5); }
    }

    /**
     * Returning false lets Tab and Shift-Tab reach this panel as key events instead of moving
     * focus away.
     */
    public boolean getFocusTraversalKeysEnabled() {
        return false;
    }
    
    public boolean isFocusable() {
        return true;
    }
    
    public boolean isFocusTraversable() {
        return true;
    }
    
    /**
     * Older Swing focus API, kept consistent with the methods above.
     */
    public boolean isManagingFocus() {
        return true;
    }
    
    /**
     * Each Movable child gets its box's absolute document position minus the scroll offset. For
     * example, a box at (100, 500) with sx=0 and sy=300 is synced to (100, 200) with the box's
     * visibility flag. Other JComponent children are only made visible, and non-JComponent
     * children are left alone.
     */
    void scrollLightweightChildren() {
        // The count is read once, so children removed during the loop surface as the caught
        // exception.
        int nc = this.getComponentCount();
        try {
            for (int i = 0; i < nc; i++) { 
                Component c = this.getComponent(i);
                if (c != null && c instanceof JComponent) {
                    if (c instanceof Movable) {
                        Movable pl = (Movable)c;
                        ObjectBox box = pl.getBox();
                        if (box != null) {
                            Point xy = new Point(0, 0);
                            box.findAbsolutePosition(xy);
                            pl.syncDom(xy.x - sx, xy.y - sy, box.checkIfVisible());
                        }
                    }
                    // other lightweight children are shown on demand
                    else if (!c.isVisible()) {
                        c.setVisible(true);
                    }
                }
            }
            
        }
        catch (ArrayIndexOutOfBoundsException e) {
            // the number of children changed while iterating
        }
    }
    
    public void doLayout() {
        Dimension d = super.getSize();
        // A zero size, as before the panel is shown, falls back to DocView's headless layout size.
        int lw =  (d.width>0) ? d.width : DocView.headlessLayoutWidth;
        int lh =  (d.height>0) ? d.height : DocView.headlessLayoutHeight;
        doLayout(lw, lh);
    }
    
    /**
     * Lays out the document for a view of size w x h and updates
     * the scroll bars accordingly.
     */
    public void doLayout(int w, int h) {

        // After the pilot is disposed, layout does nothing.
        if (docView.isPilotDisposed()) return;

        // Layout runs first so that getDocHeight and getDocWidth below reflect the new size.
        docView.docLayout(w, h);
        // position scrollbar
        JScrollBar vbar = docView.vbar;
        JScrollBar hbar = docView.hbar;
        // Scroll bars are only touched while vbar exists and the panel is visible. Layout and
        // child sync still run otherwise.
        if (vbar != null && super.isVisible()) {
            
            // update vertical scrollbar
            //
            int scroll = vbar.getValue();
            int docHeight = docView.getDocHeight();
            int viewHeight = h;
            // The view extent never exceeds the document. For example, docHeight 800, h 600 and
            // scroll 300 gives 900 > 800, so scroll and sy become 200. With docHeight 400 and h
            // 600, any nonzero scroll is clamped to 0.
            if (viewHeight > docHeight) viewHeight = docHeight;
            if (scroll + viewHeight > docHeight) { // scrolled too far down
                scroll = docHeight - viewHeight;
                nsy = scroll;
                sy = nsy;
            }
            // Arguments are value, extent, minimum and maximum. Paging moves one view height, and
            // arrows move 20 px.
            vbar.setValues(scroll, viewHeight, 0, docHeight);
            vbar.setBlockIncrement(viewHeight);
            vbar.setUnitIncrement(20);

            // update horizontal scrollbar
            //
            int hscroll = hbar.getValue();
            int docWidth = docView.getDocWidth();
            int viewWidth = w;
            if (viewWidth > docWidth) viewWidth = docWidth;
            if (hscroll + viewWidth > docWidth) { // scrolled too far right
                hscroll = docWidth - viewWidth;
                nsx = hscroll;
                sx = nsx;
            }
            hbar.setValues(hscroll, viewWidth, 0, docWidth);
            hbar.setBlockIncrement(viewWidth);
            hbar.setUnitIncrement(20);

            
            // update scrollbar visibility
            //
            boolean validateTree = false;
            // A bar is hidden only while validateTreeNesting is at most 1, but it is shown again
            // with no such limit.
            if (docHeight <=  viewHeight) {
                if (vbar.isVisible() && docView.validateTreeNesting <= 1) {
                    vbar.setVisible(false);
                    validateTree = true;
                }
            }
            else {
                if (!vbar.isVisible()) {
                    vbar.setVisible(true);
                    validateTree = true;
                }
            }
            if (docWidth <=  viewWidth) {
                if (hbar.isVisible() && docView.validateTreeNesting <= 1) {
                    hbar.setVisible(false);
                    validateTree = true;
                }
            }
            else {
                if (!hbar.isVisible()) {
                    hbar.setVisible(true);
                    validateTree = true;
                }
            }
            // Changing bar visibility changes the space left for this panel. The pane is
            // revalidated, and this call then ends without docPostLayout or child sync.
            if (validateTree) {
                docView._panePanel.validateTree();
                return;
            }
        }
        
        // A pending scroll update sends both bars back to the origin once, then clears the flag.
        if (docView.pendingScrollUpdate) {
            if (vbar != null) { 
                vbar.setValue(0);
            }
            if (hbar != null) { 
                hbar.setValue(0);
            }
            docView.pendingScrollUpdate = false;
        }
        // Children are synced only after post-layout, so they pick up the final box positions.
        docView.docPostLayout();
        scrollLightweightChildren();
    }
    
    void scroll(int x, int y) {
        // DocView may veto the move, and then nothing changes or repaints.
        if (!docView.canScroll(x, y)) {
            return;
        }
        nsx = x;
        nsy = y;
        // nsx/nsy and sx/sy are set together, so both pairs hold the same offset after a scroll.
        sx = nsx;
        sy = nsy;
        docView.docScrollChanged(x, y);
        scrollLightweightChildren();
        repaint();
    }
    
    public AccessibleContext getAccessibleContext() { 
        
        // Returns null while accessibility is disabled.
        if (!DocView.isAccessible) {
            return null;
        }
        
        // The context is built once and cached. If construction fails, or the accessibility
        // setting is neither "java" nor "jaws", it stays null and construction is tried again on
        // the next call.
        if (accessibleContext == null) {
            try {
                if (DocView.accessibility.equalsIgnoreCase("java")) {
                    Class accessibleClass = Class.forName("ice.pilots.html4.swing.AccessibleHypertextPanel");
                    java.lang.reflect.Constructor con = 
                        accessibleClass.getConstructor(new Class[] { DocView.class,
                            AccessibleContext.class,
                            ScreenReaderStatusComponent.class });
                    AccessibleContext parentContext = super.getAccessibleContext();
                    // The context wraps Swing's default context for this panel, plus a new hidden
                    // screen-reader status component.
                    accessibleContext =  (AccessibleContext)con.newInstance(new Object[] { this.docView, parentContext, createScreenReaderStatus() });
                }
                if (DocView.accessibility.equalsIgnoreCase("jaws")) {
                    Class accessibleClass = Class.forName("ice.pilots.html4.AccessibleHyperPanel");
                    java.lang.reflect.Constructor con = 
                            accessibleClass.getConstructor(new Class[] { ThePilot.class,
                                AccessibleContext.class,
                                ScreenReaderStatusComponent.class });
                    AccessibleContext parentContext = super.getAccessibleContext();
                    accessibleContext = (AccessibleContext)con.newInstance(new Object[] { this.docView.getPilot(), 
                            parentContext, createScreenReaderStatus() });
                }
            }
            catch (Exception e) { 
                Debug.trace("Missing accessibility library.");
                Debug.ex(e);
            }
        }
        // This trace is written on every call, not only when a context is created.
        if (Debug.trace) { Debug.trace("AccessibleContext <" + 
                DocView.accessibility + " > created for " + this); }
        return accessibleContext;
    }
    
    /**
     * Each call adds a new, initially hidden status component to the north of the pane panel. It
     * is called only while building a context.
     */
    private ScreenReaderStatusComponent createScreenReaderStatus() 
          throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        Class screenReaderClass = Class.forName("ice.pilots.html4.swing.SwingScreenReaderStatusPanel");
        Component statusComponent = (Component) screenReaderClass.getConstructor(new Class[] { }).newInstance(new Object[] { });
        docView._panePanel.add(statusComponent, BorderLayout.NORTH);
        statusComponent.setVisible(false);
        return (ScreenReaderStatusComponent) statusComponent;
    }
    
    public void paintComponent(Graphics g) {
        
        if (docView.isPilotDisposed()) return;
        
        Rectangle clip = g.getClipBounds();
        // With no clip, painting covers the whole panel.
        if (clip == null) {
            Dimension d = super.getSize();
            g.setClip(0, 0, d.width, d.height);
            clip = g.getClipBounds();
        }
        paintDocument(g, clip);
        scrollLightweightChildren();
    }
    
    /**
     * The clip is filled white in panel coordinates. Then the graphics are shifted by the scroll
     * offset so DocView paints in document coordinates. For example, clip (0,0,400,300) with
     * sy=200 becomes document clip (0,200,400,300). The translation is undone before fixed content
     * is painted in panel coordinates.
     */
    private void paintDocument(Graphics g, Rectangle clip) {

        g.setColor(Color.white);
        g.fillRect(clip.x, clip.y, clip.width, clip.height);
        g.translate(-sx, -sy);
        g.setClip(clip.x + sx, clip.y + sy, clip.width, clip.height);
        docView.docPaint(g); 
        g.translate(sx, sy);
        docView.docPaintFixed(g);
    }
    
    // TEXT SELECTION
    
    private int selectButton = 0;
    /**
     * Button codes as matchesButton reads them: 0 is the left button or no button modifiers, 1 is
     * the right button, and negative codes never match.
     */
    private int scrollButton = 1;
    
    /**
     * Previous pointer position of a scroll-button drag, or -1 before the first drag event.
     */
    private int lastX = -1;
    private int lastY = -1;
    /**
     * Selection start in panel coordinates, or -1 when no selection drag is active. It shifts
     * against each auto-scroll step so it stays on the same document point.
     */
    private int anchorX = -1;
    private int anchorY = -1;
    private int vScrollDistance;
    private int hScrollDistance;
    private int scrollTimeout = 30;
    /**
     * Auto-scroll steps are at least scrollTimeout ms apart, measured from this time.
     */
    private long lastScrollTime;
    /**
     * Lets a delayed scroll tell whether the pointer has moved since it was scheduled.
     */
    private int lastDragY;
    /**
     * Set at press time. While true, drags are left to DocView's gesture handling.
     */
    private boolean canScroll;
    
    
    /**
     * Captures one auto-scroll step so it can run again later on the event thread. Note the
     * constructor takes x, y, dy, dx, while scrollSelection takes dy, dx, x, y.
     */
    private static class DelayedScroll implements Runnable {
        DelayedScroll(DocPanel panel, int x, int y, int dy, int dx) {
            this.panel = panel;
            this.y = y;
            this.x = x;
            this.dy = dy;
            this.dx = dx;
        }
        private final DocPanel panel;
        private final int y;
        private final int x;
        private final int dy;
        private final int dx;
        public void run() {
            panel.runDelayedScroll(this);
        }
    }
    
    private void onDragged(MouseEvent event) {
        // Marked as dragged even when gesture handling takes over, so the release does not clear
        // the selection.
        this.dragged = true;
        if (canScroll) {
            return;
        }
        lastDragY = event.getY();
        if (matchesButton(scrollButton, event)) {
            if (lastX >= 0) {
                int dx = lastX - event.getX();
                int dy = lastY - event.getY();
                // Scrolls along the dominant axis against the pointer motion, so the content
                // follows the pointer. For example, from (100,100) to (95,130): dx=5 and dy=-30,
                // so dx is dropped and the view scrolls up 30 px. A tie goes to vertical.
                if (Math.abs(dx) > Math.abs(dy)) {
                    dy = 0;
                }
                else {
                    dx = 0;
                }
                this.docView.setScrollPosition(sx + dx, sy + dy);
            }
            lastX = event.getX();
            lastY = event.getY();
        }
        else if (matchesButton(selectButton, event) && anchorX >= 0) {
            int dy = 0;
            int dx = 0;
            Dimension size = this.getSize();
            int y = event.getY();
            // Beyond an edge, the step is the fixed distance if set, otherwise the overshoot. For
            // example, height 400 and y=430 give dy=30, or 15 with vScrollDistance 15.
            if (y > size.height) {
                dy = vScrollDistance > 0 ? vScrollDistance: y - size.height;
            }
            else if (y < 0) {
                dy = vScrollDistance > 0 ? -vScrollDistance: y;
            }
            int x = event.getX();
            if (x > size.width) {
                dx = hScrollDistance > 0 ? hScrollDistance : x - size.width;
            }
            else if (x < 0) {
                dx = hScrollDistance > 0 ? -hScrollDistance : x;
            }
            scrollSelection(dy, dx, event.getX(), event.getY());
        }
    }
    
    private void scrollSelection(int dy, int dx, int x, int y) {
        if (dy != 0 || dx != 0) {
            long currentTime = System.currentTimeMillis();
            // Scrolling is throttled, but the selection end is still updated and another step is
            // scheduled.
            if (currentTime - lastScrollTime > scrollTimeout) {
                if (this.docView.vbar == null || this.docView.hbar == null) {
                    return;
                }
                int max = this.docView.vbar.getMaximum();
                int inc = this.docView.vbar.getVisibleAmount();
                int scroll = this.docView.vbar.getValue();
                // At either end of a bar the method returns early, skipping the selection update
                // and stopping the repeat. For example, max 1000, extent 400 and value 600 stops a
                // downward step.
                if (dy > 0 && scroll + inc == max) {
                    return;
                }
                else if (dy < 0 && scroll == 0) {
                    return;
                }
                else if (dx > 0 && this.docView.hbar.getValue() + this.docView.hbar.getVisibleAmount() == this.docView.hbar.getMaximum()) {
                    return;
                }
                else if (dx < 0 && this.docView.hbar.getValue() == 0) {
                    return;
                }
                this.docView.setScrollPosition(sx + dx, sy + dy);
                lastScrollTime = currentTime;
                // After the view moves by dy, the anchor's document point sits dy pixels nearer
                // the top in panel coordinates.
                anchorY -= dy;
                anchorX -= dx;
            }
            // The delay of scrollTimeout + 10 ms makes the repeated step fall outside the throttle
            // window.
            Runnable delayedScroll = new DelayedScroll(this, x, y, dy, dx);
            ((Pilot)this.docView.getPilot()).getStorm().runOnEventThreadLater(delayedScroll, scrollTimeout + 10);
        } 
        // The selection end is offset by the scroll step, so it reaches the newly revealed
        // content.
        this.docView.docSetSelection(anchorX, anchorY, x + dx, y + dy);
    }
    
    private void runDelayedScroll(DelayedScroll delayedScroll) {
        // keep auto-scrolling only while a selection is active and the pointer has not moved
        if (anchorX != -1 && delayedScroll.y == lastDragY) {
            scrollSelection(delayedScroll.dy, delayedScroll.dx, delayedScroll.x, delayedScroll.y);
        }
    }
    
    
    private boolean dragged = false;
    
    private void onPressed(MouseEvent event) {
        this.requestFocus();
        dragged = false;
        if (matchesButton(selectButton, event) && !event.isPopupTrigger()) {
            // If DocView claims the press point for gestures, the selection is left alone, and
            // only the anchor is recorded.
            canScroll = this.docView.isGestureListeningEnabled(event.getX(), event.getY());
            if(!canScroll) {
                this.docView.docClearSelection();
                this.docView.docMarkDocument(event.getX(), event.getY());
                canScroll = false;
                // Marking counts as a drag, so the following release keeps the new mark instead of
                // clearing it.
                dragged = true;
            }
            
            anchorX = event.getX();
            anchorY = event.getY();
        }
    }
    
    private void onReleased(MouseEvent event) {
        lastX = -1;
        anchorX = -1;
        // Posts the selection to the clipboard on every release, whatever the button.
        this.docView.postSelectedToClipboard();
        // A select-button release clears the selection only when the press left dragged false and
        // no drag followed.
        if (matchesButton(selectButton, event) && !dragged) {
            this.docView.docClearSelection();
        }
    }
    
    private void onExited(MouseEvent event) {
        // The next scroll-button drag starts from its own first event, so the view does not jump.
        lastX = -1;
    }
    
    private void onClicked(MouseEvent event) { 
        if (matchesButton(selectButton, event)) {
            int clickCount = event.getClickCount();                     
            int x = event.getX();
            int y = event.getY();
            Html4DocumentAccess htmlAccess = new Html4DocumentAccess(this.docView.getPilot());
            // Double clicks pass 2 and quadruple clicks pass 0 to setSelection. Other click counts
            // do nothing here.
            switch (clickCount) {
                case 2:
                    htmlAccess.setSelection(2, x, y);
                    break;
                case 4:    
                    htmlAccess.setSelection(0, x, y);
                    break;
            }
        }
    }
    
    
    private boolean matchesButton(int button, InputEvent event) {
        if (button < 0) return false;
        // Uses the old-style modifier masks. For example, BUTTON1_MASK|SHIFT_MASK matches button
        // 0, and an event with no modifiers also counts as button 0.
        int mask = event.getModifiers();
        if (button == 0 && 
            (mask == 0 || (mask & InputEvent.BUTTON1_MASK) != 0)) {
            return true;
        }
        else if (button == 1 && (mask & InputEvent.BUTTON3_MASK) != 0) {
            return true;
        }
        return false;
    }
    
    protected void processEvent(AWTEvent evt) {
	    // When DocView rejects the event, neither listeners nor the handlers below see it.
	    if (!docView.onComponentEvent(this, evt)) {
	        return;
	    }
        // Registered listeners get the event before the panel's own handlers.
        super.processEvent(evt);
        switch (evt.getID()) {
        case MouseEvent.MOUSE_CLICKED:  onClicked((MouseEvent)evt); break;
        case MouseEvent.MOUSE_PRESSED:  onPressed((MouseEvent)evt); break;
	    case MouseEvent.MOUSE_RELEASED: onReleased((MouseEvent)evt); break;
	    case MouseEvent.MOUSE_DRAGGED:  onDragged((MouseEvent)evt); break;
	    case MouseEvent.MOUSE_EXITED: onExited((MouseEvent)evt); break;
        }
    }
	
    private ICEDropClient dropClient;
    
    /**
     * Current scroll offset in document pixels, subtracted when painting and when placing
     * children.
     */
    int sx = 0;
    int sy = 0;
    /**
     * Assigned alongside sx/sy wherever the offset changes.
     */
    int nsx = 0;
    int nsy = 0;
}
