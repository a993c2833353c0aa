/*
 * Shows a modal dialog that lists, by name, every pilot and scripter the base's factories report
 * as loaded, next to a read-only panel describing the selected name. The constructor fills the
 * list and two name-keyed tables only once, so plugins loaded afterwards appear only in a newly
 * built dialog. Selecting a name looks it up in the pilot table first, then in the scripter table,
 * and writes its details. The Done button and closing the window both hide and dispose the dialog.
 */
package ice.browser;

import ice.storm.PilotInfo;
import ice.storm.ScripterInfo;
import ice.storm.StormBase;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.List;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.Hashtable;

public class ListDialog extends Dialog implements WindowListener, ItemListener, ActionListener {

    private List names;
    private TextArea info;
    private Button done;

    /**
     * Maps each listed pilot name to its info. A repeated name keeps the last entry put, while the
     * list still shows every entry.
     */
    private Hashtable pilotInfos = new Hashtable();
    private Hashtable scripterInfos = new Hashtable();

    public ListDialog(Frame frame, StormBase base) {
	super(frame, "Pilots and Scripters", true);
	addWindowListener(this);

	names = new List(10);
	names.addItemListener(this);
	names.setForeground(Color.white);
	names.setBackground(Color.black);
	info = new TextArea(12,50);
	info.setEditable(false);
	info.setFont(new Font("Monospaced", Font.PLAIN, 12));

	Enumeration pi = base.getPilotFactory().getAllPilotInfos();
	Enumeration si = base.getScripterFactory().getAllScripterInfos();
	while(pi.hasMoreElements()) {
	    PilotInfo p = (PilotInfo) pi.nextElement();
	    // Pilots that are not loaded are skipped, so they are neither listed nor described.
	    if(p.isLoaded()) {
		names.add(p.getName());
		pilotInfos.put(p.getName(), p);
	    }
	}
	while(si.hasMoreElements()) {
	    ScripterInfo s = (ScripterInfo) si.nextElement();
	    if(s.isLoaded()) {
		names.add(s.getName());
		scripterInfos.put(s.getName(), s);
	    }
	}
	
	done = new Button("Done");
	done.addActionListener(this);

	Panel p = new Panel();
	p.setLayout(new BorderLayout());
	p.add(names, BorderLayout.CENTER);
	p.add(done, BorderLayout.SOUTH);
	
	setLayout(new BorderLayout());
	add(p, BorderLayout.WEST);
	add(info, BorderLayout.CENTER);
	pack();
	Point pp  = frame.getLocation();
	// The dialog opens 10 pixels right of and below the owning frame's corner.
	setLocation(pp.x + 10, pp.y + 10);
    }

    public void itemStateChanged(ItemEvent e) {
	String str = names.getSelectedItem();
	info.setText("");
	// With no selection, the info panel is left cleared.
	if(str == null)
	    return;
	PilotInfo p = (PilotInfo) pilotInfos.get(str);
	ScripterInfo s = (ScripterInfo) scripterInfos.get(str);
	// A name used by both a pilot and a scripter is always described as the pilot.
	if(p != null) {
	    info.append("Pilot:       " + p.getName() + "\n");
	    info.append("Version:     " + p.getVersion() + "\n");
	    info.append("Author:      " + p.getAuthor() + "\n");
	    info.append("Description: " + p.getDescription() + "\n");

	    info.append("Supported content types: \n");
	    String[] ss = p.getSupportedContentTypes();
	    for(int i = 0; i < ss.length; ++i)
		info.append("          " + ss[i] + "\n");
	}
	else if(s != null) {
	    info.append("Scripter:    " + s.getName() + "\n");
	    info.append("Version:     " + s.getVersion() + "\n");
	    info.append("Author:      " + s.getAuthor() + "\n");
	    info.append("Description: " + s.getDescription() + "\n");

	    info.append("Supported aliases: \n");
	    String[] ss = s.getAliases();
	    for(int i = 0; i < ss.length; ++i)
		info.append("          " + ss[i] + "\n");
	}
    }

    /**
     * Done is the only button, so any action event closes the dialog.
     */
    public void actionPerformed(ActionEvent e) {
	setVisible(false);
	dispose();
    }

    public void windowClosing(WindowEvent e) {
	setVisible(false);
	dispose();
    }

    public void windowClosed (WindowEvent ev) {}
    public void windowOpened (WindowEvent ev) {}
    public void windowIconified (WindowEvent ev) {}
    public void windowDeiconified (WindowEvent ev) {}
    public void windowActivated (WindowEvent ev) {}
    public void windowDeactivated (WindowEvent ev) {}
}
