/*
 * Receives the canvas that a key or pointer press dismissed.
 */
import javax.microedition.lcdui.Canvas;

public interface DismissCallback
{
    public void onDismiss(Canvas c);
}
