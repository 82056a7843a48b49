/*
 * Checks the parts beneath the game one at a time: question picking and storage, answer shuffling,
 * the Novice help rule, record storage, string placeholders, the More Games settings and the
 * bitmap font. One host, started before all the tests, supplies the Quiz that QuestionBank needs
 * and the platform that images draw on. Tests that play a round start their own host. Private
 * fields are read through QuizPlayer.get, so these tests depend on names such as questions.
 */
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules that the jobs rest on, each part's cases together.
 */
public class RulesTest
{
    /**
     * Shared by all tests in the class and started once, since starting a host waits for both the
     * splash and the menu.
     */
    private static QuizPlayer player;

    @BeforeClass
    public static void startTheHost()
    {
        player = QuizPlayer.start();
    }

    /**
     * Resets first so that answers saved earlier don't count, then plays 80 rounds through the
     * bank alone. Each round picks 10 distinct questions, compared by identity so equal-looking
     * ones still count apart. Saving adds exactly 10 to the answered count, so no answered
     * question is picked twice. After 800 the bank is complete and picks none, a new QuestionBank
     * reads the same count from storage, and the last reset leaves 0 stored.
     */
    @Test(timeout = 60000)
    public void questionBankPicksUnansweredQuestionsUntilAll800AreAnswered()
    {
        QuestionBank bank = new QuestionBank(player.quiz);
        bank.resetProgress();
        for (int round = 1; round <= 80; round++)
        {
            assertFalse(bank.isComplete());
            assertTrue(bank.selectQuestions());
            Map<ShuffledAnswers, Boolean> picked = new IdentityHashMap<ShuffledAnswers, Boolean>();
            for (int i = 0; i < 10; i++)
                picked.put(bank.getQuestion(i), Boolean.TRUE);
            assertEquals(10, picked.size());
            bank.saveResults();
            assertEquals("only unanswered questions are picked", round * 10, bank.getAnsweredCount());
        }
        assertTrue(bank.isComplete());
        assertFalse(bank.selectQuestions());
        assertEquals(800, new QuestionBank(player.quiz).getAnsweredCount());

        bank.resetProgress();
        assertEquals(0, new QuestionBank(player.quiz).getAnsweredCount());
    }

