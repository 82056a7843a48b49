/*
 * Shows two images centred on a black screen and tells the listener when it ends, either after
 * durationMs or on any key press. showNotify starts a worker thread that repaints every 100 ms and
 * checks the elapsed time. hideNotify clears the thread field, which ends that loop, because the
 * loop runs only while the field holds the same thread. loadImages must be called before the
 * canvas is painted.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends javax.microedition.lcdui.Canvas implements Runnable
{
    private Image logoImage;
    private Image messageImage;

    private SoundListener listener = null;

    /**
     * A value of zero or less disables the time limit, leaving a key press as the only way out.
     */
    private long durationMs = -1;
    private long startTime = 0;

    private Thread thread = null;

    private int canvasWidth, canvasHeight;
    private boolean finished = false;

    public SplashCanvas(SoundListener inListener, int inDuration, int inWidth, int inHeight)
    {
        super();
        setFullScreenMode(true);
        listener = inListener;
        durationMs = inDuration;
        canvasWidth = inWidth;
        canvasHeight = inHeight;
    }

    public void loadImages()
    {
        try
        {
            logoImage = Image.createImage("/handyx.png");
            messageImage = Image.createImage("/handyx_msg.png");
        }
        catch(Exception ex)
        {

        }
    }

    public void paint(Graphics graphics)
    {
        graphics.setColor(0x00000000);
        graphics.fillRect(0, 0, canvasWidth, canvasHeight);

        // The images are stacked with a 20-pixel gap and centred vertically. Example: a
        // 320-pixel-high canvas with images 100 and 40 high gives startY 80 and places the message
        // at y 200.
        int sumHeight  = logoImage.getHeight() + messageImage.getHeight() + 20;
        int startY = (canvasHeight - sumHeight) / 2;

        graphics.drawImage(logoImage, (canvasWidth - logoImage.getWidth()) / 2, startY, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(messageImage, (canvasWidth - messageImage.getWidth()) / 2, startY + logoImage.getHeight() + 20, Graphics.LEFT | Graphics.TOP);
    }



    public void start()
    {
        // The null check keeps repeated showNotify calls from starting a second thread or
        // restarting the clock.
        if(thread == null)
        {
            startTime = System.currentTimeMillis();

            thread = new Thread(this);
            thread.start();
        }
    }

    public void run()
    {
        try
        {
            Thread myThread = Thread.currentThread();

            while (thread == myThread)
            {
                repaint();

                if( (durationMs > 0) && (System.currentTimeMillis() - startTime > durationMs))
                {
                    if(listener != null)
                    {
                        listener.handle(this);
                    }
                    // Clearing the field ends the loop and lets a later start begin a new thread
                    // and clock.
                    thread = null;
                    return;
                }

                try
                {
                    Thread.sleep(100);
                }
                catch(Exception ex)
                {}
            }
        }
        catch(Exception ee)
        {}
    }

    public void showNotify()
    {
        start();
    }

    public void hideNotify()
    {
        thread = null;
    }

    public void keyPressed(int keyCode)
    {
        if(listener != null)
        {
            listener.handle(this);
        }
    }
}
