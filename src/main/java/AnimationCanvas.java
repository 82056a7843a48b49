/*
 * Shows a full-screen sprite-sheet animation, centred over a fill colour and an optional
 * background image, and reports any key or pointer press to a DismissCallback. loadSheet records
 * the frame geometry and loads the sheet. startAnimation starts a thread whose run loop advances
 * currentFrame, repaints, waits for the paint to finish and sleeps frameDelay milliseconds. paint
 * clips the sheet so only the current frame cell shows. hideNotify clears animating so the loop
 * ends, and showNotify starts a new thread if an animation had been started before.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimationCanvas extends Canvas implements Runnable
{

    private Image sheet = null;
    private Image background = null;
    private boolean animating = false;
    private DismissCallback callback = null;
    private int fillColor = 0xFFFFFF;
    private int frameDelay = 50;
    private int currentFrame = 0;
    private int frameWidth = 0;
    private int frameHeight = 0;
    private int rowCount = 0;
    private int columnCount = 0;
    private int frameCount = 0;
    private Thread animThread;

    public AnimationCanvas()
    {
        this.setFullScreenMode(true);
    }

    public AnimationCanvas(String resource)
    {
        this.setFullScreenMode(true);
        // With frameCount 0, paint never slices the sheet into frames; it draws the whole image
        // centred.
        loadSheet(resource, 0, 0);
    }

    public AnimationCanvas(String resource, int frameWidth, int frameCount, int fillColor, int rows)
    {
        this.setFullScreenMode(true);
        loadSheet(resource, frameWidth, frameCount, rows);
        this.fillColor = fillColor;
    }

    public void setBackground(Image background)
    {
        this.background = background;
    }

    public void loadSheet(String resource, int frameWidth, int frameCount)
    {
        loadSheet(resource, frameWidth, frameCount, 1);
    }

    /**
     * Frames are laid out row by row, so frame n sits at column n % columnCount and row n /
     * columnCount.
     */
    public void loadSheet(String resource, int frameWidth, int frameCount, int rowCount)
    {
        this.frameWidth = frameWidth;
        this.frameCount = frameCount;
        this.rowCount = rowCount;
        // Integer division, so rowCount must not be zero or this throws ArithmeticException; for
        // example, 12 frames in 3 rows gives 4 columns.
        this.columnCount = frameCount / rowCount;

        try
        {
            this.sheet = Image.createImage(resource);
        }
        catch (IOException e)
        {
            // If loading fails, sheet keeps whatever it held before this call.
            System.out.println("Cannot load PNG: " + resource);
        }

        if (this.sheet != null)
        {
            // Each row is an equal share of the sheet height; for example, a 96-pixel-tall sheet
            // with 3 rows gives 32-pixel frames.
            this.frameHeight = this.sheet.getHeight() / rowCount;
        }
    }

    public void setCallback(DismissCallback callback)
    {
        this.callback = callback;
    }

    public void startAnimation()
    {
        this.animating = true;
        // A new thread is created on each call; an older thread sees that animThread no longer
        // refers to it and leaves its loop at the next check.
        this.animThread = new Thread(this);
        this.animThread.start();
    }

    public void run()
    {
        Thread currentThread = Thread.currentThread();

        // The loop runs only while animating is set and this thread is still the current animation
        // thread, so either hideNotify or a newer startAnimation ends it.
        while (this.animating && currentThread == this.animThread)
        {
            // If current frame is at last frame, reset to zero
            try
            {
                // Frames wrap after the last one; with frameCount 4 the sequence is 0,1,2,3,0,1
                // and so on.
                if (this.currentFrame >= this.frameCount - 1)
                {
                    this.currentFrame = 0;
                }
                else
                {
                    this.currentFrame++;
                }
                repaint();
                // serviceRepaints blocks until the pending paint has run, so each frame is drawn
                // before the thread sleeps.
                this.serviceRepaints();
                Thread.sleep(this.frameDelay);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    public void paint(Graphics g)
    {
        g.setColor(this.fillColor);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());

        if (this.background != null)
        {
            g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        if (this.sheet != null)
        {
            if (this.frameCount > 1)
            {
                // The frame is centred; for example, a 240-pixel-wide screen and 40-pixel frames
                // give x = 100.
                int x = (this.getWidth() >> 1) - (this.frameWidth >> 1);
                int y = (this.getHeight() >> 1) - (this.frameHeight >> 1);
                // The sheet is shifted so that the wanted cell lands on (x, y); frame 5 with 4
                // columns is column 1, row 1, so with x = 100 the sheet is drawn at dx = 60.
                int dx = x - ((this.currentFrame % this.columnCount) * this.frameWidth);
                int dy = y - ((this.currentFrame / this.columnCount) * this.frameHeight);
                // The clip hides every part of the sheet outside the single frame cell.
                g.setClip(x, y, this.frameWidth, this.frameHeight);
                g.drawImage(this.sheet, dx, dy, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                // A sheet with one frame or fewer is drawn whole and centred, using its own size
                // rather than frameWidth and frameHeight.
                int x = (this.getWidth() >> 1) - (this.sheet.getWidth() >> 1);
                int y = (this.getHeight() >> 1) - (this.sheet.getHeight() >> 1);
                g.drawImage(this.sheet, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    protected void showNotify()
    {
        // resume an animation that was started and stopped when hidden
        if (this.animThread != null && !this.animating)
        {
            startAnimation();
        }
    }

    protected void hideNotify()
    {
        // animThread is kept, so showNotify can tell that an animation had been started and
        // restart it.
        this.animating = false;
    }

    protected void keyPressed(int keyCode)
    {
        if (this.callback != null)
        {
            // Any key at all dismisses the canvas; the key code is not examined.
            callback.onDismiss(this);
        }
    }

    protected void pointerPressed(int x, int y)
    {
        if (this.callback != null)
        {
            callback.onDismiss(this);
        }
    }

    public void releaseImage()
    {
        if (this.sheet != null)
        {
            this.sheet = null;
            // After this, paint draws only the fill colour and the background until another sheet
            // is loaded.
            System.gc();
        }
    }

}
