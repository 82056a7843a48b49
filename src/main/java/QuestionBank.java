import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

/**
 * Holds the question set loaded from resources and an 800-byte answer log, one flag per question
 * across 8 sets of 100. Question q of set s lives at s*100 + q, so set 3, question 42 is byte 342.
 */
public class QuestionBank
{
    // list of questions being currently answered by the user
    private Vector questions;

    // the index of the currently selected questions
    private int[] selectedIndices;

    // Persistence parameters
    private byte[] answerLog;

    /**
     * -1 never equals a set id from 0 to 7, so the first selectQuestions call always loads a file.
     */
    private int loadedSet = -1;
    private int answeredCount = 0;

    public boolean debugEnabled = false;

    private Quiz quiz;

    /**
     * The loops below read indices 0 to 799, so a stored log is expected to hold at least 800
     * bytes.
     */
    public QuestionBank(Quiz owner)
    {
        quiz = owner;

        // create the answer log, one flag per question
        answerLog = new byte[800];
        selectedIndices = new int[10];

        // read the save data on startup
        if(RecordStorage.exists("quiz_results"))
        {
            answerLog = RecordStorage.loadRecord("quiz_results");

            // read the number of answered questions
            countAnswered();
        }
        else
        {
            for(int i=0; i<800; i++)
            {
                answerLog[i] = 0;
            }

            // Writing the zeroed log at once means later starts take the load branch.
            RecordStorage.saveRecord(answerLog, "quiz_results");
        }
    }

    /**
     * Returns the question at the specified index.
     *
     * @param index Index of question required.
     * @return The question at the specified index.
     */
    public ShuffledAnswers getQuestion(int index)
    {
        // retrieve the question at the specified index
        return (ShuffledAnswers)questions.elementAt(selectedIndices[index]);
    }

    /**
     * Loads the question set with the given identifier from its resource file.
     *
     * @param identifier Identifier stating which question set to load.
     */
    public void loadQuestionSet(int identifier)
    {
        // temporary line buffer
        char [] line = new char[1024];
        Vector lineVector = new Vector();

        int charIndex = 0;

        if(debugEnabled)
        {
            System.out.println("loadQuestions() Loading question set " + identifier);
        }

        try
        {
            // Each byte read becomes one char, so the text is read as single-byte characters.
            int value;
            int previous = 0;
            InputStream textIO = null;

            // retrieve the file stored internally using Java's getResourceAsStream method
            if( (textIO = getClass().getResourceAsStream("/QA" + identifier + ".txt")) != null)
            {
                // repeatedly read lines from the input stream until the end of file is reached
                while( (value = textIO.read()) != -1 )
                {
                    // check if a newline or carriage return signified the end of this line
                    if( ( value == '\r' ) || ( value == '\n' ) )
                    {
                        // convert the line buffer to a string, once for a carriage return and newline pair
                        if( !( ( value == '\n' ) && ( previous == '\r' ) ) )
                        {
                            lineVector.addElement(new String(line, 0, charIndex));
                        }

                        // clear the index for the copy buffer
                        charIndex = 0;
                    }
                    else
                    {
                        // copy from the io buffer to the line buffer
                        line[charIndex] = (char) value;
                        charIndex++;
                    }

                    // Kept so an LF right after a CR is not counted as a second line break.
                    previous = value;
                }

                // keep a last line that has no line break after it
                if(charIndex > 0)
                {
                    lineVector.addElement(new String(line, 0, charIndex));
                }

                // close the input stream
                textIO.close();
                textIO = null;
            }

        }
        catch(Exception ex)
        {
            // Parsing below still runs on whatever lines were read before the failure.
            ex.printStackTrace();
        }

        // mark the currently stored question set
        loadedSet = identifier;

        // create the question vector to store all the questions
        questions = new Vector();

        // initialise the line vector integer to access questions and answers loaded into it
        int vectorIndex = 0;

        // temporary string to store the current question
        String question;

        // loop through each question in the set
        for(int i = 0; i < 100; i++)
        {
            // set the question string to the question at the current vector index
            question = (String)lineVector.elementAt(vectorIndex);

            // increment the vector index to examine the next possible answer
            vectorIndex++;

            // create a multiple choice question and store the question
            ShuffledAnswers newItem = new ShuffledAnswers();
            newItem.setQuestion(question);

            // loop through each possible answer for this question
            for(int j =0; j < 3; j++)
            {
                // add this possible answer to this question
                newItem.setAnswer(j, (String)lineVector.elementAt(vectorIndex));
                vectorIndex++;
            }

            // add the question and answers to the list of multiple choice questions
            questions.addElement(newItem);

        }

        // make sure to dereference the vector to enable garbage collection
        lineVector = null;

        System.gc();
    }

