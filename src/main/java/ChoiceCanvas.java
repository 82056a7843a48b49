/*
 * A full-screen, scrollable choice screen: an optional header image, wrapped heading and body
 * text, then a list of option groups, each with a radio or check icon, plus a scrollbar, a status
 * bar, an optional popup dialog and an optional countdown timer. The content setters wrap their
 * text to the canvas width and call recalculateLayout, which adds up the heights into
 * contentHeight, records where each group ends in groupOffsets and sizes the scroll thumb. paint
 * works out the thumb position from scrollOffset and hands the content drawing to paintContent.
 * handleKey moves focusIndex and scrollOffset together, changes checkedStates and passes soft keys
 * and unhandled keys to the ChoiceListener. A thread started by startTimer repaints about every 60
 * ms and advances the timer frame, submitting the quiz answer after ten frames.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ChoiceCanvas extends Canvas implements Runnable
{
    // Action codes passed to the listener
    public static int ACTION_NONE = 0;
    /**
     * handleKey sends ACTION_UP for the LEFT game action or key 4, and ACTION_DOWN after a select
     * toggles an option.
     */
    public static int ACTION_UP = 1;
    public static int ACTION_DOWN = 2;
    public static int ACTION_LEFT_SOFTKEY = 3;
    public static int ACTION_RIGHT_SOFTKEY = 4;
    public static int ACTION_MENU = 5;

    private int lineSpacing = 2;
    private int leftMargin = 5;
    private int topOffset = 0;
    private int optionIndent = 18;
    private int checkboxSize = 12;
    private int scrollbarWidth = 4;
    /**
     * Zero when showing the top of the content, negative as the content scrolls up; clampScroll
     * keeps it within -(contentHeight - viewHeight) to 0.
     */
    private int scrollOffset = 0;
    private int scrollThumbHeight = 0;
    /**
     * Total laid-out height of all content in pixels, set by recalculateLayout.
     */
    private int contentHeight = 0;
    private int canvasWidth;
    /**
     * Height of the scrolling area: the full screen, or the screen less a status bar of font
     * height plus 6 when a title or subtitle is set.
     */
    private int viewHeight;
    private int screenWidth;
    private int screenHeight;
    /**
     * Index of the option group that has focus; paint highlights it and select toggles it.
     */
    private int focusIndex = 0;
    /**
     * One Boolean per option group, kept index-aligned with optionGroups and groupOffsets.
     */
    private Vector checkedStates;
    /**
     * 0 means radio behaviour, where only one group may be checked; any other value gives
     * independent check boxes. Only 0 is assigned in this class.
     */
    private int singleSelectMode = 0;
    private Image radioImage;
    private Image checkImage;
    private Image headerImage = null;
    private Image footerImage = null;
    private Image loadingImage = null;
    private boolean loading = false;
    private String rawText;
    private String rawHeading;
    private Vector headingLines;
    private Vector textLines;
    /**
     * Each element is a Vector of the wrapped lines of one option.
     */
    private Vector optionGroups;
    /**
     * Each element is the content y, from the top and before scrolling, of the bottom edge of the
     * matching group; handleKey compares these with scrollOffset to decide when focus moves.
     */
    private Vector groupOffsets;
    private int backgroundColor = 0x008C00;
    private String title = null;
    private String subtitle = null;
    public String popupTitle;
    public String popupBody;
    public boolean popupVisible = false;
    private ChoiceListener listener = null;
    private Image timerImage;
    /**
     * Frame of the countdown strip, from 0 up to 10; run derives it from the elapsed time.
     */
    private int timerFrame = 0;
    private boolean timerEnabled = false;
    private long timerStart = 0;
    /**
     * Also used as the stop signal: run loops only while this still refers to the running thread.
     */
    private Thread repaintThread = null;
    private Quiz quiz = null;

    public void setTitles(String title, String subtitle)
    {
        this.title = title;
        this.subtitle = subtitle;
        if (title == null && subtitle == null)
        {
            this.viewHeight = this.screenHeight;
        }
        else
        {
            // paint recomputes viewHeight the same way on every call, so this value holds only
            // until the next paint.
            this.viewHeight = this.screenHeight - Ui.fontNormal.getHeight() - 6;
        }
    }

    public void drawTitles(Graphics g)
    {
        Ui.drawStatusBar(g, this.title, this.subtitle, this.screenWidth, this.screenHeight);
    }

    public void showPopup(String title, String body)
    {
        // While popupVisible is set, paint draws the dialog with an OK status bar in place of the
        // normal titles.
        this.popupVisible = true;
        this.popupTitle = title;
        this.popupBody = body;
        repaint();
    }

    public boolean isPopupShown()
    {
        return this.popupVisible;
    }

    public void hidePopup()
    {
        this.popupVisible = false;
        repaint();
    }

    public ChoiceCanvas()
    {
        initScreen(null);
    }

    public ChoiceCanvas(Image headerImage)
    {
        initScreen(headerImage);
    }

    private void initScreen(Image headerImage)
    {
        this.setFullScreenMode(true);
        loadImages();
        this.headerImage = headerImage;
        // canvasWidth is captured once, after full-screen mode is set; every later text wrap and
        // clip uses it.
        this.canvasWidth = this.getWidth();

        this.viewHeight = this.getHeight();

        this.singleSelectMode = 0; // 0 = radio mode
        this.focusIndex = 0;
        this.checkedStates = new Vector();
        init();
    }

    public void setListener(ChoiceListener listener)
    {
        this.listener = listener;
    }

    private void init()
    {
        // Content is cleared here, but contentHeight, the thumb size and scrollOffset keep their
        // old values until a setter calls recalculateLayout.
        this.rawHeading = null;
        this.headingLines = new Vector();
        this.rawText = null;
        this.textLines = new Vector();
        this.focusIndex = 0;
        this.optionGroups = new Vector();
        this.checkedStates = new Vector();
        this.groupOffsets = new Vector();
    }

    public void reset()
    {
        init();
    }

    private void recalculateLayout()
    {
        // Reset scrolling
        this.scrollOffset = 0;
        // Any content change returns the view to the top and moves focus to the first group.
        this.focusIndex = 0; // Reset selection
        // Heights are added in the same order as paintContent draws, so groupOffsets match the
        // drawn positions.
        int totalHeight = this.topOffset;

        if (this.headerImage != null)
        {
            totalHeight += this.headerImage.getHeight();
        }

        if (this.footerImage != null)
        {
            totalHeight += this.footerImage.getHeight();
        }

        totalHeight += 3; // Spacing

        totalHeight += headingLines.size() * (Ui.fontAlert.getHeight() + this.lineSpacing);
        totalHeight += Ui.fontAlert.getHeight();

        totalHeight += textLines.size() * (Ui.fontNormal.getHeight() + this.lineSpacing);

        if (optionGroups.size() > 0)
        {
            totalHeight += Ui.fontNormal.getHeight(); // Spacing

            int i = 0;
            int lineCount = 0;
            for (Enumeration e = optionGroups.elements(); e.hasMoreElements();)
            {
                lineCount = ((Vector) e.nextElement()).size();
                // Each group takes its line count times a line height, plus two line spacings of
                // padding; for example, with a 14-pixel font and 2-pixel spacing, a 2-line group
                // adds 2 * 16 + 4 = 36.
                totalHeight += lineCount * (Ui.fontNormal.getHeight() + this.lineSpacing) + this.lineSpacing * 2;
                // The running total after this group is its bottom edge, which is also where the
                // next group starts.
                groupOffsets.setElementAt(new Integer(totalHeight), i++);
            }
        }
        // Bottom margin
        totalHeight += (Ui.fontNormal.getHeight() >> 2);

        this.contentHeight = totalHeight;
        try
        {
            // Calculate scrollbar thumb height
            this.scrollThumbHeight = (this.viewHeight - 2) * 100
                                     / (this.contentHeight * 100 / (this.viewHeight - 2));

            if (this.scrollThumbHeight > (this.viewHeight - 2))
            {
                // When the content fits, the thumb would be taller than the track; paint later
                // shrinks it to viewHeight - 2 while scrollOffset is 0.
                this.scrollThumbHeight = this.screenHeight - 2;
            }
        }
        catch (Exception e)
        {
            // Fallback thumb of half the view height when the division fails.
            this.scrollThumbHeight = viewHeight >> 1;
        }

        // Repaint the canvas (only if it's visible already)
        if (this.isShown())
        {
            this.repaint();
        }
    }

    public void addGroup(String option)
    {
        // The text is wrapped to the width left after the margin, the option indent and the
        // scrollbar. A placeholder offset and an unchecked state are appended next, so the three
        // vectors stay index-aligned; the layout pass then resets scroll and focus.
        this.optionGroups.addElement(BitmapFont.split("\n", Ui.fontNormal.wrapText(option, this.canvasWidth - leftMargin - optionIndent - scrollbarWidth)));
        this.groupOffsets.addElement(new Integer(0));
        this.checkedStates.addElement(new Boolean(false));
        recalculateLayout();
    }

    public void setText(String text)
    {
        if (text == null)
        {
            // rawText is left as it was; only the drawn lines are cleared.
            this.textLines = new Vector();
        }
        else
        {
            this.rawText = text.trim();
            this.textLines = BitmapFont.split("\n", Ui.fontNormal.wrapText(this.rawText, this.canvasWidth - leftMargin * 2 - scrollbarWidth));
        }
        recalculateLayout();
    }

    public void setHeading(String heading)
    {
        if (heading == null)
        {
            this.headingLines = new Vector();
        }
        else
        {
            this.rawHeading = heading.trim();
            // Headings use the alert font and, unlike options, are wrapped without the option
            // indent.
            this.headingLines = BitmapFont.split("\n", Ui.fontAlert.wrapText(this.rawHeading, this.canvasWidth - leftMargin - scrollbarWidth));
        }
        recalculateLayout();
    }

    /**
     * Returns the lowest checked index, or -1 when nothing is checked; in check-box mode later
     * checked groups are not reported.
     */
    public int getCheckedIndex()
    {
        int i = 0;

        for (Enumeration e = checkedStates.elements(); e.hasMoreElements(); i++)
        {
            if (((Boolean)e.nextElement()).booleanValue())
            {
                return i;
            }
        }
        return -1;
    }

    public int getSelectedIndex()
    {
        return getCheckedIndex();
    }

    /**
     * In radio mode, checking an index first clears the previous selection, and unchecking only
     * clears the given index. An out-of-range index makes setElementAt throw
     * ArrayIndexOutOfBoundsException, which is rethrown. In radio mode the old selection has
     * already been cleared by that point, so nothing is left checked.
     */
    public void setChecked(int index, boolean checked) throws ArrayIndexOutOfBoundsException
    {
        try
        {
            if (this.singleSelectMode == 0)
            {
                if (checked)
                {
                    // Look up selected index, unselect it
                    int selected = getCheckedIndex();
                    if (selected >= 0)
                    {
                        this.checkedStates.setElementAt(new Boolean(false), selected);
                    }
                }
                this.checkedStates.setElementAt(new Boolean(checked), index);
            }
            else
            {
                this.checkedStates.setElementAt(new Boolean(checked), index);
            }
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            throw e;
        }
    }

    public void selectIndex(int index) throws ArrayIndexOutOfBoundsException
    {
        setChecked(index, true);
    }

    /**
     * Each image is loaded separately, so one failure leaves only that field null.
     */
    private void loadImages()
    {
        try
        {
            this.radioImage = Image.createImage("/ui_radio.png");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Unable to load: " + "/ui_radio.png");
        }

        try
        {
            this.checkImage = Image.createImage("/ui_check.png");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Unable to load: " + "/ui_check.png");
        }

        try
        {
            this.loadingImage = Image.createImage("/ui_loading.png");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Unable to load: " + "/ui_loading.png");
        }
    }

    private void paintContent(Graphics g)
    {
        // Draw header image, heading, text and options if they exist
        int currentY = this.topOffset + this.scrollOffset;

        if (this.headerImage != null)
        {
            // If header is onscreen, draw it
            if ((currentY + this.headerImage.getHeight()) > 0)
            {
                g.drawImage(this.headerImage, 0, currentY,
                            Graphics.TOP | Graphics.LEFT);
            }
            currentY += this.headerImage.getHeight();
        }

        // Middle padding
        currentY += 3;

        // Draw timer image if enabled
        if (this.timerEnabled)
        {
            // A 32-by-45 window near the right edge shows one frame of the countdown strip. The
            // strip is shifted left by 32 pixels per timerFrame, and the clip is then restored to
            // the view area.
            g.setClip(canvasWidth - leftMargin - 32 - 2, currentY - 7, 32, 45);
            g.drawImage(timerImage,
                        canvasWidth - leftMargin - 32 - 2 - (32 * this.timerFrame), currentY - 7,
                        Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, canvasWidth, viewHeight);
        }

        // Draw heading only if it exists
        if (this.headingLines.size() > 0)
        {
            for (Enumeration e = this.headingLines.elements(); e.hasMoreElements();)
            {
                String line = ((String) e.nextElement());
                // Make sure heading is onscreen
                if (((currentY + Ui.fontAlert.getHeight()) > 0) && (currentY < this.viewHeight))
                {
                    Ui.fontAlert.drawString(g, line, leftMargin,  currentY);
                }
                currentY += Ui.fontAlert.getHeight() + this.lineSpacing;
            }
        }

        // This spacing is added even when there is no heading, matching recalculateLayout.
        currentY += Ui.fontAlert.getHeight(); // spacing below heading

        if (this.footerImage != null)
        {
            // If footer is onscreen, draw it
            if ((currentY + this.footerImage.getHeight()) > 0)
            {
                g.drawImage(this.footerImage, this.leftMargin, currentY,
                            Graphics.TOP | Graphics.LEFT);
            }
            currentY += this.footerImage.getHeight() + 3;
        }

        if (this.textLines.size() > 0)
        {
            for (Enumeration e = this.textLines.elements(); e.hasMoreElements();)
            {
                String line = ((String) e.nextElement());
                // Make sure line is onscreen
                if (((currentY + Ui.fontNormal.getHeight()) > 0) && ((currentY + Ui.fontNormal.getHeight()) < this.viewHeight))
                {
                    Ui.fontNormal.drawString(g, line, leftMargin,  currentY);
                }
                currentY += Ui.fontNormal.getHeight() + this.lineSpacing;
            }
        }

        // Draw options
        if (this.optionGroups.size() > 0)
        {
            int checkboxTopOffset = 0;

            // Centres the icon in a text row; for example, a 14-pixel font with 2-pixel spacing
            // gives a 16-pixel row, so a 12-pixel box is offset by 2.
            if ((Ui.fontNormal.getHeight() + this.lineSpacing) > this.checkboxSize)
            {
                checkboxTopOffset = ((Ui.fontNormal.getHeight() + this.lineSpacing) - this.checkboxSize) / 2;
            }

            currentY += Ui.fontNormal.getHeight(); // Padding for option header
            int groupIndex = 0;
            Vector groupLines;

            for (Enumeration e = this.optionGroups.elements(); e.hasMoreElements();)
            {
                groupLines = (Vector) e.nextElement();
                if (this.focusIndex == groupIndex)
                {
                    // Fill background behind whole group
                    g.setColor(0x333333);
                    // The focused group gets a dark band spanning all its lines, plus 3 pixels
                    // above and below.
                    g.fillRect(1, currentY - 3, this.canvasWidth - 2,
                               groupLines.size() * (Ui.fontNormal.getHeight() + this.lineSpacing) + 6);

                    // Draw selected checkbox
                    g.setClip(leftMargin, currentY + checkboxTopOffset,
                              this.checkboxSize, this.checkboxSize);
                    if (singleSelectMode == 0)
                    {
                        // Checked?
                        if (((Boolean) this.checkedStates.elementAt(groupIndex)).booleanValue())
                        {
                            g.drawImage(this.radioImage, leftMargin - this.checkboxSize * 3,
                                        currentY + checkboxTopOffset,
                                        Graphics.TOP | Graphics.LEFT);
                        }
                        else
                        {
                            g.drawImage(this.radioImage,
                                        leftMargin - this.checkboxSize * 2,
                                        currentY + checkboxTopOffset,
                                        Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    else
                    {
                        // Checked?
                        if (((Boolean) checkedStates.elementAt(groupIndex)).booleanValue())
                        {
                            g.drawImage(checkImage, leftMargin - this.checkboxSize * 3,
                                        currentY + checkboxTopOffset,
                                        Graphics.TOP | Graphics.LEFT);
                        }
                        else
                        {
                            g.drawImage(checkImage, leftMargin - this.checkboxSize * 2,
                                        currentY + checkboxTopOffset,
                                        Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
                else
                {
                    // Just draw the check box for this field
                    g.setClip(leftMargin, currentY + checkboxTopOffset,
                              this.checkboxSize, this.checkboxSize);
                    if (singleSelectMode == 0)
                    {
                        if (((Boolean) this.checkedStates.elementAt(groupIndex)).booleanValue())
                        {
                            g.drawImage(radioImage, leftMargin - this.checkboxSize,
                                        currentY + checkboxTopOffset,
                                        Graphics.TOP | Graphics.LEFT);
                        }
                        else
                        {
                            g.drawImage(radioImage, leftMargin,
                                        currentY + checkboxTopOffset,
                                        Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    else
                    {
                        // Is it checked?
                        if (((Boolean) checkedStates.elementAt(groupIndex)).booleanValue())
                        {
                            g.drawImage(checkImage, leftMargin - this.checkboxSize,
                                        currentY + checkboxTopOffset,
                                        Graphics.TOP | Graphics.LEFT);
                        }
                        else
                        {
                            g.drawImage(checkImage, leftMargin,
                                        currentY + checkboxTopOffset,
                                        Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
                // The clip is reset to the whole view before the option text is drawn.
                g.setClip(0, 0, this.canvasWidth, this.viewHeight);

                // Only draw onscreen strings
                for (Enumeration i = groupLines.elements(); i.hasMoreElements();)
                {
                    String line = ((String) i.nextElement());
                    if ((currentY + Ui.fontNormal.getHeight()) > 0 && currentY < viewHeight)
                    {
                        if (this.focusIndex == groupIndex)
                        {
                            // The focused group's text uses the selected font, drawn 2 pixels
                            // lower to sit inside the highlight band.
                            Ui.fontSelected.drawString(g, line, leftMargin + this.optionIndent, currentY + 2);
                        }
                        else
                        {
                            Ui.fontNormal.drawString(g, line, leftMargin + this.optionIndent, currentY + 2);
                        }
                    }
                    currentY += Ui.fontNormal.getHeight() + this.lineSpacing;
                }
                // Matches the per-group padding used in recalculateLayout.
                currentY += this.lineSpacing * 2; // bottom group padding
                groupIndex++;
            }
        }
    }


    public void paint(Graphics g)
    {
        this.setFullScreenMode(true);
        // Screen size and viewHeight are recomputed on every paint, so changes in the title state
        // or screen size take effect here.
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();

        if (title == null && subtitle == null)
        {
            this.viewHeight = this.screenHeight;
        }
        else
        {
            this.viewHeight = this.screenHeight - Ui.fontNormal.getHeight() - 6;
        }

        // Draw white background
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);

        int sliderTop = 0;
        int scrollBarVisibleHeightPercent = 0;
        int scrollBarVisibleHeight = 0;
        // The thumb position is computed only when scrolled; at scrollOffset 0 the thumb stays at
        // the top.
        if (this.scrollOffset < 0)
        {
            // Calculate visible percentages of canvas
            try
            {
                // Percentage scrolled, computed in integer steps; for example, contentHeight 400,
                // viewHeight 200 and scrollOffset -100 give 100000 / 200 = 500, then 500 * 100 /
                // 1000 = 50. When contentHeight equals viewHeight, the division by zero is caught
                // below.
                scrollBarVisibleHeightPercent = 100 * 1000 / (this.contentHeight - this.viewHeight) * Math.abs(this.scrollOffset) / 1000;
                // Thumb top within the track that is free of the thumb; for example, viewHeight
                // 200, a thumb of 100 and 50% give 100 * 10000 / 100 * 50 / 10000 = 50.
                scrollBarVisibleHeight = (this.viewHeight - this.scrollThumbHeight) * 10000 / 100 * scrollBarVisibleHeightPercent / 10000;
            }
            catch (Exception e)
            {
                scrollBarVisibleHeightPercent = 0;
                scrollBarVisibleHeight = 0;
            }

            // Scroll to bottom?
            if (scrollBarVisibleHeightPercent > 98)
            {
                // Above 98%, the thumb is snapped to the bottom of the track.
                scrollBarVisibleHeight = this.viewHeight - this.scrollThumbHeight - 2;
            }

            // Make sure scroll bar is visible and fix scroll offset
            if ((scrollBarVisibleHeight + this.scrollThumbHeight) >= (this.viewHeight - 3))
            {
                // When the thumb would reach the bottom 3 pixels, scrollOffset is forced to its
                // lowest value so the content and the thumb agree.
                this.scrollOffset = -(this.contentHeight - this.viewHeight);
                // Force scroll bar to be on bottom
                scrollBarVisibleHeight = this.viewHeight - this.scrollThumbHeight - 2;
            }
        }
        else if (this.scrollThumbHeight > (this.viewHeight - 2))
        {
            // If scroll thumb is larger, shrink it
            this.scrollThumbHeight = this.viewHeight - 2;
        }

        this.paintContent(g);
        g.setClip(0, 0, this.canvasWidth, this.viewHeight);

        // Draw loading icon
        if (this.loading)
        {
            g.drawImage(this.loadingImage,
                        this.canvasWidth - loadingImage.getWidth() - this.scrollbarWidth - 1,
                        1, Graphics.TOP | Graphics.LEFT);
        }

        // Draw scroll bar background
        g.setColor(this.backgroundColor);
        // The scrollbar track runs along the right edge in backgroundColor; the white thumb below
        // is inset by 1 pixel on each side.
        g.fillRect(this.canvasWidth - this.scrollbarWidth, 0, this.scrollbarWidth, this.viewHeight);

        // Draw slider
        g.setColor(0xFFFFFF);
        g.fillRect(canvasWidth - this.scrollbarWidth + 1,
                   scrollBarVisibleHeight + 1, scrollbarWidth - 2, this.scrollThumbHeight);

        g.setClip(0, 0, this.canvasWidth, this.screenHeight);
        g.setColor(0xD0D0D0);
        // The strip below the view is filled grey before the status bar or popup bar is drawn over
        // it.
        g.fillRect(0, viewHeight, this.canvasWidth, this.screenHeight - this.viewHeight);

        // Draw popup over everything if it's visible
        if (this.popupVisible)
        {
            // The popup is drawn last, over the content and the scrollbar.
            Ui.drawDialog(g, this.popupTitle, this.popupBody, this.screenWidth, this.viewHeight);
            Ui.drawStatusBar(g, null, Strings.okLabel,
                             this.screenWidth, this.getHeight());
        }
        else
        {
            // Draw soft key labels and title
            this.drawTitles(g);
        }
    }

    protected void keyPressed(int keyCode)
    {
        if (!this.loading)
        {
            handleKey(keyCode);
        }
    }

    protected void keyRepeated(int keyCode)
    {
        if (!this.loading)
        {
            handleKey(keyCode);
        }
    }

    /**
     * Order of checks: left soft key, right soft key, the fire key (only when a listener is set),
     * then game actions and number keys. With no listener, a left soft key or the fire key falls
     * through to the game-action checks, while a right soft key always stops here.
     */
    protected void handleKey(int keyCode)
    {
        // Call listener on left soft key
        if (Ui.isLeftSoftKey(keyCode))
        {
            if (this.listener != null)
            {
                listener.onChoice(this, ACTION_LEFT_SOFTKEY);
                return;
            }
        }
        // Call listener on right soft key
        else if (Ui.isRightSoftKey(keyCode))
        {
            if (this.listener != null)
            {
                listener.onChoice(this, ACTION_RIGHT_SOFTKEY);
            }
            return;
        }
        // Call listener on fire key
        else if (Ui.isFireKey(keyCode) && this.listener != null)
        {
            listener.onChoice(this, ACTION_MENU);
            return;
        }

        // Check for game actions
        int action = getGameAction(keyCode);

        // Down or [8]
        if (action == DOWN || keyCode == KEY_NUM8)
        {
            // Down first scrolls by 30 pixels when the content is taller than the view and not yet
            // at its bottom. Focus moves only when the next group ends within half a view of the
            // visible top, or the current group has scrolled above it; for example, with
            // viewHeight 200, scrollOffset -60 and a next offset of 150, 150 - 60 = 90 < 100, so
            // focus moves.
            if (this.focusIndex < (this.optionGroups.size() - 1))
            {
                // Adjust scroll position first
                if (this.contentHeight > this.viewHeight &&
                        Math.abs(this.scrollOffset) != Math.abs(this.contentHeight - this.viewHeight))
                {
                    this.scrollOffset -= 30;
                    clampScroll();

                    // And move selection if it's close to bottom of canvas
                    if ((((Integer) this.groupOffsets.elementAt(this.focusIndex + 1)).intValue() -
                            Math.abs(this.scrollOffset)) < (this.viewHeight >> 1) ||
                            (((Integer) this.groupOffsets.elementAt(this.focusIndex)).intValue() -
                             Math.abs(this.scrollOffset)) < 0)
                    {
                        this.focusIndex++;
                    }
                }
                else
                {
                    // Canvas doesn't need scrolling.  Just move cursor.
                    this.focusIndex++;
                }
            }
            else
            {
                // On the last group, Down only scrolls, so long trailing content can still be
                // reached.
                this.scrollOffset -= 30;
                clampScroll();
            }
            this.repaint();
        }
        else if (action == UP || keyCode == KEY_NUM2)
        {
            // Focus up
            if (this.focusIndex > 0)
            {
                // First adjust scroll position
                if (this.contentHeight > this.viewHeight &&
                        Math.abs(this.scrollOffset) != Math.abs(this.contentHeight - this.viewHeight))
                {
                    this.scrollOffset += 30;
                    clampScroll();

                    // Focus moves up only when the previous group's bottom is at least 10 pixels
                    // below the visible top.
                    if (((Integer) this.groupOffsets.elementAt(this.focusIndex - 1)).intValue() -
                            Math.abs(this.scrollOffset) >= 10)
                    {
                        this.focusIndex--;
                    }
                }
                else
                {
                    // When no scroll step applies, focus moves first; if the newly focused group
                    // ends within 10 pixels of the visible top, the view scrolls up 30 pixels.
                    this.focusIndex--;
                    // Is selected option completely offscreen?
                    if ((((Integer) this.groupOffsets.elementAt(this.focusIndex)).intValue() -
                            Math.abs(this.scrollOffset)) < 10)
                    {
                        this.scrollOffset += 30;
                        clampScroll();
                    }
                }
            }
            else
            {
                this.scrollOffset += 30;
                clampScroll();
            }
            this.repaint();
        }
        else if (action == FIRE || keyCode == KEY_NUM5) // Select
        {
            // Select needs at least one group, because toggleSelected indexes checkedStates by
            // focusIndex.
            if (this.optionGroups.size() > 0)
            {
                toggleSelected();
                if (this.listener != null)
                {
                    listener.onChoice(this, ACTION_DOWN);
                }
            }
        }
        else if (action == LEFT || keyCode == KEY_NUM4) // Left
        {
            if (this.listener != null)
            {
                listener.onChoice(this, ACTION_UP);
            }
        }
        // No key handled, default to listener
        else if (this.listener != null)
        {
            // Any key not handled above is passed on with its raw keyCode as the action.
            listener.onChoice(this, keyCode);
        }
    }

    /**
     * In radio mode, this always checks the focused group and clears any other, so a radio choice
     * cannot be unchecked here. In check-box mode it flips the focused group. focusIndex must be a
     * valid index.
     */
    public void toggleSelected()
    {
        if (this.singleSelectMode == 0)
        {
            // Unselect old selection
            if (getCheckedIndex() >= 0)
            {
                this.checkedStates.setElementAt(new Boolean(false),
                                                getCheckedIndex());
            }
            this.checkedStates.setElementAt(new Boolean(true),
                                            this.focusIndex);
        }
        else
        {
            // Just toggle selection of focused option
            if (((Boolean) this.checkedStates.elementAt(this.focusIndex)).booleanValue())
            {
                this.checkedStates.setElementAt(new Boolean(false), this.focusIndex);
            }
            else
            {
                this.checkedStates.setElementAt(new Boolean(true), this.focusIndex);
            }
        }
        repaint();
    }

    /**
    * Check contentHeight vs. viewHeight and scrollOffset to
    * make sure we don't scroll too high or low.
    */
    protected void clampScroll()
    {
        // All content is onscreen, don't allow scrolling
        if (this.contentHeight <= this.viewHeight)
        {
            this.scrollOffset = 0;
            return;
        }

        // Don't scroll too high
        if (this.scrollOffset > 0)
        {
            this.scrollOffset = 0;
        }

        // Don't scroll too low
        if (Math.abs(this.scrollOffset) > Math.abs(this.contentHeight - this.viewHeight))
        {
            // The lowest allowed offset; for example, contentHeight 400 and viewHeight 200 give
            // -200.
            this.scrollOffset = -(this.contentHeight - this.viewHeight);
        }
    }

    public void scrollToTop()
    {
        this.scrollOffset = 0;
        // Reset selection
        this.focusIndex = 0;
        this.repaint();
    }

    public void setTimerVisible(boolean visible)
    {
        this.timerEnabled = visible;
        try
        {
            // The strip image is loaded only once; if loading fails, timerImage stays null.
            if (this.timerImage == null)
            {
                this.timerImage = Image.createImage("/countdown.png");
            }
        }
        catch (Exception e)
        {
            System.out.println("Unable to load timer image");
        }
    }

    public void resetTimer()
    {
        this.timerFrame = 0; // Reset to the first frame
    }

    public void startTimer()
    {
        // A thread is started only if none is running and the timer is enabled. The start time is
        // reset on every call, so calling again restarts the countdown.
        if (this.repaintThread == null && this.timerEnabled)
        {
            this.repaintThread = new Thread(this);
            this.repaintThread.start();
        }
        this.timerStart = System.currentTimeMillis();
    }

    public void stopTimer()
    {
        // Clearing the field makes run leave its loop at the next check.
        repaintThread = null;
    }

    public void run()
    {
        Thread currentThread = Thread.currentThread();

        while (this.repaintThread == currentThread)
        {
            try
            {
                this.repaint();
                this.serviceRepaints();
                Thread.sleep(60);

                // The frame is elapsed milliseconds / 1200, so it reaches 10 after 12 seconds.
                // Once it is 10 or more, this block stops running, so submitAnswer is called only
                // once per timer start. Exceptions in the loop are ignored and the loop continues.
                if (this.timerFrame < 10)
                {
                    // Timer frame advances every 1.2 seconds
                    this.timerFrame = (int) ((System.currentTimeMillis() -
                                              this.timerStart) / 1200);

                    // If timer done, call quiz.submitAnswer()
                    if (this.timerFrame >= 10)
                    {
                        this.quiz.submitAnswer();
                    }
                }
            }
            catch (Exception e) {}
        }
    }

    /**
     * Used to access submitAnswer() from an empty answer when timer runs out.
     */
    public void setQuiz(Quiz quiz)
    {
        this.quiz = quiz;
    }
}
