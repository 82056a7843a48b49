import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Static settings for the More Games link, read from application properties.
 */
public class MoreGamesLink
{
    public static String errorMessage = "Sorry, there was a connection problem.\n\nPlease check your network settings or contact your service provider.";
    // More games support
    public static boolean moreGamesEnabled = false;
    /**
     * Used only when Sprite-GMG-URL is present and is not "disable".
     */
    public static String moreGamesUrl = "http://www.moregames.example";
    public static String moreGamesLabel = "Play More Games";
    public static boolean ignoreExitRequest = false;

    /**
     * Read application descriptor for the following properties:
     *
     * Sprite-GMG-URL - URL for the More Games option
     * Sprite-GMG-IgnoreExitRequest - Whether or not we must exit when opening the URL
     * Sprite-GMG-Label - Label to use for the More Games option
     *
     */
    public static void readMoreGamesConfig(MIDlet midlet)
    {
        try
        {
            // Get more games URL
            String propertyValue = midlet.getAppProperty("Sprite-GMG-URL");
            if (propertyValue != null)
            {
                String url = propertyValue.trim();
                // Only an exact "disable", after trimming, turns the link off. Any other value
                // turns it on and becomes the URL. With the property absent, the defaults stay.
                if (url.equals("disable"))
                {
                    // Url disabled
                    moreGamesEnabled = false;
                }
                else
                {
                    // The URL for More Games
                    moreGamesEnabled = true;
                    moreGamesUrl = url;
                }
            }

            // True if we should ignore platformRequest result
            propertyValue = midlet.getAppProperty("Sprite-GMG-IgnoreExitRequest");
            if (propertyValue != null)
            {
                // Matched without regard to case. Values other than true or false leave the
                // current setting.
                String exitRequestStr = propertyValue.toLowerCase().trim();
                if (exitRequestStr.equals("true"))
                {
                    ignoreExitRequest = true;
                }
                else if (exitRequestStr.equals("false"))
                {
                    ignoreExitRequest = false;
                }
            }

            // Get more games label
            propertyValue = midlet.getAppProperty("Sprite-GMG-Label");
            if (propertyValue != null)
            {
                moreGamesLabel = propertyValue.trim();
            }
        }
        catch (Exception e)
        {
            // Fields set before an exception keep their new values.
            e.printStackTrace();
        }
    }

    /**
     * Try to open the More Games URL.
     *
     * @param quiz
     * @param display
     */
    public static void openMoreGames(Quiz quiz, Display display)
    {
        try
        {
            // If it returned false, we don't need to exit
            if (quiz.platformRequest(moreGamesUrl))
            {
                // A true result from platformRequest is treated as an exit request. The splash is
                // shown only when ignoreExitRequest is false.
                if (!ignoreExitRequest)
                {
                    // Manually show splash screen
                    quiz.showSplash();
                }
            }
        }
        catch (Exception e)
        {
            // Any failure to open the URL shows the network error.
            quiz.showNetworkError();
        }
    }

}
