/*
 * Shared static drawing and key helpers for the screens. initFonts loads three bitmap fonts and a
 * mesh image. The other helpers test soft-key codes, draw a bottom status bar with left and right
 * labels, and draw a dialog box. initFonts must run before any drawing call, because every helper
 * reads these static fields.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Ui
{
	public static boolean loaded = false;

	// Fonts.
	public static BitmapFont fontNormal;
	public static BitmapFont fontSelected;
	public static BitmapFont fontAlert;

	public static Image meshImage;

	/**
	 * A key counts as a soft key when it equals any entry in the matching array.
	 */
	public static int[] leftSoftKeys = new int[]
	{
		-6,
	};

	public static int[] rightSoftKeys = new int[]
	{
		-7,
	};
	public static int fireKey = -11;

	public static boolean enabled = true;

	public static void initFonts()
	{
		fontNormal = new BitmapFont("/fonts/asi");
		fontAlert  = new BitmapFont("/fonts/asi_red");
		fontSelected = new BitmapFont("/fonts/asi_inv");

		try{meshImage = Image.createImage("/mesh.png");}catch(Exception e){}
	}

	public static void drawStatusBar(Graphics g, String leftText, String rightText, int screenWidth, int screenHeight)
	{
		if (leftText != null)
			fontNormal.drawString(g, leftText, 3, screenHeight - fontNormal.getHeight() - 3);

		// The right label is right-aligned 3 pixels from the edge. Both labels sit 3 pixels above
		// the bottom.
		if (rightText != null)
			fontNormal.drawString(g, rightText, screenWidth - fontNormal.stringWidth(rightText) - 3, screenHeight - fontNormal.getHeight() - 3);
	}

	public static boolean isLeftSoftKey(int keyCode)
	{
		for (int i = 0; i < leftSoftKeys.length; i++)
			if (keyCode == leftSoftKeys[i])
				return true;
		return false;
	}

	public static boolean isRightSoftKey(int keyCode)
	{
		for (int i = 0; i < rightSoftKeys.length; i++)
			if (keyCode == rightSoftKeys[i])
				return true;
		return false;
	}

	public static boolean isFireKey(int keyCode)
	{
		if (keyCode == fireKey)
			return true;
		return false;
	}

	public static void drawDialog(Graphics g, String title, String text, int width, int height)
	{
		g.setClip(0, 0, width, height);

		// Tile the mesh image over the whole screen.
		int x = 0, y = 0;
		// Tiles repeat from the top-left at the image's own size until both edges are covered, and
		// the clip trims any tile that overhangs.
		while (y < height)
		{
			while (x < width)
			{
				g.drawImage(meshImage, x, y, Graphics.TOP | Graphics.LEFT);
				x += meshImage.getWidth();
			}
			x = 0;
			y += meshImage.getHeight();
		}

		g.setColor(0xffffff);
		// The box keeps 15-pixel side margins and 35-pixel top and bottom margins. On a 176 by 208
		// screen it is 146 by 138 at (15, 35).
		g.fillRect(15, 35, width - 30, height - 70);

		g.setColor(0x000000);
		g.drawRect(15, 35, width - 30, height - 70);

		fontAlert.drawString(g, title, (width - fontAlert.stringWidth(title)) / 2, 35 + 10);

		y = 35 + 30;

		// The body is wrapped 50 pixels narrower than the screen, which is 10 pixels inside the
		// box on each side. It is then split on newlines and centred row by row from y = 65.
		Vector lines = BitmapFont.split("\n", fontNormal.wrapText(text, width - 50));
		for (int i = 0; i < lines.size(); i++)
		{
			String line = (String)lines.elementAt(i);
			fontNormal.drawString(g, line, (width - fontNormal.stringWidth(line)) / 2, y);
			y += fontNormal.getHeight();
		}
	}
}
