/*
 * Shows a modal AWT dialog that previews, one page at a time, how a viewport's document will
 * print, and lets the user change page, scale, orientation, frame and page setup, or print. The
 * constructor works on a clone of the page format, collects the main viewport and its children,
 * and picks the first viewport whose pilot can create a StormPrinter. setVisible(true) builds the
 * controls only when such a printer exists. Each control handler updates pageIndex or
 * stormPageFormat, pushes the format into the printer, and marks the PrintComponent dirty so it
 * renders the page again inside a DoubleBufferPanel within a ScrollPane. showDialog returns the
 * format that is in effect when the dialog closes.
 */
package ice.ri.common.print.awt;

import ice.debug.Debug;
import ice.pilots.html4.ThePilot;
import ice.ri.common.dialog.awt.WholeNumberTextField;
import ice.ri.common.print.PrintHelper;
import ice.ri.common.print.PrintUtilities;
import ice.storm.Pilot;
import ice.storm.StormPrinter;
import ice.storm.Viewport;
import ice.storm.print.StormPageFormat;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.print.PageFormat;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

/**
 * The dialog is its own window, action and item listener; printPage calls run directly, and
 * propertyChange re-renders when content rendering reports "finished".
 */
public class PrintPreviewDialog extends Dialog implements WindowListener, ActionListener, ItemListener, Runnable, PropertyChangeListener {

     private PrintComponent printPreviewComponent;
     private Button firstPageButton;
     private Button lastPageButton;
     private Button nextPageButton;
     private Button previousPageButton;
     private Button portraitButton;
     private Button landscapeButton;
     private WholeNumberTextField pageNumberTextField;
     private Label pageTotalLabel;
     private Button printButton;
     private Button pageSetupButton;
     private Choice scaleChoice;
     private Choice frameChoice;
     private Button closeButton;
     private StormPrinter printer;
     private StormPageFormat stormPageFormat;
     private Frame parentFrame;
     /**
      * Filled by getViewAndAllChildren; the code treats index 0 as the main viewport and indexes 1
      * and up as its frames.
      */
     private Vector viewports;
     private Viewport currentViewport;
     private Viewport mainViewport;
     private boolean isFrameset;
     /**
      * Captured at construction so that dispose can restore the main viewport's zoom.
      */
     private int zoom;
     /**
      * Layout width of the current document from printer.getDimension(); the fit-to-width scale is
      * computed from it.
      */
     private double originalLayoutWidth = 0d;
     private double scale = 1.0d;
     /**
      * Indexes 0 to 12 match the first thirteen scaleChoice entries in order; index 13 ("Fit to
      * Width") falls outside this array, and getScaleChoice treats that as the fit case.
      */
     private double [] scaleLevels = {0.3d,0.4d,0.5d,0.6d,0.7d,0.8d,0.9d,1.0d,1.25d,1.5d,1.75d,2.0d,3.0d}; 
     /**
      * Zero-based page shown to the user as pageIndex+1; PrintComponent reads it directly when
      * rendering.
      */
     private int pageIndex = 0;
     /**
      * Pixels added to page width and height to size PrintComponent, which leaves room to centre
      * the page and draw its shadow.
      */
     private int pagePadding = 25;
     private ScrollPane scrollPane = null;
     /**
      * Package-private so the nested PrintComponent can invalidate and repaint it.
      */
     DoubleBufferPanel doubleBufferPanel = null;
    
