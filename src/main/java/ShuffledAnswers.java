/*
 * Holds one question with three answers, where answer slot 0 is treated as the correct one, and an
 * order array that maps each display position to an answer slot. getAnswer reads through order,
 * getCorrectIndex finds the position showing slot 0, and shuffle fills order with a random
 * permutation of 0, 1 and 2.
 */
import java.util.Random;

/**
 * Quiz question with its answers in shuffled order.
 */
public class ShuffledAnswers
{

    private String question;
    private String[] answers = new String[3];
    private int order[] = new int[3];
    Random random = new Random();

    public ShuffledAnswers()
    {
        this.question = "";
        this.answers[0] = "";
        this.answers[1] = "";
        this.answers[2] = "";
        this.order[0] = 0;
        this.order[1] = 1;
        this.order[2] = 2;
    }

    public String getQuestion()
    {
        return this.question;
    }

    public void setQuestion(String question)
    {
        this.question = question;
    }

    public String getAnswer(int pos)
    {
        // pos is a display position; order turns it into an answer slot.
        return answers[order[pos]];
    }

    public void setAnswer(int pos, String answer)
    {
        answers[pos] = answer;
    }

    public int getCorrectIndex()
    {
        // For example, order {2,0,1} shows slot 0 at position 1, so this returns 1.
        for (int i = 0; i < answers.length; i++)
        {
            if (order[i] == 0)
            {
                return i;
            }
        }
        return 0;
    }

    public void setCorrectAnswerIndex(int correctIndex)
    {
        // Swaps slot 0 with correctIndex; for example, 2 gives order {2,1,0}, so position 2 shows
        // slot 0.
        this.order[0] = correctIndex;
        this.order[1] = 1;
        this.order[2] = 2;
        order[correctIndex] = 0;
    }

    public void reset()
    {
        this.order[0] = 0;
        this.order[1] = 1;
        this.order[2] = 2;
    }

    public String toString()
    {
        return question +
               "\nOriginal (0:" + answers[0] + " 1:" + answers[1] + " 2:" + answers[2] + ")" +
               "\nShuffled (0:" + answers[order[0]] + " 1:" + answers[order[1]] + " 2:" + answers[order[2]] +
               "\nCorrect Index:" + getCorrectIndex();
    }


    public void shuffle()
    {
        // The generator is reseeded from the clock on every shuffle.
        random = new Random(System.currentTimeMillis());
        int p1 = nextRandomIndex(3);
        int p2 = nextRandomIndex(3);

        // Draws are repeated until the three positions differ, giving a permutation of 0 to 2.
        while (p2 == p1)
        {
            p2 = nextRandomIndex(3);
        }

        int p3 = nextRandomIndex(3);

        while (p3 == p1 || p3 == p2)
        {
            p3 = nextRandomIndex(3);
        }

        order[0] = p1;
        order[1] = p2;
        order[2] = p3;
    }

    private int nextRandomIndex(int bound)
    {
        // The remainder lies strictly between -bound and bound, so its absolute value is from 0 to
        // bound - 1.
        return Math.abs(random.nextInt() % bound);
    }
}
