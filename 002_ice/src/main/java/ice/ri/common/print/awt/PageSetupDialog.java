/*
 * Builds an AWT page setup dialog that edits a private copy of a StormPageFormat and hands that
 * copy back from showDialog. The constructor clones the caller's format, flattens the viewport
 * tree into a list, and builds a settings dialog in one of two layouts. That dialog holds two
 * inner panels: a main panel for paper, orientation, scale, margins, header and footer decorations
 * and font, and an advanced panel for background, margin units, smart paging and frame printing.
 * Both panels fill their controls from the shared copy, write back to it in save, and reload from
 * it in cancel. The shared unitIndex field links them: the advanced panel's unit choice changes
 * it, and the main panel's margin fields are then rewritten in that unit. The static
 * refreshPageDecoration renews title, URL and date decorations in an existing format for a given
 * viewport.
 */
package ice.ri.common.print.awt;

import ice.ri.common.dialog.awt.AbstractSettingsDialog;
import ice.ri.common.dialog.awt.AbstractSettingsDialogPanel;
import ice.ri.common.dialog.awt.DecimalTextField;
import ice.ri.common.dialog.awt.DefaultSettingsDialog;
import ice.ri.common.dialog.awt.ListSettingsDialog;
import ice.ri.common.dialog.awt.TitledBorderPanel;
import ice.ri.common.dialog.awt.WholeNumberTextField;
import ice.storm.Pilot;
import ice.storm.Viewport;
import ice.storm.print.AbstractPageDecoration;
import ice.storm.print.PageNumberPageDecoration;
import ice.storm.print.StormPageFormat;
import ice.storm.print.StringPageDecoration;
import ice.util.unit.InchUnit;
import ice.util.unit.MmUnit;
import ice.util.unit.PointUnit;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Listens to window events on its own settings dialog. Only windowClosing does any work; every
 * other callback is empty.
 */
public class PageSetupDialog implements WindowListener {
    
    /**
     * Layout codes for the four-argument constructor. LIST_LAYOUT selects a ListSettingsDialog,
     * and any other value, BUTTON_LAYOUT included, selects a DefaultSettingsDialog.
     */
    public static final int LIST_LAYOUT = 1;
    public static final int BUTTON_LAYOUT = 2;
    
    /**
     * Each PageSetupDialog has its own copy, which both of its inner panels read and write.
     */
    private StormPageFormat pageFormat;
    
    /**
     * Stays null until PageSettingsPanel builds its layout, which is why updateMarginFields checks
     * it before changing the title.
     */
    private TitledBorderPanel marginsPanel;
    /**
     * The dialog that hosts both panels; the constructor registers this object as its window
     * listener.
     */
    private AbstractSettingsDialog settingsDialog;
    
    /**
     * The four margin fields live on the outer class because PageSettingsPanel creates them while
     * updateMarginFields, which the advanced panel's unit choice also triggers, writes them. Their
     * text is always meant in the unit selected by unitIndex.
     */
    private DecimalTextField leftMargin;
    private DecimalTextField topMargin;
    private DecimalTextField rightMargin;
    private DecimalTextField bottomMargin;
    
    /**
     * Row index is the unit index used by unitIndex and by the page format's stored dialog unit: 0
     * points, 1 millimeters, 2 inches. Column 1 is the display label shown in the unit choice and
     * in the margins title.
     */
    private static String[][] unitNames = new String[][] {
        {"points", "Points"}, {"mm", "Millimeters"}, {"inch", "Inches"}};
    
    /**
     * Position in this array is the item index of every header and footer choice.
     * addSelectedDecoration turns indices 1 to 4 into decorations named with these same strings,
     * so indexOfDecoration can map a stored decoration back to its index; 0 means no decoration.
     */
    private static String[] decorationNames = {
        "Blank", "Title", "URL", "Date/Time", "Page # of #"};
    
    /**
     * Starts at 0 (points). refreshControls loads it from the page format, and the advanced
     * panel's unit choice overwrites it at once, before any save.
     */
    private int unitIndex = 0;
    /**
     * Flat list built by collectViewports in depth-first pre-order. Its size decides whether the
     * frame options on the advanced panel are enabled.
     */
    private Vector viewports;
    /**
     * The viewport passed to the constructor; URL decorations take their text from its location.
     */
    private Viewport viewport;
    /**
     * The root of the collected list; Title decorations take their text from this viewport, not
     * from the viewport field.
     */
    private Viewport firstViewport;
    
    public PageSetupDialog(Frame parentFrame,
    Viewport viewport,
    StormPageFormat currentPageFormat) {
        
        // Delegates with BUTTON_LAYOUT, so this form always yields a DefaultSettingsDialog.
        this(parentFrame, viewport, currentPageFormat, BUTTON_LAYOUT);
    }
    
    public PageSetupDialog(Frame parentFrame,
    Viewport viewport,
    StormPageFormat currentPageFormat,
    int layoutType) {
        
        // Both panels read and write only this clone, and showDialog returns it, so the caller's
        // object is not written to by this class.
        pageFormat = (StormPageFormat) currentPageFormat.clone();
        
        this.viewport = viewport;
        
        // The walk starts from the viewport that the given viewport returns for its own id. That
        // lookup must not return null, because collectViewports calls getPilot on it straight
        // away.
        viewports = collectViewports(viewport.findViewportByName(viewport.getId()));
        
        // Index 0 always exists because collectViewports adds its start viewport before any
        // children.
        firstViewport = (Viewport) viewports.elementAt(0);
        
        if (layoutType == LIST_LAYOUT) {
            settingsDialog = new ListSettingsDialog (parentFrame, "Page Setup");
        }else{
            settingsDialog = new DefaultSettingsDialog (parentFrame, "Page Setup");
        }
        
        // The panels are inner classes whose constructors load their controls from pageFormat and
        // viewports immediately, so both fields must be set before this point. The main panel goes
        // first because it creates the margin fields that later unit changes on the advanced panel
        // write to.
        settingsDialog.add(new PageSetupDialog.PageSettingsPanel(settingsDialog));
        settingsDialog.add(new PageSetupDialog.AdvancedPageSettingsPanel(settingsDialog));
        settingsDialog.setButtonDisplay(2);
        // Lets windowClosing hide and dispose the dialog when the user closes its window.
        settingsDialog.addWindowListener(this);
    }
    
    /**
     * Shows the dialog and returns the working copy. Edits reach that copy only through the
     * panels' save methods; cancel reloads the controls but does not undo earlier saves.
     */
    public StormPageFormat showDialog() {
        
        settingsDialog.setVisible(true);
        
        return pageFormat;
    }
    
