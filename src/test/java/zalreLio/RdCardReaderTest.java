/*
 * Tests drive RdCardReader and CardSession against the virtual PC/SC provider, which reads the
 * smartcard.readers system property. That property is a semicolon-separated list of reader names,
 * and a trailing asterisk marks a reader holding a card. Each test sets the property through
 * initApplet before calling init, or sets it directly. The property is process-wide and is read
 * again on every listing, so changing or clearing it mid-test changes what later calls see.
 * Expectations cover listing, selecting by name or through the combo box, card presence,
 * connecting, logging and painting.
 */
package zalreLio;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JComboBox;

import org.junit.Test;

import unnamed.CardSession;

public class RdCardReaderTest {
    /**
     * Two readers: the first holds a card, and its asterisk is stripped from the name; the second
     * is empty.
     */
    private static final String READERS = "ACS ACR38U 00*;Gemalto PC Twin 01";

    /**
     * The property stays set after the test, so every test either calls this again or sets or
     * clears the property itself.
     */
    private static RdCardReader initApplet(String readers) {
        System.setProperty("smartcard.readers", readers);
        RdCardReader applet = new RdCardReader();
        applet.init();
        return applet;
    }

    @Test
    public void listsReaders() {
        // The names are expected joined by semicolons without the card marker.
        assertEquals("ACS ACR38U 00;Gemalto PC Twin 01", initApplet(READERS).getReaderList());
    }

    @Test
    public void showsBoxOnPinkPanelWithSixRectangles() {
        RdCardReader applet = initApplet(READERS);
        Frame frame = new Frame();
        applet.setPreferredSize(new Dimension(300, 160));
        frame.add(applet);
        frame.pack();
        // The frame is packed and shown at 300x160, so the combo box has real bounds for the check
        // at its centre.
        frame.setVisible(true);
        BufferedImage image = new BufferedImage(300, 160, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        applet.paint(g);
        g.dispose();
        frame.dispose();
        int pink = Color.pink.getRGB();
        // Row 80 is expected green at x 0 and 75, and (90,90) pink, which pins where the painted
        // rectangles lie.
        assertEquals(Color.green.getRGB(), image.getRGB(0, 80));
        assertEquals(Color.green.getRGB(), image.getRGB(75, 80));
        assertEquals(pink, image.getRGB(90, 90));
        Component box = applet.getComponent(0);
        // The centre of the first child, the reader box, must not show the pink background.
        assertNotEquals(pink, image.getRGB(box.getX() + box.getWidth() / 2, box.getY() + box.getHeight() / 2));
    }

    @Test
    public void readsReaderPickedInBox() {
        RdCardReader applet = initApplet(READERS);
        ((JComboBox<?>) applet.getComponent(0)).setSelectedIndex(1);
        assertEquals("Gemalto PC Twin 01", applet.getSelectReader());
    }

    @Test
    public void selectsReaderByName() {
        assertTrue(initApplet(READERS).selectReader("Gemalto PC Twin 01"));
    }

    @Test
    public void tellsCardIsPresent() {
        RdCardReader applet = initApplet(READERS);
        applet.selectReader("ACS ACR38U 00");
        assertTrue(applet.isCardPresented());
    }

    @Test
    public void connectsToCard() {
        RdCardReader applet = initApplet(READERS);
        // No reader is selected yet, so connecting is expected to fail.
        assertFalse(applet.cardConnect());
        applet.selectReader("ACS ACR38U 00");
        assertTrue(applet.cardConnect());
    }

    @Test
    public void listingSkipsUnnamedAndGivesNullWithNoReadersOrFailure() {
        // Splitting "A;;B" yields an empty middle name, which the listing is expected to skip.
        assertEquals("A;B", initApplet("A;;B").getReaderList());
        assertNull(initApplet("").getReaderList());
        System.clearProperty("smartcard.readers");
        // With no property the stub throws CardException, which is expected to surface as null.
        assertNull(new RdCardReader().getReaderList());
    }

    @Test
    public void cardMethodsReturnFalseWithNoReaders() {
        RdCardReader applet = initApplet("");
        assertFalse(applet.selectReader("A"));
        assertFalse(applet.isCardPresented());
        assertFalse(applet.cardConnect());
        assertNull(applet.getSelectReader());
    }

    @Test
    public void selectTrimsMatchesSubstringFirstWinsAndClearsOnNoMatch() {
        RdCardReader applet = initApplet("Gemalto PC Twin 01;Gemalto PC Twin 02*");
        // The name is trimmed and matched as a substring, so reader 02, which holds a card, is
        // chosen.
        assertTrue(applet.selectReader(" Twin 02 "));
        assertTrue(applet.isCardPresented());
        // A failed match clears the earlier selection, so presence then reads false.
        assertFalse(applet.selectReader("Omnikey"));
        assertFalse(applet.isCardPresented());
        // Both readers contain "PC Twin"; the first one, 01, wins, and it has no card.
        assertTrue(applet.selectReader("PC Twin"));
        assertFalse(applet.isCardPresented());
        System.clearProperty("smartcard.readers");
        // With the property cleared, listing throws, and selecting is expected to return false.
        assertFalse(applet.selectReader("PC Twin"));
    }

    @Test
    public void selectTerminalNullPicksFirstReader() {
        System.setProperty("smartcard.readers", READERS);
        CardSession session = new CardSession();
        // Null picks the first reader, ACS, which holds a card.
        assertTrue(session.selectTerminal(null));
        assertTrue(session.isCardPresent());
        System.setProperty("smartcard.readers", "");
        assertFalse(session.selectTerminal(null));
    }

    @Test
    public void connectsAgainAndFailsWithoutCardLoggingUnderReaderName() {
        RdCardReader applet = initApplet(READERS);
        applet.selectReader("ACS");
        applet.cardConnect();
        // Connecting again while already connected is still expected to succeed.
        assertTrue(applet.cardConnect());
        List<LogRecord> records = new ArrayList<LogRecord>();
        // The failure is expected to be logged on a logger named after the reader.
        Logger logger = Logger.getLogger("Gemalto PC Twin 01");
        // add returns true, so the filter rejects each record after storing it, and nothing is
        // printed.
        logger.setFilter(record -> !records.add(record));
        applet.selectReader("Gemalto");
        assertFalse(applet.cardConnect());
        logger.setFilter(null);
        assertEquals(Level.SEVERE, records.get(0).getLevel());
    }
}
