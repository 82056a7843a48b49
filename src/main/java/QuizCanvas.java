/*
 * Draws a full-screen quiz message screen and turns soft-key and fire presses into calls on the
 * owning Quiz. Callers set the text, labels, image, colour and Quiz through the setters, and later
 * paints use these values. The screen is painted in layers: the background colour, then the image
 * at the top-left corner, then centred text lines, then a grey bottom bar with the status and
 * action labels. The static line splitter is shared by setText and by any other caller.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class QuizCanvas extends Canvas {
    
    private Image backgroundImage = null;
    /**
     * When true, the background fill is skipped; hideNotify clears it so the fill is painted again
     * after the canvas comes back into view.
     */
    private boolean backgroundPainted = false;
    private Vector lines;
    private boolean compactText = false;
    private Quiz quiz = null;
    
    public String statusText = null;
    public String actionText = null;
    
    private int backgroundColor = 0xFFFFFF;
    private int screenWidth;
    private int screenHeight;
    
    public QuizCanvas() {
        // Full-screen mode is set before reading the size, so the width and height include the
        // area a title or softkey bar would otherwise use.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        lines = new Vector();
    }
    
    /**
     * This must be called before any key press, because keyPressed calls quiz with no null check.
     */
    public void setQuiz(Quiz quiz) {
        this.quiz = quiz;
    }
    
    public void setLabels(String statusText, String actionText) {
        this.statusText = statusText;
        this.actionText = actionText;
    }
    
    public void setCompact(boolean compactText) {
        this.compactText = compactText;
    }
    
    public void setImage(Image image) {
        this.backgroundImage = image;
    }
    
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }
    
    public void paint(Graphics g) {
        this.setFullScreenMode(true);
        // The size is read again on every paint, so a change in screen size or mode is picked up
        // without rebuilding the canvas.
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();
        
        // Draw background
        if (!backgroundPainted) {
            g.setColor(backgroundColor);
            g.fillRect(0, 0, screenWidth, screenHeight);
            backgroundPainted = true;
        }
        
        // Draw image
        if (backgroundImage != null) {
            g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        
        g.setColor(0xCC0000);
        Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        
        if (compactText) {
            textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        }
        
        g.setFont(textFont);
        
        // Draw text
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            // Each line is centred horizontally; with a line height of 20, the line at index 2 is
            // drawn at y = 54 + 41 = 95.
            Ui.fontAlert.drawString(g, line,
                                    (screenWidth - Ui.fontAlert.stringWidth(line)) / 2,
                                    54 + (Ui.fontAlert.getHeight() * i + 1));
        }
        
        // Draw bottom bar
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xD0D0D0);
        // The bar is six pixels taller than the normal font and sits flush against the bottom
        // edge.
        g.fillRect(0, screenHeight - Ui.fontNormal.getHeight() - 6,
                   screenWidth, Ui.fontNormal.getHeight() + 6);
        Ui.drawStatusBar(g, statusText, actionText, screenWidth, screenHeight);
    }
    
    protected void hideNotify() {
        backgroundPainted = false;
    }
    
    public void setText(String text) {
        this.lines = splitLines(text);
    }
    
    /**
     * Each loop pass peels off the text before the next newline. A null text throws at trim. Empty
     * or whitespace-only text gives an empty Vector. For example, "A\nB" gives "A" then "B", while
     * "A\n" gives only "A".
     */
    public static Vector splitLines(String text) {
        Vector splitLines = new Vector();
        
        // Split text into multiple lines
        for (int i = 0, s = text.trim().length(); i < s; i++) {
            int idx = text.indexOf("\n");
            
            if (idx < 0) {
                splitLines.addElement(text);
                break;
            } else {
                splitLines.addElement(text.substring(0, idx));
                text = text.substring(idx + 1, text.length());
            }
        }
        
        return splitLines;
    }
    
    public void keyPressed(int keyCode) {
        if (Ui.isLeftSoftKey(keyCode)) {
            quiz.showMenu();
        } else if (Ui.isRightSoftKey(keyCode)) {
            // Restart works only when an action label was set, so a screen without a right label
            // ignores the right soft key.
            if (actionText != null) {
                quiz.restartQuiz();    
            }
        } else if (Ui.isFireKey(keyCode)) {
            quiz.showMenu();
        }
    }
}