    /**
     * Each of the 8 sets holds 100 distinct questions that start with What is, and each has three
     * different, non-empty answers.
     */
    @Test
    public void questionSetsHoldThreeDifferentAnswersForEachQuestion() throws Exception
    {
        QuestionBank bank = new QuestionBank(player.quiz);
        for (int set = 0; set < 8; set++)
        {
            bank.loadQuestionSet(set);
            Vector<?> questions = (Vector<?>)QuizPlayer.get(bank, "questions");
            Map<String, Boolean> texts = new HashMap<String, Boolean>();
            for (Object item : questions)
            {
                ShuffledAnswers question = (ShuffledAnswers)item;
                assertTrue(question.getQuestion(), question.getQuestion().startsWith("What is "));
                texts.put(question.getQuestion(), Boolean.TRUE);
                String a = question.getAnswer(0), b = question.getAnswer(1), c = question.getAnswer(2);
                assertTrue(a.length() > 0 && !a.equals(b) && !a.equals(c) && !b.equals(c));
            }
            assertEquals(100, texts.size());
        }

        // the same set with carriage returns and newlines, and no line break at its end
        String set0 = new String(getClass().getResourceAsStream("/QA0.txt").readAllBytes(), "US-ASCII");
        // QA8.txt is written into the class path directory that holds this test class, and
        // loadQuestionSet(8) then reads it. It is set 0 with CRLF line ends and no final break, so
        // both loads must give the same questions and answers.
        File copy = new File(new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI()), "QA8.txt");
        copy.deleteOnExit();
        Files.write(copy.toPath(), set0.trim().replace("\n", "\r\n").getBytes("US-ASCII"));
        bank.loadQuestionSet(0);
        String expected = setText(bank);
        bank.loadQuestionSet(8);
        assertEquals(expected, setText(bank));
    }

    /**
     * One line per question, with its three answers in slot order, so that two loads compare as
     * whole strings.
     */
    private static String setText(QuestionBank bank)
    {
        StringBuffer text = new StringBuffer();
        for (Object item : (Vector<?>)QuizPlayer.get(bank, "questions"))
        {
            ShuffledAnswers question = (ShuffledAnswers)item;
            text.append(question.getQuestion()).append('|').append(question.getAnswer(0)).append('|').append(question.getAnswer(1)).append('|').append(question.getAnswer(2)).append('\n');
        }
        return text.toString();
    }

    /**
     * The correct index must follow the right answer through 20 shuffles while the three answers
     * stay distinct. After reset, setCorrectAnswerIndex must put the right answer in the given
     * slot, for each of 0, 1 and 2.
     */
    @Test
    public void shuffledAnswersKeepPointingAtTheCorrectOne()
    {
        ShuffledAnswers question = new ShuffledAnswers();
        question.setAnswer(0, "right");
        question.setAnswer(1, "wrong 1");
        question.setAnswer(2, "wrong 2");
        for (int i = 0; i < 20; i++)
        {
            question.shuffle();
            assertEquals("right", question.getAnswer(question.getCorrectIndex()));
            assertEquals(3, new java.util.HashSet<String>(java.util.Arrays.asList(question.getAnswer(0), question.getAnswer(1), question.getAnswer(2))).size());
            QuizPlayer.sleep(3);
        }
        for (int index = 0; index < 3; index++)
        {
            question.reset();
            question.setCorrectAnswerIndex(index);
            assertEquals(index, question.getCorrectIndex());
            assertEquals("right", question.getAnswer(index));
        }
    }

    /**
     * A new host gives new record stores. The first answer is right and the rest are wrong. Help
     * still comes after the 4th wrong answer, at the fifth question, but Oh Dear, which ten wrong
     * answers bring after the 9th, doesn't show once an answer was right.
     */
    @Test
    public void noviceHelpsAfterFourWrongAndNoOhDearOnceOneIsRight()
    {
        QuizPlayer player = QuizPlayer.start();
        Quiz quiz = player.quiz;
        player.choose(0);
        StringBuffer shown = new StringBuffer();
        for (int i = 0; i < 10; i++)
        {
            player.answer(i == 0);
            player.waitFor("answerForm");
            // The answer form's first word is Correct! or Wrong!; from the feedback canvas, only
            // the title before the first double space is kept.
            shown.append(QuizPlayer.text(quiz.answerForm).split(" ")[0]).append(' ');
            player.press(QuizPlayer.RIGHT_SOFT);
            if (player.waitForChange(quiz.answerForm) == quiz.feedbackCanvas)
            {
                shown.append(QuizPlayer.text(quiz.feedbackCanvas).split("  ")[0]).append(' ');
                player.press(QuizPlayer.LEFT_SOFT);
            }
        }
        assertEquals("Correct! Wrong! Wrong! Wrong! Wrong! Need a hand? Wrong! Wrong! Wrong! Wrong! Wrong! ", shown.toString());
        player.waitFor("resultCanvas");
        assertTrue(QuizPlayer.text(quiz.resultCanvas).contains(" 1 out of 10"));
        player.press(QuizPlayer.LEFT_SOFT);
    }

    /**
     * saveInt and readInt give back both negative and large values; readInt gives 0 for a
     * three-byte record, and for null.
     */
    @Test
    public void recordStorageReadsBackWhatWasSaved()
    {
        RecordStorage.saveInt(-7, "rules");
        assertEquals(-7, RecordStorage.readInt(RecordStorage.loadRecord("rules")));
        RecordStorage.saveInt(1234567, "rules");
        assertEquals(1234567, RecordStorage.readInt(RecordStorage.loadRecord("rules")));
        assertTrue(RecordStorage.exists("rules"));
        assertFalse(RecordStorage.exists("never saved"));
        assertEquals(0, RecordStorage.readInt(new byte[] {1, 2, 3}));
        assertEquals(0, RecordStorage.readInt(null));
    }

    /**
     * formatOne puts its value at the placeholder, leaves text with no placeholder unchanged, and
     * puts nothing for null, so $0 becomes empty; formatTwo fills two placeholders.
     */
    @Test
    public void stringsFillTheirPlaceholders()
    {
        assertEquals("Question 3 of 10\n", Strings.formatOne(Strings.questionTitleFormat, "3"));
        assertEquals("\nYou Have Scored\n\n 20 out of 800", Strings.formatTwo(Strings.scoreText, "20", "800"));
        assertEquals("no placeholder", Strings.formatOne("no placeholder", "x"));
        assertEquals(" out of 10", Strings.formatOne("$0 out of 10", null));
    }

    /**
     * Descriptor values are trimmed and TRUE counts as true. When the phone answers true and exit
     * requests are ignored, openMoreGames stays on the menu. A platformRequest that throws shows
     * Network Error on the menu, which right soft closes. Once the URL is disable and exit
     * requests aren't ignored, the same true answer leads to the timed closing splash, which fire
     * ends.
     */
    @Test
    public void moreGamesFollowsTheDescriptorAndThePhonesAnswer()
    {
        Map<String, String> descriptor = new HashMap<String, String>();
        descriptor.put("Sprite-GMG-URL", " http://localhost/games ");
        descriptor.put("Sprite-GMG-Label", " Fun ");
        descriptor.put("Sprite-GMG-IgnoreExitRequest", " TRUE ");
        QuizPlayer p = QuizPlayer.start();
        List<String> requests = new ArrayList<String>();
        QuizPlayer.onHost(descriptor, Boolean.TRUE, requests, () -> MoreGamesLink.readMoreGamesConfig(p.quiz));
        assertTrue(MoreGamesLink.moreGamesEnabled);
        assertEquals("http://localhost/games", MoreGamesLink.moreGamesUrl);
        assertEquals("Fun", MoreGamesLink.moreGamesLabel);
        assertTrue(MoreGamesLink.ignoreExitRequest);

        QuizPlayer.onHost(descriptor, Boolean.TRUE, requests, () -> MoreGamesLink.openMoreGames(p.quiz, p.quiz.display));
        assertEquals(p.quiz.menuCanvas, p.quiz.display.getCurrent());

        QuizPlayer.onHost(descriptor, new RuntimeException("no network"), requests, () -> MoreGamesLink.openMoreGames(p.quiz, p.quiz.display));
        assertEquals("Network Error", p.quiz.menuCanvas.messageTitle);
        assertTrue(p.quiz.menuCanvas.messageShown);
        p.press(QuizPlayer.RIGHT_SOFT);
        assertFalse(p.quiz.menuCanvas.messageShown);

        descriptor.put("Sprite-GMG-URL", "disable");
        descriptor.put("Sprite-GMG-IgnoreExitRequest", "false");
        QuizPlayer.onHost(descriptor, Boolean.TRUE, requests, () -> MoreGamesLink.readMoreGamesConfig(p.quiz));
        assertFalse(MoreGamesLink.moreGamesEnabled);
        assertFalse(MoreGamesLink.ignoreExitRequest);

        QuizPlayer.onHost(descriptor, Boolean.TRUE, requests, () -> MoreGamesLink.openMoreGames(p.quiz, p.quiz.display));
        p.waitFor("timedSplash");
        p.press(QuizPlayer.FIRE);
    }

    /**
     * The bitmap font must wrap at spaces within the width, keep line breaks and draw each line of
     * text on its own row.
     */
    @Test
    public void bitmapFontWrapsAtSpacesAndKeepsLineBreaks()
    {
        BitmapFont font = Ui.fontNormal;
        String text = "The Ultimate Math Quiz contains questions\n\nin groups of ten, averyveryverylongwordthatcannotfit";
        // wrapText counts whole characters, maxChars = 80 / charWidth (at least 1), so each line's
        // stringWidth, its length times charWidth, is at most 80, and the 34-letter word is cut
        // into pieces.
        String wrapped = font.wrapText(text, 80);
        for (Object line : BitmapFont.split("\n", wrapped))
            assertTrue(line + " is too wide", font.stringWidth((String)line) <= 80);
        // Exactly one double break remains, so the blank line survives. Comparing with spaces and
        // breaks removed shows that nothing but those was added or lost, including letters of the
        // cut word.
        assertEquals(2, BitmapFont.split("\n\n", wrapped).size());
        assertEquals(text.replace(" ", "").replace("\n", ""), wrapped.replace(" ", "").replace("\n", ""));
        // An empty paragraph adds an empty line, so two breaks with nothing between them come out
        // as they went in.
        assertEquals("two\n\nlines", font.wrapText("two\n\nlines", 80));

        // Drawing A, a break and A on an image two lines high must give the same pixels in both
        // rows. More than one colour in the first row shows that the glyph was drawn at all.
        int w = font.stringWidth("A"), h = font.getHeight();
        Image image = Image.createImage(w, 2 * h);
        font.drawText(image.getGraphics(), "A\nA", 0, 0);
        int[] first = new int[w * h], second = new int[w * h];
        image.getRGB(first, 0, w, 0, 0, w, h);
        image.getRGB(second, 0, w, 0, h, w, h);
        assertArrayEquals("drawText puts each line on a row of its own", first, second);
        assertTrue("the glyph shows", Arrays.stream(first).distinct().count() > 1);
    }
}
