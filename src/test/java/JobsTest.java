/*
 * Drives the whole MIDlet through QuizPlayer. Each test starts a fresh headless host with
 * in-memory record stores, presses keys on whatever screen the display shows, and reads screen
 * text and Quiz fields back by reflection to check what a user would see. Screens change on the
 * host's own thread, so a key press that leads to a new screen is followed by waitFor or
 * waitForChange before the next check. Tests that need saved state across runs call restart, which
 * keeps the same record stores, so progress saved by one run is read by the next.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * One test for each job in JOBS.md, played through the keys in MicroEmulator's headless host.
 */
public class JobsTest
{
    /**
     * Short names for the two soft keys, which these tests press more than any other key.
     */
    private static final int LEFT_SOFT = QuizPlayer.LEFT_SOFT, RIGHT_SOFT = QuizPlayer.RIGHT_SOFT;

    /**
     * start has already pressed through the splash to the menu. Going up from the first item wraps
     * to index 5, and one more Up lands on 3, not 4, because item 4 (More Games) is skipped while
     * moreGamesEnabled is false, as start sets it.
     */
    @Test
    public void startShowsTheSplashThenTheMenu() throws Exception
    {
        QuizPlayer p = QuizPlayer.start();
        Thread loading = (Thread)QuizPlayer.get(p.quiz.loadingCanvas, "animThread");
        // join waits at most a second and returns even if the thread still runs, so isAlive
        // decides the result.
        loading.join(1000);
        assertFalse("the loading animation stops once hidden", loading.isAlive());
        assertEquals(0, p.quiz.menuCanvas.selectedIndex);
        p.press(QuizPlayer.UP);
        assertEquals(5, p.quiz.menuCanvas.selectedIndex);
        p.press(QuizPlayer.UP);
        assertEquals("More Games is hidden", 3, p.quiz.menuCanvas.selectedIndex);
    }

    /**
     * A Novice round with every answer wrong. Each answer form says Wrong! with score 0 and ends
     * with the correct answer's text, and the feedback prompts come only after some of the
     * answers.
     */
    @Test
    public void noviceRoundGivesFeedbackHelpAndTheResult()
    {
        QuizPlayer p = QuizPlayer.start();
        Quiz quiz = p.quiz;
        p.choose(0);
        p.waitFor("questionForm");
        String shown = QuizPlayer.text(quiz.questionForm);
        // QuizPlayer.text joins the wrapped lines with spaces, so the title, score and question
        // read as one string; three option groups mean three answers are offered.
        assertTrue(shown, shown.startsWith("Question 1 of 10 Score: 0 " + quiz.currentQuestion.getQuestion() + " "));
        assertEquals(3, ((java.util.Vector<?>)QuizPlayer.get(quiz.questionForm, "optionGroups")).size());

        // Next Question with nothing checked opens the Select An Answer popup instead of moving
        // on; the second press closes it and stays on the form.
        p.press(RIGHT_SOFT);
        assertEquals("Select An Answer", quiz.questionForm.popupTitle);
        p.press(RIGHT_SOFT);
        assertFalse(quiz.questionForm.isPopupShown());

        List<String> prompts = new ArrayList<String>();
        for (int i = 0; i < 10; i++)
        {
            // Read before answering, so the check below compares against the question that was
            // just on screen.
            String correct = quiz.currentQuestion.getAnswer(quiz.currentQuestion.getCorrectIndex());
            p.answer(false);
            p.waitFor("answerForm");
            assertTrue(QuizPlayer.text(quiz.answerForm).startsWith("Wrong! Score: 0 "));
            assertTrue(QuizPlayer.text(quiz.answerForm).endsWith(" " + correct + " "));
            p.press(RIGHT_SOFT);
            // waitForChange returns the next screen. When it is the feedback canvas, the part
            // before the first double space (the prompt title) is recorded with the 1-based
            // question number, and the left soft key goes back to the questions.
            if (p.waitForChange(quiz.answerForm) == quiz.feedbackCanvas)
            {
                prompts.add(i + 1 + " " + QuizPlayer.text(quiz.feedbackCanvas).split("  ")[0]);
                p.press(LEFT_SOFT);
                p.waitFor("questionForm");
            }
            // Right after the Need a hand? prompt on the fifth answer (i == 4), the question shown
            // offers two option groups instead of three.
            if (i == 4)
                assertEquals(2, ((java.util.Vector<?>)QuizPlayer.get(quiz.questionForm, "optionGroups")).size());
        }
        // Ten wrong answers bring exactly two prompts: help after the 4th and Oh Dear after the
        // 9th.
        assertEquals("[4 Need a hand?, 9 Oh Dear]", prompts.toString());
        p.waitFor("resultCanvas");
        assertTrue(QuizPlayer.text(quiz.resultCanvas).contains("You Have Scored   0 out of 10"));
        // A round that doesn't finish the quiz offers Next Round; the left soft key goes to the
        // menu instead.
        assertEquals("Next Round", quiz.resultCanvas.actionText);
        p.press(LEFT_SOFT);
        p.waitFor("menu");
    }

