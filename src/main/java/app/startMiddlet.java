/*
 * Starts the slide show: the first startApp takes the Display, hands the MIDlet to ScreenHelper,
 * builds the canvas with an AppContext pointing back to this MIDlet, lays out its buttons and
 * shows it, while later calls only show the canvas again. showAbout puts a form of descriptor
 * properties in front, and that form's Back reaches commandAction, which returns to the canvas.
 * buyApp reads the static instance, so it works only after startApp has run.
 */
package app;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import unnamed.ScreenHelper;

/**
 * The MIDlet the phone starts: it builds the slide canvas once and shows it.
 */
public class startMiddlet extends MIDlet implements CommandListener {
    private static startMiddlet instance;
    public Display display;
    private SlideShowCanvas canvas;

    protected void startApp() {
        // canvas doubles as the first-start flag: MIDP calls startApp again on each resume after
        // pauseApp, and this check keeps the canvas and its state from being rebuilt.
        if (canvas == null) {
            instance = this;
            display = Display.getDisplay(this);
            ScreenHelper.init(this);
            AppContext context = new AppContext();
            context.midlet = this;
            canvas = new SlideShowCanvas(this, context);
            canvas.layoutButtons();
        }
        display.setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void showAbout() {
        Form about = new Form("About");
        about.append(getAppProperty("MIDlet-Name") + "\n");
        about.append("Version " + getAppProperty("MIDlet-Version") + "\n");
        about.append(getAppProperty("MIDlet-Vendor"));
        about.addCommand(new Command("Back", Command.BACK, 1));
        about.setCommandListener(this);
        display.setCurrent(about);
    }

    // Asks the phone to open the app's purchase page, named in the descriptor.
    public static void buyApp() {
        try {
            instance.platformRequest(instance.getAppProperty("Buy-App-URL"));
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
    }

    // The About screen's Back returns to the slides.
    public void commandAction(Command c, Displayable d) {
        display.setCurrent(canvas);
    }
}