    /**
     * Picks text by pilot type: the HTML document's title for the html4 pilot, fixed labels for
     * the text and image pilots, and an empty string for any other pilot, including a null one,
     * since instanceof is false for null.
     */
    private static String getViewportTitle (Viewport view) {
        
        // Each branch casts to a pilot class by its fully qualified name, so the test order is the
        // only thing that decides which branch applies.
        Pilot currentPilot = view.getPilot();
        
        if (currentPilot instanceof ice.pilots.html4.ThePilot) {
            
            return((ice.pilots.html4.ThePilot) currentPilot).getDDocument().
            getTitle ();
            
        } else if (currentPilot instanceof ice.pilots.text.ThePilot) {
            
            return "Text Pilot";
            
        } else if (currentPilot instanceof ice.pilots.image.ThePilot) {
            
            return "Image Pilot";
        }
        
        return "";
    }
    
    /**
     * Edits the format's decoration vector in place, replacing each Title, URL and Date/Time
     * decoration with a new one that carries current text and keeps the old vertical and
     * horizontal alignment. For example, a Title at TOP and CENTER becomes a new Title at TOP and
     * CENTER holding the viewport's current title. Page-number decorations and elements of other
     * types are left as they are.
     */
    public static void refreshPageDecoration(Viewport viewport,
    StormPageFormat pageFormat) {
        
        Vector decoration = pageFormat.getDecoration();
        
        for (int i = 0; i < decoration.size(); i++) {
            
            // The vector can hold objects that are not AbstractPageDecoration; those are skipped
            // and never cast.
            if (!(decoration.elementAt(i) instanceof AbstractPageDecoration)) {
                continue;
            }
            
            AbstractPageDecoration currentDecoration =
            (AbstractPageDecoration) decoration.elementAt(i);
            
            // Names are compared by reference. Decorations created in this class with the literal
            // "Title", "URL" or "Date/Time" match, because identical string literals are interned
            // and so share one object with decorationNames.
            if (currentDecoration.getName() == decorationNames[1]) {
                
                // setElementAt keeps the replacement at index i, so the order of decorations in
                // the vector is unchanged.
                decoration.setElementAt(new StringPageDecoration("Title",
                getViewportTitle(viewport),
                currentDecoration.getVerticalAlignment(),
                currentDecoration.getHorizontalAlignment()), i);
                
            }else if (currentDecoration.getName() == decorationNames[2]) {
                
                decoration.setElementAt(new StringPageDecoration("URL",
                viewport.getLocation(),
                currentDecoration.getVerticalAlignment(),
                currentDecoration.getHorizontalAlignment()), i);
                
            }else if (currentDecoration.getName() == decorationNames[3]) {
                
                // Produces an abbreviated weekday, the day, an abbreviated month, a four-digit
                // year and a 12-hour time with seconds and an AM/PM marker, all in the default
                // locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                "EEE, d MMM yyyy hh:mm:ss a");
                
                // The time is captured at this call, so the decoration stays fixed until the next
                // refresh.
                String currentDate = dateFormat.format(new Date());
                
                decoration.setElementAt(new StringPageDecoration("Date/Time",
                currentDate,
                currentDecoration.getVerticalAlignment(),
                currentDecoration.getHorizontalAlignment()), i);
            }
        }
    }
    
    // Margin sides passed to getMargin: 1 top, 2 left, 3 bottom, 4 right.
    private void updateMarginFields() {
        
        // Rewrites all four margin fields from the margins stored in pageFormat, converted from
        // points into the unit at unitIndex. Each value is rounded to two decimals. If unitIndex
        // is outside 0 to 2, only the title changes and the fields keep their text.
        if (marginsPanel != null) {
            
            // For example, unitIndex 1 gives the title "Margins (Millimeters)". buildLayout's
            // starting title "Margins (Points)" matches index 0.
            marginsPanel.setTitle("Margins (" + unitNames[unitIndex][1] + ")");
        }
        
        if (unitIndex == 0) {
            
            PointUnit pointUnit = new PointUnit();
            
            // setPoints loads the stored margin, which is in points, and getUnits reads it back in
            // this branch's unit. One unit object is reused for all four sides.
            pointUnit.setPoints(pageFormat.getMargin(2));
            
            // Multiplying by 100, rounding and dividing by 100.0 keeps two decimals: 12.3456
            // becomes 1234.56, then 1235, then 12.35. Concatenating "" gives Java's double text,
            // so a whole value shows as "10.0".
            leftMargin.setText(Math.round(pointUnit.getUnits() * 100.0) / 100.0 + "");
            
            pointUnit.setPoints(pageFormat.getMargin(1));
            
            topMargin.setText(Math.round(pointUnit.getUnits() * 100.0) / 100.0 + "");
            
            pointUnit.setPoints(pageFormat.getMargin(4));
            
            rightMargin.setText(Math.round(pointUnit.getUnits() * 100.0) / 100.0 + "");
            
            pointUnit.setPoints(pageFormat.getMargin(3));
            
            bottomMargin.setText(Math.round(pointUnit.getUnits() * 100.0) / 100.0 + "");
            
        } else if (unitIndex == 1) {
            
            // Same steps as the points branch, converting through MmUnit.
            MmUnit mmUnit = new MmUnit();
            
            mmUnit.setPoints(pageFormat.getMargin(2));
            
            leftMargin.setText(Math.round(mmUnit.getUnits() * 100.0) / 100.0 + "");
            
            mmUnit.setPoints(pageFormat.getMargin(1));
            
            topMargin.setText(Math.round(mmUnit.getUnits() * 100.0) / 100.0 + "");
            
            mmUnit.setPoints(pageFormat.getMargin(4));
            
            rightMargin.setText(Math.round(mmUnit.getUnits() * 100.0) / 100.0 + "");
            
            mmUnit.setPoints(pageFormat.getMargin(3));
            
            bottomMargin.setText(Math.round(mmUnit.getUnits() * 100.0) / 100.0 + "");
            
        } else if (unitIndex == 2) {
            
            // Same steps again, converting through InchUnit.
            InchUnit inchUnit = new InchUnit();
            
            inchUnit.setPoints(pageFormat.getMargin(2));
            
            leftMargin.setText(Math.round(inchUnit.getUnits() * 100.0) / 100.0 + "");
            
            inchUnit.setPoints(pageFormat.getMargin(1));
            
            topMargin.setText(Math.round(inchUnit.getUnits() * 100.0) / 100.0 + "");
            
            inchUnit.setPoints(pageFormat.getMargin(4));
            
            rightMargin.setText(Math.round(inchUnit.getUnits() * 100.0) / 100.0 + "");
            
            inchUnit.setPoints(pageFormat.getMargin(3));
            
            bottomMargin.setText(Math.round(inchUnit.getUnits() * 100.0) / 100.0 + "");
        }
    }
    
