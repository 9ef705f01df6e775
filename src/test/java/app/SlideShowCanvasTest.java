/*
 * Drives the slide-show MIDlet end to end. start() launches it from the jad and the stubs
 * classpath and keeps the MIDlet and its canvas in static fields shared across tests. @Before
 * resets the system properties that ScreenHelper reads and stops any running show. Tests act only
 * through the canvas's pointer and key methods and the emulator's command dispatch. They judge the
 * result by pixels of a freshly painted image, by the current screen's title or by emulator log
 * lines, and they poll with short sleeps because slides change on the canvas's timer thread.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.ui.CommandUI;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/**
 * Starts the MIDlet in MicroEmulator's headless host on the 360x640 phone and uses the canvas as a
 * person would: taps (pressed, painted, released), keys, and what the screen then shows.
 */
public class SlideShowCanvasTest {
    /**
     * BANNER and SELECTED_BANNER are the fills ScreenHelper.drawAd uses for an unselected and a
     * selected banner; BUTTON is the colour an idle button is expected to have.
     */
    private static final int BUTTON = 0x2050A0, PRESSED = 0x80B0FF, BANNER = 0x3366CC, SELECTED_BANNER = 0xFFCC00;
    /**
     * Must equal the jad's Buy-App-URL, since buyApp passes that property to platformRequest and
     * the tests look for it in the log.
     */
    private static final String BUY_URL = "https://store.example.com/slideshow";
    /**
     * The appender adds to this from the emulator's threads while tests read it with toString, so
     * a copy-on-write list keeps reads consistent.
     */
    private static final List<String> log = new CopyOnWriteArrayList<String>();
    private static startMiddlet midlet;
    private static SlideShowCanvas canvas;

    @BeforeClass
    public static void listenToTheEmulator() {
        Logger.addAppender(new LoggerAppender() {
            public void append(LoggingEvent event) {
                log.add(event.getMessage());
            }
        });
    }

    // Starts the app as the host does, once, and again after a test has ended it.
    @Before
    public void startWithAdsExtraAndBuyOn() {
        // Each test starts from the same menu (ads, the Free App item and the buy item all on),
        // and the cleared properties let ScreenHelper fall back to the platform name and a 30-tick
        // refresh.
        settings(true, "Free App", true);
        System.clearProperty("deviceModel");
        System.clearProperty("adRefreshInterval");
        // After exitScreenEndsTheApp the host no longer reports the saved MIDlet, so a fresh
        // instance is started.
        if (midlet == null || MIDletBridge.getCurrentMIDlet() != midlet) {
            start();
        }
        // The canvas reads the settings when it lays out its buttons; key -7 stops a show an
        // earlier test may have left running.
        canvas.layoutButtons();
        canvas.keyPressed(-7);
    }