    public PrintPreviewDialog(Frame parent, Viewport viewport, StormPageFormat storm_Page_Format){
         super(parent, "Print preview ", true);
         // All later edits go to this object; page setup may replace it, and showDialog returns
         // whichever object is current.
         stormPageFormat = (StormPageFormat) storm_Page_Format.clone();
         parentFrame = parent;
         mainViewport =  viewport;
         isFrameset = PrintUtilities.isFrameset(mainViewport);
         zoom = mainViewport.getZoom();
         viewports = new Vector(4, 2);
         mainViewport.getViewAndAllChildren(viewports);
         // the main frame is skipped when frames are printed separately
         final int viewportIdx = getIndexOffset();
         if (viewportIdx == 0){
           currentViewport = mainViewport;
           printer = currentViewport.getPilot().createPrinter();
         } else {
           // indexing starts with Frame 1 if the document is a frameset
           currentViewport = (Viewport)viewports.elementAt(1);
           printer = currentViewport.getPilot().createPrinter();
           // If Frame 1 cannot print, the loop tries each frame from index 1 upward and keeps the
           // first that yields a printer; when none does, currentViewport ends on the last frame
           // and printer stays null.
           if(printer == null){
             for(int i=1; i < viewports.size(); i++){
               currentViewport = (Viewport)viewports.elementAt(i);
               printer = currentViewport.getPilot().createPrinter();
               if (printer != null){
                 break;
               }
             }
           }
         }
         ice.ri.common.print.awt.PageSetupDialog  // awt
               .refreshPageDecoration(currentViewport, stormPageFormat);
         setTitle("Print preview - " + getDocumentTitle(mainViewport));
         this.addWindowListener(this);
         // A null printer leaves the dialog without a GUI; setVisible(true) then disposes it
         // instead of showing it.
         if (printer != null){
           originalLayoutWidth = printer.getDimension().width;
           // With fit enabled, a layout width of 800 and an imageable width of 600 give a scale of
           // 600/800 = 0.75; a layout of 500 gives 1.0.
           PrintUtilities.adjustScale(stormPageFormat, originalLayoutWidth);         
           printer.setStormPageFormat(stormPageFormat);
         } else {
           Debug.trace("Pilot does not support printing!");
         }
    }

     

    /**
     * Builds every control and the preview area; it needs a non-null printer for the page total
     * and PrintComponent, which setVisible guarantees.
     */
    private void setGUI(){
         // CONTROL SECTION
         closeButton = new Button("Close");
         closeButton.addActionListener(this);
         firstPageButton = new Button("|<");
         firstPageButton.addActionListener(this);
         lastPageButton = new Button(">|");
         lastPageButton.addActionListener(this);
         nextPageButton = new Button(">");
         nextPageButton.addActionListener(this);
         previousPageButton = new Button("<");
         previousPageButton.addActionListener(this);
         printButton = new Button("Print");
         printButton.addActionListener(this);
         pageSetupButton = new Button("Page Setup");
         pageSetupButton.addActionListener(this);
         portraitButton = new Button("Portrait");
         portraitButton.addActionListener(this);
         landscapeButton = new Button("Landscape");
         landscapeButton.addActionListener(this);
         scaleChoice = new Choice();
         scaleChoice.add("30%");
         scaleChoice.add("40%");
         scaleChoice.add("50%");
         scaleChoice.add("60%");
         scaleChoice.add("70%");
         scaleChoice.add("80%");
         scaleChoice.add("90%");
         scaleChoice.add("100%");
         scaleChoice.add("125%");
         scaleChoice.add("150%");
         scaleChoice.add("175%");
         scaleChoice.add("200%");
         scaleChoice.add("300%");         
         scaleChoice.add("Fit to Width");
         // Starts at 100%, then setScaleComboBoxSelection moves the selection to match the page
         // format's current scale or fit setting.
         scaleChoice.select(7);
         scaleChoice.addItemListener(this);
         setScaleComboBoxSelection();
         frameChoice = new Choice();
         buildAndUpdateFramesChoices();
         frameChoice.addItemListener(this);
         pageNumberTextField = new WholeNumberTextField(pageIndex+1, 5, 3);
         pageNumberTextField.addActionListener(this);
         // The total is read from the printer, so it reflects the format set in the constructor.
         pageTotalLabel = new Label(" of " + printer.getPageCount());
         Panel controlPanel = new Panel();
         // The frame selector is only placed on the panel for framesets, although it is always
         // created.
         if(isFrameset) {
           controlPanel.add(frameChoice);
         }
         controlPanel.add(printButton);
         controlPanel.add(pageSetupButton);
         controlPanel.add(firstPageButton);
         controlPanel.add(previousPageButton);
         controlPanel.add(pageNumberTextField);
         controlPanel.add(pageTotalLabel);
         controlPanel.add(nextPageButton);
         controlPanel.add(lastPageButton);
         controlPanel.add(scaleChoice);
         controlPanel.add(portraitButton);
         controlPanel.add(landscapeButton);
         controlPanel.add(closeButton);

         // DISPLAY SECTION
         printPreviewComponent = new PrintComponent(this, printer);
         doubleBufferPanel = new DoubleBufferPanel();
         doubleBufferPanel.add(printPreviewComponent);
         scrollPane = new ScrollPane();
         scrollPane.setBackground(Color.lightGray);
         scrollPane.add(doubleBufferPanel);
         setLayout(new BorderLayout());
         add(controlPanel, BorderLayout.NORTH);
         add(scrollPane, BorderLayout.CENTER);
         // The dialog takes the parent frame's size and sits 20 pixels right of and below the
         // parent's top-left corner.
         setSize(parentFrame.getSize().width, parentFrame.getSize().height);
         setLocation((parentFrame.getLocation().x + 20), (parentFrame.getLocation().y + 20));
    }
    