    /**
     * Adds items in array order, so a choice's item index equals the array index. refreshControls
     * and applySettings depend on this for paper sizes, fonts, font sizes and decorations.
     */
    private void populateChoice(Choice choiceSelector, String[] choices) {
        
        for (int n = 0; n < choices.length; n++) {
            
            choiceSelector.addItem(choices[n]);
        } 
    }
    
    /**
     * Returns the given viewport followed by all of its descendants in depth-first pre-order. For
     * example, a root with children A and B, where A has a child A1, gives [root, A, A1, B]. The
     * recursion returns a new vector for each subtree, and its elements are appended in turn.
     */
    private Vector collectViewports(Viewport view) {
        
        Vector viewports = new Vector();
        
        // Runs for every viewport visited, before that viewport's first child is read; getPilot
        // must not return null here.
        view.getPilot().updateFrameList();
        
        viewports.addElement(view);
        
        Viewport child = view.getFirstChild();
        
        while (child != null) {
            
            Vector childViewports = collectViewports(child);
            
            Enumeration viewportList = childViewports.elements();
            
            while (viewportList.hasMoreElements()) {
                
                viewports.addElement(viewportList.nextElement());
            }
            
            // Moves on to the next sibling only after the whole subtree of the current child has
            // been appended, which gives the pre-order result.
            child = child.getNextSibling();
        }
        
        return viewports;
    }
    
    /**
     * Only hides and disposes the dialog. Nothing is saved here, so pageFormat keeps exactly what
     * earlier save calls wrote.
     */
    public void windowClosing(WindowEvent e) {
        settingsDialog.setVisible(false);
        settingsDialog.dispose();
    }
    
    public void windowClosed(WindowEvent e) {}
    
    public void windowOpened(WindowEvent e) {}
    
    public void windowIconified(WindowEvent e) {}
    
    public void windowDeiconified(WindowEvent e) {}
    
    public void windowActivated(WindowEvent e) {}
    
    public void windowDeactivated(WindowEvent e) {}
    
    /**
     * Main "Settings" panel. It fills its controls from pageFormat when built and on cancel,
     * writes them back to pageFormat on save, and marks itself changed when the user edits a
     * control.
     */
    public class PageSettingsPanel extends AbstractSettingsDialogPanel implements ActionListener, TextListener, ItemListener {
        
        /**
         * Shared by every addToGrid call. fill, weightx and insets are set once, and only the grid
         * position fields change between adds. GridBagLayout copies the constraints on each add,
         * so later changes affect only components added afterwards.
         */
        private GridBagConstraints gridConstraints;
        private Choice paperSizeChoice;
        private Checkbox shrinkCheckbox;
        private WholeNumberTextField scaleField;
        private Checkbox portraitCheckbox;
        private Checkbox landscapeCheckbox;
        private Choice headerLeftChoice;
        private Choice headerCenterChoice;
        private Choice headerRightChoice;
        private Choice footerLeftChoice;
        private Choice footerCenterChoice;
        private Choice footerRightChoice;
        /**
         * Filled from Toolkit.getFontList; fontChoice holds the same names in the same order, so a
         * selected index maps straight back to a name here.
         */
        private String[] fontNames;
        private Choice fontChoice;
        /**
         * Only these six sizes can be chosen. A stored font size that is not in the list leaves
         * fontSizeChoice on its current selection.
         */
        private String[] fontSizes = new String[] {"4", "6", "8", "10", "12", "14"};
        private Choice fontSizeChoice;
        
        public PageSettingsPanel(AbstractSettingsDialog parentDialog) {
            
            super("Settings", parentDialog);
            
            buildLayout();
        }
        
