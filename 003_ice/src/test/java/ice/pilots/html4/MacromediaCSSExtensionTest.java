/*
 * Checks the links and alt texts that MacromediaCSSExtension reports while painting. export writes
 * the page and a 100x60 pic.png into a temporary folder and runs this class's main on it in a new
 * headless JVM. It then returns what that JVM printed. main installs the box assist, renders the
 * page and lays it out at 600x800. It paints the page into LinkGraphics and prints one line per
 * recorded link ("type target ShapeClass WxH") and per alt text. The tests only look for expected
 * substrings in that output.
 */
package ice.pilots.html4;

import static org.junit.Assert.*;

import coldfusion.document.LinkExportExample.LinkGraphics;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;

import ice.storm.StormBase;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Paints a page headless (in a JVM of its own) into link-recording PDF graphics. */
public class MacromediaCSSExtensionTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void recordsLinksTargetsAndAltTextsHeadless() throws Exception {
        // The page has an absolute link, a relative link and a '#sec' link. It names jump targets
        // by a name (sec) and by ids (top, s2), and gives alt texts to an image and to the three
        // areas of its map.
        String out = export("<html><body><h1 id='top'>Top</h1>"
            + "<p><a href='http://example.org/x'>ext</a> <a href='other.html'>rel</a> <a href='#sec'>jump</a></p>"
            + "<p><a name='sec'>Section</a> <span id='s2'>spanned</span></p>"
            + "<img src='pic.png' alt='A picture' usemap='#m'><map name='m'>"
            + "<area shape='rect' coords='0,0,40,30' href='r.html' alt='R'>"
            + "<area shape='circle' coords='70,30,20' href='#top' alt='C'>"
            + "<area shape='poly' coords='0,60,50,35,100,60' href='http://example.org/p' alt='P'></map>"
            + "</body></html>");
        // toURI of an existing directory ends in a slash, so base + "other.html" is the absolute
        // URL that the relative link should resolve to.
        String base = tmp.getRoot().toURI().toString();
        // Outgoing links are type 0 and '#' links are type 2. The name and ids are type 1 with no
        // '#'. The img's alt line has no shape class, because its record holds an image rather
        // than an area. The first line shows that main ran with the headless font provider.
        for (String line : new String[] { "HeadlessJavaFontProvider", "0 http://example.org/x", "0 " + base + "other.html",
                "2 #sec", "1 sec", "1 top", "1 s2", "alt A picture", "0 r.html Rectangle", "2 #top Float",
                "0 http://example.org/p Rectangle", "alt R Rectangle", "alt C Float", "alt P Rectangle" })
            assertTrue(line + " in\n" + out, out.contains(line));
    }

    /** Image maps: a width in percent, an image not loaded, a decimal coordinate, a polygon's odd count. */
    @Test
    public void exportsMapsOfOddImagesAndCoordinates() throws Exception {
        // The 100x60 pic.png is sized to half the width and none.png does not exist. The circle's
        // centre y is 30.5, and the polygon has a seventh, unpaired coordinate.
        String out = export("<html><body><img src='pic.png' width='50%' usemap='#m'>"
            + "<img src='none.png' width='40' height='40' usemap='#n'><map name='m'>"
            + "<area shape='rect' coords='0,0,40,30' href='r.html'><area shape='circle' coords='70,30.5,20' href='c.html'>"
            + "<area shape='poly' coords='0,60,50,35,100,60,7' href='p.html'></map>"
            + "<map name='n'><area shape='circle' coords='20,20,10' href='n.html'></map></body></html>");
        // Sizes are the bounds of the area as handed to addLink, before any transform. The rect
        // 0,0,40,30 gives 40x30, and a radius of 20 gives 40x40 despite the decimal centre. The
        // polygon's points span x 0..100 and y 35..60, giving 100x25, so the stray 7 must not add
        // a point. The radius-10 circle on the missing image gives 20x20.
        for (String line : new String[] { "0 r.html Rectangle 40x30", "0 c.html Float 40x40", "0 p.html Rectangle 100x25",
                "0 n.html Float 20x20" })
            assertTrue(line + " in\n" + out, out.contains(line));
    }

    /**
     * Writes the page (html) beside a 100 x 60 pic.png, runs main on it in a headless JVM of its own
     * and returns what it printed.
     */
    String export(String html) throws Exception {
        File dir = tmp.getRoot();
        // The picture is written on every call, so every page finds a 100x60 image beside it.
        ImageIO.write(new BufferedImage(100, 60, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "pic.png"));
        File page = new File(dir, "page.html");
        Files.write(page.toPath(), html.getBytes("UTF-8"));
        // A JVM of its own keeps java.awt.headless and the boxAssist property set in main out of
        // the test JVM. The child runs this class's main with the same class path.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
            getClass().getName(), page.getPath()).redirectErrorStream(true).start();
        // The output is read to the end before waitFor so the child never blocks on a full pipe.
        // Stderr is merged in, so stack traces show in the failure message.
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
        // On a non-zero exit the assertion message is the child's whole output.
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    public static void main(String[] args) throws Exception {
        // Set before the StormBase exists, so the rendering below uses MacromediaCSSExtension as
        // its box assist.
        System.setProperty("ice.pilots.html4.boxAssist", MacromediaCSSExtension.class.getName());
        // Printed first. The test expects HeadlessJavaFontProvider, which shows the headless
        // setting reached the font code.
        System.out.println(JavaFontProvider.getProvider().getClass().getSimpleName());
        StormBase base = new StormBase();
        // The latch opens on the first contentRendering change to "finished". The wait is bounded
        // at 20 s, and layout follows only after it.
        CountDownLatch done = new CountDownLatch(1);
        base.addPropertyChangeListener(e -> {
            if ("contentRendering".equals(e.getPropertyName()) && "finished".equals(e.getNewValue())) done.countDown();
        }, null);
        ice.storm.Viewport vp = base.renderContent(new File(args[0]).toURI().toString(), null, "pdf");
        done.await(20, TimeUnit.SECONDS);
        Document pdf = new Document();
        // The PDF goes to a null stream; only what LinkGraphics records is used.
        PdfWriter w = PdfWriter.getInstance(pdf, OutputStream.nullOutputStream());
        pdf.open();
        LinkGraphics g = new LinkGraphics(w.getDirectContent(), 600, 800);
        ThePilot pilot = (ThePilot) vp.getPilot();
        // Layout at the graphics' 600 by 800 must come before paint so boxes have positions.
        // Painting is what makes the assist call addLink and addAltText.
        pilot.getDocPane().getLayout().layout(600, 800);
        pilot.getDocPane().getLayout().paint(g);
        // A link record is {target, type, transformed shape, shape as given}. l[3] is printed so
        // sizes do not depend on the page transform.
        for (Object[] l : g.links) {
            java.awt.Rectangle r = ((java.awt.Shape) l[3]).getBounds();
            System.out.println(l[1] + " " + l[0] + " " + l[3].getClass().getSimpleName() + " " + r.width + "x" + r.height);
        }
        // An image's alt record has two entries and an area's has three, so only areas print a
        // shape class.
        for (Object[] a : g.altTexts)
            System.out.println("alt " + a[0] + (a.length > 2 ? " " + a[2].getClass().getSimpleName() : ""));
        // Exiting explicitly keeps threads the engine started from holding the child open and
        // hanging waitFor.
        System.exit(0);
    }
}