    /** 
     * Rebuilds the frame choices so that they match the
     * frame print format of the page format.
    */
    private void buildAndUpdateFramesChoices(){
         // Emptied first because page setup calls this again after the frame print format changes.
         if (frameChoice.getItemCount() > 0){
           frameChoice.removeAll();
         }
         // Whenever the main viewport is previewed (a non-frameset, a format other than 1, or a
         // frameset without frames) a single disabled entry is shown; format 1 gives one per frame.
         if (getIndexOffset() == 0){ // main frame
           frameChoice.addItem("Main frame");
           frameChoice.setEnabled(false);
         }else if (isFrameset && (stormPageFormat.getFramePrintFormat() == 1)){ // all frames
           if (frameChoice.isEnabled() == false)
               frameChoice.setEnabled(true);
           // first frame is the main frame - Frame choice starts with Frame 1
           for(int i=1;i<viewports.size();i++){
             Viewport tmp = (Viewport)viewports.elementAt(i);
             frameChoice.addItem("Frame " + tmp.getId());
           }
         }
    }

    /**
     * The title comes from the viewport name for HTML pilots, fixed labels for the text and image
     * pilots, and an empty string otherwise.
     */
    private String getDocumentTitle(Viewport viewport) {
         Pilot tmp = viewport.getPilot();
          if (tmp instanceof ThePilot) {
                 return viewport.getName();
         } else if (tmp instanceof ice.pilots.text.ThePilot) {
         return "Text Pilot";
        } else if (tmp instanceof ice.pilots.image.ThePilot) {
             return "Image Pilot";
        }
        return "";
    }
    
    /**
     * viewportIndex indexes the viewports vector, not the choice; re-selecting the current
     * viewport keeps the page, while a different one resets preview to the first page.
     */
    private void setNewPreviewViewport(int viewportIndex){
          Viewport selectedViewport = (Viewport) viewports.elementAt(viewportIndex);
          if (currentViewport == selectedViewport){
               return; // no need to reload the same Viewport again
          } else {
              pageIndex = 0;
              currentViewport = selectedViewport;
          }
          StormPrinter tmpPrinter = currentViewport.getPilot().createPrinter();
          // The old printer is disposed only once a replacement exists.
          if (tmpPrinter != null){
            printer.dispose();              
            printer = tmpPrinter;
            // The new document's width changes the fit-to-width result, so the scale is recomputed
            // from the current choice before the format is applied.
            originalLayoutWidth = printer.getDimension().width;
            stormPageFormat.setScale(getScaleChoice(scaleChoice.getSelectedIndex()));
            // Records in the format which viewport is being previewed.
            stormPageFormat.setSelectedViewportIndex(viewportIndex);
            printer.setStormPageFormat(stormPageFormat);
            printPreviewComponent.setPrinter(printer);
            printPreviewComponent.setSize(((int)(stormPageFormat.getPageWidth()))+pagePadding, ((int)(stormPageFormat.getPageHeight()))+pagePadding);
            scrollPane.validate();
            scrollPane.repaint();
          } else {  
            Debug.trace("Pilot does not support printing!");
          }
    }
    
    /**
     * Maps a scaleChoice index to a scale and, as a side effect, sets the format's fit flag. Index
     * 8 gives 1.25 with fit off. Index 13 turns fit on; with a layout width of 1000 and an
     * imageable width of 500 the scale becomes 0.5, and a layout no wider than the imageable width
     * gives 1.0. Only the fit branch stores its result in the scale field.
     */
    private double getScaleChoice(int index) {
        if (index >= 0 && index < scaleLevels.length) {
            stormPageFormat.setScaleToFitEnabled(false);
            return scaleLevels[index];
        }  else {
            stormPageFormat.setScaleToFitEnabled(true);
            if (originalLayoutWidth > stormPageFormat.getImageableWidth()) {
               scale  = (1.0 / originalLayoutWidth) * stormPageFormat.getImageableWidth();
            } else {
               scale = 1.0;
            }            
        }
        return scale;
    }
    