        /**
         * Lays out rows on the shared grid: paper size across three columns in row 0, orientation
         * in column 0 and scale in column 2 of row 1, margins in row 2, headers and footers in row
         * 3, and an empty filler in row 4. Listeners are added only after refreshControls has
         * filled the controls, so the first load never reaches the change handlers.
         */
        private void buildLayout() {
            
            GridBagLayout topLayout = new GridBagLayout();
            gridConstraints = new GridBagConstraints();
            gridConstraints.fill = gridConstraints.HORIZONTAL;
            gridConstraints.weightx = 1.0;
            gridConstraints.insets = new Insets(2, 10, 2, 6);
            setLayout(topLayout);
            
            Panel paperPanel = new Panel(new FlowLayout(FlowLayout.LEFT));
            Panel paperPanelLabels = new Panel(new GridBagLayout());
            
            Label paperSizeLabel = new Label("Paper size: ");
            paperSizeChoice = new Choice();
            // Item order follows PAPER_DISPLAY_NAMES, which is the index space used by
            // findPageSize in refreshControls and by setPageSize in applySettings.
            populateChoice(paperSizeChoice, StormPageFormat.PAPER_DISPLAY_NAMES);
            
            GridBagConstraints paperPanelLabelConstraints = new GridBagConstraints();
            paperPanelLabelConstraints.fill = GridBagConstraints.NONE;
            paperPanelLabelConstraints.weightx = 0;
            paperPanelLabelConstraints.anchor = GridBagConstraints.WEST;
            paperPanelLabelConstraints.insets = new Insets(1, 1, 1, 1);
            
            addToPanel(paperSizeLabel, paperPanelLabels, paperPanelLabelConstraints, 0, 0, 1, 1);
            addToPanel(paperSizeChoice, paperPanelLabels, paperPanelLabelConstraints, 1, 0, 1, 1);
            
            paperPanel.add(paperPanelLabels);
            
            addToGrid(paperPanel, 0, 0, 3, 1);
            
            CheckboxGroup orientationCheckboxGroup = new CheckboxGroup();
            // Both boxes start unchecked in one group; refreshControls then checks exactly one of
            // them.
            portraitCheckbox = new Checkbox("Portrait", orientationCheckboxGroup, false);
            landscapeCheckbox = new Checkbox("Landscape", orientationCheckboxGroup, false);
            TitledBorderPanel layoutPanel = new TitledBorderPanel("Orientation", new FlowLayout(FlowLayout.LEFT));
            Panel layoutPanelLabels = new Panel(new GridBagLayout());
            
            GridBagConstraints layoutPanelLabelConstraints = new GridBagConstraints();
            layoutPanelLabelConstraints.fill = GridBagConstraints.NONE;
            layoutPanelLabelConstraints.weightx = 0;
            layoutPanelLabelConstraints.insets = new Insets(1, 1, 1, 1);
            layoutPanelLabelConstraints.anchor = GridBagConstraints.WEST;
            
            addToPanel(portraitCheckbox, layoutPanelLabels, layoutPanelLabelConstraints, 0, 0, 1, 1);
            addToPanel(landscapeCheckbox, layoutPanelLabels, layoutPanelLabelConstraints, 0, 1, 1, 1);
            
            layoutPanel.add(layoutPanelLabels);
            
            addToGrid(layoutPanel, 0, 1, 1, 1);
            
            shrinkCheckbox = new Checkbox("Shrink to Fit Paper Width");
            scaleField = new WholeNumberTextField(100, 3, 3);
            
            Label scaleLabel = new Label("Scale: ");
            Label percentSymbol = new Label(" %");
            
            Panel scalePanel = new Panel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            
            scalePanel.add(scaleLabel);
            scalePanel.add(scaleField);
            scalePanel.add(percentSymbol);
            
            TitledBorderPanel scaleBorderPanel = new TitledBorderPanel("Scale", new FlowLayout(FlowLayout.LEFT));
            
            Panel scaleLabelsPanel = new Panel(new GridBagLayout());
            
            GridBagConstraints scalePanelLabelConstraints = new GridBagConstraints();
            scalePanelLabelConstraints.fill = GridBagConstraints.NONE;
            scalePanelLabelConstraints.anchor = GridBagConstraints.WEST;
            scalePanelLabelConstraints.weightx = 0;
            scalePanelLabelConstraints.insets = new Insets(1, 1, 1, 1);
            
            addToPanel(scalePanel, scaleLabelsPanel, scalePanelLabelConstraints, 0, 0, 1, 1);
            addToPanel(shrinkCheckbox, scaleLabelsPanel, scalePanelLabelConstraints, 0, 1, 1, 1);
            
            scaleBorderPanel.add(scaleLabelsPanel);
            
            addToGrid(scaleBorderPanel, 2, 1, 1, 1);
            
            leftMargin = new DecimalTextField(0.0, 6, 6);
            topMargin = new DecimalTextField(0.0, 6, 6);
            rightMargin = new DecimalTextField(0.0, 6, 6);
            bottomMargin = new DecimalTextField(0.0, 6, 6);
            
            Label topLabel = new Label("Top");
            Label leftLabel = new Label("Left");
            Label rightLabel = new Label("Right");
            Label bottomLabel = new Label("Bottom", Label.LEFT);
            marginsPanel = new TitledBorderPanel("Margins (Points)", new FlowLayout(FlowLayout.LEFT));
            Panel marginsLabelsPanel = new Panel(new GridBagLayout());
            
            GridBagConstraints marginsPanelLabelConstraints = new GridBagConstraints();
            marginsPanelLabelConstraints.fill = GridBagConstraints.NONE;
            marginsPanelLabelConstraints.weightx = 0;
            marginsPanelLabelConstraints.insets = new Insets(1, 1, 1, 1);
            marginsPanelLabelConstraints.anchor = GridBagConstraints.WEST;
            
            addToPanel(topLabel, marginsLabelsPanel, marginsPanelLabelConstraints, 0, 0, 1, 1);
            addToPanel(topMargin, marginsLabelsPanel, marginsPanelLabelConstraints, 1, 0, 1, 1);
            // Blank label used as a spacer column between the Top/Left and Bottom/Right pairs; the
            // same is done for the second row.
            addToPanel(new Label("       "), marginsLabelsPanel, marginsPanelLabelConstraints, 2, 0, 1, 1);
            addToPanel(bottomLabel, marginsLabelsPanel, marginsPanelLabelConstraints, 3, 0, 1, 1);
            addToPanel(bottomMargin, marginsLabelsPanel, marginsPanelLabelConstraints, 4, 0, 1, 1);
            
            addToPanel(leftLabel, marginsLabelsPanel, marginsPanelLabelConstraints, 0, 1, 1, 1);
            addToPanel(leftMargin, marginsLabelsPanel, marginsPanelLabelConstraints, 1, 1, 1, 1);
            addToPanel(new Label("       "), marginsLabelsPanel, marginsPanelLabelConstraints, 2, 1, 1, 1);
            addToPanel(rightLabel, marginsLabelsPanel, marginsPanelLabelConstraints, 3, 1, 1, 1);
            addToPanel(rightMargin, marginsLabelsPanel, marginsPanelLabelConstraints, 4, 1, 1, 1);
            
            marginsPanel.add(marginsLabelsPanel);
            
            addToGrid(marginsPanel, 0, 2, 3, 1);
            headerLeftChoice = new Choice();
            populateChoice(headerLeftChoice, decorationNames);
            headerCenterChoice = new Choice();
            populateChoice(headerCenterChoice, decorationNames);
            headerRightChoice = new Choice();
            populateChoice(headerRightChoice, decorationNames);
            footerLeftChoice = new Choice();
            populateChoice(footerLeftChoice, decorationNames);
            footerCenterChoice = new Choice();
            populateChoice(footerCenterChoice, decorationNames);
            footerRightChoice = new Choice();
            populateChoice(footerRightChoice, decorationNames);
            // The font list is read once per panel; its order fixes the item indices in
            // fontChoice.
            fontNames = Toolkit.getDefaultToolkit().getFontList();
            fontChoice = new Choice();
            populateChoice(fontChoice, fontNames);
            fontSizeChoice = new Choice();
            populateChoice(fontSizeChoice, fontSizes);
            
            TitledBorderPanel headerFooterPanel = new TitledBorderPanel("Header & Footers", new FlowLayout(FlowLayout.LEFT));
            Panel headerFooterLabels = new Panel(new GridBagLayout());
            
            GridBagConstraints headFootSelectorConstraints = new GridBagConstraints();
            headFootSelectorConstraints.fill = GridBagConstraints.NONE;
            headFootSelectorConstraints.weightx = 0;
            headFootSelectorConstraints.insets = new Insets(1, 1, 1, 1);
            headFootSelectorConstraints.anchor = GridBagConstraints.WEST;
            
            // The column headings in row 0 are centred; the anchor goes back to WEST below for the
            // row labels and choices.
            headFootSelectorConstraints.anchor = GridBagConstraints.CENTER;
            
            addToPanel(new Label("Left:"), headerFooterLabels, headFootSelectorConstraints, 1, 0, 1, 1);
            // Columns 2 and 4 hold spacer labels, so the Left, Center and Right choices sit in
            // columns 1, 3 and 5.
            addToPanel(new Label("  "), headerFooterLabels, headFootSelectorConstraints, 2, 0, 1, 1);
            addToPanel(new Label("Center:"), headerFooterLabels, headFootSelectorConstraints, 3, 0, 1, 1);
            addToPanel(new Label("  "), headerFooterLabels, headFootSelectorConstraints, 4, 0, 1, 1);
            addToPanel(new Label("Right:"), headerFooterLabels, headFootSelectorConstraints, 5, 0, 1, 1);
            
            headFootSelectorConstraints.anchor = GridBagConstraints.WEST;
            
            addToPanel(new Label("Header"), headerFooterLabels, headFootSelectorConstraints, 0, 1, 1, 1);
            addToPanel(headerLeftChoice, headerFooterLabels, headFootSelectorConstraints, 1, 1, 1, 1);
            addToPanel(headerCenterChoice, headerFooterLabels, headFootSelectorConstraints, 3, 1, 1, 1);
            addToPanel(headerRightChoice, headerFooterLabels, headFootSelectorConstraints, 5, 1, 1, 1);
            
            addToPanel(new Label("Footer"), headerFooterLabels, headFootSelectorConstraints, 0, 2, 1, 1);
            addToPanel(footerLeftChoice, headerFooterLabels, headFootSelectorConstraints, 1, 2, 1, 1);
            addToPanel(footerCenterChoice, headerFooterLabels, headFootSelectorConstraints, 3, 2, 1, 1);
            addToPanel(footerRightChoice, headerFooterLabels, headFootSelectorConstraints, 5, 2, 1, 1);
            
            // The font row is placed in grid row 4, and no component in this panel uses row 3.
            addToPanel(new Label("Font"), headerFooterLabels, headFootSelectorConstraints, 0, 4, 1, 1);
            addToPanel(fontChoice, headerFooterLabels, headFootSelectorConstraints, 1, 4, 3, 1);
            addToPanel(fontSizeChoice, headerFooterLabels, headFootSelectorConstraints, 3, 4, 1, 1);
            
            headerFooterPanel.add(headerFooterLabels);
            
            addToGrid(headerFooterPanel, 0, 3, 3, 1);
            
            // weighty is set only now, so the empty filler panel in row 4 takes any extra height
            // and the rows above keep their preferred sizes.
            gridConstraints.weighty = 1.0;
            
            Panel finalBottomPanel = new Panel();
            addToGrid(finalBottomPanel, 0, 4, 3, 1);
            refreshControls();
            leftMargin.addTextListener(this);
            rightMargin.addTextListener(this);
            topMargin.addTextListener(this);
            bottomMargin.addTextListener(this);
            scaleField.addTextListener(this);
            shrinkCheckbox.addItemListener(this);
            paperSizeChoice.addItemListener(this);
            portraitCheckbox.addItemListener(this);
            landscapeCheckbox.addItemListener(this);
            headerLeftChoice.addItemListener(this);
            headerCenterChoice.addItemListener(this);
            headerRightChoice.addItemListener(this);
            footerLeftChoice.addItemListener(this);
            footerCenterChoice.addItemListener(this);
            footerRightChoice.addItemListener(this);
            fontChoice.addItemListener(this);
            fontSizeChoice.addItemListener(this);
        }
        
