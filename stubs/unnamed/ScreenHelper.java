/*
 * Imitates an ad helper through static state only: banners are drawn as numbered rectangles
 * centred in the width given to setAdArea, yellow when selected and blue otherwise, and refreshAds
 * only raises the shared number. Opening an ad or the extra item shows a Form at once and records
 * the screen it covers, which Back restores. The exit screen is only returned, and its Exit ends
 * the MIDlet. init must run before any screen call, since display starts null.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad service's helper, which can't be had here. It draws plain numbered banners
 * and shows plain screens for them; its settings are JVM system properties: ads (true/false),
 * extraItem (the extra item's label), buyItem (true/false), deviceModel, adRefreshInterval.
 */
public class ScreenHelper {
    private static MIDlet midlet;
    private static Display display;
    private static Displayable covered;
    private static boolean adScreenShowing;
    private static boolean topAdSelected, bottomAdSelected;
    private static int topAdWidth, topAdHeight, bottomAdWidth, bottomAdHeight;
    private static int areaWidth, areaTop, areaBottom;
    private static int adNumber = 1;
    private static final Command exit = new Command("Exit", Command.EXIT, 1);
    private static final Command back = new Command("Back", Command.BACK, 1);
    private static final CommandListener listener = new CommandListener() {
        public void commandAction(Command c, Displayable d) {
            if (c == exit) {
                midlet.notifyDestroyed();
            } else {
                adScreenShowing = false;
                display.setCurrent(covered);
            }
        }
    };

    public static void init(MIDlet app) {
        midlet = app;
        display = Display.getDisplay(app);
    }

    public static boolean isAdsEnabled() {
        return Boolean.getBoolean("ads");
    }

    public static boolean hasTopAd() {
        return isAdsEnabled();
    }

    public static boolean hasBottomAd() {
        return isAdsEnabled();
    }

    public static boolean hasExtraItem() {
        return getExtraItemLabel() != null;
    }

    public static String getExtraItemLabel() {
        return System.getProperty("extraItem");
    }

    public static boolean hasBuyItem() {
        return Boolean.getBoolean("buyItem");
    }

    public static String getDeviceModel() {
        return System.getProperty("deviceModel", System.getProperty("microedition.platform", ""));
    }

    public static int getAdRefreshInterval() {
        return Integer.getInteger("adRefreshInterval", 30).intValue();
    }

    // Showing the screen that is already current changes nothing, as on a phone (the emulator
    // would hide and show it again).
    public static void showScreen(Displayable screen) {
        if (display.getCurrent() != screen) {
            display.setCurrent(screen);
        }
    }

    public static Displayable getExitScreen() {
        return screen("Exit", "Leave the app?", false);
    }

    public static void openTopAd() {
        screen("Ad", "Top ad " + adNumber, true);
    }

    public static void openBottomAd() {
        screen("Ad", "Bottom ad " + adNumber, true);
    }

    public static void openExtraItem() {
        screen(getExtraItemLabel(), getExtraItemLabel(), true);
    }

    public static boolean isAdScreenShowing() {
        return adScreenShowing;
    }

    // A plain screen with one text; Back returns to the screen it covers. An ad screen shows at
    // once; the exit screen also has Exit.
    private static Form screen(String title, String text, boolean ad) {
        covered = display.getCurrent();
        Form form = new Form(title);
        form.append(text);
        if (!ad) {
            form.addCommand(exit);
        }
        form.addCommand(back);
        form.setCommandListener(listener);
        if (ad) {
            adScreenShowing = true;
            display.setCurrent(form);
        }
        return form;
    }

    public static boolean isTopAdSelected() {
        return topAdSelected;
    }

    public static void setTopAdSelected(boolean selected) {
        topAdSelected = selected;
    }

    public static boolean isBottomAdSelected() {
        return bottomAdSelected;
    }

    public static void setBottomAdSelected(boolean selected) {
        bottomAdSelected = selected;
    }

    public static int getTopAdWidth() {
        return topAdWidth;
    }

    public static int getTopAdHeight() {
        return topAdHeight;
    }

    public static void setTopAdSize(int width, int height) {
        topAdWidth = width;
        topAdHeight = height;
    }

    public static int getBottomAdWidth() {
        return bottomAdWidth;
    }

    public static int getBottomAdHeight() {
        return bottomAdHeight;
    }

    public static void setBottomAdSize(int width, int height) {
        bottomAdWidth = width;
        bottomAdHeight = height;
    }

    public static void setAdArea(int width, int height, int top, int bottom) {
        areaWidth = width;
        areaTop = top;
        areaBottom = bottom;
    }

    public static void drawTopAd(Graphics g) {
        drawAd(g, "Top ad " + adNumber, topAdWidth, topAdHeight, areaTop, topAdSelected);
    }

    public static void drawBottomAd(Graphics g) {
        drawAd(g, "Bottom ad " + adNumber, bottomAdWidth, bottomAdHeight, areaBottom - bottomAdHeight, bottomAdSelected);
    }

    private static void drawAd(Graphics g, String text, int width, int height, int y, boolean selected) {
        int x = (areaWidth - width) / 2;
        g.setColor(selected ? 0xFFCC00 : 0x3366CC);
        g.fillRect(x, y, width, height);
        g.setColor(selected ? 0x000000 : 0xFFFFFF);
        g.drawString(text, areaWidth / 2, y + height / 2 - g.getFont().getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
    }

    public static void refreshAds() {
        adNumber++;
    }
}