    /**
     * Because the dialog is modal, setVisible(true) blocks until it is hidden, so the returned
     * format includes every change made in the preview.
     */
    public StormPageFormat showDialog(){
        setVisible(true);
        return stormPageFormat;
    }
    
    /**
     * Releases the printer, then sets a zoom that differs from the original and sets the original
     * back; for a zoom of 1, aZoom is 0, so the code sets 2 and then 1. The parent is then
     * validated and repainted.
     */
    public void dispose(){
        if (printer != null){
          printer.dispose();
        }
        /* Reset the viewport zoom by setting it to a different
        value first and then back to the original zoom. */
        int aZoom = zoom - 1;
        mainViewport.setZoom( aZoom > 0 ? aZoom : zoom+1);
        mainViewport.setZoom(zoom);
        if (super.getParent() != null){
            super.getParent().validate();
            super.getParent().repaint();
        }
        super.dispose();
    }
    
    /**
     * The GUI must be built before super.setVisible, since showing a modal dialog blocks; with no
     * printer, the dialog is disposed and never shown.
     */
    public void setVisible(boolean visible) {
        if (visible){
         if (printer == null){
              dispose();
         } else {
              setGUI();
         }
        }
         if (printer != null){
           super.setVisible(visible);
         }
    }
    
    /**
     * Printing goes through a PrintHelper for the main viewport with the current format, with
     * double buffering off while the job runs. The preview printer is then replaced by a new one
     * for the current viewport and returned to the same page. Double buffering is switched back on
     * only if that printer could be created.
     */
    public void run(){
      doubleBufferPanel.setDoubleBufferedEnabled(false);
      PrintHelper printHelper = PrintUtilities.getPrintHelper(mainViewport, this.stormPageFormat);
      printHelper.print(parentFrame);
      PageSetupDialog // awt
          .refreshPageDecoration(currentViewport,stormPageFormat);
      if(printer != null) printer.dispose();
      printer = currentViewport.getPilot().createPrinter();
      if (printer != null){
        printer.setStormPageFormat(stormPageFormat);
        printer.setPageIndex(pageIndex);
        printPreviewComponent.setPrinter(printer);
        printPreviewComponent.repaint();
        doubleBufferPanel.setDoubleBufferedEnabled(true);
      }
    }
    
