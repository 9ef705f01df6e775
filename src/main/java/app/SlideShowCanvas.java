/*
 * Shows a full-screen picture viewer: numbered JPEG slides from /c1/, a top row of previous,
 * slide-show and next buttons, a bottom menu row, and optional top and bottom ads drawn through
 * ScreenHelper. layoutButtons chooses which menu entries exist and their icons. paint draws the
 * slide, the controls and the ads, and it also marks the touched button in selectedButton.
 * pointerReleased or a fire key then passes that index to handleAction. A java.util.Timer runs
 * SlideTask every second, and tick advances imageIndex while slideShowRunning, counts toward an ad
 * refresh and repaints. Touch coordinates, selectedButton and imageIndex are shared by the input
 * handlers and paint, so a tapped action depends on a repaint running between press and release.
 */
package app;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ScreenHelper;

public final class SlideShowCanvas extends Canvas {
    /**
     * Last pointer position. paint hit-tests it to choose pressed images and selectedButton, and
     * pointerReleased parks it at -100,-100 so no button stays drawn pressed.
     */
    private int touchX, touchY;
    /**
     * Set by layoutButtons to record which of the four menu layouts is active. handleAction reads
     * these flags to map a button index to its action, so they must agree with labels.
     */
    private boolean hasExtraButton;
    private boolean hasBuyButton;
    private AppContext context;
    /**
     * Two lines drawn centred, one font height apart, on the warning screen that paint shows
     * instead of the normal view.
     */
    private static String[] landscapeMessages = {
        "Landscape view is not supported.",
        " Please switch back to Portrait view."
    };

    /**
     * Null whenever no timer is running. startTimer creates one only from null, and stopTimer
     * cancels and clears it, because a cancelled java.util.Timer cannot take new tasks.
     */
    private Timer timer;
    /**
     * Kept in 0..totalSlides-1 by nextSlide, previousSlide and tick, which wrap at both ends.
     */
    private int imageIndex = 0; // current slide index
    /**
     * Captured once in the constructor after full-screen mode is set. Only the background fill
     * uses these; the layout reads getWidth and getHeight live.
     */
    private int screenWidth;
    private int screenHeight;
    private Image currentSlide;
    private Image menuButton;
    private Image pressedMenuButton;
    private int totalSlides = 10; // slides
    /**
     * Switches paint and input between the slide-show view (speed and back buttons) and the menu
     * view. tick advances slides only while it is true.
     */
    private boolean slideShowRunning = false;
    private Font font;
    /**
     * -1 means no button; otherwise it is an index into labels. It is set by paint from a touch or
     * by the side keys, and passed to handleAction.
     */
    private int selectedButton = -1;
    /**
     * Per-layout icon arrays built by layoutButtons from iconImages and pressedIconImages.
     * pressedButtonImages[k] is the pressed look of bottom button 3+k.
     */
    private Image[] buttonImages;
    private Image[] pressedButtonImages;
    private Image[] iconImages;
    /**
     * Pressed looks for the top row, indexed the same as buttons 0 to 2.
     */
    private Image[] pressedArrowImages;
    /**
     * Slot 0 is the speed button drawn in slide-show view; slot 1 reuses the slide-show icon.
     */
    private Image[] speedImages;
    private Image[] speedPressedImages;
    private Image[] pressedIconImages;
    private String[] menuText;
    /**
     * True at the normal one-second pace. pointerReleased flips it on each tap of the speed
     * button.
     */
    private boolean autoPlay = true;
    /**
     * Weighting for the ad-refresh count in tick. The speed toggle sets 500 and 1000, and tick
     * also handles 2000.
     */
    private int time = 1000;
    private String[] labels;
    private startMiddlet midlet;
    /**
     * Set by paint while it shows the warning screen; both pointer handlers return early while it
     * is true. Being static, it is shared by every instance.
     */
    private static boolean landscapeBlocked = false;

    /**
     * Accumulates toward ScreenHelper.getAdRefreshInterval() and goes back to 0 on each refresh.
     */
    private int timerCounter;
    /**
     * Counts every tick call. Only its parity is used, to halve the count when time is 500.
     */
    private int tickCounter;
    /**
     * Horizontal press and release positions, compared in pointerReleased to detect a swipe.
     */
    private int startTouchX;
    private int endTouchX;

