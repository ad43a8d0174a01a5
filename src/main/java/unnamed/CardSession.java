/*
 * Manages one smart-card reader and one card connection using the javax.smartcardio default
 * terminal factory. selectTerminal drops any open card and picks a reader by name. connect then
 * opens the card in that reader, and isCardPresent polls it. Both read the terminal field that
 * selectTerminal sets. listReaderNames is static and works without a session, returning the
 * readers' names joined into one string. Card errors are logged under the current terminal name
 * and reported as false or null, never thrown.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

public final class CardSession {
    /**
     * Selected reader. It is null until selectTerminal finds a match and is cleared at the start
     * of every selection.
     */
    private CardTerminal terminal;
    /**
     * Open connection to the card in terminal. connect replaces it and selectTerminal drops it.
     */
    private Card card;

    public final boolean selectTerminal(String name) {
        TerminalFactory tf = TerminalFactory.getDefault();
        List<CardTerminal> terminals = null;
        try {
            terminals = tf.terminals().list();
        } catch (CardException ex) {
            Logger.getLogger(getTerminalName()).log(Level.SEVERE, null, ex);
        }

        // Any open card is disconnected without reset and both fields are cleared before matching,
        // so a failed selection leaves neither a reader nor a card.
        if (card != null) {
            try {
                card.disconnect(false);
            } catch (CardException ex) {
                Logger.getLogger(getTerminalName()).log(Level.SEVERE, null, ex);
            }
        }
        terminal = null;
        card = null;
        if (terminals == null) {
            return false;
        }

        if (name != null) {
            Iterator<CardTerminal> it = terminals.iterator();
            while (it.hasNext()) {
                CardTerminal curTerminal = it.next();
                String tName = curTerminal.getName();
                // Matches by substring: a name of "Reader" selects the first terminal whose name
                // contains it, such as "USB Reader 0".
                if (tName.indexOf(name) < 0) {
                    continue;
                }
                terminal = curTerminal;
                break;
            }
        } else if (!terminals.isEmpty()) {
            terminal = terminals.get(0);
        }

        if (terminal != null) {
            return true;
        }
        return false;
    }

    public static String listReaderNames() {
        String result = "";
        CardTerminal terminal;
        TerminalFactory tf = TerminalFactory.getDefault();
        List<CardTerminal> terminals = null;
        try {
            terminals = tf.terminals().list();
        } catch (CardException ex) {
            return null;
        }

        if (terminals != null) {
            Iterator<CardTerminal> it = terminals.iterator();
            while (it.hasNext()) {
                terminal = it.next();
                String name;
                // Unnamed terminals are skipped, and the rest are joined with semicolons, so
                // readers A and B give "A;B".
                if ((name = terminal.getName()) == null || name.isEmpty()) {
                    continue;
                }
                if (!result.isEmpty()) {
                    result += ";";
                }
                result += name;
            }
        }
        // Null, not an empty string, signals that there are no named readers.
        if (result.isEmpty()) {
            return null;
        }
        return result;
    }

    public final boolean isCardPresent() {
        boolean present;
        if (terminal == null) {
            return false;
        }

        present = false;
        try {
            present = terminal.isCardPresent();
        } catch (CardException ex) {
            Logger.getLogger(getTerminalName()).log(Level.SEVERE, null, ex);
        }
        return present;
    }

    public final boolean connect() {
        if (terminal == null) {
            return false;
        }
        if (card != null) {
            try {
                card.disconnect(false);
            } catch (CardException ex) {
                Logger.getLogger(getTerminalName()).log(Level.SEVERE, null, ex);
            }
        }
        card = null;

        boolean error = false;
        try {
            // "*" lets the provider choose any supported protocol. On failure, card stays null.
            card = terminal.connect("*");
        } catch (CardException ex) {
            Logger.getLogger(getTerminalName()).log(Level.SEVERE, null, ex);
            error = true;
        }
        if (error) {
            return false;
        }
        return true;
    }

    /**
     * Serves as the logger name, so errors logged before a terminal is chosen use an empty name.
     */
    private String getTerminalName() {
        String name = "";
        if (terminal != null) 
            name = terminal.getName();
        return name;
    }
}