        /**
         * Sets every control on this panel from pageFormat, also resetting unitIndex. It runs once
         * from buildLayout and again from cancel, which throws away unsaved edits.
         */
        private void refreshControls() {
            
            // The page size is truncated to int and matched to a paper index, which then selects
            // an item in the paper choice. Choice.select throws IllegalArgumentException if that
            // index is outside the list.
            int paperIndex = StormPageFormat.findPageSize(new Dimension(
            (int) pageFormat.getPageWidth(), (int) pageFormat.getPageHeight()));
            
            paperSizeChoice.select(paperIndex);
            
            if (pageFormat.isScaleToFitEnabled()) {
                
                // The scale field is disabled while shrink to fit is on, but it is still filled
                // below.
                scaleField.setEnabled(false);
                
                shrinkCheckbox.setState(true);
            }else {
                
                scaleField.setEnabled(true);
                
                shrinkCheckbox.setState(false);
            }
            
            // Stored scale is a fraction. 0.857 becomes 85.7 and the int cast truncates it to 85.
            scaleField.setValue((int) (pageFormat.getScale() * 100.0));
            
            // Orientation 1 is portrait, 0 is landscape.
            if (pageFormat.getOrientation() == 1) {
                
                // In a CheckboxGroup, setting one box to true makes it the selected box, so
                // exactly one orientation is shown as checked.
                portraitCheckbox.setState(true);
                
            }else {
                
                landscapeCheckbox.setState(true);
            }
            
            // Reloading the stored unit here also overrides a unit picked on the advanced panel
            // but not yet saved. The margin fields are then rewritten in that unit.
            unitIndex = pageFormat.getPageSetupDialogUnit();
            
            updateMarginFields();
            
            // Exact match against the toolkit's font names. If no name matches, fontChoice keeps
            // its current selection.
            for (int f = 0; f < fontNames.length; f++) {
                
                if (fontNames[f].equals(
                pageFormat.getHeaderFooterFont().getName())) {
                    
                    fontChoice.select(f);
                    break;
                }
            }
            
            for (int i = 0; i < fontSizes.length; i++) {
                
                // The size is compared as text: a size of 10 becomes "10" and selects index 3. A
                // size such as 9 matches nothing.
                if (fontSizes[i].equals(
                pageFormat.getHeaderFooterFont().getSize() + "")) {
                    
                    fontSizeChoice.select(i);
                    break;
                }
            }
            
            // Each decoration's vertical and horizontal alignment picks one of the six position
            // choices, and its name picks the item through indexOfDecoration. Other alignments are
            // ignored, and choices for positions without a decoration are not reset here.
            Enumeration decoration = pageFormat.getDecoration().elements();
            
            while (decoration.hasMoreElements()) {
                
                Object nextElement = decoration.nextElement();
                
                if (!(nextElement instanceof AbstractPageDecoration)) {
                    continue;
                }
                
                AbstractPageDecoration currentDecoration =
                (AbstractPageDecoration) nextElement;
                
                if (currentDecoration.getVerticalAlignment() ==
                AbstractPageDecoration.TOP) {
                    
                    if (currentDecoration.getHorizontalAlignment() ==
                    AbstractPageDecoration.LEFT) {
                        
                        headerLeftChoice.select(indexOfDecoration(currentDecoration.getName()));
                        
                    }else if (currentDecoration.getHorizontalAlignment() ==
                    AbstractPageDecoration.CENTER) {
                        
                        headerCenterChoice.select(indexOfDecoration(currentDecoration.getName()));
                        
                    }else if (currentDecoration.getHorizontalAlignment() ==
                    AbstractPageDecoration.RIGHT) {
                        
                        headerRightChoice.select(indexOfDecoration(currentDecoration.getName()));
                    }
                    
                }else if (currentDecoration.getVerticalAlignment() ==
                AbstractPageDecoration.BOTTOM) {
                    
                    if (currentDecoration.getHorizontalAlignment() ==
                    AbstractPageDecoration.LEFT) {
                        
                        footerLeftChoice.select(indexOfDecoration(currentDecoration.getName()));
                        
                    }else if (currentDecoration.getHorizontalAlignment() ==
                    AbstractPageDecoration.CENTER) {
                        
                        footerCenterChoice.select(indexOfDecoration(currentDecoration.getName()));
                        
                    }else if (currentDecoration.getHorizontalAlignment() ==
                    AbstractPageDecoration.RIGHT) {
                        
                        footerRightChoice.select(indexOfDecoration(currentDecoration.getName()));
                    }
                }
            }
        }
        
