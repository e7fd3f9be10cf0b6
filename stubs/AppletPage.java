// Stand-in for the web page that embeds FileSelectorApplet and for the browser's Java Plug-in that
// hosts it. The applet's <param>s are given as name=value arguments. The page's script defines
// fileSelected, selectionCancelled and alert, each printing one line: its name, then its arguments.
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import netscape.javascript.JSObject;

public class AppletPage extends JSObject implements AppletStub
{
    private static final List<String> functions = Arrays.asList("fileSelected", "selectionCancelled", "alert");

    private final Map<String, String> params = new HashMap<String, String>();

    AppletPage(FileSelectorApplet applet, String[] args) {
        super(applet);
        for (String arg : args) {
            int i = arg.indexOf('=');
            params.put(arg.substring(0, i), arg.substring(i + 1));
        }
    }

    public static void main(String[] args) {
        final FileSelectorApplet applet = new FileSelectorApplet();
        applet.setStub(new AppletPage(applet, args));
        Frame frame = new Frame("FileSelectorApplet");
        frame.add(applet);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                System.exit(0);
            }
        });
        applet.init();
        applet.start();
        frame.setSize(300, 100);
        frame.setVisible(true);
    }

    public Object call(String methodName, Object... args) {
        if (!functions.contains(methodName)) throw new RuntimeException(methodName + " is not defined");
        StringBuilder line = new StringBuilder(methodName);
        for (Object arg : args) line.append(' ').append(arg);
        System.out.println(line);
        return null;
    }

    public String getParameter(String name) {
        return params.get(name);
    }

    public boolean isActive() {
        // Always true in this stub, whereas a real plug-in reports an applet active only between
        // start and stop.
        return true;
    }

    public URL getDocumentBase() {
        // Null here; a real plug-in gives the URL of the page.
        return null;
    }

    public URL getCodeBase() {
        // Null here; a real plug-in gives the URL the applet was loaded from.
        return null;
    }

    public AppletContext getAppletContext() {
        return null;
    }

    public void appletResize(int width, int height) {
    }
}