    /**
     * Expert (level 1) has no answer form, so each answer leads straight to the next question.
     * Right answers on odd questions put the score at i / 2 before question i: before question 5,
     * questions 1 and 3 were right, giving 2, and 5 of 10 at the end.
     */
    @Test
    public void expertGoesStraightToTheNextQuestion()
    {
        QuizPlayer p = QuizPlayer.start();
        p.setDifficulty(1);
        p.choose(0);
        p.waitFor("questionForm");
        for (int i = 1; i <= 10; i++)
        {
            assertTrue(QuizPlayer.text(p.quiz.questionForm).startsWith("Question " + i + " of 10 Score: " + i / 2));
            p.answer(i % 2 == 1);
        }
        p.waitFor("resultCanvas");
        assertTrue(QuizPlayer.text(p.quiz.resultCanvas).contains(" 5 out of 10"));
    }

    /**
     * Level 2 turns the question timer on. A checked correct answer that is left alone is
     * submitted when time runs out, so it counts as one correct answer and question 2 shows. The
     * left soft key then leaves the round for the menu.
     */
    @Test
    public void timeLimitSubmitsTheQuestionAsItStands()
    {
        QuizPlayer p = QuizPlayer.start();
        p.setDifficulty(2);
        p.choose(0);
        p.waitFor("questionForm");
        assertEquals(Boolean.TRUE, QuizPlayer.get(p.quiz.questionForm, "timerEnabled"));
        p.check(p.quiz.questionForm, p.quiz.currentQuestion.getCorrectIndex());
        QuizPlayer.waitUntil("the time to run out", 20000, () -> p.quiz.questionIndex != 0);
        assertEquals(1, p.quiz.correctCount);
        assertTrue(QuizPlayer.text(p.quiz.questionForm).startsWith("Question 2 of 10 Score: 1"));
        p.press(LEFT_SOFT);
        p.waitFor("menu");
    }

    /**
     * The timeout bounds 80 rounds of key presses. After the first perfect round the bytes stored
     * under quiz_results add up to 10, one per answered question. Rounds 2 to 80 start from the
     * result canvas with the right soft key. After 800 answers the result says Congratulations and
     * offers no action, and choosing Start again leads back to that result instead of a question.
     */
    @Test(timeout = 120000)
    public void perfectRoundsAreSavedUntilTheQuizIsComplete()
    {
        QuizPlayer p = QuizPlayer.start();
        Quiz quiz = p.quiz;
        p.playPerfectRound(true);
        assertTrue(QuizPlayer.text(quiz.resultCanvas).contains("Well Done!"));
        int saved = 0;
        for (byte answered : RecordStorage.loadRecord("quiz_results"))
            saved += answered;
        assertEquals(10, saved);
        for (int round = 2; round <= 80; round++)
            p.playPerfectRound(false);
        assertTrue(QuizPlayer.text(quiz.resultCanvas).contains("Congratulations"));
        assertEquals(null, quiz.resultCanvas.actionText);
        p.press(LEFT_SOFT);
        p.choose(0);
        // waitForChange instead of waitFor, because the next screen is checked by its text: with
        // the quiz complete it is the result canvas, not a question.
        p.waitForChange(quiz.menuCanvas);
        assertTrue(QuizPlayer.text(quiz.resultCanvas).contains("Congratulations"));
    }

