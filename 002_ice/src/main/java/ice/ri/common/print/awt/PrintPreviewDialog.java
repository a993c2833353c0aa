/*
 * An AWT modal dialog previews how a viewport and its child viewports will print, page by page,
 * and sends them to an AWT PrintJob. The constructor clones the given page format, collects the
 * viewports and creates a StormPrinter for the first one; the controls are built only when
 * setVisible shows the dialog with a printer present. Button, choice and text-field events change
 * the shared pageFormat, pageIndex and printer, then mark the PrintComponent dirty so it renders
 * the current page into an offscreen image inside a DoubleBufferPanel held by a ScrollPane.
 * showDialog returns the edited page format once the modal dialog closes, and run prints and then
 * rebuilds the preview printer for the viewport on screen.
 */
package ice.ri.common.print.awt;

import ice.debug.Debug;
import ice.ri.common.dialog.awt.WholeNumberTextField;
import ice.storm.Pilot;
import ice.storm.StormPrinter;
import ice.storm.Viewport;
import ice.storm.print.StormPageFormat;
import ice.util.unit.PointUnit;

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
import java.awt.PrintJob;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Vector;

public class PrintPreviewDialog extends Dialog 
	implements WindowListener, ActionListener, ItemListener, Runnable, PropertyChangeListener {
	
	/**
	 * Draws the current page; it reads pageIndex and pageMargin from this dialog.
	 */
	private PrintComponent printComponent;
	private Button firstPageButton, lastPageButton, nextPageButton, previousPageButton;
	private Button portraitButton, landscapeButton;
	private WholeNumberTextField pageNumberField;
	private Label pageCountLabel;
	private Button printButton, pageSetupButton;
	private Choice zoomChoice;
	private Choice frameChoice;
	private Button closeButton;
	
	private StormPrinter printer;
	private StormPageFormat pageFormat;
	private Frame frame;
	private Vector viewports;
	private Viewport currentViewport;
	private Viewport sourceViewport;
	/**
	 * Content width reported by the printer's getDimension; compared with the imageable width to
	 * choose a scale-to-fit factor.
	 */
	private double printerWidth=0;
	/**
	 * Last scale-to-fit factor, written by the constructor, computeScale and run.
	 */
	private double scale = 1.0f;
	/**
	 * Entries 0 to 12 line up with the zoomChoice items; "Fit to Width" is item 13, past the
	 * array's end, which computeScale treats as scale to fit.
	 */
	private double zoomLevels[] = {.30, .40, .50, .60, .70, .80, .90, 1.0, 1.25, 1.50, 1.75, 2.0, 3.0};
	/**
	 * Zero-based page shown; PrintComponent.paint renders this index, not the printer's own.
	 */
	private int pageIndex = 0;
	/**
	 * Pixels added to the page width and height to size the PrintComponent, leaving room around
	 * the page for centering and the shadow.
	 */
	private int pageMargin = 25;
	private ScrollPane scrollPane = null;
	
	/**
	 * Parent of printComponent inside the scroll pane; the printing code switches its buffering
	 * off and back on.
	 */
	DoubleBufferPanel doubleBufferPanel = null;
	
	public PrintPreviewDialog(Frame frame, Viewport sourceViewport, StormPageFormat pageFormat) {
		super(frame, "Print preview ", true);
		// Edits work on a clone, so the caller's format stays unchanged and the edited copy is
		// handed back by showDialog.
		this.pageFormat = (StormPageFormat) pageFormat.clone();
		this.frame = frame;
		this.sourceViewport = sourceViewport;
		this.viewports = new Vector();
		
		// The collected order fixes the indexes used by frameChoice, showViewport and
		// setSelectedViewportIndex.
		sourceViewport.getViewAndAllChildren(this.viewports);
				
		this.currentViewport = (Viewport) this.viewports.elementAt(0);
		this.pageFormat.setSelectedViewportIndex(0);
		
		PageSetupDialog.refreshPageDecoration(this.currentViewport, this.pageFormat);
				
		this.setTitle("Print preview - " + getViewportTitle(sourceViewport));
		this.addWindowListener(this);
		
		// A pilot that cannot make a printer ends up here as a NullPointerException; returning
		// leaves printer null, so setVisible never shows the dialog.
		try {
			this.printer = this.currentViewport.getPilot().createPrinter();
		}
		catch (NullPointerException e) {
			Debug.trace("Pilot does not support property " + e);
			return;
		}
		if (this.printer != null) {
			this.printerWidth = printer.getDimension().width;
			// The fit factor is imageable width over content width: content 800 wide on a 600-wide
			// imageable area gives 0.75.
			if (pageFormat.isScaleToFitEnabled() && this.printerWidth > pageFormat.getImageableWidth())
			{				
				scale = (1/this.printerWidth) * this.pageFormat.getImageableWidth();				
				this.pageFormat.setScale(scale);
			}
			else if (pageFormat.isScaleToFitEnabled())
			{				
				// Scale to fit never enlarges: content that already fits prints at full size.
				this.pageFormat.setScale(1.0);
			}				
			this.printer.setStormPageFormat(this.pageFormat);
		}	
	}

	/**
	 * Runs on every setVisible(true) and creates new controls each time, after the printer exists.
	 */
	private void initComponents() {
		this.closeButton = new Button("Close");
		closeButton.addActionListener(this);
		
		this.firstPageButton = new Button("|<");
		this.firstPageButton.addActionListener(this);
		this.lastPageButton = new Button(">|");
		this.lastPageButton.addActionListener(this);
		this.nextPageButton = new Button(">");
		this.nextPageButton.addActionListener(this);
		this.previousPageButton = new Button("<");
		this.previousPageButton.addActionListener(this);
		this.printButton = new Button("Print");
		this.printButton.addActionListener(this);
	
		this.pageSetupButton = new Button("Page Setup");
		this.pageSetupButton.addActionListener(this);
	
		this.portraitButton = new Button("Portrait");
		this.portraitButton.addActionListener(this);
		this.landscapeButton = new Button("Landscape");
		this.landscapeButton.addActionListener(this);
		
		this.zoomChoice = new Choice();
		
		this.zoomChoice.add("30%");
		this.zoomChoice.add("40%");
		this.zoomChoice.add("50%");
		this.zoomChoice.add("60%");
		this.zoomChoice.add("70%");
		this.zoomChoice.add("80%");
		this.zoomChoice.add("90%");
		this.zoomChoice.add("100%");
		this.zoomChoice.add("125%");
		this.zoomChoice.add("150%");
		this.zoomChoice.add("175%");
		this.zoomChoice.add("200%");
		this.zoomChoice.add("300%");
		this.zoomChoice.add("Fit to Width");
		// Index 7 is "100%", the default before selectZoomLevel matches the page format's own
		// scale.
		this.zoomChoice.select(7);
		this.zoomChoice.addItemListener(this);
		
		
		this.selectZoomLevel();
		
		this.frameChoice = new Choice();
		Enumeration viewportList = this.viewports.elements();
		Viewport vp;
		while (viewportList.hasMoreElements()) {
			vp = (Viewport) viewportList.nextElement();
			// Items follow the viewports order, so a selected index is also an index into
			// viewports.
			frameChoice.addItem("Frame "+vp.getId());
		}
		this.frameChoice.addItemListener(this);
				
		// The field shows a one-based page number, pageIndex plus one.
		this.pageNumberField = new WholeNumberTextField(this.pageIndex+1, 5, 3);
		this.pageNumberField.addActionListener(this);
		
		this.pageCountLabel = new Label(" of " + this.printer.getPageCount());
		
		Panel buttonPanel = new Panel();
		// The frame choice appears only when there is more than one viewport to pick from.
		if (this.viewports.size() > 1)
			buttonPanel.add(frameChoice);
		buttonPanel.add(this.printButton);
		buttonPanel.add(this.pageSetupButton);
		buttonPanel.add(this.firstPageButton);
		buttonPanel.add(this.previousPageButton);
		buttonPanel.add(this.pageNumberField);
		buttonPanel.add(this.pageCountLabel);
		buttonPanel.add(this.nextPageButton);
		buttonPanel.add(this.lastPageButton);
		buttonPanel.add(this.zoomChoice);
		buttonPanel.add(this.portraitButton);
		buttonPanel.add(this.landscapeButton);	
		
		//use of a component within double buffered panel
		//to force the cursor to erase properly in the scrolled page 
		this.printComponent = new PrintComponent(this.printer);
		this.doubleBufferPanel = new DoubleBufferPanel();
		this.doubleBufferPanel.add(this.printComponent);
		
		this.scrollPane = new ScrollPane();
		this.scrollPane.setBackground(Color.lightGray);
		this.scrollPane.add(doubleBufferPanel);
		this.setLayout(new BorderLayout());
		this.add(buttonPanel, BorderLayout.NORTH);
		this.add(this.scrollPane, BorderLayout.CENTER);		
		// The preview takes the owner frame's size and sits 20 pixels right of and below it.
		this.setSize(this.frame.getSize().width, this.frame.getSize().height);
		this.setLocation(this.frame.getLocation().x + 20, this.frame.getLocation().y + 20);
	}

	/**
	 * Only the html4 pilot contributes the viewport's name; text and image pilots give fixed
	 * labels, and any other pilot gives an empty string.
	 */
	private String getViewportTitle(Viewport vp) {
		Pilot pilot = vp.getPilot();
		if (pilot instanceof ice.pilots.html4.ThePilot)
			return vp.getName();
		
		if (pilot instanceof ice.pilots.text.ThePilot)
			return "Text Pilot";
			
		if (pilot instanceof ice.pilots.image.ThePilot)
			return "Image Pilot";
		
		return "";
	}
	
	/**
	 * This switches the preview to another viewport. A new printer is created for the chosen pilot
	 * and the old one is disposed, and the preview restarts at the first page. A pilot that cannot
	 * print gives no printer, and the preview then stays as it is.
	 */
	private void showViewport(int index) {
		// The new printer is made before the old one is disposed, so returning on null keeps the
		// current printer usable.
		StormPrinter chosenPrinter = ((Viewport) this.viewports.elementAt(index)).getPilot().createPrinter();
		if (chosenPrinter == null)
			return;
		//force the display on the first page
		pageIndex = 0;
		currentViewport = (Viewport) this.viewports.elementAt(index);
		this.printer.dispose();
		
		this.printer = chosenPrinter;
		
		printerWidth = printer.getDimension().width;
		// The zoom currently selected is applied to the new content width.
		this.pageFormat.setScale(computeScale(this.zoomChoice.getSelectedIndex()));
		this.pageFormat.setSelectedViewportIndex(index);
		
		this.printer.setStormPageFormat(this.pageFormat);
		this.printComponent.setPrinter(printer);
		// Resized because the new format's page size may differ.
		this.printComponent.setSize((int) this.pageFormat.getPageWidth()+pageMargin,
					(int) this.pageFormat.getPageHeight()+pageMargin);
		
		this.scrollPane.validate();
		this.scrollPane.repaint();
	}
		
	/**
	 * Side effects on pageFormat: an index inside zoomLevels turns scale to fit off and returns
	 * that level; any other index, such as 13 for "Fit to Width" or -1 with nothing selected,
	 * turns it on.
	 */
	private double computeScale(int index) {
		if (index < 0 || index >= zoomLevels.length) {
			this.pageFormat.setScaleToFitEnabled(true);
			
			// shrink only when the printer content is wider than the imageable area
			if (this.printerWidth > this.pageFormat.getImageableWidth())
			{				
				// Content 1000 wide on a 500-wide imageable area gives 0.5 here; content narrower
				// than the area gives 1.0.
				scale = (1/this.printerWidth) * this.pageFormat.getImageableWidth();
			}
			else
				scale = 1.0;
			return scale;
		}
			
		this.pageFormat.setScaleToFitEnabled(false);		
				
		return this.zoomLevels[index];
	}
		
	/**
	 * For a modal AWT dialog setVisible(true) returns only once the dialog is hidden; the format
	 * returned may be the one the page setup dialog produced.
	 */
	public StormPageFormat showDialog() {
		this.setVisible(true);
			
		return this.pageFormat;		
	}

	/**
	 * The preview printer is released before the owner is refreshed.
	 */
	public void dispose() {		
		if (this.printer != null)
			this.printer.dispose();
		
		Viewport vp = (Viewport) this.viewports.elementAt(0);
        // The first collected viewport's zoom is set twice in a row, ending at the second value,
        // before the owner is revalidated and repainted.
        vp.setZoom(255);		
        vp.setZoom(256);
        
		if (super.getParent() != null) {
			super.getParent().validate();
			super.getParent().repaint();
		}
		
		super.dispose();
	}
	
	/**
	 * Controls are rebuilt each time the dialog becomes visible. A pilot that cannot print gives no
	 * printer, and the dialog is then not shown.
	 */
	public void setVisible(boolean state) {
		if (this.printer == null)
			state = false;
		if (state)
			this.initComponents();
		
		super.setVisible(state);
	}
	
	//used when handling the Print command
	public void run() {
		
		//disable double buffering to allow images to print
		this.doubleBufferPanel.setDoubleBufferedEnabled(false);
		
		// Viewports are collected again so the printout covers the children present now.
		this.viewports = new Vector();
		
		this.sourceViewport.getViewAndAllChildren(this.viewports);
		
		// getPrintJob shows the platform print dialog and returns null when it is cancelled, in
		// which case nothing is printed and the preview is left untouched.
		PrintJob printJob = Toolkit.getDefaultToolkit().getPrintJob(
			this.frame, "ICEBrowser", null);
		
		if (printJob != null) {
			// The preview printer is released here; a new one is made after printing.
			this.printer.dispose();
			
			// Format value 3 prints only the first collected viewport; value 1 prints every
			// viewport that yields a printer.
			if (this.pageFormat.getFramePrintFormat() == 3) {
				Viewport vp = (Viewport) this.viewports.elementAt(0);
				this.printer = vp.getPilot().createPrinter();
				this.printerWidth = printer.getDimension().width;
				
				PageSetupDialog.refreshPageDecoration(vp, this.pageFormat);
				
				Dimension pageDimension = printJob.getPageDimension();
				// The job's page dimension decides orientation and page size, and these stay in
				// pageFormat after printing, so the preview then shows the job's page size.
				this.pageFormat.setOrientation(pageDimension);
				this.pageFormat.setPageSize(new PointUnit(pageDimension.getSize().width),
					new PointUnit(pageDimension.getSize().height));
					
				//scale to fit
				if (this.pageFormat.isScaleToFitEnabled() && this.printerWidth > this.pageFormat.getImageableWidth()) {
					scale = (1/this.printerWidth) * this.pageFormat.getImageableWidth();
					this.pageFormat.setScaleToFitEnabled(true);
					this.pageFormat.setScale(scale);
				}
				else if (this.pageFormat.isScaleToFitEnabled())
					this.pageFormat.setScale(1.0);
								
				this.printer.setStormPageFormat(this.pageFormat);
				
				for (int i = 0; i < this.printer.getPageCount(); i++) {
					// Each PrintJob.getGraphics call starts a new printed page, and disposing that
					// Graphics finishes it.
					Graphics g = printJob.getGraphics();
                    this.printer.printPage(g, i);
					g.dispose();
				}
				
				printJob.end();
				this.printer.dispose();
			}
			else if (this.pageFormat.getFramePrintFormat() == 1) {
				Viewport vp = (Viewport) this.viewports.elementAt(0);				
			
				Dimension pageDimension = printJob.getPageDimension();
				this.pageFormat.setOrientation(pageDimension);
				this.pageFormat.setPageSize(new PointUnit(pageDimension.getSize().width),
					new PointUnit(pageDimension.getSize().height));
				
				for (int k = 0; k < this.viewports.size(); k++) {
					vp = (Viewport) this.viewports.elementAt(k);
					
					this.printer = vp.getPilot().createPrinter();
					// Viewports whose pilot gives no printer are skipped; the others share one
					// pageFormat, whose scale is recomputed per viewport.
					if (this.printer == null)
						continue;
					
					this.printerWidth = printer.getDimension().width;
					if (this.pageFormat.isScaleToFitEnabled() && this.printerWidth > this.pageFormat.getImageableWidth()) {
						scale = (1/this.printerWidth) * this.pageFormat.getImageableWidth();
						this.pageFormat.setScaleToFitEnabled(true);
						this.pageFormat.setScale(scale);
					}
					else if (this.pageFormat.isScaleToFitEnabled())
						this.pageFormat.setScale(1.0);
					
					// Decoration is refreshed for each viewport before its format is set on the
					// printer.
					PageSetupDialog.refreshPageDecoration(vp, this.pageFormat);
					this.printer.setStormPageFormat(this.pageFormat);
					for (int i = 0; i < this.printer.getPageCount(); i++) {
						Graphics g = printJob.getGraphics();
						this.printer.printPage(g, i);
						g.dispose();
					}
					
					this.printer.dispose();
				}
				
				printJob.end();
			}
			
			// The printing loops replace and dispose this.printer and set printerWidth and the
			// scale for each printed viewport, so a fresh printer for the previewed viewport, its
			// width and the preview's scale are installed, at the page shown, before the preview
			// repaints.
			PageSetupDialog.refreshPageDecoration(this.currentViewport, this.pageFormat);
			this.printer = this.currentViewport.getPilot().createPrinter();
			this.printerWidth = printer.getDimension().width;
			this.pageFormat.setScale(computeScale(this.zoomChoice.getSelectedIndex()));
			this.printer.setStormPageFormat(this.pageFormat);
			// The preview returns to the page shown before printing.
			this.printer.setPageIndex(this.pageIndex);
			this.printComponent.setPrinter(printer);
			this.printComponent.repaint();
		}
		
		//renable buffering for the screen rendering
		this.doubleBufferPanel.setDoubleBufferedEnabled(true);
	}
	
	/**
	 * Every branch except Print ends in the shared repaint and updatePageControls.
	 */
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == this.closeButton) {
			this.setVisible(false);
			this.dispose();
		}
		else if (evt.getSource() == this.nextPageButton) {
			// Next and previous start from the printer's index; updatePageControls later writes
			// pageIndex back and reads the printer's index again, so whatever index the printer
			// keeps becomes pageIndex.
			this.pageIndex = this.printer.getPageIndex();
			this.pageIndex++;
			this.printer.setPageIndex(this.pageIndex);
		}
		else if (evt.getSource() == this.previousPageButton) {
			this.pageIndex = this.printer.getPageIndex();
			this.pageIndex--;
			this.printer.setPageIndex(this.pageIndex);
		}
		else if (evt.getSource() == this.firstPageButton) {
			this.pageIndex = 0;
			this.printer.setPageIndex(this.pageIndex);
		}
		else if (evt.getSource() == this.lastPageButton) {
			this.pageIndex =  this.printer.getPageCount() - 1;
			this.printer.setPageIndex(this.pageIndex);
		}
		else if (evt.getSource() == this.printButton) {
			// Returns early: run repaints the preview itself.
			this.printDocument();
			return;
		}
		else if (evt.getSource() == this.pageNumberField) {
			// Out-of-range numbers are ignored, and updatePageControls resets the field to the
			// page shown.
			int value = this.pageNumberField.getValue();
			if (value >= 1 && value <= this.printer.getPageCount()) {				
				this.pageIndex = value - 1;
				this.printer.setPageIndex(this.pageIndex);
			}
		}
		
		//get the first page displayed before changing the page orientation
		else if (evt.getSource() == this.portraitButton) {
			// Applied only when the orientation actually changes, whereas landscape is always
			// reapplied.
			if (this.pageFormat.getOrientation() != 1) {
				this.pageFormat.setOrientation(1);
				// The scale is recomputed because the page width, and with it the fit factor,
				// depends on orientation.
				this.pageFormat.setScale(computeScale(zoomChoice.getSelectedIndex()));
				this.printer.setStormPageFormat(this.pageFormat);
				this.pageIndex = 0;
				this.printComponent.setSize(
					(int) this.pageFormat.getPageWidth()+pageMargin,
					(int) this.pageFormat.getPageHeight()+pageMargin);
			}
		}
		else if (evt.getSource() == this.landscapeButton) {
			this.pageFormat.setOrientation(0);
			this.pageFormat.setScale(computeScale(zoomChoice.getSelectedIndex()));
			this.printer.setStormPageFormat(this.pageFormat);
			this.pageIndex = 0;
			this.printComponent.setPrinter(printer);
			this.printComponent.setSize(
				(int) this.pageFormat.getPageWidth()+pageMargin,
				(int) this.pageFormat.getPageHeight()+pageMargin);
		}
		else if (evt.getSource() == this.pageSetupButton) {		
			// The page setup dialog returns a format that replaces the current one, so the zoom
			// choice and frame choice are synced to it.
			this.pageFormat = new PageSetupDialog(this.frame, this.sourceViewport, this.pageFormat).showDialog();
			this.selectZoomLevel();
			this.frameChoice.select(this.pageFormat.getSelectedViewportIndex());
			// Selecting a Choice item from code fires no ItemEvent, so the viewport switch is made
			// here directly.
			this.showViewport(this.frameChoice.getSelectedIndex());
			PageSetupDialog.refreshPageDecoration(this.currentViewport, this.pageFormat);
			this.printer.setStormPageFormat(this.pageFormat);
			this.printComponent.setPrinter(this.printer);
			this.printComponent.setSize(
				(int) this.pageFormat.getPageWidth()+pageMargin,
				(int) this.pageFormat.getPageHeight()+pageMargin);
		}
		
		// The page is rendered again only because it is marked dirty before the repaint.
		this.printComponent.setPageComponentDirty();
		this.doubleBufferPanel.repaint();
		this.scrollPane.validate();
		this.scrollPane.repaint();
		
		this.updatePageControls();
	}
	
	/**
	 * Both choices reset the view: a zoom change goes back to page one because the page count can
	 * change with scale.
	 */
	public void itemStateChanged(ItemEvent evt) {
		
		if (evt.getSource() == this.zoomChoice) {
			this.pageIndex = 0;
			scale = this.computeScale(this.zoomChoice.getSelectedIndex());
			this.pageFormat.setScale(scale);
			this.printer.setStormPageFormat(this.pageFormat);
		}
		else if (evt.getSource() == this.frameChoice) {
			// showViewport already restarts at page one with the current zoom.
			this.showViewport(this.frameChoice.getSelectedIndex());
			PageSetupDialog.refreshPageDecoration(this.currentViewport, this.pageFormat);
		}
		
		this.updatePageControls();
		this.printComponent.setPageComponentDirty();
		this.doubleBufferPanel.invalidate();
		this.doubleBufferPanel.repaint();
		this.scrollPane.validate();
		this.scrollPane.repaint();
	}
	
	/**
	 * Only String values are compared; any other new value leaves value empty, so it never
	 * matches.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		String value = "";
		if (evt.getNewValue() instanceof String)
			value = (String) evt.getNewValue();
			
		if (prop.equals("contentRendering") && value.equals("finished")) {
		    //update the size of the pageformat to handle viewport sizing
            this.pageFormat.setImageableAreaChangedFlag(true);
			this.printer.setStormPageFormat(this.pageFormat);
			this.printComponent.setPageComponentDirty();
			this.doubleBufferPanel.repaint();
		}
	}
	
	/**
	 * Printing runs on the calling thread, here the event thread, because run is called directly.
	 */
	private void printDocument() {
		this.run();
	}
	
	/**
	 * The printer has the last word: pageIndex, the number field and the count label all follow
	 * its index and page count.
	 */
	private void updatePageControls() {
		this.printer.setPageIndex(this.pageIndex);
		this.pageIndex = this.printer.getPageIndex();
		this.pageNumberField.setValue(this.printer.getPageIndex() + 1);
		this.pageCountLabel.setText(" of " + this.printer.getPageCount());
	}
	
	/**
	 * Maps the format's scale back to a zoom item, or picks "Fit to Width" when scale to fit is
	 * on.
	 */
	private void selectZoomLevel() {
		if (!this.pageFormat.isScaleToFitEnabled()) {
		// Rounded to two decimals: 0.5049 becomes 0.5, matching item 2, "50%"; the division yields
		// the same double as the array literal, so == can match.
		double scale = Math.round(this.pageFormat.getScale() * 100.0) / 100.0;
		boolean found = false;
		
		for (int i = 0; i < this.zoomLevels.length; i++)
			if (scale == this.zoomLevels[i]) {
				this.zoomChoice.select(i);
				found = true;
				break;
			}
		
		// A scale not in the list, such as 0.75, falls back to 100% and sets the format's scale to
		// 1.0.
		if (!found) {
			this.zoomChoice.select(7);
			this.pageFormat.setScale(1.0);
		}
		}
		else {
			this.zoomChoice.select(13);
			// Index 13 takes the fit branch, turning scale to fit on and refreshing the scale
			// field from printerWidth.
			this.computeScale(13);	
		}
	}

	/**
	 * Closing the window does the same as the Close button.
	 */
	public void windowClosing(WindowEvent evt) {
		this.setVisible(false);
		this.dispose();
	}
	public void windowClosed(WindowEvent evt) {}
	public void windowOpened(WindowEvent evt) {}
	public void windowIconified(WindowEvent evt) {}
	public void windowDeiconified(WindowEvent evt) {}
	public void windowActivated(WindowEvent evt) {}
	public void windowDeactivated(WindowEvent evt) {}	
	
	//This panel suppress main component's repaint() when double buffer is enabled
	class DoubleBufferPanel extends Panel {
		
		/**
		 * Dropped by invalidate so the next paint creates an image of the panel's new size.
		 */
		Image offscreen;
		boolean enabled = true;
		
		public void invalidate() {
			super.invalidate();
			offscreen = null;
		}
		
		/**
		 * When enabled, update skips the default background clear and paints straight from the
		 * buffer, avoiding flicker.
		 */
		public void update(Graphics g) {
			if (enabled)
				paint(g);
			else
				super.update(g);
		}
		
		public void setDoubleBufferedEnabled(boolean state) {
			enabled = state; 
		}
		
		/**
		 * Children are painted into the offscreen image and copied to the screen with one
		 * drawImage.
		 */
		public void paint(Graphics g) {
			if (offscreen == null)
				offscreen = createImage(
					getSize().width,
					getSize().height
				);
			
			Graphics offscreenGraphics = offscreen.getGraphics();
			// Clipped to the panel so children draw only inside the buffer's area.
			offscreenGraphics.setClip(0, 0, getSize().width, getSize().height);
			super.paint(offscreenGraphics);
			g.drawImage(offscreen, 0, 0, null);
			offscreenGraphics.dispose();
		}
	}
	
	/**
	 * Lightweight view of one page: white sheet, rendered content, imageable-area outline and a
	 * drop shadow.
	 */
	class PrintComponent extends Component {
		private StormPrinter printer;
		private StormPageFormat pageFormat;
		private Image offscreen;
	
		PrintComponent(StormPrinter p) {
			this.printer = p;
			this.pageFormat = p.getStormPageFormat();
			// Initial size is the page size plus pageMargin.
			this.setSize((int) this.pageFormat.getPageWidth()+pageMargin,(int) this.pageFormat.getPageHeight()+pageMargin);
		}
	
		public void setPrinter(StormPrinter p) {
			this.printer = p;
			this.pageFormat = p.getStormPageFormat();
			
			PrintPreviewDialog.this.doubleBufferPanel.invalidate();
			PrintPreviewDialog.this.doubleBufferPanel.repaint();
			PrintPreviewDialog.this.scrollPane.validate();
			PrintPreviewDialog.this.scrollPane.repaint();
		}
		
		
		/**
		 * Each call resets the size from the current page format, so size follows scale and
		 * orientation changes even without an explicit setSize.
		 */
		public Dimension getSize() {
			this.setSize((int) this.pageFormat.getPageWidth()+pageMargin,(int) this.pageFormat.getPageHeight()+pageMargin);
			return super.getSize();
		}
		
		/**
		 * The layout asks for this, so the scroll pane's content grows or shrinks with the page.
		 */
		public Dimension getPreferredSize() {
			this.setSize((int) this.pageFormat.getPageWidth()+pageMargin,(int) this.pageFormat.getPageHeight()+pageMargin);
			return super.getSize();
		}
		
		/**
		 * Starts dirty so the first paint renders; callers mark it dirty after any change to page,
		 * scale or format.
		 */
		boolean pageDirty = true;
		public void setPageComponentDirty() {
			this.pageDirty = true;
		}
	
		/**
		 * Size is always page plus pageMargin, so the page is centered with half the margin on
		 * each side: 25 extra pixels give x = 12.5, drawn at 12.
		 */
		public void paint(Graphics g) {
			Dimension size = this.getSize();
			double x=0, y=0;
			if (this.pageFormat.getPageWidth() < size.width)
				x = (size.width - this.pageFormat.getPageWidth())/2;
			
			if (this.pageFormat.getPageHeight() < size.height)
				y = (size.height - this.pageFormat.getPageHeight())/2;
			 
			g.setColor(Color.white);
			g.fillRect((int)x, (int)y, (int)this.pageFormat.getPageWidth(),(int)this.pageFormat.getPageHeight());
			
			//only create the image buffer used to print page
			//when the page is dirty
			if (this.pageDirty)
			{
				// The page is rendered into a fresh image only when dirty; otherwise the cached
				// image from the last render is reused.
				this.offscreen = this.createImage((int)this.pageFormat.getPageWidth(),
						(int)this.pageFormat.getPageHeight());
				Graphics gr = this.offscreen.getGraphics();
				gr.setColor(Color.white);
				gr.fillRect(0,0,(int)this.pageFormat.getPageWidth(),(int)this.pageFormat.getPageHeight());
				printer.printPage(gr, pageIndex);
				gr.dispose();
				//mark the page clean to avoid unecessary rendering
				this.pageDirty = false;
			}
	
			// A child Graphics at the page corner, clipped to the page, keeps the image inside the
			// sheet.
			Graphics pageGraphics = g.create((int)x,(int)y,(int)this.pageFormat.getPageWidth(),
												(int)this.pageFormat.getPageHeight());

			pageGraphics.drawImage(this.offscreen, 0, 0, this);
			pageGraphics.dispose();
			
			g.setColor(Color.lightGray);
			// The imageable area is outlined in light gray, offset from the page corner by two of
			// the format's margins.
			g.drawRect(
					(int)(x + this.pageFormat.getMargin(2)), 
					(int)(y + this.pageFormat.getMargin(1)),
					(int)this.pageFormat.getImageableWidth(),
					(int)this.pageFormat.getImageableHeight());
			
			// The shadow is a 3-pixel strip along the right and bottom edges, started 3 pixels in
			// so it looks offset from the sheet.
			int shadowOffset = 3;
			g.setColor(Color.black);
			g.drawRect((int)x, (int)y, (int)this.pageFormat.getPageWidth(), (int)this.pageFormat.getPageHeight());
			g.fillRect((int)(x+this.pageFormat.getPageWidth()),(int)(y+shadowOffset),
				shadowOffset, (int)this.pageFormat.getPageHeight());
			g.fillRect((int)(x+shadowOffset),(int)(y+this.pageFormat.getPageHeight()),
				(int)this.pageFormat.getPageWidth()-shadowOffset, shadowOffset);
			
			g.setColor(Color.lightGray);
		}
	}
}