    private static void start() {
        // The jad supplies MIDlet-Name, MIDlet-Version and Buy-App-URL, which showAbout and buyApp
        // read through getAppProperty.
        Headless.main(new String[] {"-d", "phone/device.xml", "--classpath", new File("stubs").toURI().toString(),
            "--propertiesjad", "src/main/jad/SlideShow.jad", "--appclassloader", "system", "app.startMiddlet"});
        // Waits up to 100 × 50 ms = 5 s for a MIDlet other than the saved one, which is null on
        // the first start and the ended one later.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            sleep(50);
        }
        midlet = (startMiddlet) MIDletBridge.getCurrentMIDlet();
        // The MIDlet can be current before its canvas is, so this waits up to another 5 s.
        for (int i = 0; i < 100 && !(midlet.display.getCurrent() instanceof SlideShowCanvas); i++) {
            sleep(50);
        }
        canvas = (SlideShowCanvas) midlet.display.getCurrent();
    }

    @Test
    public void startShowsTheFirstSlideWithBothRowsAndBanners() {
        start();
        assertSame(canvas, midlet.display.getCurrent());
        assertEquals(0, slide());
        // With ads on, a banner covers each edge of the 640-pixel screen and a button row sits
        // just inside it: banner pixels at y 5 and 635, row pixels at y 72 and 568.
        Image frame = paint();
        assertEquals(BANNER, pixel(frame, 56, 5));
        assertEquals(BUTTON, pixel(frame, 180, 72));
        assertEquals(BUTTON, pixel(frame, 30, 568));
        assertEquals(BANNER, pixel(frame, 56, 635));
    }

    @Test
    public void nextImageShowsTheNextSlide() {
        int shown = slide();
        tap(330, 72);
        // Ten slides, so from slide 9 the next is 0.
        waitForSlide((shown + 1) % 10);
    }

    @Test
    public void previousImageShowsThePreviousSlide() {
        int shown = slide();
        tap(30, 72);
        // Adding 9 mod 10 steps back one: from 0 it gives 9.
        waitForSlide((shown + 9) % 10);
    }

    @Test
    public void slidesWrapAtBothEnds() {
        // Up, then three right presses, must put the focus on the next-slide entry, so each fire
        // advances one slide until slide 9, and one more fire must wrap to 0. Two left presses
        // then reach the previous-slide entry, and firing it from 0 must give 9.
        keys(-1, -4, -4, -4);
        while (slide() != 9) {
            canvas.keyPressed(-5);
        }
        canvas.keyPressed(-5);
        assertEquals(0, slide());
        keys(-3, -3, -5);
        assertEquals(9, slide());
    }

    @Test
    public void swipeChangesTheSlide() {
        int shown = slide();
        // A rightward drag from x 100 to 200 must give the next slide, and the leftward drag must
        // bring back the first one.
        drag(100, 200);
        waitForSlide((shown + 1) % 10);
        drag(200, 100);
        waitForSlide(shown);
    }

    @Test
    public void slideShowAdvancesUntilTheMenuButtonOrRightSoftKeyLeavesIt() {
        int shown = slide();
        tap(180, 72);
        // While the show runs, the middle button is expected to be painted in another colour.
        assertNotEquals(BUTTON, pixel(paint(), 180, 72));
        waitForSlide((shown + 1) % 10);
        waitForSlide((shown + 2) % 10);
        // This bottom-row tap must end the show, so the middle button turns idle again; the show
        // is then restarted and -7 must end it too.
        tap(293, 570);
        assertEquals(BUTTON, pixel(paint(), 180, 72));
        tap(180, 72);
        canvas.keyPressed(-7);
        assertEquals(BUTTON, pixel(paint(), 180, 72));
    }

    @Test
    public void speedTapMakesTheShowFasterAndTheNextTapSlowsItAgain() {
        start();
        for (int ads = 0; ads < 2; ads++) {
            settings(ads == 1, null, false);
            canvas.layoutButtons();
            // The top banner takes 40 pixels, so the top row moves from y 32 to 72.
            int top = ads == 1 ? 40 : 0;
            tap(180, top + 32);
            int normal = slidesIn(3000);
            tap(37, top + 30);
            int fast = slidesIn(3000);
            tap(37, top + 30);
            int again = slidesIn(3000);
            canvas.keyPressed(-7);
            // Over 3 s, the fast show must pass at least two more slides than the normal one, and
            // the following tap must slow it by at least two.
            assertTrue("ads " + ads + ": " + normal + " then " + fast, fast >= normal + 2);
            assertTrue("ads " + ads + ": " + fast + " then " + again, again <= fast - 2);
        }
    }

    @Test
    public void upAndDownKeysSelectABannerAndFireOpensIt() {
        keys(-1, -5);
        assertEquals("Top ad", adText().substring(0, 6));
        back();
        keys(-2, -5);
        assertEquals("Bottom ad", adText().substring(0, 9));
        back();
    }

    @Test
    public void leftAndRightKeysWalkEveryEntryBothWaysAndFireRunsIt() {
        int shown = slide();
        // From the top banner, eight right presses must reach the previous-slide entry. One left
        // press from there must reach the entry that opens the Exit screen.
        keys(-1, -4, -4, -4, -4, -4, -4, -4, -4, -5);
        assertEquals((shown + 9) % 10, slide());
        keys(-3, -5);
        showing("Exit");
        back();
        // A tap in the middle of the slide, away from every button, must leave the canvas current.
        tap(180, 320);
        assertSame(canvas, midlet.display.getCurrent());
    }

    @Test
    public void aboutShowsTheAppAndReturnsToTheSlides() {
        tap(210, 568);
        Form about = (Form) showing("About");
        // Form.append of a String adds a StringItem, so items 0 and 1 are the name and version
        // lines built from the jad.
        assertEquals("Slide Show\n", ((StringItem) about.get(0)).getText());
        assertEquals("Version 1.0.0\n", ((StringItem) about.get(1)).getText());
        back();
    }

    @Test
    public void buyAppAsksThePhoneToOpenThePurchasePage() {
        // Cleared so that an earlier test's request for the same URL cannot satisfy this one.
        log.clear();
        tap(120, 568);
        for (int i = 0; i < 40 && !log.toString().contains(BUY_URL); i++) {
            sleep(50);
        }
        // The headless host is expected only to log the URL it was asked to open, and the appender
        // copies that line into log.
        assertTrue(log.toString(), log.toString().contains("handle the following URL: " + BUY_URL));
    }

    @Test
    public void extraItemOpensThroughTheAdService() {
        tap(30, 568);
        showing("Free App");
        back();
    }

    @Test
    public void exitScreenEndsTheApp() {
        tap(300, 568);
        showing("Exit");
        command("Exit");
        // notifyDestroyed from the Exit command must end the MIDlet within 2 s; the next @Before
        // then starts a new one.
        for (int i = 0; i < 40 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            sleep(50);
        }
        assertNotEquals(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void tappedBannerIsSelectedAndOpensOnRelease() {
        canvas.pointerPressed(180, 20);
        // The press alone must paint the top banner as selected, and only the release opens it.
        assertEquals(SELECTED_BANNER, pixel(paint(), 56, 5));
        canvas.pointerReleased(180, 20);
        assertEquals("Top ad", adText().substring(0, 6));
        back();
        tap(180, 620);
        assertEquals("Bottom ad", adText().substring(0, 9));
        back();
        // Leaving the ad screen must clear the selection, so the banner is drawn in its plain
        // colour again.
        assertEquals(BANNER, pixel(paint(), 56, 5));
    }

    // Every bottom button of the eight menus (ads on and off, extra and buy items on and off).
    @Test
    public void eachMenuButtonRunsTheActionItsLabelNames() {
        for (int ads = 0; ads < 2; ads++) {
            for (int extra = 0; extra < 2; extra++) {
                for (int buy = 0; buy < 2; buy++) {
                    settings(ads == 1, extra == 1 ? "Free App" : null, buy == 1);
                    canvas.layoutButtons();
                    Vector<String> expected = new Vector<String>();
                    if (extra == 1) {
                        expected.add("Free App");
                    }
                    if (buy == 1) {
                        expected.add(BUY_URL);
                    }
                    expected.add("About");
                    expected.add("Exit");
                    // x = min(30 + i × (360 / (count − 4) − 30), 350). With all four items, count
                    // is 7 and the step is 120 − 30 = 90, giving x 30, 120, 210 and 300. With only
                    // About and Exit, count is 5 and the step is 330, so the second x is clamped
                    // from 360 to 350. Without the bottom banner, the row moves from y 568 to 610.
                    int count = expected.size() + 3;
                    int y = ads == 1 ? 568 : 610;
                    for (int i = 0; i < expected.size(); i++) {
                        log.clear();
                        tap(Math.min(30 + i * (360 / (count - 4) - 30), 350), y);
                        // Comparing references works because the buy entry is the BUY_URL constant
                        // itself.
                        if (expected.get(i) == BUY_URL) {
                            for (int wait = 0; wait < 40 && !log.toString().contains(BUY_URL); wait++) {
                                sleep(50);
                            }
                            assertTrue(count + " buttons, " + i, log.toString().contains(BUY_URL));
                        } else {
                            showing(expected.get(i));
                            back();
                        }
                    }
                }
            }
        }
    }

    @Test
    public void landscapeBlockShowsANoticeAndIgnoresTouches() {
        int shown = slide();
        // ScreenHelper.getDeviceModel returns this property, and with this model on a 640×360
        // screen the canvas is expected to show a white notice.
        System.setProperty("deviceModel", "J205");
        DeviceDisplayImpl display = (DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay();
        display.setDisplayRectangle(new Rectangle(0, 0, 640, 360));
        display.setDisplayPaintable(new Rectangle(0, 0, 640, 360));
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().sizeChanged();
        try {
            Image frame = Image.createImage(640, 360);
            canvas.paint(frame.getGraphics());
            assertEquals(0xFFFFFF, pixel(frame, 5, 5));
            // A press at x 300 and a release at x 100 form a swipe that the blocked canvas must
            // ignore.
            canvas.pointerPressed(300, 30);
            canvas.pointerReleased(100, 30);
        } finally {
            // The finally restores portrait even when an assertion fails, because every later test
            // uses the same emulator display.
            display.setDisplayRectangle(new Rectangle(0, 0, 360, 640));
            display.setDisplayPaintable(new Rectangle(0, 0, 360, 640));
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().sizeChanged();
            System.clearProperty("deviceModel");
        }
        // Gives a wrongly accepted swipe time to change the slide before the comparison.
        sleep(1500);
        assertEquals(shown, slide());
    }

    // With an interval of one tick, the banners count the timer's ticks.
    @Test
    public void bannersRefreshWhileTheSlidesShowAndNotUnderTheAboutScreen() {
        System.setProperty("adRefreshInterval", "1");
        int first = adNumber();
        back();
        // Each adNumber call opens an ad screen, so back() returns to the canvas before the
        // banners are left to count ticks for 2.5 s.
        sleep(2500);
        int shown = adNumber();
        back();
        assertTrue(first + " then " + shown, shown >= first + 2);
        tap(210, 568);
        showing("About");
        sleep(2500);
        back();
        int afterAbout = adNumber();
        back();
        // While the About form covers the canvas, at most one refresh may slip in.
        assertTrue(shown + " then " + afterAbout, afterAbout <= shown + 1);
    }

    @Test
    public void slideShowGoesOnUnderAnOpenedBanner() {
        int shown = slide();
        tap(180, 72);
        tap(180, 20);
        showing("Ad");
        sleep(2500);
        back();
        // Adding 10 before the modulo keeps a wrapped advance positive: shown 9 and now 1 gives 2.
        assertTrue((slide() - shown + 10) % 10 >= 2);
    }

    private static void settings(boolean ads, String extraItem, boolean buyItem) {
        // ScreenHelper reads these properties on each call, so the canvas must lay out its buttons
        // again before they take effect.
        System.setProperty("ads", String.valueOf(ads));
        if (extraItem == null) {
            System.clearProperty("extraItem");
        } else {
            System.setProperty("extraItem", extraItem);
        }
        System.setProperty("buyItem", String.valueOf(buyItem));
    }

    private static Image paint() {
        Image frame = Image.createImage(360, 640);
        // Paints on the test thread while the timer thread may be changing the slide. A
        // NullPointerException is retried every 10 ms and rethrown on the twelfth failure.
        for (int i = 0; ; i++) {
            try {
                canvas.paint(frame.getGraphics());
                return frame;
            } catch (NullPointerException e) {
                // the timer is loading the slide just then
                if (i > 10) {
                    throw e;
                }
                sleep(10);
            }
        }
    }

    private static int pixel(Image frame, int x, int y) {
        int[] rgb = new int[1];
        frame.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB gives ARGB, so the mask drops the alpha byte to compare with the 0xRRGGBB
        // constants.
        return rgb[0] & 0xFFFFFF;
    }

    // Each placeholder slide is a grey of its own: 40 for slide 0, 20 more for each next one.
    private static int slide() {
        // The blue channel is decoded: 100 gives (100 − 40) / 20 = 3, and rounding absorbs small
        // colour errors.
        return Math.round(((pixel(paint(), 180, 320) & 0xFF) - 40) / 20f);
    }

    private static void waitForSlide(int expected) {
        // Waits up to 60 × 50 ms, about 3 s, plus the time each paint takes.
        for (int i = 0; i < 60 && slide() != expected; i++) {
            sleep(50);
        }
        assertEquals(expected, slide());
    }

    private static int slidesIn(long millis) {
        int changes = 0, shown = slide();
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; sleep(20)) {
            int now = slide();
            // Counts forward steps modulo 10, so a move from 8 to 1 between two polls counts as 3.
            changes += (now - shown + 10) % 10;
            shown = now;
        }
        return changes;
    }

    // A press is painted before its release, as the phone does, so the canvas sees which button.
    private static void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        paint();
        canvas.pointerReleased(x, y);
    }

    private static void drag(int fromX, int toX) {
        canvas.pointerPressed(fromX, 320);
        // One midway drag event lets the canvas track the move before the release ends it.
        canvas.pointerDragged((fromX + toX) / 2, 320);
        paint();
        canvas.pointerReleased(toX, 320);
    }

    private static void keys(int... codes) {
        for (int code : codes) {
            canvas.keyPressed(code);
        }
    }

    private static String adText() {
        // The ad form's first item is the text that ScreenHelper appended, such as "Top ad 3".
        return ((StringItem) ((Form) showing("Ad")).get(0)).getText();
    }

    // Waits until the screen with this title shows, and returns it.
    private static Displayable showing(String title) {
        // Waits up to 40 × 50 ms, about 2 s.
        for (int i = 0; i < 40 && !title.equals(midlet.display.getCurrent().getTitle()); i++) {
            sleep(50);
        }
        assertEquals(title, midlet.display.getCurrent().getTitle());
        return midlet.display.getCurrent();
    }

    // Leaves the current screen by its Back command, back to the slides.
    private static void back() {
        command("Back");
        for (int i = 0; i < 40 && midlet.display.getCurrent() != canvas; i++) {
            sleep(50);
        }
        assertSame(canvas, midlet.display.getCurrent());
    }

    // Opens the top banner and reads its number, leaving its screen open.
    private static int adNumber() {
        tap(180, 20);
        // For "Top ad 7", the text after the prefix is parsed to 7.
        return Integer.parseInt(adText().substring("Top ad ".length()));
    }

    // Presses the soft button of the current screen's command with this label.
    private static void command(String label) {
        // The Command object the screen holds is passed on, because listeners compare commands by
        // identity, as ScreenHelper's listener does with c == exit.
        DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        for (Object ui : access.getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                access.commandAction(command, access.getCurrent());
                return;
            }
        }
        throw new AssertionError("no " + label + " on " + access.getCurrent().getTitle());
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Turns an interrupt into a failure, so the helpers need no throws clause.
            throw new AssertionError(e);
        }
    }
}
