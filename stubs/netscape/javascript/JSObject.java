// Stand-in for the Java Plug-in's netscape.javascript.JSObject, the bridge from an applet to the
// JavaScript of the page that holds it. A page makes itself its applet's window when it is created.
package netscape.javascript;

import java.applet.Applet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class JSObject
{
    private static final Map<Applet, JSObject> windows = new ConcurrentHashMap<Applet, JSObject>();

    protected JSObject(Applet applet) {
        windows.put(applet, this);
    }

    // the window of the page that holds the applet
    public static JSObject getWindow(Applet applet) {
        return windows.get(applet);
    }

    public abstract Object call(String methodName, Object... args);
}
