// Stand-in for the rendering engine's plain text pilot: shows the text in a monospaced font.
package ice.pilots.text;

import ice.storm.ContentLoader;
import ice.storm.Pilot;
import ice.storm.StormPrinter;

import java.awt.Component;
import java.awt.TextArea;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ThePilot extends Pilot {
    String text = "";
    private TextArea area;

    public void setContent(ContentLoader loader) throws Exception {
        InputStream in = loader.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        text = buf.toString("UTF-8");
        area = new TextArea(text);
        area.setEditable(false);
        area.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 12));
    }

    public String getText() { return text; }

    public Component getComponent() { return area; }

    public StormPrinter createPrinter() { return new TextPrinter(text); }
}
