/*
 * Full-screen main menu drawn under a background image, with one row per entry of
 * Strings.menuItems and a soft-key status bar at the bottom. Arrow keys or 2 and 8 move
 * selectedIndex with wraparound, and the left soft key, fire or 5 passes the index to
 * quiz.onMenuItem. The entry at Strings.gmgIndex shows MoreGamesLink.moreGamesLabel when more
 * games are enabled, and is otherwise hidden and skipped by navigation. showMessage and
 * hideMessage toggle a dialog over the menu that takes all key input until the right soft key
 * closes it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen extends Canvas
{
	public int itemSpacing = 3;
	public Image background = null;
	public Quiz quiz;
	public int selectedIndex = 0;
	private int width, height;
	
	public String messageTitle, messageBody;
	public boolean messageShown = false;
	public void showMessage(String title, String body)
	{
		messageShown = true;
		messageTitle = title;
		messageBody = body;
		repaint();
	}
	public void hideMessage()
	{
		messageShown = false;
		repaint();
	}

	public MenuScreen(Image background, Quiz quiz)
	{
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();
		this.background = background;
		this.quiz = quiz;
	}
	
	public void paint(Graphics g)
	{
		// Dimensions are read again on each paint because switching to full-screen mode can change
		// the canvas size after construction.
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();

		g.setColor(0xffffff);
		g.fillRect(0, 0, width, height);

		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));

		g.setColor(0x000000);
		int y = 0;
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		y += background.getHeight() + itemSpacing;

		for (int i = 0; i < Strings.menuItems.length; i++)
		{
			String t = Strings.menuItems[i];
			// A hidden entry continues before y advances, so it takes no row and the entries after
			// it move up.
			if (i == Strings.gmgIndex)
			{
				if (MoreGamesLink.moreGamesEnabled)
					t = MoreGamesLink.moreGamesLabel;
				else
					continue;
			}

			if (i == selectedIndex)
			{
				g.setColor(0x333333);
				// The highlight bar starts half the spacing above the text (3 / 2 = 1 pixel in
				// integer division) and spans one row height.
				g.fillRect(0, y - itemSpacing / 2, width, Ui.fontNormal.getHeight() + itemSpacing);
				Ui.fontSelected.drawString(g, t, 10, y);
				g.setColor(0xffffff);
			}
			else
			{
				Ui.fontNormal.drawString(g, t, 10, y);
				g.setColor(0x000000);
			}
			y += Ui.fontNormal.getHeight() + itemSpacing;
		}

		g.setClip(0, 0, width, height);
		g.setColor(0xd0d0d0);
		g.fillRect(0, (height - Ui.fontNormal.getHeight() - 6), width, (Ui.fontNormal.getHeight() + 6));

		if (messageShown)
		{
			Ui.drawDialog(g, messageTitle, messageBody, getWidth(), getHeight());
			Ui.drawStatusBar(g, null, "OK", getWidth(), getHeight());
		}
		else
			Ui.drawStatusBar(g, Strings.selectLabel, Strings.exitLabel, width, height);
	}

	public void keyPressed(int keyCode)
	{
		// While a message is shown, only the right soft key (closing it) is handled.
		if (messageShown)
		{
			if (Ui.isRightSoftKey(keyCode))
				hideMessage();
			return;
		}
		else if (Ui.isLeftSoftKey(keyCode))
		{
			quiz.onMenuItem(selectedIndex);
			return;
		}
		else if (Ui.isRightSoftKey(keyCode))
		{
			quiz.showSplash();
			return;
		}
		else
		{
			int action = getGameAction(keyCode);
			if (action == Canvas.UP || keyCode == '2')
			{
				selectedIndex--;
				// Example: with the link disabled, pressing up from index 5 gives 4, which is then
				// skipped to 3; pressing up from 0 wraps to 5.
				if (selectedIndex < 0)
					selectedIndex = Strings.menuItems.length - 1;
				if (selectedIndex == Strings.gmgIndex && !MoreGamesLink.moreGamesEnabled)
					selectedIndex--;
			}
			else if (action == Canvas.DOWN || keyCode == '8')
			{
				selectedIndex++;
				if (selectedIndex >= Strings.menuItems.length)
					selectedIndex = 0;
				if (selectedIndex == Strings.gmgIndex && !MoreGamesLink.moreGamesEnabled)
					selectedIndex++;
			}
			else if (action == Canvas.FIRE || keyCode == '5')
			{
				quiz.onMenuItem(selectedIndex);
			}
		}


		repaint();
	}
}