  /**
   * Every branch except Print falls through to the shared refresh at the end, which marks the page
   * dirty, repaints and syncs the page field and total.
   */
  public void actionPerformed(ActionEvent e){
      if (e.getSource() == closeButton){
        setVisible(false);  // close dialog
        dispose();
      } else if (e.getSource() == nextPageButton){
        // Read back from the printer; it clamps the bounds, and updateNavigationText brings the
        // dialog to the page it keeps.
        pageIndex = printer.getPageIndex(); // in case it was changed by print job
        pageIndex++;
        printer.setPageIndex(pageIndex);        
      } else if (e.getSource() == previousPageButton){
        pageIndex = printer.getPageIndex();
        pageIndex--;
        printer.setPageIndex(pageIndex);        
      } else if (e.getSource() == firstPageButton){
        pageIndex = 0;
        printer.setPageIndex(pageIndex);        
      } else if (e.getSource() == lastPageButton) {
        // A document of 12 pages gives index 11.
        pageIndex = printer.getPageCount()-1;
        printer.setPageIndex(pageIndex);        
      } else if (e.getSource() == printButton) {
        printPage(); 
        return;
      } else if (e.getSource() == pageNumberTextField){
        int value = pageNumberTextField.getValue();
        // Values outside 1 to the page count are ignored; updateNavigationText then resets the
        // field to the current page.
        if ((value >= 1) && (value <= printer.getPageCount())){
          pageIndex = value-1;
          printer.setPageIndex(pageIndex);
        }
      } else if (e.getSource() == portraitButton){
        // Portrait is applied only when the orientation actually changes, whereas Landscape is
        // always applied again.
        if (stormPageFormat.getOrientation() != PageFormat.PORTRAIT){
          stormPageFormat.setOrientation(PageFormat.PORTRAIT);
          // The scale is recomputed because a new orientation changes the imageable width that
          // fit-to-width depends on.
          stormPageFormat.setScale(getScaleChoice(scaleChoice.getSelectedIndex()));
          printer.setStormPageFormat(stormPageFormat);
          pageIndex = 0;
          printPreviewComponent.setSize(((int)(stormPageFormat.getPageWidth()))+pagePadding, ((int)(stormPageFormat.getPageHeight()))+pagePadding);
        }
      } else if (e.getSource() == landscapeButton){
        stormPageFormat.setOrientation(PageFormat.LANDSCAPE);
        stormPageFormat.setScale(getScaleChoice(scaleChoice.getSelectedIndex()));
        printer.setStormPageFormat(stormPageFormat);
        pageIndex = 0;
        printPreviewComponent.setPrinter(printer);
        printPreviewComponent.setSize(((int)(stormPageFormat.getPageWidth()))+pagePadding, ((int)(stormPageFormat.getPageHeight()))+pagePadding);
      } else if (e.getSource() == pageSetupButton){
        // Page setup is opened on the main viewport. If the frame print format changed, the frame
        // choices are rebuilt with this listener detached so the rebuild and select(0) do not fire
        // itemStateChanged. Preview then moves to the first viewport for the new format: the main
        // one at offset 0, or Frame 1 at offset 1.
        ice.ri.common.print.awt.PageSetupDialog ps // awt
           = new ice.ri.common.print.awt.PageSetupDialog(parentFrame, mainViewport, stormPageFormat);
        StormPageFormat pageFormat = ps.showDialog();
        if (pageFormat.getFramePrintFormat() != stormPageFormat.getFramePrintFormat()){
             stormPageFormat = pageFormat;
             frameChoice.removeItemListener(this);
             buildAndUpdateFramesChoices();
             frameChoice.addItemListener(this);
             frameChoice.select(0);
             setNewPreviewViewport(getIndexOffset());
        } else {
             stormPageFormat = pageFormat;
        }
        setScaleComboBoxSelection();
        PageSetupDialog // awt
          .refreshPageDecoration(currentViewport, stormPageFormat);
        // The printer gets the possibly replaced format object, so later changes go to the same
        // instance that showDialog returns.
        printer.setStormPageFormat(stormPageFormat);
        printPreviewComponent.setPrinter(printer);
        printPreviewComponent.setSize(((int)(stormPageFormat.getPageWidth()))+pagePadding, ((int)(stormPageFormat.getPageHeight()))+pagePadding);
      }
      printPreviewComponent.setPageComponentDirty();
      doubleBufferPanel.repaint();
      scrollPane.validate();
      scrollPane.repaint();
      updateNavigationText();
  }
  
  /**
   * Returns 1 only for a frameset with more than one viewport whose frame print format is 1,
   * otherwise 0; frameChoice index 0 then maps to viewport 1.
   */
  private int getIndexOffset(){
     int offset = 0;
     if (isFrameset && (viewports.size() > 1) && 
         (stormPageFormat.getFramePrintFormat() == 1)){
           offset = 1; // adjust viewport index because of 'main frame'
     }
     return offset;
  }
  
  public void itemStateChanged(ItemEvent e){
       if (e.getSource() == scaleChoice) {
            // A new scale changes the pagination, so preview returns to the first page.
            pageIndex = 0;
            scale = getScaleChoice(scaleChoice.getSelectedIndex());
            stormPageFormat.setScale(scale);
            printer.setStormPageFormat(stormPageFormat);
       } else if (e.getSource() == frameChoice) {
            // The selected entry is shifted by the offset to reach the right viewports element.
            setNewPreviewViewport(frameChoice.getSelectedIndex()+getIndexOffset());
            PageSetupDialog // awt
             .refreshPageDecoration(currentViewport,stormPageFormat);
       }
       updateNavigationText();
       printPreviewComponent.setPageComponentDirty();
       doubleBufferPanel.invalidate();
       doubleBufferPanel.repaint();
       scrollPane.validate();
       scrollPane.repaint();
   }
   
