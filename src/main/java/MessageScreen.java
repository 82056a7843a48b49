/*
 * Full-screen message page that fills a background colour, draws an optional image, centres each
 * stored text line in the alert font, and ends with a grey status bar showing the two soft-key
 * labels. setText splits text into lines at newlines. The caller sets the labels, image, colour
 * and quiz before the page is shown. Only the left soft key does anything, and only while a left
 * label is set: it asks the quiz for the next question.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MessageScreen extends Canvas
{
	private Image backgroundImage = null;

	private boolean visible = false;
	
	private Vector lines;
	
	private boolean smallText = false;
	
	private Quiz quiz = null;

	public String leftLabel = null;
	public String rightLabel = null;
	
	private int width, height;

	private int backgroundColor = 0xFFFFFF;

	public MessageScreen()
	{
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();
		lines = new Vector();
	}

	public void setQuiz(Quiz quiz)
	{
		this.quiz = quiz;
	}

	public void setLabels(String leftLabel, String rightLabel)
	{
		this.leftLabel = leftLabel;
		this.rightLabel = rightLabel;
	}

	public void setSmallText(boolean smallText)
	{
		this.smallText = smallText;
	}
	
	public void setImage(Image image)
	{
		backgroundImage = image;
	}

	public void setBackgroundColor(int backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public void paint(Graphics g)
	{
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();

		// Draw solid background colour.
		g.setColor(backgroundColor);
		g.fillRect(0, 0, width, height);

		visible = true;
		
		if (backgroundImage != null)
			g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		g.setColor(0xCC0000);

		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

		if (smallText)
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

		g.setFont(font);
		for (int i = 0; i < lines.size(); i++)
		{
			String line = (String)lines.elementAt(i);
			Ui.fontAlert.drawString(g, line, (width - Ui.fontAlert.stringWidth(line)) / 2, 8 * 6 + 6 + (i * Ui.fontAlert.getHeight() + 1));
		}

		g.setClip(0, 0, width, height);
		g.setColor(0xd0d0d0);
		g.fillRect(0, (height - Ui.fontNormal.getHeight() - 6), width, (Ui.fontNormal.getHeight() + 6));

		Ui.drawStatusBar(g, leftLabel, rightLabel, width, height);
	}

	protected void hideNotify()
	{
		visible = false;
	}

	public void setText(String text)
	{
		lines = splitLines(text);
	}

	public static Vector splitLines(String text)
	{
		Vector lines = new Vector();

		// Read text.
		int textLength = text.trim().length();
		// Each pass peels off one line up to the next newline, and text with no newline left ends
		// the loop. Example: "A\nB" gives "A" and then "B". Empty or all-blank text runs no passes
		// and yields an empty vector.
		for (int i = 0; i < textLength; i++)
		{
			int index = text.indexOf("\n");
			if (index < 0)
			{
				// Add remainder of string and break.
				lines.addElement(text);
				break;
			}
			else
			{
				// Add partial string and continue.
				lines.addElement(text.substring(0, index));
				text = text.substring(index + 1, text.length());
			}
		}

		return lines;
	}

	public void keyPressed(int keyCode)
	{
		/*** Respond to the left soft key. ***/
		if (Ui.isLeftSoftKey(keyCode))
		{
			if (leftLabel != null)
			{
				quiz.showNextQuestion();
			}
		}
		else if (Ui.isRightSoftKey(keyCode) || Ui.isFireKey(keyCode))
		{
		}
	}
}
