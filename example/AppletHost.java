// Stand-in for the browser's Java plug-in and the page's script: hosts RdCardReader, makes the calls.
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import zalreLio.RdCardReader;

public class AppletHost {
    public static void main(String[] args) {
        RdCardReader applet = new RdCardReader();
        Frame frame = new Frame("RdCardReader");
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Closing the window ends the whole JVM.
                System.exit(0);
            }
        });
        // Set before pack so the frame sizes itself around a 300x160 applet.
        applet.setPreferredSize(new Dimension(300, 160));
        frame.add(applet);
        frame.pack();
        // The applet lifecycle runs init then start, before the frame is shown.
        applet.init();
        applet.start();
        frame.setVisible(true);

        System.out.println("getReaderList: " + applet.getReaderList());
        // A first argument names the reader; otherwise the reader currently picked in the applet
        // is used.
        String name = args.length > 0 ? args[0] : applet.getSelectReader();
        boolean selected = applet.selectReader(name);
        System.out.println("selectReader(" + name + "): " + selected);
        // The card calls run only after a successful select.
        if (selected) {
            System.out.println("isCardPresented: " + applet.isCardPresented());
            System.out.println("cardConnect: " + applet.cardConnect());
        }
    }
}