    /**
     * Picks one of four menu layouts from whether ScreenHelper reports an extra item and a buy
     * item, and fills labels, menuText, buttonImages and pressedButtonImages to match. Indexes 0
     * to 2 are always previous, slide show and next. After them come the extra item, Buy App,
     * About and Exit, in that order, for whichever are present. This method reads the icon arrays
     * the constructor loads, and only it assigns buttonImages, which paint's menu view reads. So
     * it must run after construction and before the first menu paint.
     */
    public void layoutButtons() {
        try {
            // Menu entries depend on whether the extra item and the buy item are enabled
            if (ScreenHelper.isAdsEnabled()) {
                if (!ScreenHelper.hasExtraItem()) {
                    if (ScreenHelper.hasBuyItem()) {
                        hasExtraButton = false;
                        hasBuyButton = true;
                        // Six entries: Buy App sits at 3, so About is 4 and Exit is 5.
                        // handleAction uses the same numbering.
                        String[] buttonslabels = {
                            "Previous Image", "Slide Show", "Next Image", "Buy App", "About", "Exit"
                        };
                        labels = buttonslabels;
                        menuText = buttonslabels;
                        buttonImages = new Image[labels.length];
                        // The bottom row is buttons 3 to 5, so there are three pressed images. In
                        // every layout, pressedIconImages slot n pairs with iconImages slot n+3.
                        pressedButtonImages = new Image[3];
                        pressedButtonImages[0] = pressedIconImages[1];
                        pressedButtonImages[1] = pressedIconImages[2];
                        pressedButtonImages[2] = pressedIconImages[3];
                        buttonImages[0] = iconImages[0];
                        buttonImages[1] = iconImages[1];
                        buttonImages[2] = iconImages[2];
                        buttonImages[3] = iconImages[4];
                        buttonImages[4] = iconImages[5];
                        buttonImages[5] = iconImages[6];
                    } else if (!ScreenHelper.hasBuyItem()) {
                        hasExtraButton = false;
                        hasBuyButton = false;
                        // Smallest layout: five buttons, with two on the bottom row (About at 3,
                        // Exit at 4).
                        String[] buttonslabels = {
                            "Previous Image", "Slide Show", "Next Image", "About", "Exit"
                        };
                        labels = buttonslabels;
                        menuText = buttonslabels;
                        pressedButtonImages = new Image[2];
                        pressedButtonImages[0] = pressedIconImages[2];
                        pressedButtonImages[1] = pressedIconImages[3];
                        buttonImages = new Image[labels.length];
                        buttonImages[0] = iconImages[0];
                        buttonImages[1] = iconImages[1];
                        buttonImages[2] = iconImages[2];
                        buttonImages[3] = iconImages[5];
                        buttonImages[4] = iconImages[6];
                    }
                } else if (ScreenHelper.hasExtraItem()) {
                    if (ScreenHelper.hasBuyItem()) {
                        hasExtraButton = true;
                        hasBuyButton = true;
                        // Full layout with seven buttons. The extra item's label comes from
                        // ScreenHelper, and its icon is iconImages[3].
                        String[] buttonslabels = {
                            "Previous Image", "Slide Show", "Next Image", ScreenHelper.getExtraItemLabel(), "Buy App", "About", "Exit"
                        };
                        labels = buttonslabels;
                        menuText = buttonslabels;
                        pressedButtonImages = new Image[4];
                        pressedButtonImages[0] = pressedIconImages[0];
                        pressedButtonImages[1] = pressedIconImages[1];
                        pressedButtonImages[2] = pressedIconImages[2];
                        pressedButtonImages[3] = pressedIconImages[3];
                        buttonImages = new Image[labels.length];
                        buttonImages[0] = iconImages[0];
                        buttonImages[1] = iconImages[1];
                        buttonImages[2] = iconImages[2];
                        buttonImages[3] = iconImages[3];
                        buttonImages[4] = iconImages[4];
                        buttonImages[5] = iconImages[5];
                        buttonImages[6] = iconImages[6];
                    } else if (!ScreenHelper.hasBuyItem()) {
                        hasExtraButton = true;
                        hasBuyButton = false;
                        String[] buttonslabels = {
                            "Previous Image", "Slide Show", "Next Image", ScreenHelper.getExtraItemLabel(), "About", "Exit"
                        };
                        labels = buttonslabels;
                        menuText = buttonslabels;
                        // Extra item without buy: pressed slot 1 is skipped so pressedButtonImages
                        // lines up with bottom buttons 3, 4 and 5.
                        pressedButtonImages = new Image[3];
                        pressedButtonImages[0] = pressedIconImages[0];
                        pressedButtonImages[1] = pressedIconImages[2];
                        pressedButtonImages[2] = pressedIconImages[3];
                        buttonImages = new Image[labels.length];
                        buttonImages[0] = iconImages[0];
                        buttonImages[1] = iconImages[1];
                        buttonImages[2] = iconImages[2];
                        buttonImages[3] = iconImages[3];
                        buttonImages[4] = iconImages[5];
                        buttonImages[5] = iconImages[6];
                    }
                }
            } else if (!ScreenHelper.isAdsEnabled()) {
                // Same four layouts as the ad branch above, entry for entry, so any edit to labels
                // or icon slots has to be made in both places.
                if (!ScreenHelper.hasExtraItem()) {
                    if (ScreenHelper.hasBuyItem()) {
                        hasExtraButton = false;
                        hasBuyButton = true;
                        String[] buttonslabels = {
                            "Previous Image", "Slide Show", "Next Image", "Buy App", "About", "Exit"
                        };
                        labels = buttonslabels;
                        menuText = buttonslabels;
                        pressedButtonImages = new Image[3];
                        pressedButtonImages[0] = pressedIconImages[1];
                        pressedButtonImages[1] = pressedIconImages[2];
                        pressedButtonImages[2] = pressedIconImages[3];
                        buttonImages = new Image[labels.length];
                        buttonImages[0] = iconImages[0];
                        buttonImages[1] = iconImages[1];
                        buttonImages[2] = iconImages[2];
                        buttonImages[3] = iconImages[4];
                        buttonImages[4] = iconImages[5];
                        buttonImages[5] = iconImages[6];
                    } else if (!ScreenHelper.hasBuyItem()) {
                        hasExtraButton = false;
                        hasBuyButton = false;
                        String[] buttonslabels = {
                            "Previous Image", "Slide Show", "Next Image", "About", "Exit"
                        };
                        labels = buttonslabels;
                        menuText = buttonslabels;
                        pressedButtonImages = new Image[2];
                        pressedButtonImages[0] = pressedIconImages[2];
                        pressedButtonImages[1] = pressedIconImages[3];
                        buttonImages = new Image[labels.length];
                        buttonImages[0] = iconImages[0];
                        buttonImages[1] = iconImages[1];
                        buttonImages[2] = iconImages[2];
                        buttonImages[3] = iconImages[5];
                        buttonImages[4] = iconImages[6];
                    }
                } else if (ScreenHelper.hasExtraItem()) {
                    if (ScreenHelper.hasBuyItem()) {
                        hasExtraButton = true;
                        hasBuyButton = true;
                        String[] buttonslabels = {
                            "Previous Image", "Slide Show", "Next Image", ScreenHelper.getExtraItemLabel(), "Buy App", "About", "Exit"
                        };
                        labels = buttonslabels;
                        menuText = buttonslabels;
                        pressedButtonImages = new Image[4];
                        pressedButtonImages[0] = pressedIconImages[0];
                        pressedButtonImages[1] = pressedIconImages[1];
                        pressedButtonImages[2] = pressedIconImages[2];
                        pressedButtonImages[3] = pressedIconImages[3];
                        buttonImages = new Image[labels.length];
                        buttonImages[0] = iconImages[0];
                        buttonImages[1] = iconImages[1];
                        buttonImages[2] = iconImages[2];
                        buttonImages[3] = iconImages[3];
                        buttonImages[4] = iconImages[4];
                        buttonImages[5] = iconImages[5];
                        buttonImages[6] = iconImages[6];
                    } else if (!ScreenHelper.hasBuyItem()) {
                        hasExtraButton = true;
                        hasBuyButton = false;
                        String[] buttonslabels = {
                            "Previous Image", "Slide Show", "Next Image", ScreenHelper.getExtraItemLabel(), "About", "Exit"
                        };
                        labels = buttonslabels;
                        menuText = buttonslabels;
                        pressedButtonImages = new Image[3];
                        pressedButtonImages[0] = pressedIconImages[0];
                        pressedButtonImages[1] = pressedIconImages[2];
                        pressedButtonImages[2] = pressedIconImages[3];
                        buttonImages = new Image[labels.length];
                        buttonImages[0] = iconImages[0];
                        buttonImages[1] = iconImages[1];
                        buttonImages[2] = iconImages[2];
                        buttonImages[3] = iconImages[3];
                        buttonImages[4] = iconImages[5];
                        buttonImages[5] = iconImages[6];
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the canvas in full-screen mode, loads the first slide and every icon from the JAR
     * root. It does not call layoutButtons, so buttonImages stays null until that method runs.
     */
    public SlideShowCanvas(startMiddlet midlet, AppContext context) {
        this.midlet = midlet;
        // Set before reading the size so that screenWidth and screenHeight cover the whole
        // display.
        setFullScreenMode(true);
        this.context = context;

        screenWidth = getWidth();
        screenHeight = getHeight();
        loadSlide(0); // load first slide
        // Small system font, used for normal drawing and for the line spacing of the landscape
        // warning.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        iconImages = new Image[7];
        pressedArrowImages = new Image[3];
        speedImages = new Image[2];
        speedPressedImages = new Image[2];
        pressedIconImages = new Image[4];
        // The images load one after another inside a single try. If one fails, the exception skips
        // the rest and their slots stay null.
        try {
            iconImages[0] = Image.createImage("/0.png");
            iconImages[1] = Image.createImage("/s.png");
            iconImages[2] = Image.createImage("/1.png");
            iconImages[3] = Image.createImage("/3.png");
            iconImages[4] = Image.createImage("/4.png");
            iconImages[5] = Image.createImage("/5.png");
            iconImages[6] = Image.createImage("/6.png");

            pressedArrowImages[0] = Image.createImage("/letArrow.png"); // Previous (left arrow)
            pressedArrowImages[1] = Image.createImage("/play.png");     // Slide show
            pressedArrowImages[2] = Image.createImage("/rightArrow.png"); // Next (right arrow)

            speedPressedImages[0] = Image.createImage("/speed.png");
            speedPressedImages[1] = Image.createImage("/pause2.png");
            speedImages[0] = Image.createImage("/speed2.png");
            // Slot 1 shares the slide-show icon instead of loading a separate file.
            speedImages[1] = iconImages[1];
            pressedMenuButton = Image.createImage("/back.png");
            menuButton = Image.createImage("/back2.png");
            pressedIconImages[0] = Image.createImage("/free-app.png");
            pressedIconImages[1] = Image.createImage("/buy-app.png");
            pressedIconImages[2] = Image.createImage("/about-us.png");
            pressedIconImages[3] = Image.createImage("/close.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws either the landscape warning or the normal view. The normal view is a black
     * background, enforced ad sizes, the centred slide, the slide-show controls or the menu rows,
     * and finally the ads. It also changes state: a touch inside the back button stops the slide
     * show, and a touch inside a menu button sets selectedButton, which pointerReleased later acts
     * on.
     */
    public void paint(Graphics g) {
        // The warning applies only when the model is J205 and the size is neither 360 wide nor 640
        // tall. Drawing stops after the two message lines.
        if (this.getWidth() != 360 && this.getHeight() != 640 && ScreenHelper.getDeviceModel().equals("J205")) {
            // The pointer handlers check this flag and ignore touches while the warning is shown.
            landscapeBlocked = true;
            int y = getHeight() / 4; // first line a quarter down the screen

            g.setColor(0xFFFFFF); // white background
            g.fillRect(0, 0, getWidth(), getHeight());

            g.setColor(0xFF0000); // red text
            for (int i = 0; i < landscapeMessages.length; i++) {

                g.drawString(
                        landscapeMessages[i],
                        getWidth() / 2,
                        y,
                        Graphics.HCENTER | Graphics.TOP
                        );

                y += font.getHeight();
            }

            return; // block normal UI
        }
        // Cleared on every normal paint, so touches work again once the normal view is back.
        landscapeBlocked = false;
        g.setFont(font);
        g.setColor(0x000000); // Black background
        g.fillRect(0, 0, screenWidth, screenHeight);

        // Enforce minimum ad sizes
        int minAdWidth = 250;

        // Each ad dimension is raised to at least 250 by 40. The width check runs first, and the
        // height check then reuses the possibly new width. A 200x30 top ad becomes 250x40 through
        // the width call alone; a 300x20 ad becomes 300x40 through the height call.
        int adHeight = 40;
        if (ScreenHelper.getTopAdWidth() < minAdWidth) {

            ScreenHelper.setTopAdSize(minAdWidth, adHeight);

        }
        if (ScreenHelper.getTopAdHeight() < adHeight) {

            ScreenHelper.setTopAdSize(ScreenHelper.getTopAdWidth(), adHeight);

        }
        if (ScreenHelper.getBottomAdWidth() < minAdWidth) {
            ScreenHelper.setBottomAdSize(minAdWidth, (adHeight));

        }
        if (ScreenHelper.getBottomAdHeight() < adHeight) {
            ScreenHelper.setBottomAdSize(ScreenHelper.getBottomAdWidth(), (adHeight));

        }

        // Draw current slide
        g.drawImage(currentSlide, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        // Slide-show view: the speed button goes at the top-left and the back button at the
        // bottom-right, placed against the ad strips when ads are on.
        if (slideShowRunning) {
            g.setColor(255, 255, 255);

            if (ScreenHelper.isAdsEnabled()) {
                // The centre x is half the icon width plus 7, so the icon's left edge sits 7
                // pixels from the screen edge. Its top lines up with the bottom of the top ad.
                g.drawImage(speedImages[0], speedImages[0].getWidth() / 2 + 7, ScreenHelper.getTopAdHeight() + (speedImages[0].getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(menuButton, getWidth() - (menuButton.getWidth()) - 7, getHeight() - ScreenHelper.getBottomAdHeight() - (menuButton.getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);

                // The hit box spans the icon horizontally. Vertically it runs from half an icon
                // above the top ad's bottom edge to one icon height below it. Inside it, the
                // pressed speed image is drawn over the normal one.
                if (touchX >= ((speedImages[0].getWidth() / 2 + 7) - (speedImages[0].getWidth() / 2)) && touchX <= ((speedImages[0].getWidth() / 2 + 7) + (speedImages[0].getWidth() / 2)) && touchY > (ScreenHelper.getTopAdHeight() - (speedPressedImages[0].getHeight() / 2)) && touchY < (ScreenHelper.getTopAdHeight() + speedPressedImages[0].getHeight())) {
                    g.drawImage(speedPressedImages[0], speedPressedImages[0].getWidth() / 2 + 7, ScreenHelper.getTopAdHeight() + (speedImages[0].getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);
                }
                // Back-button hit box around the icon centre. A touch inside stops the slide show
                // here in paint, so the next paint shows the menu view.
                if (touchX >= getWidth() - menuButton.getWidth() - 7 - (menuButton.getWidth() / 2) && touchX <= getWidth() - 7 - menuButton.getWidth() + (menuButton.getWidth() / 2) && touchY >= getHeight() - ScreenHelper.getBottomAdHeight() - (menuButton.getHeight()) && touchY <= getHeight() - ScreenHelper.getBottomAdHeight() + (menuButton.getHeight() / 2)) {
                    g.drawImage(pressedMenuButton, (getWidth() - (pressedMenuButton.getWidth()) - 7), getHeight() - ScreenHelper.getBottomAdHeight() - (pressedMenuButton.getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);
                    slideShowRunning = false;
                }
            } else {
                // Without ads, the same controls hug the top and bottom screen edges. The hit
                // boxes equal the ad-on boxes with both ad heights taken as 0.
                g.drawImage(speedImages[0], speedImages[0].getWidth() / 2 + 7, (speedImages[0].getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(menuButton, getWidth() - (menuButton.getWidth()) - 7, getHeight() - (menuButton.getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);

                if (touchX >= ((speedImages[0].getWidth() / 2 + 7) - (speedImages[0].getWidth() / 2)) && touchX <= ((speedImages[0].getWidth() / 2 + 7) + (speedImages[0].getWidth() / 2)) && touchY > -(speedPressedImages[0].getHeight() / 2) && touchY < (speedPressedImages[0].getHeight())) {
                    g.drawImage(speedPressedImages[0], speedPressedImages[0].getWidth() / 2 + 7, (speedImages[0].getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);
                }
                if (touchX >= (getWidth() - menuButton.getWidth() - 7 - (menuButton.getWidth() / 2)) && touchX <= ((getWidth() - menuButton.getWidth() - 7) + (menuButton.getWidth() / 2)) && touchY >= getHeight() - (menuButton.getHeight()) && touchY <= getHeight() + (menuButton.getHeight() / 2)) {
                    g.drawImage(pressedMenuButton, (getWidth() - (pressedMenuButton.getWidth()) - 7), getHeight() - (pressedMenuButton.getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);
                    slideShowRunning = false;
                }
            }


        } else if (!slideShowRunning) {
            // Menu view. gap spaces the bottom row: with 7 buttons on a 360-wide screen gap is
            // 360/3 = 120, with 6 it is 180, and with 5 it is the whole width.
            int gap = getWidth() / (buttonImages.length - 4);
            // bottomStartX begins at half of button 4's width and startX at half of button 0's, so
            // the first icon of each row touches the left edge.
            int bottomStartX = buttonImages[4].getWidth() / 2;
            int startX = buttonImages[0].getWidth() / 2;

            // Buttons 0 to 2 go on the top row and the rest on the bottom row.
            for (int i = 0; i < buttonImages.length; i++) {
                if (buttonImages[i] != null) {
                    if (ScreenHelper.isAdsEnabled()) {
                        if (i <= 2) {
                            // The top-row hit box spans the icon and runs from 2 pixels below the
                            // top ad to the icon's bottom. A touch inside draws the pressed arrow
                            // image and makes the button selectedButton.
                            if (touchX > (startX - (buttonImages[i].getWidth() / 2)) && touchX < (startX + (buttonImages[i].getWidth() / 2)) && touchY >= (ScreenHelper.getTopAdHeight() + 2) && touchY <= (ScreenHelper.getTopAdHeight() + buttonImages[i].getHeight() + 2)) {
                                selectedButton = i;
                                g.drawImage(pressedArrowImages[i], startX, ScreenHelper.getTopAdHeight() + (buttonImages[i].getHeight() / 2 + 2), Graphics.HCENTER | Graphics.VCENTER);
                            } else {
                                g.drawImage(buttonImages[i], startX, ScreenHelper.getTopAdHeight() + (buttonImages[i].getHeight() / 2 + 2), Graphics.HCENTER | Graphics.VCENTER);
                            }
                        } else if (touchX >= (bottomStartX - (buttonImages[i].getWidth() / 2)) && touchX < (bottomStartX + (buttonImages[i].getWidth() / 2)) && touchY >= (getHeight() - ScreenHelper.getBottomAdHeight() - (buttonImages[i].getHeight()) - 2) && touchY <= getHeight() - ScreenHelper.getBottomAdHeight() - 2) {
                            // Bottom-row hit box: the icon width around bottomStartX, and the icon
                            // height above a 2-pixel gap over the bottom ad. Its pressed image is
                            // pressedButtonImages[i - 3].
                            selectedButton = i;
                            g.drawImage(pressedButtonImages[i - 3], bottomStartX, (getHeight() - ScreenHelper.getBottomAdHeight() - (buttonImages[i].getHeight() / 2) - 2), Graphics.HCENTER | Graphics.VCENTER);

                        } else {
                            g.drawImage(buttonImages[i], bottomStartX, getHeight() - ScreenHelper.getBottomAdHeight() - (buttonImages[i].getHeight() / 2) - 2, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    } else {
                        // Without ads, the rows sit flush with the top and bottom edges, and the
                        // hit boxes follow them.
                        if (i <= 2) {
                            if (touchX > (startX - (buttonImages[i].getWidth() / 2)) && touchX < (startX + (buttonImages[i].getWidth() / 2)) && touchY >= 0 && touchY <= buttonImages[i].getHeight()) {
                                selectedButton = i;
                                g.drawImage(pressedArrowImages[i], startX, buttonImages[i].getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                            } else {
                                g.drawImage(buttonImages[i], startX, buttonImages[i].getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                            }
                        } else if (touchX >= (bottomStartX - (buttonImages[i].getWidth() / 2)) && touchX < (bottomStartX + (buttonImages[i].getWidth() / 2)) && touchY >= (getHeight() - (buttonImages[i].getHeight())) && touchY <= getHeight()) {
                            selectedButton = i;
                            g.drawImage(pressedButtonImages[i - 3], bottomStartX, (getHeight() - (buttonImages[i].getHeight() / 2)), Graphics.HCENTER | Graphics.VCENTER);
                        } else {
                            g.drawImage(buttonImages[i], bottomStartX, getHeight() - (buttonImages[i].getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }
                }
                if (i > 2) {
                    // After each bottom button, the x advances by gap minus half of button 0's
                    // width. With 7 buttons, width 360 and 60-pixel icons, the centres fall at 30,
                    // 120, 210 and 300.
                    bottomStartX = bottomStartX + gap - (buttonImages[0].getWidth() / 2);
                }
                // The top x advances by half the screen minus half the current icon. With width
                // 360 and 60-pixel icons, the three top buttons centre at 30, 180 and 330: left,
                // middle and right.
                startX = startX + (getWidth() / 2) - (buttonImages[i].getWidth() / 2);

            }
        }
        // Ads are drawn last so they cover anything beneath their strips.
        if (ScreenHelper.isAdsEnabled()) {
            ScreenHelper.setAdArea(getWidth(), getHeight(), 0, getHeight());
            ScreenHelper.drawBottomAd(g);
            ScreenHelper.drawTopAd(g);
        }

    }

    /**
     * Called on each timer step. It advances the ad-refresh count, moves to the next slide while
     * the slide show runs, reloads the current slide and repaints.
     */
    public void tick() {
        tickCounter++; // count timer ticks
        // The count is weighted by time: at 500 it rises on every second call, at 1000 on every
        // call, and at 2000 by 2 per call. With an interval of 30, a refresh comes after 30 calls
        // at 1000 and after 60 calls at 500.
        if (time == 500) {
            if (tickCounter % 2 == 0) {
                timerCounter++;
            }
        } else if (time == 1000) {
            timerCounter++;
        } else if (time == 2000) {
            timerCounter += 2;
        }
        if (timerCounter >= ScreenHelper.getAdRefreshInterval()) {
            ScreenHelper.refreshAds();
            timerCounter = 0;
        }

        // Advance slides during the slide show
        if (slideShowRunning) {
            imageIndex++;
            if (imageIndex > totalSlides - 1) {
                imageIndex = 0; // loop back
            }
        }
        // The slide is reloaded on every tick, even when the index is unchanged.
        if (imageIndex < totalSlides && imageIndex >= 0) {
            loadSlide(imageIndex);
        }

        repaint();
    }

    // Load slide image by number
    private void loadSlide(int index) {
        // Cleared first, so a failed load leaves currentSlide null rather than showing the
        // previous slide.
        currentSlide = null;
        try {
            // With the default 10 slides the files are /c1/0.jpg to /c1/9.jpg; index 3 loads
            // /c1/3.jpg.
            currentSlide = Image.createImage("/c1/" + index + ".jpg");
        } catch (Exception e) {
            // Load errors are only logged.
            System.out.println("Problem int ImageLoading");

        }

    }

    // Handle keys
    public void keyPressed(int keyCode) {

        // Any key other than KEY_NUM5 or -5 clears the ad selection first. Cases -1 and -2 below
        // set it again afterwards, so an ad stays selected only until the next non-fire key.
        if (keyCode != Canvas.KEY_NUM5 && keyCode != -5) {
            ScreenHelper.setTopAdSelected(false);

            ScreenHelper.setBottomAdSelected(false);

        }

        switch (keyCode) {
            // -3 and KEY_NUM4 step the selection back in menu view, with wrapping. From 0, or from
            // -1 (nothing selected), it goes to the last entry, for example 5 in a six-entry
            // layout.
            case Canvas.KEY_NUM4:
            case -3:
                if (!slideShowRunning) {
                    selectedButton--;
                    if (selectedButton < 0) {
                        selectedButton = menuText.length - 1; // last button
                    }
                }
                break;

            // -4 and KEY_NUM6 step forward and wrap past the last entry to 0. From -1, the first
            // press selects 0.
            case Canvas.KEY_NUM6:
            case -4:
                if (!slideShowRunning) {
                    selectedButton++;
                    System.out.println("------------RIGHT KEY-----------------");
                    if (selectedButton > menuText.length - 1) {
                        selectedButton = 0; // first button
                    }
                }
                break;

            // Fire keys. With ads on, a selected ad is opened, and the ad selection is cleared
            // before handleAction runs its own ad check. The menu action runs only outside the
            // slide show, and selectedButton -1 matches no action.
            case -5:
            case Canvas.KEY_NUM5:

                if (ScreenHelper.isAdsEnabled()) {
                    if (ScreenHelper.isTopAdSelected()) {
                        if (ScreenHelper.hasTopAd()) {
                            ScreenHelper.openTopAd();
                        }
                    } else if (ScreenHelper.isBottomAdSelected()) {
                        if (ScreenHelper.hasBottomAd()) {
                            ScreenHelper.openBottomAd();
                        }
                    }

                    ScreenHelper.setTopAdSelected(false);

                    ScreenHelper.setBottomAdSelected(false);

                }

                if (!slideShowRunning) {
                    handleAction(selectedButton);
                }

                break;

            // -1 selects the top ad when one exists and drops the menu selection. Pressing it
            // again while the ad is selected changes nothing.
            case -1:
                if (ScreenHelper.hasTopAd()) {
                    if (!ScreenHelper.isTopAdSelected()) {
                        ScreenHelper.setTopAdSelected(true);

                        ScreenHelper.setBottomAdSelected(false);

                        selectedButton = -1;
                    }
                }
                break;
            // -2 does the same for the bottom ad.
            case -2:
                if (ScreenHelper.hasBottomAd()) {
                    if (!ScreenHelper.isBottomAdSelected()) {
                        ScreenHelper.setTopAdSelected(false);

                        ScreenHelper.setBottomAdSelected(true);

                        selectedButton = -1;
                    }
                }
                break;
            // -7 leaves the slide show and selects button 0.
            case -7:
                if (slideShowRunning) {
                    slideShowRunning = false;
                    selectedButton = 0;
                    ScreenHelper.setTopAdSelected(false);
                    ScreenHelper.setBottomAdSelected(false);
                }
                break;

            default:

        }
        // Ensure current slide is visible regardless of picture-show state
        if (imageIndex < totalSlides && imageIndex >= 0) {
            // The switch only moves imageIndex, so the image is loaded here after every key.
            loadSlide(imageIndex);
        }
        repaint();
    }

    // Go to next slide
    private void nextSlide() {
        // Only moves the index, wrapping from 9 to 0 with 10 slides. Callers load the image
        // afterwards.
        imageIndex++;
        if (imageIndex > totalSlides - 1) {
            imageIndex = 0; // loop back
        }
        System.out.println(imageIndex);
    }

    /**
     * Wraps from 0 back to totalSlides-1, which is 9 with 10 slides. Like nextSlide, it does not
     * load the image.
     */
    private void previousSlide() {

        imageIndex--;
        if (imageIndex < 0) {
            imageIndex = totalSlides - 1; // loop back
        }

    }

    /**
     * Only sets the flag; from then on the slides advance in tick, one per timer step.
     */
    private void startSlideShow() {
        if (!slideShowRunning) {

            slideShowRunning = true;

        }

    }

    /**
     * Maps a button index to its action using layoutButtons' numbering: 0 previous, 1 slide show,
     * 2 next, then the extra item, Buy App, About and Exit in order for whichever are present.
     * Indexes with no entry, including -1, do nothing. With ads on, the slide show also calls
     * ScreenHelper.showScreen(this), and Exit goes through ScreenHelper.showScreen. With ads off,
     * Exit sets the exit screen on midlet.display directly.
     */
    private void handleAction(int s) {

        if (ScreenHelper.isAdsEnabled()) {
            if (!hasExtraButton) {
                if (hasBuyButton) {

                    // Six-entry layout: 3 is Buy App, 4 is About, 5 is Exit.
                    if (s == 0) {
                        previousSlide();

                    } else if (s == 2) {
                        nextSlide();

                    } else if (s == 1) {
                        startSlideShow();
                        ScreenHelper.showScreen(this);
                    } else if (s == 3) {
                        startMiddlet.buyApp();
                    } else if (s == 4) {
                        this.context.midlet.showAbout();
                    } else if (s == 5) {
                        ScreenHelper.showScreen(ScreenHelper.getExitScreen());
                    }
                } else if (!hasBuyButton) {

                    // Five-entry layout: 3 is About, 4 is Exit.
                    if (s == 0) {
                        previousSlide();

                    } else if (s == 2) {
                        nextSlide();

                    } else if (s == 1) {
                        startSlideShow();
                        ScreenHelper.showScreen(this);
                    } else if (s == 3) {
                        this.context.midlet.showAbout();
                    } else if (s == 4) {
                        ScreenHelper.showScreen(ScreenHelper.getExitScreen());
                    }
                }
            } else if (hasExtraButton) {
                if (hasBuyButton) {

                    // Seven-entry layout: 3 is the extra item, 4 Buy App, 5 About, 6 Exit.
                    if (s == 0) {
                        previousSlide();

                    } else if (s == 2) {
                        nextSlide();

                    } else if (s == 1) {
                        startSlideShow();
                        ScreenHelper.showScreen(this);
                    } else if (s == 3) {
                        ScreenHelper.openExtraItem();
                    } else if (s == 4) {
                        startMiddlet.buyApp();
                    } else if (s == 5) {
                        this.context.midlet.showAbout();
                    } else if (s == 6) {
                        ScreenHelper.showScreen(ScreenHelper.getExitScreen());
                    }
                } else if (!hasBuyButton) {

                    // Six entries with the extra item: 3 is the extra item, 4 About, 5 Exit.
                    if (s == 0) {
                        previousSlide();

                    } else if (s == 2) {
                        nextSlide();

                    } else if (s == 1) {
                        startSlideShow();
                        ScreenHelper.showScreen(this);
                    } else if (s == 3) {
                        ScreenHelper.openExtraItem();
                    } else if (s == 4) {
                        this.context.midlet.showAbout();
                    } else if (s == 5) {
                        ScreenHelper.showScreen(ScreenHelper.getExitScreen());
                    }
                }
            }
        } else if (!ScreenHelper.isAdsEnabled()) {
            // Same index maps as the ad branch; only the slide-show and exit steps differ.
            if (!hasExtraButton) {
                if (hasBuyButton) {

                    if (s == 0) {
                        previousSlide();

                    } else if (s == 2) {
                        nextSlide();

                    } else if (s == 1) {
                        startSlideShow();

                    } else if (s == 3) {
                        startMiddlet.buyApp();
                    } else if (s == 4) {
                        this.context.midlet.showAbout();
                    } else if (s == 5) {
                        midlet.display.setCurrent(ScreenHelper.getExitScreen());
                    }
                } else if (!hasBuyButton) {

                    if (s == 0) {
                        previousSlide();

                    } else if (s == 2) {
                        nextSlide();

                    } else if (s == 1) {
                        startSlideShow();

                    } else if (s == 3) {
                        this.context.midlet.showAbout();
                    } else if (s == 4) {
                        midlet.display.setCurrent(ScreenHelper.getExitScreen());
                    }
                }
            } else if (hasExtraButton) {
                if (hasBuyButton) {

                    if (s == 0) {
                        previousSlide();

                    } else if (s == 2) {
                        nextSlide();

                    } else if (s == 1) {
                        startSlideShow();

                    } else if (s == 3) {
                        ScreenHelper.openExtraItem();
                    } else if (s == 4) {
                        startMiddlet.buyApp();
                    } else if (s == 5) {
                        this.context.midlet.showAbout();
                    } else if (s == 6) {
                        midlet.display.setCurrent(ScreenHelper.getExitScreen());
                    }
                } else if (!hasBuyButton) {

                    if (s == 0) {
                        previousSlide();

                    } else if (s == 2) {
                        nextSlide();

                    } else if (s == 1) {
                        startSlideShow();

                    } else if (s == 3) {
                        ScreenHelper.openExtraItem();
                    } else if (s == 4) {
                        this.context.midlet.showAbout();
                    } else if (s == 5) {
                        midlet.display.setCurrent(ScreenHelper.getExitScreen());
                    }
                }
            }
        }

        // A touch on an ad strip marks it selected in pointerPressed. This block opens it once the
        // menu action has run, then clears the selection.
        if (ScreenHelper.isAdsEnabled()) {
            if (ScreenHelper.isTopAdSelected()) {
                if (ScreenHelper.hasTopAd()) {
                    ScreenHelper.openTopAd();
                }
            } else if (ScreenHelper.isBottomAdSelected()) {
                if (ScreenHelper.hasBottomAd()) {
                    ScreenHelper.openBottomAd();
                }
            }

            ScreenHelper.setTopAdSelected(false);

            ScreenHelper.setBottomAdSelected(false);

        }

    }

    // Handle touch
    public void pointerPressed(int x, int y) {
        // Touches are ignored while the landscape warning is up.
        if (landscapeBlocked) return;
        touchX = x;
        touchY = y;
        startTouchX = x;
        // Cleared so that paint, run from the repaint below, can set it only if the press lands on
        // a button.
        selectedButton = -1;
        if (ScreenHelper.isAdsEnabled()) {
            // The bounds are strict, so y = 0 is not in the top strip. The top strip is selected
            // only if a top ad exists. The bottom strip is selected without checking hasBottomAd,
            // and the later open calls check it instead.
            if (touchX > 0 && touchX < getWidth() && touchY > 0 && touchY < ScreenHelper.getTopAdHeight()) {
                if (ScreenHelper.hasTopAd()) {
                    ScreenHelper.setTopAdSelected(true);

                    ScreenHelper.setBottomAdSelected(false);

                }
            } else if (touchX > 0 && touchX < getWidth() && touchY > getHeight() - ScreenHelper.getBottomAdHeight() && touchY < getHeight()) {


                ScreenHelper.setTopAdSelected(false);

                ScreenHelper.setBottomAdSelected(true);

            } else {

                // A press anywhere else clears both ad selections.
                ScreenHelper.setTopAdSelected(false);

                ScreenHelper.setBottomAdSelected(false);

            }
        }
        repaint();
    }

    /**
     * Finishes a tap or swipe. It handles the speed button in slide-show view, runs the menu
     * action chosen during the press, opens a selected ad, applies a swipe, reloads the slide and
     * resets the touch point.
     */
    public void pointerReleased(int x, int y) {
        if (landscapeBlocked) return;

        touchX = x;
        touchY = y;
        endTouchX = x;
        if (slideShowRunning) {
            if (ScreenHelper.isAdsEnabled()) {
                // Same hit box as the speed button drawn in paint.
                if (touchX >= ((speedImages[0].getWidth() / 2 + 7) - (speedImages[0].getWidth() / 2)) && touchX <= ((speedImages[0].getWidth() / 2 + 7) + (speedImages[0].getWidth() / 2)) && touchY > (ScreenHelper.getTopAdHeight() - (speedPressedImages[0].getHeight() / 2)) && touchY < (ScreenHelper.getTopAdHeight() + speedPressedImages[0].getHeight())) {


                    System.out.println("Inside pointer pressed of speed");

                    // The first tap switches to fast mode, where time 500 halves the ad-refresh
                    // count per tick.
                    if (autoPlay) {

                        autoPlay = false;
                        if (timer != null) {
                            // A second task on the running timer makes the slides advance twice
                            // a second; time keeps the ad-refresh count at one pace.
                            timer.schedule(new SlideTask(this), 1000, 1000); // 1 sec
                        }
                        time = 500;
                        System.out.println("Inside 500,500");
                    } else if (!autoPlay) {
                        // The second tap returns to the normal pace. stopTimer must come first
                        // because startTimer does nothing while a timer exists; cancelling drops
                        // both tasks before one fresh task is scheduled.
                        autoPlay = true;
                        stopTimer();
                        startTimer();
                        time = 1000;

                    }
                }
            } else {
                if (touchX >= ((speedImages[0].getWidth() / 2 + 7) - (speedImages[0].getWidth() / 2)) && touchX <= ((speedImages[0].getWidth() / 2 + 7) + (speedImages[0].getWidth() / 2)) && touchY > -(speedPressedImages[0].getHeight() / 2) && touchY < (speedPressedImages[0].getHeight())) {

                    System.out.println("Inside pointer pressed of speed");
                    if (autoPlay) {

                        autoPlay = false;
                        timer.schedule(new SlideTask(this), 1000, 1000); // 1 sec

                        time = 500;
                        System.out.println("Inside 500,500");
                    } else if (!autoPlay) {
                        autoPlay = true;
                        stopTimer();
                        startTimer();

                        time = 1000;


                    } else {

                        ScreenHelper.setTopAdSelected(false);

                        ScreenHelper.setBottomAdSelected(false);

                    }
                }
            }
        }
        // In menu view, the button paint selected during the press is acted on and the selection
        // cleared. If no paint ran between press and release, and no key changed it, the index is
        // still -1 and nothing happens.
        if (!slideShowRunning) {
            handleAction(selectedButton);
            selectedButton = -1;

        } else if (slideShowRunning) {

            // In slide-show view, a tap on an ad strip opens that ad.
            if (ScreenHelper.isAdsEnabled()) {
                if (ScreenHelper.isTopAdSelected()) {
                    if (ScreenHelper.hasTopAd()) {
                        ScreenHelper.openTopAd();
                    }
                } else if (ScreenHelper.isBottomAdSelected()) {
                    if (ScreenHelper.hasBottomAd()) {
                        ScreenHelper.openBottomAd();
                    }
                }

                ScreenHelper.setTopAdSelected(false);

                ScreenHelper.setBottomAdSelected(false);

            }


            ScreenHelper.setTopAdSelected(false);

            ScreenHelper.setBottomAdSelected(false);

        }

        // Horizontal swipe changes the slide
        if (startTouchX + 50 < endTouchX) {
            // A move of more than 50 pixels counts as a swipe. A press at 100 released at 180 goes
            // to the next slide, a press at 200 released at 120 goes to the previous one, and a
            // move of exactly 50 does neither. This runs in both views, after any menu action.
            nextSlide();
        } else if (startTouchX > endTouchX + 50) {
            previousSlide();
        }
        // Loads whatever index the action or swipe left, because nextSlide and previousSlide do
        // not load.
        loadSlide(imageIndex);

        // Moved off-screen so the repaint draws no button pressed and the back-button check in
        // paint cannot fire again.
        touchX = -100;
        touchY = -100;
        repaint();


        ScreenHelper.setTopAdSelected(false);

        ScreenHelper.setBottomAdSelected(false);


    }

    /**
     * Tracks the finger without repainting. The swipe uses only the press and release positions.
     */
    public void pointerDragged(int x, int y) {

        this.touchX = x;
        this.touchY = y;


    }

    /**
     * Starts the one-second timer whenever the canvas becomes visible. startTimer ignores the call
     * if a timer is already running.
     */
    protected void showNotify() {
        startTimer();
    }

    /**
     * Keeps the timer running while ScreenHelper reports an ad screen showing, so ticks and ad
     * refresh continue behind it. Otherwise the timer stops.
     */
    protected void hideNotify() {
        if (!ScreenHelper.isAdScreenShowing()) {
            stopTimer();
        }
    }

    /**
     * Creates a timer only when none exists, with one SlideTask that first runs after 1 second and
     * then repeats every second.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new SlideTask(this), 1000, 1000); // 1 sec
        }
    }

    /**
     * Cancelling discards all of the timer's scheduled tasks, including a second fast-mode task.
     * Setting the field to null lets startTimer build a new timer.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
