import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Plays the quiz as a user does: the MIDlet runs in MicroEmulator's headless host, in this
 * JVM, and the player presses keys on the screen that the display shows.
 */
public class QuizPlayer
{
    // MicroEmulator's key codes
    public static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    public Quiz quiz;

    static
    {
        // MicroEmulator's rewritten MIDlet classes give each thread that a MIDlet starts the MIDlet's
        // context; with the system class loader they are plain threads, and inherit it from here
        try
        {
            // Set before any MIDlet starts. A missing field makes class setup throw, so every test
            // fails at once.
            Field contexts = MIDletBridge.class.getDeclaredField("threadMIDletContexts");
            contexts.setAccessible(true);
            contexts.set(null, new InheritableThreadLocal<Object>());
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    /** Starts the MIDlet in a new host, with new record stores, and waits for its menu. */
    public static QuizPlayer start(String... moreArgs)
    {
        // a phone starts each MIDlet in a new VM, with these at their first values
        MoreGamesLink.moreGamesEnabled = false;
        MoreGamesLink.ignoreExitRequest = false;

        // Three fixed arguments, then the extras, then the MIDlet class last. For example, two
        // extras make six arguments.
        String[] args = new String[moreArgs.length + 4];
        args[0] = "--usesystemclassloader";
        // Memory record stores start empty in each new host. restart() keeps them because the host
        // stays the same.
        args[1] = "--rms";
        args[2] = "memory";
        System.arraycopy(moreArgs, 0, args, 3, moreArgs.length);
        args[args.length - 1] = "Quiz";
        Headless.main(args);
        QuizPlayer player = new QuizPlayer();
        player.toMenu();
        return player;
    }

    /** Closes nothing: starts the MIDlet again in the same host, with the same record stores. */
    public void restart()
    {
        ((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true);
        toMenu();
    }

    private void toMenu()
    {
        final Quiz old = quiz;
        // Waits for a different instance than the one held, or a restart would find the old quiz
        // at once.
        waitUntil("the MIDlet to start", 10000, () -> MIDletBridge.getCurrentMIDlet() instanceof Quiz && MIDletBridge.getCurrentMIDlet() != old);
        quiz = (Quiz)MIDletBridge.getCurrentMIDlet();
        waitFor("splashCanvas");
        // Fire skips the splash.
        press(FIRE);
        waitFor("menu");
    }

    /** Waits until the display shows the Quiz field of this name. */
    public Displayable waitFor(String screenField)
    {
        final String field = screenField.equals("menu") ? "menuCanvas" : screenField;
        // The null check keeps a screen that is not yet created from matching a null current
        // display.
        waitUntil(screenField, 10000, () -> get(quiz, field) != null && quiz.display.getCurrent() == get(quiz, field));
        return quiz.display.getCurrent();
    }

    /** Waits until the display no longer shows this screen: the host shows a new one in its own time. */
    public Displayable waitForChange(final Displayable from)
    {
        waitUntil("a screen after " + from, 10000, () -> quiz.display.getCurrent() != from);
        return quiz.display.getCurrent();
    }

    /** Waits until the condition holds, and fails after so many milliseconds. */
    public static void waitUntil(String what, long ms, BooleanSupplier done)
    {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean())
        {
            // The condition is always checked at least once. The failure comes only after the
            // deadline has passed.
            if (System.currentTimeMillis() > end)
                fail("waited in vain for " + what);
            sleep(20);
        }
    }

    /**
     * Runs the code on a phone with this descriptor (null: the host's own), which answers
     * platformRequest with this (null: the host's own answer; an exception: thrown) and lists
     * the requested URLs in requests.
     */
    public static void onHost(final Map<String, String> descriptor, final Object platformAnswer, final List<String> requests, Runnable code)
    {
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        // Every call other than the two handled below goes on to the saved host.
        MIDletBridge.setMicroEmulator((MicroEmulator)Proxy.newProxyInstance(QuizPlayer.class.getClassLoader(), new Class<?>[] {MicroEmulator.class},
            (proxy, method, args) ->
            {
                // A key missing from the descriptor answers null instead of falling through to the
                // host.
                if (method.getName().equals("getAppProperty") && descriptor != null)
                    return descriptor.get(args[0]);
                if (method.getName().equals("platformRequest"))
                {
                    requests.add((String)args[0]);
                    // The exception instance is thrown as it is. A null answer falls through to
                    // the real host.
                    if (platformAnswer instanceof RuntimeException)
                        throw (RuntimeException)platformAnswer;
                    if (platformAnswer != null)
                        return platformAnswer;
                }
                try
                {
                    return method.invoke(host, args);
                }
                catch (InvocationTargetException e)
                {
                    // Unwraps the exception, so callers see the host's own exception and not the
                    // reflection wrapper.
                    throw e.getCause();
                }
            }));
        try
        {
            code.run();
        }
        finally
        {
            // Restored even if the code fails, so later tests talk to the real host.
            MIDletBridge.setMicroEmulator(host);
        }
    }

    /** Presses a key on the screen that is shown. */
    public void press(int keyCode)
    {
        Displayable screen = quiz.display.getCurrent();
        try
        {
            // Only the screen class's own keyPressed is found. An inherited one ends in an
            // AssertionError.
            Method keyPressed = screen.getClass().getDeclaredMethod("keyPressed", int.class);
            keyPressed.setAccessible(true);
            keyPressed.invoke(screen, keyCode);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    /** On the menu: moves to the item and selects it. */
    public void choose(int menuIndex)
    {
        waitFor("menu");
        // Eight presses are enough to go round the menu. An item that is never reached, such as a
        // hidden one, fails the assertion.
        for (int i = 0; i < 8 && quiz.menuCanvas.selectedIndex != menuIndex; i++)
            press(DOWN);
        assertEquals(menuIndex, quiz.menuCanvas.selectedIndex);
        press(LEFT_SOFT);
    }

    /** On a ChoiceCanvas: moves the focus down to the option, and checks it with fire. */
    public void check(ChoiceCanvas form, int option)
    {
        // Passes through any screens shown before the form.
        while (quiz.display.getCurrent() != form)
            waitForChange(quiz.display.getCurrent());
        // Assumes the focus starts on the first option.
        for (int i = 0; i < option; i++)
            press(DOWN);
        press(FIRE);
        assertEquals(option, form.getSelectedIndex());
    }

    /** On the question: checks the right or a wrong answer, then presses Next Question. */
    public void answer(boolean right)
    {
        waitFor("questionForm");
        int correct = quiz.currentQuestion.getCorrectIndex();
        // The wrong answer is option 0, or option 1 when 0 is the correct one.
        check(quiz.questionForm, right ? correct : (correct == 0 ? 1 : 0));
        press(RIGHT_SOFT);
    }

    /** Settings, Difficulty, the level, Save, then Back to the menu. */
    public void setDifficulty(int level)
    {
        choose(3);
        waitFor("settingsCanvas");
        // At most three presses to reach the Difficulty item, at index 1.
        for (int i = 0; i < 3 && quiz.settingsCanvas.selectedIndex != 1; i++)
            press(DOWN);
        press(LEFT_SOFT);
        waitFor("difficultyForm");
        check(quiz.difficultyForm, level);
        press(RIGHT_SOFT);
        waitFor("settingsCanvas");
        press(RIGHT_SOFT);
        waitFor("menu");
    }

    /** Plays a round from the menu in Novice or Expert, every answer right, and waits for the result. */
    public void playPerfectRound(boolean fromMenu)
    {
        if (fromMenu)
            choose(0);
        else
            press(RIGHT_SOFT);
        waitFor("questionForm");
        for (int i = 0; i < 10; i++)
        {
            answer(true);
            // Only at LEVEL_ONE does an answer form follow each question, and it is passed with
            // Right soft.
            if (quiz.difficulty == quiz.LEVEL_ONE)
            {
                waitFor("answerForm");
                press(RIGHT_SOFT);
            }
        }
        waitFor("resultCanvas");
    }

    /** The text lines that a screen holds; a line that wrapped is joined again with a space. */
    public static String text(Object screen)
    {
        StringBuffer text = new StringBuffer();
        // Every Vector field is gathered, and nested vectors are flattened. Items that are neither
        // String nor Vector are skipped.
        for (Field field : screen.getClass().getDeclaredFields())
            if (field.getType() == Vector.class)
                append(text, get(screen, field.getName()));
        return text.toString().replace("\n", " ");
    }

    private static void append(StringBuffer text, Object item)
    {
        if (item instanceof String)
            text.append(item).append('\n');
        else if (item instanceof Vector)
            for (Object element : (Vector<?>)item)
                append(text, element);
    }

    public static Object get(Object owner, String name)
    {
        try
        {
            // Only fields declared by the object's own class are found, not inherited ones.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    public static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            throw new AssertionError(e);
        }
    }
}
