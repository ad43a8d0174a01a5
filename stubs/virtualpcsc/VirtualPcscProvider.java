// Stand-in for the card readers and cards that the JDK's PC/SC provider reaches: its "PC/SC"
// TerminalFactory lists readers from the smartcard.readers setting (README) at every list().
package virtualpcsc;

import java.security.Provider;
import java.util.ArrayList;
import java.util.List;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardNotPresentException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactorySpi;

public final class VirtualPcscProvider extends Provider {
    public VirtualPcscProvider() {
        super("VirtualPCSC", "1.0", "Virtual PC/SC card readers");
        put("TerminalFactory.PC/SC", Factory.class.getName());
    }

    public static final class Factory extends TerminalFactorySpi {
        public Factory(Object parameter) {
        }

        @Override
        protected CardTerminals engineTerminals() {
            return new Readers();
        }
    }

    static final class Readers extends CardTerminals {
        @Override
        public List<CardTerminal> list(State state) throws CardException {
            String setting = System.getProperty("smartcard.readers");
            if (setting == null) {
                throw new CardException("smartcard.readers is not set");
            }
            List<CardTerminal> readers = new ArrayList<CardTerminal>();
            if (setting.isEmpty()) {
                return readers;
            }
            for (String entry : setting.split(";", -1)) {
                boolean hasCard = entry.endsWith("*");
                readers.add(new Reader(hasCard ? entry.substring(0, entry.length() - 1) : entry, hasCard));
            }
            return readers;
        }

        /**
         * This throws instead of waiting for a reader change as the public API does.
         */
        public boolean waitForChange(long timeout) { throw new UnsupportedOperationException(); }
    }

    static final class Reader extends CardTerminal {
        private final String name;
        private final boolean hasCard;

        Reader(String name, boolean hasCard) {
            this.name = name;
            this.hasCard = hasCard;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean isCardPresent() {
            return hasCard;
        }

        @Override
        public Card connect(String protocol) throws CardException {
            if (!hasCard) {
                throw new CardNotPresentException("no card in reader " + name);
            }
            return new VirtualCard();
        }

        /**
         * These wait methods throw instead of blocking until a card is inserted or removed.
         */
        public boolean waitForCardPresent(long timeout) { throw new UnsupportedOperationException(); }
        public boolean waitForCardAbsent(long timeout) { throw new UnsupportedOperationException(); }
    }

    static final class VirtualCard extends Card {
        @Override
        public void disconnect(boolean reset) {
        }

        /**
         * This and the methods below throw instead of giving the ATR, protocol, channels,
         * exclusive access or control commands.
         */
        public ATR getATR() { throw new UnsupportedOperationException(); }

        public String getProtocol() { throw new UnsupportedOperationException(); }
        public CardChannel getBasicChannel() { throw new UnsupportedOperationException(); }
        public CardChannel openLogicalChannel() { throw new UnsupportedOperationException(); }
        public void beginExclusive() { throw new UnsupportedOperationException(); }
        public void endExclusive() { throw new UnsupportedOperationException(); }
        public byte[] transmitControlCommand(int controlCode, byte[] command) { throw new UnsupportedOperationException(); }
    }
}