    /**
     * Selects a random selection of 10 unanswered questions for use in the quiz.
     *
     * @return True for success, false if fewer than 10 questions are unanswered.
     */
    public boolean selectQuestions()
    {
        // setup the randomisation
        Random rng = new Random(System.currentTimeMillis());
        // Works on a copy of the log so that questions picked for this round can be flagged
        // without changing the stored progress.
        int total = 0;
        byte[] answered = new byte[answerLog.length];

        // calculate number of unanswered questions
        for(int k=0; k<800; k++)
        {
            answered[k] = answerLog[k];

            if(answered[k] == 0)
            {
                total++;
            }
        }

        if(debugEnabled)
        {
            System.out.println("Unanswered Questions: " + total);
        }

        // Returns false with the cached set and selection left unchanged.
        if(total < 10)
        {
            return false;
        }

        boolean setFound = false;
        int setId = 0;

        while(setFound == false)
        {
            // Picks a set id from 0 to 7 and repeats until a set has room.
            int randomSet = Math.abs(rng.nextInt()) % 8;

            if(debugEnabled)
            {
                System.out.println("Randomly selected set " + randomSet);
            }

            int setAnsweredCount = 0;

            for(int i=0; i<100; i++)
            {
                // Flags are 0 or 1, so this sum is the number answered in the set.
                setAnsweredCount = setAnsweredCount + answered[(randomSet*100) + i];
            }

            if(debugEnabled)
            {
                System.out.println("Total answered questions in set " + randomSet + " is " + setAnsweredCount);
            }

            // the set needs at least 10 unanswered questions
            if(setAnsweredCount <= 90)
            {
                setFound = true;
                setId = randomSet;
            }
        }

        // load the question set only if one isn't loaded already
        if(setId != loadedSet)
        {
            loadQuestionSet(setId);
        }
        else
        {
            if(debugEnabled)
            {
                System.out.println("Using cached question set " + loadedSet);
            }
        }

        // Rejection sampling. Flagging each pick in the copy keeps the 10 indices distinct within
        // the round.
        for(int a = 0; a < 10; a++)
        {
            boolean isSelected = false;

            while(isSelected == false)
            {
                int randomQuestion = Math.abs(rng.nextInt()) % 100;

                if(answered[(setId*100) + randomQuestion] == 0)
                {
                    if(debugEnabled)
                    {
                        System.out.println("Selecting random question " + randomQuestion);
                    }

                    answered[(setId*100) + randomQuestion] = 1;
                    selectedIndices[a] = randomQuestion;
                    isSelected = true;
                }
            }
        }

        return true;
    }

    /**
     * Saves the result of the quiz to persistent memory.
     */
    public void saveResults()
    {
        // record all the previously used questions
        for(int i=0; i<10; i++)
        {
            // calculate the element in the array and enable answered flag
            int element = (loadedSet * 100) + selectedIndices[i];
            answerLog[element] = 1;
        }

        // save the answered questions to the recordstore
        RecordStorage.saveRecord(answerLog, "quiz_results");
    }

    /**
     * Clears and persists every flag. The loaded set stays cached.
     */
    public void resetProgress()
    {
        // clear the answer log
        for(int i=0; i<800; i++)
        {
            answerLog[i] = 0;
        }

        // Save the answered questions to the recordstore
        RecordStorage.saveRecord(answerLog, "quiz_results");
    }

    /**
     * Returns the number of answered questions stored in persistent memory.
     *
     * @return Number of answered questions stored in persistent memory
     */
    public int getAnsweredCount()
    {
        countAnswered();
        return answeredCount;
    }

    /**
     * Flags are 0 or 1, so the byte sum equals the number of answered questions.
     */
    private void countAnswered()
    {
        // reset total
        answeredCount = 0;

        // count the total answered questions
        for(int i=0; i<800; i++)
        {
            answeredCount += answerLog[i];
        }
    }

    /**
     * Complete only when all 800 flags are set.
     */
    public boolean isComplete()
    {
        if(getAnsweredCount() < 800)
        {
            return false;
        }

        return true;
    }
}