  /**
   * A non-string new value is treated as empty and ignored. When content rendering finishes, the
   * format is flagged with a changed imageable area and passed to the printer again, so the
   * preview is redrawn with the completed layout.
   */
  public void propertyChange(PropertyChangeEvent e) {
       String name = e.getPropertyName();
       String val = "";
        if (e.getNewValue() instanceof String) {
            val = (String)e.getNewValue();
        }
        if (name.equals("contentRendering") && val.equals("finished")) { 
            stormPageFormat.setImageableAreaChangedFlag(true);
            printer.setStormPageFormat(stormPageFormat);
            printPreviewComponent.setPageComponentDirty();
            doubleBufferPanel.repaint();
        }
  }

  /**
   * Printing runs synchronously on the calling thread, which for the Print button is the event
   * thread.
   */
  private void printPage(){
   run();
  }
  
  /**
   * The index is pushed to the printer and read back, so pageIndex and the field show the page the
   * printer actually holds.
   */
  private void updateNavigationText(){
      printer.setPageIndex(pageIndex);
      pageIndex = printer.getPageIndex();
      pageNumberTextField.setValue(printer.getPageIndex()+1);
      pageTotalLabel.setText(" of " + printer.getPageCount());
  }
  
  /**
   * Rounds the scale to two decimals before matching: 1.2499 becomes 1.25 and selects index 8. A
   * scale of 0.75 matches no level, so the choice falls back to 100% and the format's scale is set
   * to 1.0. In the fit case, only the fit flag and the scale field are recomputed here.
   */
  private void setScaleComboBoxSelection(){
    if (!stormPageFormat.isScaleToFitEnabled()){
       double scale = Math.round(stormPageFormat.getScale() * 100)/100.0;
       boolean found = false;
       for(int i=0;i<scaleLevels.length;i++){
         if (scale == scaleLevels[i]){
             scaleChoice.select(i);
             found = true;
             break;
         }
       }
       if (!found){
         scaleChoice.select(7); // 1.0d
         stormPageFormat.setScale(1.0);
       }
    } else {
       scaleChoice.select(13); // 'Fit to Width' option
       getScaleChoice(13);
    }
  }

  /**
   * Closing the window behaves like the Close button.
   */
  public void windowClosing(WindowEvent e) {
       setVisible(false);  // close dialog
       dispose();
  }
  
  public void windowClosed(WindowEvent ev) {
  }
  
  public void windowOpened(WindowEvent ev) {
  }
  
  public void windowIconified(WindowEvent ev) {
  }
  
  public void windowDeiconified(WindowEvent ev) {
  }
  
  public void windowActivated(WindowEvent ev) {
  }
  
  public void windowDeactivated(WindowEvent ev) {
  }
 
  /**
   * Renders the printer's current page into a cached image and draws it centred, with the
   * imageable-area outline, a border and a shadow.
   */
  static class PrintComponent extends Component {
    private StormPrinter printer;
    private StormPageFormat pageFormat;
    private Image pageImage;
    private boolean pageImageDirty;
    private final PrintPreviewDialog printPreviewDialog;
    
    PrintComponent(PrintPreviewDialog printPreviewDialog, StormPrinter p){
      this.printPreviewDialog = printPreviewDialog;
      pageImageDirty = true;
      printer = p;
      // The component always draws with the format held by its printer, and setPrinter refreshes
      // it.
      pageFormat = p.getStormPageFormat();
      setSize(((int)(pageFormat.getPageWidth()))+printPreviewDialog.pagePadding, ((int)(pageFormat.getPageHeight()))+printPreviewDialog.pagePadding);
    }
    
    public void setPrinter(StormPrinter p){
      printer = p;
      pageFormat = p.getStormPageFormat();
      printPreviewDialog.doubleBufferPanel.invalidate();
      printPreviewDialog.doubleBufferPanel.repaint();
      printPreviewDialog.scrollPane.validate();
      printPreviewDialog.scrollPane.repaint();
    }
    
    /**
     * Both size methods reset the size from the current format on each call, so the layout follows
     * changes of orientation or page size without explicit resizing.
     */
    public Dimension getSize(){
       setSize(new Dimension(((int)(pageFormat.getPageWidth()))+printPreviewDialog.pagePadding, ((int)(pageFormat.getPageHeight()))+printPreviewDialog.pagePadding));
       return super.getSize();
    }
    