        /**
         * Case-insensitive lookup of a decoration name in decorationNames. "url" gives 2, and an
         * unknown name gives 0, which the choices show as Blank.
         */
        private int indexOfDecoration(String name) {
            
            int found = 0;
            
            for (int i = 0; i < decorationNames.length; i++) {
                
                if (decorationNames[i].equalsIgnoreCase(name)) {
                    
                    found = i;
                    break;
                }
            }
            
            return found;
        }
        
        /**
         * Writes every control on this panel into pageFormat, then rebuilds the decorations that
         * this panel owns from the six position choices.
         */
        private void applySettings() {
            
            // Portrait is set first and switched to landscape only if that box is checked, so if
            // neither box is checked the page is portrait.
            pageFormat.setOrientation(1);
            pageFormat.setPageSize(paperSizeChoice.getSelectedIndex());
            
            if (landscapeCheckbox.getState()) {
                
                pageFormat.setOrientation(0);
            }
            
            // The typed scale is read only when shrink to fit is off. "85" is stored as 0.85, and
            // text that does not parse leaves the previous scale unchanged.
            if (shrinkCheckbox.getState()) {
                
                pageFormat.setScaleToFitEnabled(true);
                
            }else {
                
                pageFormat.setScaleToFitEnabled(false);
                
                try {
                    
                    double currentScale = Double.valueOf(scaleField.getText()).doubleValue();
                    
                    pageFormat.setScale(currentScale / 100);
                    
                } catch (NumberFormatException e) {
                }
            }
            
            // All four margins share one try block in the order left, right, top, bottom. If the
            // top text does not parse, left and right are already stored while top and bottom keep
            // their old values. Each number is wrapped in the unit class for unitIndex and passed
            // with the side codes listed above updateMarginFields.
            try {
                
                if (unitIndex == 0) {
                    
                    double leftMarginValue = Double.valueOf(leftMargin.getText()).doubleValue();
                    pageFormat.setMargin(new PointUnit(leftMarginValue), 2);
                    
                    double rightMarginValue = Double.valueOf(rightMargin.getText()).doubleValue();
                    pageFormat.setMargin(new PointUnit(rightMarginValue), 4);
                    
                    double topMarginValue = Double.valueOf(topMargin.getText()).doubleValue();
                    pageFormat.setMargin(new PointUnit(topMarginValue), 1);
                    
                    double bottomMarginValue = Double.valueOf(bottomMargin.getText()).doubleValue();
                    pageFormat.setMargin(new PointUnit(bottomMarginValue), 3);
                    
                } else if (unitIndex == 1) {
                    
                    double leftMarginValue = Double.valueOf(leftMargin.getText()).doubleValue();
                    pageFormat.setMargin(new MmUnit(leftMarginValue), 2);
                    
                    double rightMarginValue = Double.valueOf(rightMargin.getText()).doubleValue();
                    pageFormat.setMargin(new MmUnit(rightMarginValue), 4);
                    
                    double topMarginValue = Double.valueOf(topMargin.getText()).doubleValue();
                    pageFormat.setMargin(new MmUnit(topMarginValue), 1);
                    
                    double bottomMarginValue = Double.valueOf(bottomMargin.getText()).doubleValue();
                    pageFormat.setMargin(new MmUnit(bottomMarginValue), 3);
                    
                } else if (unitIndex == 2) {
                    
                    double leftMarginValue = Double.valueOf(leftMargin.getText()).doubleValue();
                    pageFormat.setMargin(new InchUnit(leftMarginValue), 2);
                    
                    double rightMarginValue = Double.valueOf(rightMargin.getText()).doubleValue();
                    pageFormat.setMargin(new InchUnit(rightMarginValue), 4);
                    
                    double topMarginValue = Double.valueOf(topMargin.getText()).doubleValue();
                    pageFormat.setMargin(new InchUnit(topMarginValue), 1);
                    
                    double bottomMarginValue = Double.valueOf(bottomMargin.getText()).doubleValue();
                    pageFormat.setMargin(new InchUnit(bottomMarginValue), 3);
                }
            } catch (NumberFormatException nfe) {}
            // Font name and size come from the arrays that filled the two choices, at their
            // selected indices. The style is always PLAIN.
            pageFormat.setHeaderFooterFont(new Font(fontNames[fontChoice.getSelectedIndex()],
            Font.PLAIN,
            Integer.parseInt(fontSizes[fontSizeChoice.getSelectedIndex()])));
            
            // Removes every decoration whose name matches any entry in decorationNames, ignoring
            // case, before the choices are added back. This keeps a position from ending up with
            // two decorations after repeated saves. Elements of other types stay.
            Vector decoration = pageFormat.getDecoration();
            
            for (int i = 0; i < decoration.size(); i++) {
                
                if (!(decoration.elementAt(i) instanceof AbstractPageDecoration)) {
                    continue;
                }
                
                AbstractPageDecoration currentDecoration =
                (AbstractPageDecoration) decoration.elementAt(i);
                
                for (int j = 0; j < decorationNames.length; j++) {
                    
                    if (decorationNames[j].equalsIgnoreCase(currentDecoration.
                    getName())) {
                        
                        decoration.removeElementAt(i);
                        // Moving i back keeps it on the element that slid into slot i. For [Title,
                        // X, URL], removing Title makes i -1, the loop's increment brings it to 0,
                        // and X is checked next.
                        i--;
                        break;
                    }
                }
            }
            
            // Decorations are appended in this order: header left, centre and right, then footer
            // left, centre and right.
            addSelectedDecoration(AbstractPageDecoration.TOP,
            AbstractPageDecoration.LEFT, headerLeftChoice.getSelectedIndex());
            
            addSelectedDecoration(AbstractPageDecoration.TOP,
            AbstractPageDecoration.CENTER,
            headerCenterChoice.getSelectedIndex());
            
            addSelectedDecoration(AbstractPageDecoration.TOP,
            AbstractPageDecoration.RIGHT,
            headerRightChoice.getSelectedIndex());
            
            
            addSelectedDecoration(AbstractPageDecoration.BOTTOM,
            AbstractPageDecoration.LEFT,
            footerLeftChoice.getSelectedIndex());
            
            addSelectedDecoration(AbstractPageDecoration.BOTTOM,
            AbstractPageDecoration.CENTER,
            footerCenterChoice.getSelectedIndex());
            
            addSelectedDecoration(AbstractPageDecoration.BOTTOM,
            AbstractPageDecoration.RIGHT,
            footerRightChoice.getSelectedIndex());
        }
        
