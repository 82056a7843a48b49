import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws text from a glyph sheet: one row of cells of the same width, holding the
 * printable ASCII characters from the space to the tilde.
 */
public class BitmapFont
{
	/**
	 * Codes 32 to 126: the space is 32, and the tilde is 32 + 95 - 1.
	 */
	private static final int firstChar = 32;
	private static final int charCount = 95;

	private Image sheet;
	private int charWidth;

	public BitmapFont(String name)
	{
		try
		{
			sheet = Image.createImage(name + ".png");
			// Integer division, so pixels left over at the right are never drawn. For example, a
			// sheet 575 pixels wide gives 6-pixel cells.
			charWidth = sheet.getWidth() / charCount;
		}
		catch (Exception e)
		{
			System.out.println("Cannot load font: " + name);
		}
	}

	public int getHeight()
	{
		return sheet.getHeight();
	}

	public int stringWidth(String text)
	{
		return text.length() * charWidth;
	}

	/**
	 * Draws the text with its top left corner at x, y.
	 */
	public void drawString(Graphics g, String text, int x, int y)
	{
		for (int i = 0; i < text.length(); i++)
		{
			int c = text.charAt(i);
			// Anything outside the range, newline included, takes a cell as '?'. Multi-line text
			// must go through drawText.
			if (c < firstChar || c >= firstChar + charCount)
				c = '?';
			if (c != ' ')
				g.drawRegion(sheet, (c - firstChar) * charWidth, 0, charWidth, sheet.getHeight(), Sprite.TRANS_NONE, x + i * charWidth, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Draws each line of the text below the one before it.
	 */
	public void drawText(Graphics g, String text, int x, int y)
	{
		Vector lines = split("\n", text);
		for (int i = 0; i < lines.size(); i++)
			drawString(g, (String)lines.elementAt(i), x, y + i * getHeight());
	}

	/**
	 * Breaks the text at spaces so that no line is wider than the width; the line
	 * breaks already in the text are kept, and a word longer than a line is cut.
	 */
	public String wrapText(String text, int width)
	{
		// At least 1, so the loop below always shortens a long word. For example, width 80 with
		// 6-pixel cells gives 13 characters.
		int maxChars = Math.max(1, width / charWidth);
		StringBuffer result = new StringBuffer();
		Vector paragraphs = split("\n", text);

		for (int p = 0; p < paragraphs.size(); p++)
		{
			if (p > 0)
				result.append('\n');

			String line = "";
			Vector words = split(" ", (String)paragraphs.elementAt(p));
			for (int w = 0; w < words.size(); w++)
			{
				String word = (String)words.elementAt(w);
				// The joined length counts the separating space.
				if (line.length() > 0 && line.length() + 1 + word.length() <= maxChars)
				{
					line = line + " " + word;
					continue;
				}
				if (line.length() > 0)
					result.append(line).append('\n');
				while (word.length() > maxChars)
				{
					result.append(word.substring(0, maxChars)).append('\n');
					word = word.substring(maxChars);
				}
				line = word;
			}
			// Appended even when empty, so blank lines between paragraphs survive.
			result.append(line);
		}
		return result.toString();
	}

	/**
	 * Returns the pieces of the text between the separators.
	 */
	public static Vector split(String separator, String text)
	{
		Vector pieces = new Vector();
		int start = 0;
		int index;
		// Adjacent separators give empty pieces. The result always holds at least one piece.
		while ((index = text.indexOf(separator, start)) >= 0)
		{
			pieces.addElement(text.substring(start, index));
			start = index + separator.length();
		}
		pieces.addElement(text.substring(start));
		return pieces;
	}
}
