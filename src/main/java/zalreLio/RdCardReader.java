/*
 * Applet that exposes reader listing, reader selection and card checks through public methods,
 * handing each card call to a single CardSession. init lists the readers, fills a combo box with
 * their names and creates the session only when at least one reader exists.
 */
package zalreLio;

import java.applet.Applet;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;

import javax.swing.JComboBox;

import unnamed.CardSession;

public class RdCardReader extends Applet
{
  private CardSession session;
  private JComboBox readerBox;
  
  public RdCardReader() {
    session = null;
    readerBox = null;
  }
  
  public boolean isCardPresented() {
    if (session == null) return false;
    return session.isCardPresent();
  }
  
  public boolean cardConnect() {
    if (session == null) return false;
    return session.connect();
  }

  @Override
  public void init()
  {
    // Turns off the Sun provider's automatic GET RESPONSE handling for T=0 cards. It is set before
    // any session is created.
    System.setProperty("sun.security.smartcardio.t0GetResponse", "false");    
    
    String readers = getReaderList();
    
    // With no readers, session stays null, so the public card methods return false.
    if (readers == null) return;
    
    // Splits the semicolon-joined list from listReaderNames back into single names for the box.
    String[] aReaders = readers.split(";");
    setLayout(new FlowLayout());
    readerBox = new JComboBox();
    for (int i = 0; i < aReaders.length; i++) readerBox.addItem(aReaders[i]);
    add(readerBox);
    session = new CardSession();
  }
  
  public boolean selectReader(String readerName) {
    if (session == null) return false;
    // The trimmed name is matched as a substring of terminal names.
    String name = readerName.trim();
    return session.selectTerminal(name);
  }
  
  /**
   * Only reads the box: picking an item does not change the session's terminal until selectReader
   * is called with that name.
   */
  public String getSelectReader() {
    if (readerBox == null) return null;
    return (String) readerBox.getSelectedItem();
  }
  
  public String getReaderList() {
    return CardSession.listReaderNames();
  }

  @Override
  public void paint(Graphics g) {
    g.setColor(Color.pink);
    g.fillRect(0, 0, 300, 160);
    g.setColor(Color.green);

    // concentric rectangles, each inset by 15 pixels on every side
    int x = 0;
    int cx = 299; int cy = 159;
    // Six rectangles are drawn, with widths from 299 down to 149. The last sits at offset 75, and
    // then cy would turn negative.
    while ((cx >= 0) && (cy >= 0)) {
      g.drawRect(x, x, cx, cy);
      x += 15; 
      cx -= 30;
      cy -= 30;
    }
    // Container.paint draws the children, so the reader box stands on the panel.
    super.paint(g);
  }
}