        /**
         * Appends one decoration for a choice index at the given alignment. Index 1 is Title from
         * firstViewport, 2 is URL from viewport, 3 is Date/Time captured now, and 4 is the page
         * number decoration. Index 0 and any other value add nothing.
         */
        private void addSelectedDecoration(int vert, int horiz, int index) {
            
            if (index == 1) {
                
                pageFormat.addDecoration(new StringPageDecoration("Title",
                getViewportTitle(firstViewport),
                vert, horiz));
                
            }else if (index == 2) {
                
                pageFormat.addDecoration(new StringPageDecoration("URL",
                viewport.getLocation(),
                vert, horiz));
                
            }else if (index == 3) {
                
                SimpleDateFormat dateFormat =
                new SimpleDateFormat("EEE, d MMM yyyy hh:mm:ss a");
                
                String currentDate = dateFormat.format(new Date());
                
                pageFormat.addDecoration(new StringPageDecoration("Date/Time",
                currentDate, vert, horiz));
                
            }else if (index == 4) {
                
                pageFormat.addDecoration(new PageNumberPageDecoration("Page # of #",
                vert, horiz));
            }
        }
        
        /**
         * Applies the panel to pageFormat and clears the changed flag; it always returns false.
         */
        public boolean save() {
            applySettings();
            setHasChanged(false);
            return false;
        }
        
        /**
         * Reloads the controls from pageFormat without writing anything. It does not clear the
         * changed flag itself, and it always returns false.
         */
        public boolean cancel() {
            refreshControls();
            return false;
        }
        
        /**
         * The shrink box toggles whether the scale field is enabled. An orientation box marks a
         * change only when it differs from the stored orientation. Any other source marks a
         * change, and the shrink box also reaches that final else.
         */
        public void itemStateChanged(ItemEvent e) {
            
            if (e.getSource() == shrinkCheckbox) {
                
                if (shrinkCheckbox.getState()) {
                    
                    scaleField.setEnabled(false);
                    setHasChanged(true);
                    
                }else {
                    
                    scaleField.setEnabled(true);
                    setHasChanged(true);
                }
            }
            if (e.getSource() == portraitCheckbox) {
                
                if (pageFormat.getOrientation() != 1) {
                    
                    setHasChanged(true);
                }
                
            }else if (e.getSource() == landscapeCheckbox) {
                
                if (pageFormat.getOrientation() != 0) {
                    
                    setHasChanged(true);
                }
                
            }else {
                
                setHasChanged(true);
            }
        }
        
        /**
         * Called for edits to any of the four margin fields or the scale field.
         */
        public void textValueChanged(TextEvent e) {
            setHasChanged(true);
        }
        
        public void actionPerformed(ActionEvent e) {}
        /**
         * Sets the grid cell and span on the caller's constraints and adds the component to the
         * given panel. The caller's constraints object keeps these values afterwards.
         */
        private void addToPanel(Component object, Panel panel,
        GridBagConstraints constraints, int x, int y, int gridWidth, int gridHeight) {
            constraints.gridx = x;
            constraints.gridy = y;
            constraints.gridwidth = gridWidth;
            constraints.gridheight = gridHeight;
            panel.add(object, constraints);
        }
        
        /**
         * Same as addToPanel, but uses the shared gridConstraints and adds to this panel itself.
         */
        private void addToGrid(Component object, int x, int y, int gridWidth,
        int gridHeight) {
            gridConstraints.gridx = x;
            gridConstraints.gridy = y;
            gridConstraints.gridwidth = gridWidth;
            gridConstraints.gridheight = gridHeight;
            add(object, gridConstraints);
        }
    }
    
    /**
     * "Advanced Page Setup" panel. getPreferenceElements fills it from pageFormat and
     * setPreferenceElements writes it back. Changing the unit takes effect at once on the main
     * panel's margin fields through the shared unitIndex.
     */
    public class AdvancedPageSettingsPanel extends AbstractSettingsDialogPanel implements ItemListener {
        
        private GridBagConstraints gridConstraints;
        private Checkbox backgroundCheckbox;
        private Choice unitChoice;
        private Checkbox smartPagingCheckbox;
        private Checkbox allFramesCheckbox;
        private Checkbox asLaidOutCheckbox;
        
        public AdvancedPageSettingsPanel(AbstractSettingsDialog parentDialog) {
            
            super("Advanced Page Setup", parentDialog);
            buildLayout();
        }
        