    /**
     * Menu item 1 shows the score across runs: after a perfect round and a restart with the same
     * record stores, 10 of the 800 questions count as answered.
     */
    @Test
    public void scoreCountsTheAnsweredQuestionsAcrossRuns()
    {
        QuizPlayer p = QuizPlayer.start();
        p.playPerfectRound(true);
        p.press(LEFT_SOFT);
        p.restart();
        p.choose(1);
        p.waitFor("resultCanvas");
        assertTrue(QuizPlayer.text(p.quiz.resultCanvas).contains("You Have Scored   10 out of 800"));
        p.press(LEFT_SOFT);
        p.waitFor("menu");
    }

    /**
     * The help form shows the first 60 characters of the help text first. One Down press makes the
     * private scrollOffset negative, which moves the text up, and the left soft key goes back.
     */
    @Test
    public void instructionsScrollAndGoBack()
    {
        QuizPlayer p = QuizPlayer.start();
        p.choose(2);
        p.waitFor("helpForm");
        assertTrue(QuizPlayer.text(p.quiz.helpForm).startsWith("Instructions " + Strings.helpText.substring(0, 60)));
        p.press(QuizPlayer.DOWN);
        assertTrue((Integer)QuizPlayer.get(p.quiz.helpForm, "scrollOffset") < 0);
        p.press(LEFT_SOFT);
        p.waitFor("menu");
    }

    /**
     * Sound, reset and difficulty settings must survive a restart. One round's picks are saved
     * first so that the reset has progress to clear.
     */
    @Test
    public void settingsAreChosenFromTheListAndKept()
    {
        QuizPlayer p = QuizPlayer.start();
        Quiz quiz = p.quiz;
        quiz.questionBank.selectQuestions();
        quiz.questionBank.saveResults();

        p.choose(3);
        p.waitFor("settingsCanvas");
        // Left soft opens the sound form from the first settings item. Pressed on the sound form
        // with nothing newly checked, it goes back to settings; the second visit checks option 1
        // and saves with right soft, which turns sound off.
        p.press(LEFT_SOFT);
        p.waitFor("soundForm");
        p.press(LEFT_SOFT);
        p.waitFor("settingsCanvas");
        p.press(LEFT_SOFT);
        p.waitFor("soundForm");
        p.check(quiz.soundForm, 1);
        p.press(RIGHT_SOFT);
        p.waitFor("settingsCanvas");
        assertFalse(quiz.soundEnabled);

        // Two Downs move from sound to the third item, reset. Option 1 confirms the reset, and its
        // popup has to be closed with right soft before settings show again.
        p.press(QuizPlayer.DOWN);
        p.press(QuizPlayer.DOWN);
        p.press(LEFT_SOFT);
        p.waitFor("resetForm");
        p.check(quiz.resetForm, 1);
        p.press(RIGHT_SOFT);
        assertEquals("Your quiz progress has been reset.", quiz.resetForm.popupBody);
        p.press(RIGHT_SOFT);
        p.waitFor("settingsCanvas");
        p.press(RIGHT_SOFT);
        p.waitFor("menu");
        // Difficulty is set after the reset, so the checks after restart show that both it and the
        // sound setting were stored, not just held in the old Quiz.
        p.setDifficulty(2);

        p.restart();
        assertFalse(p.quiz.soundEnabled);
        assertEquals(2, p.quiz.difficulty);
        p.choose(1);
        assertTrue(QuizPlayer.text(p.quiz.resultCanvas).contains(" 0 out of 800"));
    }

