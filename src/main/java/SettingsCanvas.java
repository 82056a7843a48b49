import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Settings list. Row positions are passed to Quiz.showSettingsForm, which remaps them when
 * Ui.loaded drops the sound row.
 */
public class SettingsCanvas extends Canvas {
    /* Internal -- drawing properties */
    public int padding = 6;

    /* Internal -- drawing resources */
    public Image headerImage = null;
    /**
     * Indexed by row position and drawn at the right edge when set; the constructor leaves every
     * entry null.
     */
    public Image[] itemIcons = new Image[10];

    /* Settings Labels */
    public String[] labels =
    {
        "Sound",
        "Difficulty",
        "Reset"
    };
    public String[] labelKeys =
    {
        "sound",
        "diff",
        "reset"
    };

    /* Difficulty Labels */
    public String[] difficultyLabels =
    {
        "Difficulty",
        "Reset"
    };
    public String[] difficultyKeys =
    {
        "diff",
        "reset"
    };

    /* Internal -- active labels and key string */
    public String[] activeLabels = labels;
    public String[] activeKeys = labelKeys;

    /* Reference to quiz */
    public Quiz quiz;

    /* Currently selected index */
    public int selectedIndex = 0;

    /* Internal -- title and message */
    public String messageTitle;
    public String messageBody;
    public boolean messageShown = false;

    public SettingsCanvas(Image image, Quiz inQuiz)
    {
        // default constructor
        super();

        // make this canvas full screen
        setFullScreenMode(true);

        // set the internal drawing resources
        headerImage = image;
        quiz = inQuiz;

        // Must match the check in Quiz.showSettingsForm, or rows open the wrong form.
        if(Ui.loaded)
        {
            activeLabels = difficultyLabels;
            activeKeys = difficultyKeys;
        }

        // larger screens keep the wider padding and the menu icons
        boolean largeScreen = false;

        // Padding is 6 if either dimension is over 128 pixels, otherwise 2.
        if(getWidth() > 128)
        {
            largeScreen = true;
            padding = 6;
        }
        else if(getHeight() > 128)
        {
            largeScreen = true;
            padding = 6;
        }
        else
        {
            padding = 2;
        }

        // clear the menu icons
        if(largeScreen)
        {
            for(int i = 0; i < activeKeys.length; i++)
            {
                try
                {
                    itemIcons[i] = null;
                }
                catch (java.lang.Exception e)
                {
                    e.printStackTrace();
                }
            }


        }
    }

    public void paint(Graphics graphics)
    {
        setFullScreenMode(true);

        // set the colour to white and fill the entire canvas with it
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, getWidth(), getHeight());

        // set the default font
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        graphics.setColor(0x000000);

        int startY = 0;

        if(headerImage != null)
        {
            graphics.drawImage(headerImage, 0, 0, Graphics.LEFT | Graphics.TOP);
            startY = headerImage.getHeight();
        }

        // calculate the starting height
        int height = startY;

        height += padding;

        // Row height is font height plus padding. For a 16-pixel font and padding 6, rows are 22
        // pixels, and the highlight starts 3 pixels above the text.
        int offsetY = Ui.fontNormal.getHeight() + padding;
        int halfPadding = padding / 2;

        // Loop through each label and display it to screen
        for(int l = 0; l < activeLabels.length; l++)
        {
            if(l == selectedIndex)
            {
                graphics.setColor(0x00333333);
                graphics.fillRect(0, height - halfPadding, getWidth(), offsetY);
                Ui.fontSelected.drawText(graphics, activeLabels[l], 10, height);
                graphics.setColor(0x00ffffff);
            }
            else
            {
                Ui.fontNormal.drawText(graphics, activeLabels[l], 10, height);
                graphics.setColor(0x000000);
            }

            if(itemIcons[l] != null)
            {
                int deltaY = (offsetY - itemIcons[l].getHeight()) / 2;
                graphics.drawImage(itemIcons[l], getWidth() - 25, (height - halfPadding) + deltaY, Graphics.LEFT | Graphics.TOP);
            }

            height += Ui.fontNormal.getHeight() + padding;
        }

        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.setColor(0x00d0d0d0);
        // The bottom bar is font height plus 6 pixels tall.
        graphics.fillRect(0, getHeight() - Ui.fontNormal.getHeight() - 6, getWidth(), Ui.fontNormal.getHeight() + 6);

        if(messageShown)
        {
            Ui.drawDialog(graphics, messageTitle, messageBody, getWidth(), getHeight());
            Ui.drawStatusBar(graphics, null, "OK", getWidth(), getHeight());
        }
        else
        {
            Ui.drawStatusBar(graphics, "Select", "Back", getWidth(), getHeight());
        }
    }

    public void keyPressed(int keyCode)
    {
        // While the dialog is open, only the right softkey acts, and it only closes the dialog.
        if(messageShown)
        {
            if(Ui.isRightSoftKey(keyCode))
            {
                hideMessage();
            }

            return;
        }

        // The left softkey selects and the right goes back, matching the status bar labels.
        if(Ui.isLeftSoftKey(keyCode))
        {
            quiz.showSettingsForm(selectedIndex);
            return;
        }

        if(Ui.isRightSoftKey(keyCode))
        {
            quiz.showMenu();
            return;
        }

        // get the game-action associated with this key
        int gameAction = getGameAction(keyCode);

        // check if the up arrow or 2 key is pressed
        if( (gameAction == UP) || (keyCode == Canvas.KEY_NUM2) )
        {
            // decrement the selected index and check for wrap
            selectedIndex--;
            // Wraps from the first row to the last.
            if(selectedIndex < 0)
            {
                selectedIndex = activeLabels.length - 1;
            }
        }
        // check if the down arrow or 8 key is pressed
        else if( (gameAction == DOWN) || (keyCode == Canvas.KEY_NUM8) )
        {
            // move down a line on the screen
            selectedIndex++;
            if(selectedIndex >= activeLabels.length)
            {
                selectedIndex = 0;
            }
        }
        else if(gameAction == FIRE)
        {
            quiz.showSettingsForm(selectedIndex);
        }

        repaint();
    }

    public void hideMessage()
    {
        messageShown = false;
        repaint();
    }
}