        /**
         * Places the options in row 0, smart paging in row 2, frames in row 3 and a filler in row
         * 4, leaving row 1 empty. weighty is set just before the filler so that it takes the spare
         * height. Controls are filled before any listener is added.
         */
        private void buildLayout() {
            
            GridBagLayout topLayout = new GridBagLayout();
            gridConstraints = new GridBagConstraints();
            gridConstraints.fill = gridConstraints.HORIZONTAL;
            gridConstraints.weightx = 1.0;
            gridConstraints.anchor = gridConstraints.WEST;
            gridConstraints.insets = new Insets(2, 15, 2, 10);
            setLayout(topLayout);
            backgroundCheckbox = new Checkbox("Print Background (colors & images)");
            unitChoice = new Choice();
            
            // Items follow the row order of unitNames, so the selected index is the unit index
            // itself.
            for (int n = 0; n < unitNames.length; n++) {
            
                unitChoice.addItem(unitNames[n][1]);
            }
            
            Container miscellaneousPanel = new TitledBorderPanel("Options",
            new FlowLayout(FlowLayout.LEFT));
            Panel miscPanelInner = new Panel(new GridBagLayout());
            GridBagConstraints innerConstraints = new GridBagConstraints();
            innerConstraints.fill = innerConstraints.NONE;
            innerConstraints.weightx = 0;
            innerConstraints.insets = new Insets(1, 1, 1, 1);
            innerConstraints.anchor = innerConstraints.WEST;
            addToPanel(backgroundCheckbox, miscPanelInner, innerConstraints, 0, 0,
                2, 1);
            addToPanel(new Label("Units:"), miscPanelInner, innerConstraints, 0, 1,
                1, 1);
            addToPanel(unitChoice, miscPanelInner, innerConstraints, 1, 1, 1, 1);
            miscellaneousPanel.add(miscPanelInner);
            addToGrid(miscellaneousPanel, 0, 0, 1, 1);
            smartPagingCheckbox = new Checkbox("Use Smart Page Breaks");
            TitledBorderPanel smartPagingPanel = new TitledBorderPanel("HTML Paging",
            new FlowLayout(FlowLayout.LEFT));
            smartPagingPanel.add(smartPagingCheckbox);
            addToGrid(smartPagingPanel, 0, 2, 1, 1);
            // Both frame options start unchecked in one group; getPreferenceElements may check one
            // of them.
            CheckboxGroup framesCheckboxGroup = new CheckboxGroup();
            allFramesCheckbox = new Checkbox("All frames individually",
            framesCheckboxGroup, false);
            asLaidOutCheckbox = new Checkbox("As laid out on screen",
            framesCheckboxGroup, false);
            TitledBorderPanel framePanel = new TitledBorderPanel("Frames",
            new FlowLayout(FlowLayout.LEFT));
            Panel framePanelInner = new Panel(new GridBagLayout());
            GridBagConstraints innerConstraints2 = new GridBagConstraints();
            innerConstraints2.fill = innerConstraints2.NONE;
            innerConstraints2.weightx = 0;
            innerConstraints2.insets = new Insets(1, 1, 1, 1);
            innerConstraints2.anchor = innerConstraints2.WEST;
            addToPanel(asLaidOutCheckbox, framePanelInner, innerConstraints2, 0, 0,
                1, 1);
            addToPanel(allFramesCheckbox, framePanelInner, innerConstraints2, 0, 1,
                1, 1);
            framePanel.add(framePanelInner);
            addToGrid(framePanel, 0, 3, 1, 1);
            gridConstraints.weighty = 1;
            Panel lastPanel = new Panel();
            addToGrid(lastPanel, 0, 4, 1, 1);
            getPreferenceElements();
            unitChoice.addItemListener(this);
            backgroundCheckbox.addItemListener(this);
            unitChoice.addItemListener(this);
            smartPagingCheckbox.addItemListener(this);
            allFramesCheckbox.addItemListener(this);
            asLaidOutCheckbox.addItemListener(this);
        }
        
        /**
         * Sets the controls from pageFormat. The frame options are enabled only when more than one
         * viewport was collected. A frame print format other than 3 or 1 leaves both frame boxes
         * as they were.
         */
        public void getPreferenceElements() {
            
            if (pageFormat.isBackgroundVisible()) {
                
                backgroundCheckbox.setState(true);
            }else {
                
                backgroundCheckbox.setState(false);
            }
            
            // The stored unit index must be 0 to 2, or Choice.select throws
            // IllegalArgumentException.
            unitChoice.select(pageFormat.getPageSetupDialogUnit());
            
            if (pageFormat.isHtmlSmartPagingEnabled()) {
                
                smartPagingCheckbox.setState(true);
                
            }else {
                
                smartPagingCheckbox.setState(false);
            }
            
            if (viewports.size() > 1) {
                
                allFramesCheckbox.setEnabled(true);
                asLaidOutCheckbox.setEnabled(true);
                
            }else {
                
                allFramesCheckbox.setEnabled(false);
                asLaidOutCheckbox.setEnabled(false);
            }
            
            // Frame print format 3 prints as laid out on screen, 1 prints each frame individually.
            if (pageFormat.getFramePrintFormat() == 3) {
            
                asLaidOutCheckbox.setState(true);
            
            } else if (pageFormat.getFramePrintFormat() == 1) {
                
                allFramesCheckbox.setState(true);
            }
        }
        
        /**
         * Writes the controls into pageFormat. The frame format becomes 3 only when "As laid out
         * on screen" is checked and is 1 otherwise, including when neither box is checked or both
         * are disabled.
         */
        public synchronized void setPreferenceElements() {
            
            if (backgroundCheckbox.getState()) {
                
                pageFormat.setBackgroundVisible(true);
            }else {
                
                pageFormat.setBackgroundVisible(false);
            }
            
            if (asLaidOutCheckbox.getState()) {
                
                pageFormat.setFramePrintFormat(3);
            
            } else {
                
                pageFormat.setFramePrintFormat(1);
            }
            
            // This is the only place the chosen unit is stored in pageFormat. unitIndex itself
            // changes as soon as the choice changes.
            pageFormat.setPageSetupDialogUnit(unitChoice.getSelectedIndex());
            
            if (smartPagingCheckbox.getState()) {
                
                pageFormat.setHtmlSmartPaging(true);
            }else {
                
                pageFormat.setHtmlSmartPaging(false);
            }
        }
        
        /**
         * Writes the panel into pageFormat and clears the changed flag; it always returns false.
         */
        public boolean save() {
            
            setPreferenceElements();
            setHasChanged(false);
            
            return false;
        }
        
        /**
         * Reloads the controls but leaves unitIndex as it is; only the main panel's
         * refreshControls reads the unit back into unitIndex. It always returns false.
         */
        public boolean cancel() {
            
            getPreferenceElements();
            return false;
        }
        
        /**
         * A unit change stores the new index in the shared unitIndex and rewrites the margin
         * fields from the margins saved in pageFormat. Margins typed but not yet saved are
         * replaced; choosing Millimeters, for example, retitles the box "Margins (Millimeters)".
         * Any other source only marks the panel changed.
         */
        public void itemStateChanged(ItemEvent e) {
            
            if (e.getSource() == unitChoice) {
                
                unitIndex = unitChoice.getSelectedIndex();
                updateMarginFields();
                setHasChanged(true);
                
            }else {
                
                setHasChanged(true);
            }
        }
        
        public void actionPerformed(ActionEvent e) {}
        /**
         * Sets the grid cell and span on the caller's constraints and adds the component to the
         * given panel.
         */
        private void addToPanel(Component object, Panel panel,
        GridBagConstraints constraints, int x, int y, int gridWidth, int gridHeight) {
            constraints.gridx = x;
            constraints.gridy = y;
            constraints.gridwidth = gridWidth;
            constraints.gridheight = gridHeight;
            panel.add(object, constraints);
        }
        
        /**
         * Sets the grid cell and span on the shared gridConstraints and adds the component to this
         * panel.
         */
        private void addToGrid(Component object, int x, int y, int gridWidth,
        int gridHeight) {
            gridConstraints.gridx = x;
            gridConstraints.gridy = y;
            gridConstraints.gridwidth = gridWidth;
            gridConstraints.gridheight = gridHeight;
            add(object, gridConstraints);
        }
    }    
}