    /**
     * A temporary descriptor passed with --propertiesjad supplies the More Games URL and label.
     * While item 4 is chosen, the host is swapped for a proxy that records each platformRequest
     * URL and otherwise gives the host's own answer, so the menu stays shown and no message
     * appears.
     */
    @Test
    public void moreGamesOpensTheDescriptorsUrl() throws Exception
    {
        File jad = File.createTempFile("quiz", ".jad");
        jad.deleteOnExit();
        FileWriter writer = new FileWriter(jad);
        writer.write("Sprite-GMG-URL: http://localhost/more-games\nSprite-GMG-Label: More Fun\n");
        writer.close();
        QuizPlayer p = QuizPlayer.start("--propertiesjad", jad.getPath());
        assertEquals("More Fun", MoreGamesLink.moreGamesLabel);

        List<String> requests = new ArrayList<String>();
        QuizPlayer.onHost(null, null, requests, () -> p.choose(4));
        assertEquals("[http://localhost/more-games]", requests.toString());
        assertSame("MicroEmulator lets the game run on", p.quiz.menuCanvas, p.quiz.display.getCurrent());
        assertFalse(p.quiz.menuCanvas.messageShown);
    }

    @Test
    public void aboutShowsTheAboutText()
    {
        QuizPlayer p = QuizPlayer.start();
        p.choose(5);
        p.waitFor("aboutForm");
        assertTrue(QuizPlayer.text(p.quiz.aboutForm).startsWith("About Ultimate Math Quiz This quiz is brought to you by Example Games Co."));
        p.press(LEFT_SOFT);
        p.waitFor("menu");
    }

    /**
     * Right soft on the menu exits through a timed splash. Left alone, the MIDlet ends after at
     * least 5 and at most 10 seconds; after a restart, the fire key ends it within a second.
     */
    @Test
    public void exitShowsTheClosingSplashThenEnds()
    {
        QuizPlayer p = QuizPlayer.start();
        long start = System.currentTimeMillis();
        p.press(RIGHT_SOFT);
        p.waitFor("timedSplash");
        waitForTheEnd(p.quiz, 10000);
        assertTrue(System.currentTimeMillis() - start >= 5000);

        p.restart();
        p.press(RIGHT_SOFT);
        p.waitFor("timedSplash");
        p.press(QuizPlayer.FIRE);
        waitForTheEnd(p.quiz, 1000);
    }

    /**
     * The MIDlet has ended once the bridge's current MIDlet is no longer this Quiz instance.
     */
    private static void waitForTheEnd(final Quiz quiz, long ms)
    {
        QuizPlayer.waitUntil("the MIDlet to end", ms, () -> MIDletBridge.getCurrentMIDlet() != quiz);
    }

    /**
     * Each sound path must hold a MIDI file, whose first four bytes are MThd. The headless host
     * prints that it can't play audio/midi, so that message shows a round start tried to play a
     * clip. After saveSoundSetting(1) nothing is printed.
     */
    @Test
    public void soundPlaysTheClipsOnlyWhenOn() throws Exception
    {
        QuizPlayer p = QuizPlayer.start();
        for (String path : p.quiz.soundPaths)
        {
            InputStream clip = getClass().getResourceAsStream(path);
            assertEquals("MThd", new String(clip.readNBytes(4), "US-ASCII"));
        }
        assertTrue(p.quiz.soundEnabled);
        assertTrue(printedOnRoundStart(p).contains("Unsupported mime-type: audio/midi"));
        p.quiz.saveSoundSetting(1);
        assertFalse(printedOnRoundStart(p).contains("Unsupported mime-type"));
    }

    /**
     * System.out is captured only while a round starts. The finally block restores it even if
     * waitFor fails, and the left soft key then leaves the question for the menu.
     */
    private static String printedOnRoundStart(QuizPlayer p)
    {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try
        {
            p.choose(0);
            p.waitFor("questionForm");
        }
        finally
        {
            System.setOut(out);
        }
        p.press(LEFT_SOFT);
        return printed.toString();
    }
}