    public Dimension getPreferredSize(){
       setSize(new Dimension(((int)(pageFormat.getPageWidth()))+printPreviewDialog.pagePadding, ((int)(pageFormat.getPageHeight()))+printPreviewDialog.pagePadding));
      return super.getSize();
    }
    
    public void setPageComponentDirty() {
      pageImageDirty = true;
    }
    
    /**
     * Centres the page when the component is larger: for a page 600 wide in a 625-wide component,
     * x = 12.5 and is drawn at 12. The page image is rendered again only when it is marked dirty;
     * otherwise the cached image is reused.
     */
    public void paint(Graphics g) {
      Dimension componentSize = getSize();
      double x = 0d;
      double y = 0d;
      if (pageFormat.getPageWidth() < componentSize.width)
            x = (componentSize.width - (pageFormat.getPageWidth())) / 2;
      if (pageFormat.getPageHeight() < componentSize.height)
           y = (componentSize.height - (pageFormat.getPageHeight())) / 2;
      g.setColor(Color.white);
      g.fillRect((int)x, (int)y, (int)(pageFormat.getPageWidth()), (int)(pageFormat.getPageHeight()));
      if(pageImageDirty){
        pageImage = createImage(((int)(pageFormat.getPageWidth())), ((int)(pageFormat.getPageHeight())));
        Graphics imageGraphics = pageImage.getGraphics();
        imageGraphics.setColor(Color.white);
        imageGraphics.fillRect(0, 0, (int)(pageFormat.getPageWidth()), (int)(pageFormat.getPageHeight()));
        // The page number comes from the dialog's pageIndex, not the printer's.
        printer.printPage(imageGraphics, printPreviewDialog.pageIndex);
        imageGraphics.dispose();
        pageImageDirty = false;
      }
      Graphics gg = g.create((int)x, (int)y, (int)(pageFormat.getPageWidth()), (int)(pageFormat.getPageHeight()));
      gg.drawImage(pageImage, 0, 0, this);
      gg.dispose();
      // outline of the imageable area
      g.setColor(Color.lightGray);
      // The imageable outline is offset by getMargin(2) horizontally and getMargin(1) vertically
      // from the page corner.
      g.drawRect((int)(x+pageFormat.getMargin(2)), (int)(y+pageFormat.getMargin(1)), 
        (int)(pageFormat.getImageableWidth()), (int)(pageFormat.getImageableHeight()));
        // enhance the display with a bounding box and shadows
      int shadowsize = 3;
      g.setColor(Color.black);
      g.drawRect((int)x, (int)y, (int)(pageFormat.getPageWidth()), (int)(pageFormat.getPageHeight()));
      // Two 3-pixel black bars, one right of and one below the page, form the drop shadow.
      g.fillRect((int)(x+pageFormat.getPageWidth()), (int)(y+shadowsize), shadowsize, ((int)(pageFormat.getPageHeight())));
      g.fillRect((int)(x+shadowsize), (int)(y+pageFormat.getPageHeight()), ((int)(pageFormat.getPageWidth()))-shadowsize, shadowsize);
      g.setColor(Color.lightGray);
    }

  }

  /**
   * Paints its children into an offscreen image and copies it to the screen in one step;
   * invalidate drops the image so the next paint creates one at the new size.
   */
  static class DoubleBufferPanel extends Panel {
    Image offscreen;
    boolean enabled;
    
    DoubleBufferPanel() {
      enabled = true;
    }  
  
    public void invalidate() {
      super.invalidate();
      offscreen = null;
    }
  
    public void update(Graphics g) {
      // When enabled, paint is called directly, which skips the background fill of the default
      // update.
      if (enabled) {
      paint(g);
      } else {
        super.update(g);
      }
    }
  
    public void setDoubleBufferedEnabled(boolean flag) {
      enabled = flag;
    }
    
    public void paint(Graphics g) {
      // The image is created lazily at the panel's size at paint time.
      if (offscreen == null) offscreen = createImage(getSize().width,
                             getSize().height);
      Graphics og = offscreen.getGraphics();
      og.setClip(0, 0, getSize().width, getSize().height);
      super.paint(og);
      g.drawImage(offscreen, 0, 0, null);
      og.dispose();
    }
  }
}
