/*
 * Drives the quiz application: startup, menus, settings and each ten-question round. Startup runs
 * in three stages, each on a new thread that runs run(), and startupStage picks the stage. Stage 0
 * loads images and settings and shows the splash; dismissing the splash runs stage 1, which builds
 * the forms and the QuestionBank; stage 2 shows the timed closing splash before exit. A round
 * starts from the play menu item or restartQuiz, which hand the bank to a QuizWorker thread.
 * showQuestion displays each question, submitAnswer checks it, and onChoice routes soft-key
 * presses from the forms, all sharing correctCount, questionIndex and helpMode as round state.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Quiz extends MIDlet implements Runnable, DismissCallback, ChoiceListener, SoundListener {
	/**
	 * Difficulty levels whose values match the order of the choices added to difficultyForm
	 * (novice, expert, time limit), so the selected index can be stored directly as difficulty.
	 */
	public final int LEVEL_ONE = 0;
	public final int LEVEL_TWO = 1;
	public final int LEVEL_THREE = 2;

    public Display display;
    public AnimationCanvas loadingCanvas;
    public AnimationCanvas splashCanvas;
    public QuizCanvas resultCanvas;
    public MessageScreen feedbackCanvas;
    public SplashCanvas timedSplash;

    public Image scoreImage;
    public Image questionImage;
    public Image helpImage;
    public Image settingsImage;
    public Image menuImage;
    public Image aboutImage;

    public ChoiceCanvas questionForm;
    public ChoiceCanvas answerForm;
    public ChoiceCanvas soundForm;
    public ChoiceCanvas difficultyForm;
    public ChoiceCanvas resetForm;
    public ChoiceCanvas aboutForm;

    public MenuScreen menuCanvas;
    public ChoiceCanvas helpForm;

    public QuestionBank questionBank;
    public ShuffledAnswers currentQuestion;
    /**
     * Zero-based position of the current question within the round of ten; submitAnswer advances
     * it, and a value of 10 or more means the round is over.
     */
    public int questionIndex;
    /**
     * Correct answers in the current round; the round is recorded in the bank's progress only when
     * this reaches 10.
     */
    public int correctCount;

    public QuizWorker loaderThread;

    public int difficulty = LEVEL_ONE;

    /**
     * Chooses which branch run() executes on the next started thread: 0 is the initial load, 1
     * builds the forms, 2 shows the closing splash.
     */
    private int startupStage = 0;

    public SoundManager soundPlayer;
    public boolean soundEnabled = false;

    /**
     * Indices into the parallel soundPaths and soundTypes arrays; currentSound picks the sound
     * played with the first splash.
     */
    public int applauseSound = 0;
    public int jeersSound = 1;
    public int wrongSound = 2;
    public int correctSound = 3;
    public int whistleSound = 4;
    public int currentSound = applauseSound;

    public String [] soundPaths = {"/sound/applause.mid", "/sound/jeers.mid", "/sound/wrong.mid", "/sound/correct.mid", "/sound/whistle.mid"};
    public String [] soundTypes = {"audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi"};

    /**
     * Answer help state for novice rounds. 3 is the default, with three choices, and allows the
     * help offer. 2 shows only the correct answer and one wrong one. 1 is set when no answer has
     * been correct late in a round. Each new round resets it to 3.
     */
    private int helpMode = 3;

    public SettingsCanvas settingsCanvas;

    /**
     * The entire application starts within this constructor.
     */
    public Quiz()
    {
        // Only the loading animation is set up here; the heavy work runs in run() on a separate
        // thread, so the animation is already on screen while images and forms load.
        display = Display.getDisplay(this);

        // read the game configuration first
        MoreGamesLink.readMoreGamesConfig(this);

        // display loading image
        loadingCanvas = new AnimationCanvas("/loading.png", 35, 5, 0x00ffffff, 1);
        loadingCanvas.setFullScreenMode(true);
        loadingCanvas.startAnimation();
        display.setCurrent(loadingCanvas);

        startupStage = 0;

        // create new thread and run the quiz
        new Thread(this).start();
    }

    /**
     * inSound is the selected index of soundForm, whose first group is Yes. So 0 turns sound on
     * and is stored as flag 1, the value loadSettings reads as enabled. A storage failure is only
     * logged, and the in-memory setting still changes.
     */
    public void saveSoundSetting(int inSound){
        int soundFlag = 0;

        if(inSound == 0){
            soundEnabled = true;
            soundFlag = 1;
        }else{
            soundEnabled = false;
            soundFlag = 0;
        }

        try {
            RecordStorage.saveInt(soundFlag, "quizsound");
        }catch (Exception sx){
            System.out.println("sound saving exception");

        }
    }

    /**
     * difficulty is assigned before the save, so it changes even if storing the value throws.
     */
    public void saveDifficulty(int inDifficulty){
        try {
            difficulty = inDifficulty;
            RecordStorage.saveInt(inDifficulty, "quizdiff");
        }catch (Exception sx){
            System.out.println("difficulty saving exception");

        }
    }

    /**
     * Defaults apply when a record is missing or cannot be read: sound on (1) and difficulty
     * LEVEL_ONE (0). Each record is read in its own try, so a failure in one does not lose the
     * other.
     */
    public void loadSettings(){
        int soundInt = 1;
        int diffInt = 0;

        try{
            if(RecordStorage.exists("quizsound")){
                soundInt = RecordStorage.readInt(RecordStorage.loadRecord("quizsound"));
            }

        }catch (Exception lse){
            lse.printStackTrace();

        }

        try{
            if(RecordStorage.exists("quizdiff")){
                diffInt= RecordStorage.readInt(RecordStorage.loadRecord("quizdiff"));
            }

        }catch (Exception lse){
            lse.printStackTrace();

        }

        if(soundInt == 1){
            soundEnabled = true;
        }else{
            soundEnabled = false;
        }

        difficulty = diffInt;
    }


    /**
     * This method is called by <tt>Thread.start</tt> to perform the heavy duty
     * basic initialisations and setup necessary.
     */
    public void run()
    {
        // if we are currently doing the initial loading
        if(startupStage == 0)
        {
            // Stage 0 sets up sound and fonts, loads images and stored settings, then shows the
            // splash, whose dismissal reaches onDismiss.
            soundPlayer = new SoundManager();
            Ui.initFonts();

            // attempt to load all the images
            try
            {
            	// A failed load is swallowed, leaving that image and every image after it in this
            	// list null.
            	scoreImage = Image.createImage("/score.png");
            	questionImage = Image.createImage("/question.png");
            	helpImage = Image.createImage("/help.png");
                settingsImage = Image.createImage("/settings.png");
                menuImage = Image.createImage("/menu.png");
                aboutImage = Image.createImage("/about.png");
            }
            catch(Exception ex)
            {

            }

            // Settings must be loaded before the sound check below and before stage 1 preselects
            // the sound and difficulty forms.
            loadSettings();

            // create the SplashScreen form
            splashCanvas = new AnimationCanvas("/splash.png");
            splashCanvas.setFullScreenMode(true);
            splashCanvas.setCallback(this);

            if(soundEnabled)
            {
                soundPlayer.play(soundPaths[currentSound], soundTypes[currentSound]);
            }

            // display the splash form
            display.setCurrent(splashCanvas);
        }
        else if(startupStage == 1)
        {
            // Stage 1, started by onDismiss, frees the splash, builds each form with this object
            // as listener, creates the QuestionBank (which reads or creates saved progress) and
            // shows the menu.
            System.out.println("run(): LS_START thread running");

            // release the image from the splashCanvas
            if(splashCanvas != null)
            {
                // The splash image is released before the forms are created, so both are never
                // held in memory at once.
                splashCanvas.releaseImage();
                splashCanvas = null;
                System.gc();

                System.out.println("run(): LS_START SplashScreen cleared");
            }

            resetForm = new ChoiceCanvas(settingsImage);
            resetForm.setHeading("Reset Quiz");
            resetForm.setText("This will clear your current progress, are you sure you want to reset the quiz?");
            // Group order matters: index 1 is Yes, which onChoice treats as confirming the reset.
            resetForm.addGroup(Strings.noLabel);
            resetForm.addGroup(Strings.yesLabel);

            resetForm.setTitles(Strings.cancelLabel, Strings.continueLabel);

            resetForm.setQuiz(this);
            resetForm.setListener(this);

            System.out.println("run(): LS_START resetForm created");

            soundForm = new ChoiceCanvas(settingsImage);
            soundForm.setHeading("Sound");
            soundForm.setText("Enable sound?");

            // Yes is index 0, matching saveSoundSetting, which treats 0 as enabled.
            soundForm.addGroup(Strings.yesLabel);
            soundForm.addGroup(Strings.noLabel);

            if(soundEnabled)
            {
                soundForm.selectIndex(0);
            }
            else
            {
                soundForm.selectIndex(1);
            }

            soundForm.setTitles(Strings.backLabel, Strings.saveLabel);

            soundForm.setQuiz(this);
            soundForm.setListener(this);

            System.out.println("run(): LS_START soundForm created");

            difficultyForm = new ChoiceCanvas(settingsImage);
            difficultyForm.setHeading(Strings.difficultyLabel);
            difficultyForm.setText(Strings.gameDifficultyTitle);
            difficultyForm.addGroup(Strings.noviceLabel);
            difficultyForm.addGroup(Strings.expertLabel);
            difficultyForm.addGroup(Strings.timeLimitLabel);

            // difficulty doubles as the group index, as the LEVEL constants match the group order.
            difficultyForm.selectIndex(difficulty);

            difficultyForm.setTitles(Strings.backLabel, Strings.saveLabel);

            difficultyForm.setQuiz(this);
            difficultyForm.setListener(this);

            System.out.println("run(): LS_START difficultyForm created");

            // create the canvas to display the results
            resultCanvas = new QuizCanvas();
            resultCanvas.setImage(scoreImage);
            resultCanvas.setBackgroundColor(0x00ffffff);
            resultCanvas.setQuiz(this);

            System.out.println("run(): LS_START resultCanvas created");

            feedbackCanvas = new MessageScreen();
            feedbackCanvas.setImage(questionImage);
            feedbackCanvas.setBackgroundColor(0x00ffffff);
            feedbackCanvas.setQuiz(this);

            System.out.println("run(): LS_START feedbackCanvas created");

             // create the canvas for the game instructions
            helpForm = new ChoiceCanvas(helpImage);
            helpForm.setHeading("Instructions");
            helpForm.setText(Strings.helpText);

            // A null right title leaves help and about with only a back action, which onChoice
            // maps to showMenu.
            helpForm.setTitles(Strings.backLabel, null);
            helpForm.setListener(this);

            System.out.println("run(): LS_START helpForm created");

            // create the about form
            aboutForm = new ChoiceCanvas(aboutImage);
            aboutForm.setHeading(Strings.aboutTitle);
            aboutForm.setText("This quiz is brought to you by Example Games Co.\n\nFor more information visit www.quizgames.example or contact us on info@quizgames.example");

            aboutForm.setTitles(Strings.backLabel, null);
            aboutForm.setListener(this);

            System.out.println("run(): LS_START aboutForm created");

            // questionForm collects each answer, while answerForm shows the correct answer after
            // each novice answer; both use the same image and soft-key titles.
            questionForm = new ChoiceCanvas(questionImage);
            questionForm.setTitles(Strings.menuLabel, Strings.nextQuestionLabel);
            questionForm.setQuiz(this);
            questionForm.setListener(this);


            answerForm = new ChoiceCanvas(questionImage);
            answerForm.setTitles(Strings.menuLabel, Strings.nextQuestionLabel);
            answerForm.setQuiz(this);
            answerForm.setListener(this);

            System.out.println("run(): LS_START answerForm created");

            menuCanvas = new MenuScreen(menuImage, this);


            System.out.println("run(): LS_START menuCanvas created");

            settingsCanvas = new SettingsCanvas(settingsImage, this);

            // create the questions
            questionBank = new QuestionBank(this);

            System.out.println("run(): LS_START Questions created");

            // The menu appears only once every form and the bank exist, because the menu actions
            // use them.
            display.setCurrent(menuCanvas);

            System.out.println("run(): LS_START displaying menu");

            loadingCanvas.setBackground(questionImage);
        }
        else if(startupStage == 2)
        {
            // Stage 2, started by showSplash, sizes the splash from the loading canvas and shows
            // it; when the splash ends, SplashCanvas calls handle, which exits the application.
            timedSplash = new SplashCanvas(this, 5000, loadingCanvas.getWidth(), loadingCanvas.getHeight());
            timedSplash.loadImages();
            display.setCurrent(timedSplash);
        }
    }

    /**
     * This is called by the framework when the application should be started.
     */
    public void startApp()
    {

    }

    /**
     * This is called by the framework when the application should be destroyed.
     * The timer of the question form is stopped.
     *
     * @param unconditional Flag indicating whether to destroy unconditionally.
     */
    public void destroyApp(boolean unconditional)
    {
        // questionForm stays null until startup stage 1 has run, hence the check before stopping
        // its timer.
        if(questionForm != null)
        {
            questionForm.stopTimer();
        }
    }

    /**
     * This is called by the framework when the application has been paused.
     */
    public void pauseApp()
    {

    }

    /**
     * Called to display the menu.
     */
    public void showMenu()
    {
        // Stopping the timer keeps a time-limited question from counting down while the menu is
        // shown.
        if(questionForm != null)
        {
            questionForm.stopTimer();
        }

        display.setCurrent(menuCanvas);
    }

    /**
     * Index values outside 0 to 5 fall through the switch and do nothing.
     */
    public void onMenuItem(int index)
    {
        switch(index)
        {
            // play
            case 0:
                // reset the question index
                correctCount = 0;
                questionIndex = 0;

                // reset the quiz
                helpMode = 3;

                if(soundEnabled)
                {
                    soundPlayer.play(soundPaths[whistleSound], soundTypes[whistleSound]);
                }

                // When every tracked question is already answered, no new round can be selected,
                // so the congratulations text is shown with only a menu label.
                if(questionBank.isComplete())
                {
                    // if the user has finished the quiz then display a relative message
                    resultCanvas.setText(Strings.congratulationsText);
                    resultCanvas.setCompact(false);
                    resultCanvas.setLabels(Strings.menuLabel, null);
                    display.setCurrent(resultCanvas);
                }
                else
                {
                    // The loading canvas stays visible while QuizWorker prepares the round on its
                    // own thread; the previous worker reference is dropped first so it can be
                    // collected.
                    display.setCurrent(loadingCanvas);

                    // reload the selected questions from file (in separate thread)
                    loaderThread = null;
                    System.gc();
                    loaderThread = new QuizWorker(this, questionBank);
                    loaderThread.start();
                }

                break;

            // if the user is trying to see the overall score
            case 1:
                // Overall progress is the count of questions flagged as answered out of the 800
                // that QuestionBank tracks, for example 230 of 800.
                resultCanvas.setText(Strings.formatTwo(Strings.scoreText, Integer.toString(questionBank.getAnsweredCount()), Integer.toString(800)));
                resultCanvas.setCompact(false);
                resultCanvas.setLabels(Strings.backLabel, null);

                display.setCurrent(resultCanvas);
                break;

            // instructions
            case 2:
                helpForm.scrollToTop();
                display.setCurrent(helpForm);
                break;

            // settings
            case 3:
                display.setCurrent(settingsCanvas);
                break;

            // more games
            case 4:
                // open the more games link for the user
                MoreGamesLink.openMoreGames(this, display);
                break;

            // about
            case 5:
                aboutForm.scrollToTop();
                display.setCurrent(aboutForm);
                break;
        }
    }

    /**
     * Called to display the timed splash screen.
     */
    public void showSplash()
    {
        // Stage 2 is set before the thread starts, so run() takes the closing-splash branch.
        display.setCurrent(loadingCanvas);
        startupStage = 2;
        new Thread(this).start();
    }

    /**
     * Called by the closing splash when it ends; destroyApp stops the question timer, and
     * notifyDestroyed then tells the platform the application is finished.
     */
    public void handle(SplashCanvas inSplash)
    {
        destroyApp(false);
        System.gc();
        notifyDestroyed();
    }

    /**
     * Called to cause the quiz application to display the result of the quiz.
     */
    public void showResult()
    {
        // make sure the canvas is textual now
        resultCanvas.setCompact(false);

        // Outcome by score: a perfect 10 plays applause and offers the next round unless the bank
        // is now complete; 0 to 5 plays jeers; 6 to 9 plays applause. Both non-perfect cases show
        // the score with a next-round label.
        if(correctCount == 10)
        {
            if(soundEnabled)
            {
                soundPlayer.play(soundPaths[applauseSound], soundTypes[applauseSound]);
            }

            if(questionBank.isComplete())
            {
                resultCanvas.setText(Strings.congratulationsText);
                resultCanvas.setLabels(Strings.menuLabel, null);
            }
            else
            {
                resultCanvas.setText(Strings.wellDoneText);
                resultCanvas.setLabels(Strings.menuLabel, Strings.nextRoundLabel);
            }
        }
        else
        {
            if(correctCount <= 5)
            {
                if(soundEnabled)
                {
                    soundPlayer.play(soundPaths[jeersSound], soundTypes[jeersSound]);
                }
            }
            else
            {
                if(soundEnabled)
                {
                    soundPlayer.play(soundPaths[applauseSound], soundTypes[applauseSound]);
                }
            }

            // format the score message
            String scoreText = Strings.formatOne(Strings.scoreTextFull, Integer.toString(correctCount));

            // display the result
            resultCanvas.setText(scoreText);
            resultCanvas.setLabels(Strings.menuLabel, Strings.nextRoundLabel);
        }

        // show the result canvas
        display.setCurrent(resultCanvas);
    }

    /**
     * Loads the text of the question form to show the current question.
     *
     * @param index The index of the question to be displayed.
     */
    public void showQuestion(int index)
    {
        // index selects one of the ten questions chosen for this round; the difficulty and
        // helpMode decide how many answers appear.
        currentQuestion = questionBank.getQuestion(index);
        currentQuestion.reset();

        // display the question text
        String questionText = Strings.scoreLabel + ": " + correctCount;

        // set the form heading
        questionForm.reset();
        // The countdown is shown only at LEVEL_THREE, but it is reset for every question.
        questionForm.setTimerVisible(difficulty == LEVEL_THREE);
        questionForm.resetTimer();
        questionForm.setHeading(Strings.formatOne(Strings.questionTitleFormat, Integer.toString(index + 1)) + questionText);

        // set the question text
        questionForm.setText(currentQuestion.getQuestion());

        // Novice rounds with helpMode 2 list just two answers: answer 0, which the code treats as
        // correct, and one wrong answer (1 or 2) chosen at random. A second draw decides their
        // order. Every other case shuffles all three answers.
        if(difficulty == LEVEL_ONE)
        {
            if(helpMode == 2)
            {
                Random rng = new Random(System.currentTimeMillis());
                int id = 1;

                if(Math.abs(rng.nextInt() % 100) < 50)
                {
                    id = 2;
                }

                // Example: draws of 30 and 80 give id 2 and the order (answer 2, answer 0), so the
                // correct index becomes 1. A second draw below 50 lists answer 0 first and leaves
                // its index unchanged.
                if(Math.abs(rng.nextInt() % 100) >= 50)
                {
                    questionForm.addGroup(currentQuestion.getAnswer(id));
                    questionForm.addGroup(currentQuestion.getAnswer(0));

                    currentQuestion.setCorrectAnswerIndex(1);

                    System.out.println(currentQuestion.toString());
                }
                else
                {
                    System.out.println(currentQuestion.toString());

                    questionForm.addGroup(currentQuestion.getAnswer(0));
                    questionForm.addGroup(currentQuestion.getAnswer(id));
                }
            }
            else
            {
                currentQuestion.shuffle();

                // add all the questions to the form
                questionForm.addGroup(currentQuestion.getAnswer(0));
                questionForm.addGroup(currentQuestion.getAnswer(1));
                questionForm.addGroup(currentQuestion.getAnswer(2));
            }
        }
        else
        {
            currentQuestion.shuffle();

            // add all the questions to the form
            questionForm.addGroup(currentQuestion.getAnswer(0));
            questionForm.addGroup(currentQuestion.getAnswer(1));
            questionForm.addGroup(currentQuestion.getAnswer(2));
        }
    }

    /**
     * showQuestion resets the timer first, so the countdown that starts here begins from full for
     * each question.
     */
    public void showNextQuestion()
    {
        // show the next question
        showQuestion(questionIndex);
        questionForm.startTimer();
        display.setCurrent(questionForm);
    }

    /**
     * helpLevel becomes the new helpMode before the message appears, so the next showQuestion
     * already uses it.
     */
    public void showRetryPrompt(String title, String message, int helpLevel)
    {
        if(soundEnabled)
        {
            soundPlayer.play(soundPaths[whistleSound], soundTypes[whistleSound]);
        }

        feedbackCanvas.setSmallText(false);
        helpMode = helpLevel;

        feedbackCanvas.setText(title + message);
        feedbackCanvas.setLabels(Strings.okLabel, null);
        display.setCurrent(feedbackCanvas);
    }

    /**
     * Shows whether the given answer was correct together with the correct answer.
     *
     * @param answerIndex The index of the question that was answered.
     * @param correctAnswer Index of the correct answer for this question.
     * @param answerState The result for this answer, correct or wrong.
     */
    public void showAnswerResult(int answerIndex, int correctAnswer, boolean answerState)
    {
        // Builds a one-answer view of the question just answered: only its correct answer is added
        // and selected, under a heading with the right or wrong verdict and the current score.
        String answerMessage = Strings.wrongText;

        if(answerState)
        {
            answerMessage = Strings.correctText;
        }

        currentQuestion = questionBank.getQuestion(answerIndex);
        currentQuestion.reset();

        // set the question text
        String questionText = Strings.scoreLabel + ": " + correctCount;

        // set the form heading
        answerForm.reset();
        answerForm.setHeading(answerMessage + "\n" + questionText);

        // set the question text
        answerForm.setText(currentQuestion.getQuestion());
        answerForm.addGroup(currentQuestion.getAnswer(currentQuestion.getCorrectIndex()));
        answerForm.selectIndex(0);

        // show the next question
        display.setCurrent(answerForm);
    }

    public void submitAnswer()
    {
        // stop the timer so this question doesn't timeout
        if(questionForm != null)
        {
            questionForm.stopTimer();
        }

        // Once ten answers are in, further calls change nothing, so the score cannot grow past the
        // round.
        if(questionIndex >= 10)
        {
            return;
        }

        // assume the answer is not correct until it is found to be
        boolean answerCorrect = false;

        // retrieve the index of the correct answer in the list
        int correctIndex = currentQuestion.getCorrectIndex();

        // check if the answer is correct
        if(correctIndex == questionForm.getSelectedIndex())
        {
            // increment the number of correct answers
            correctCount++;

            if(soundEnabled)
            {
                soundPlayer.play(soundPaths[correctSound], soundTypes[correctSound]);
            }

            answerCorrect = true;
        }
        else
        {
            if(soundEnabled)
            {
                soundPlayer.play(soundPaths[wrongSound], soundTypes[wrongSound]);
            }
        }

        // move on to the next question/answer
        questionIndex++;

        // Novice rounds always show the answer form next and leave the end-of-round checks to
        // onChoice. The other levels go straight to the next question, or to the result after the
        // tenth.
        if(difficulty == LEVEL_ONE)
        {
            showAnswerResult(questionIndex - 1, correctIndex, answerCorrect);
        }
        else
        {
            if(questionIndex >= 10)
            {
                // Only a perfect round marks its ten questions as answered in the bank, so
                // questions from imperfect rounds can be selected again.
                if(correctCount == 10)
                {
                    questionBank.saveResults();
                }

                showResult();
            }
            else
            {
                // show the next question
                showNextQuestion();
            }
        }
    }

    /**
     * Starts a round the same way as the play menu item but without the whistle; if the bank is
     * complete, it returns to the menu instead.
     */
    public void restartQuiz()
    {
        // reset the question index
        correctCount = 0;
        questionIndex = 0;

        // reset the quiz
        helpMode = 3;

        if(questionBank.isComplete())
        {
            showMenu();
        }
        else
        {
            display.setCurrent(loadingCanvas);

            // reload the selected questions from file (in separate thread)
            loaderThread = null;
            System.gc();
            loaderThread = new QuizWorker(this, questionBank);
            loaderThread.start();
        }
    }

    /**
     * Only the first splash is handled: stage 1 is set and its thread builds the forms while the
     * loading canvas is shown.
     */
    public void onDismiss(Canvas dismissed)
    {
        // if we are changing from the SplashScreen to the menu
        if(dismissed == splashCanvas)
        {
            System.out.println("onDismiss: creating LS_START thread");

            // change the display back to the loaded imager and start another thread
            // to setup all the forms
            startupStage = 1;
            display.setCurrent(loadingCanvas);
            new Thread(this).start();
        }
    }

    /**
     * Routes soft-key actions by the form that sent them; any action not handled for a form is
     * ignored.
     */
    public void onChoice(ChoiceCanvas sender, int actionKey)
    {
        // if the user is in the middle of answering questions
        if(sender == questionForm)
        {
            if(actionKey == ChoiceCanvas.ACTION_LEFT_SOFTKEY)
            {
                // return to the menu
                showMenu();
            }
            else if(actionKey == ChoiceCanvas.ACTION_RIGHT_SOFTKEY)
            {
                if(questionForm.isPopupShown())
                {
                    questionForm.hidePopup();
                }
                else
                {
                    // A checked index below zero means no answer has been ticked yet, so a whistle
                    // and a prompt are shown instead of submitting.
                    if(questionForm.getCheckedIndex() < 0)
                    {
                        if(soundEnabled)
                        {
                            soundPlayer.play(soundPaths[whistleSound], soundTypes[whistleSound]);
                        }

                        questionForm.showPopup(Strings.selectAnswerTitle, Strings.selectAnswerText);
                    }
                    else
                    {
                        submitAnswer();
                    }
                }
            }
        }
        else if( (sender == helpForm) || (sender == aboutForm) )
        {
            if(actionKey == ChoiceCanvas.ACTION_LEFT_SOFTKEY || actionKey == ChoiceCanvas.ACTION_MENU)
            {
                showMenu();
            }
        }
        else if(sender == soundForm)
        {
            if(actionKey == ChoiceCanvas.ACTION_LEFT_SOFTKEY || actionKey == ChoiceCanvas.ACTION_MENU)
            {
                settingsCanvasBack();
            }
            else if(actionKey == ChoiceCanvas.ACTION_RIGHT_SOFTKEY)
            {
                saveSoundSetting(soundForm.getSelectedIndex());
                settingsCanvasBack();
            }
        }
        else if(sender == answerForm)
        {
            if(actionKey == ChoiceCanvas.ACTION_LEFT_SOFTKEY || actionKey == ChoiceCanvas.ACTION_MENU)
            {
                // return to the menu
                showMenu();
            }
            else if(actionKey == ChoiceCanvas.ACTION_RIGHT_SOFTKEY)
            {
                // The checks run in order, and only the first match applies. Example: after answer
                // 6 with 2 correct, questionIndex - correctCount is 4, so with helpMode 3 the help
                // offer appears. It sets helpMode to 2, which also keeps the offer from appearing
                // again. With no correct answers after 9 questions, the second prompt sets
                // helpMode to 1.
                if(questionIndex >= 10)
                {
                    if(correctCount == 10)
                    {
                        questionBank.saveResults();
                    }

                    showResult();
                }
                // after four incorrect answers lose the extra answer
                else if(helpMode == 3 && questionIndex - correctCount == 4)
                {
                    showRetryPrompt(Strings.needHelpTitle, Strings.needHelpText, 2);
                }
                // nothing answered correctly before the last question
                else if(correctCount == 0 && questionIndex == 9)
                {
                    showRetryPrompt(Strings.ohDearTitle, Strings.notGoingWellText, 1);
                }
                else
                {
                    // show the next question
                    showNextQuestion();
                }
            }
        }
        else if(sender == resetForm)
        {
            if(actionKey == ChoiceCanvas.ACTION_LEFT_SOFTKEY || actionKey == ChoiceCanvas.ACTION_MENU)
            {
                settingsCanvasBack();
            }
            else if(actionKey == ChoiceCanvas.ACTION_RIGHT_SOFTKEY)
            {
                // The first right soft-key press confirms the reset; pressing it again while the
                // confirmation popup is up returns to the settings canvas.
                if(resetForm.isPopupShown())
                {
                    settingsCanvasBack();
                    resetForm.hidePopup();
                }
                else
                {
                    // check if the user wants to reset the quiz progress
                    if(resetForm.getSelectedIndex() == 1)
                    {
                        // Index 1 is the Yes group, added second when the form was built.
                        questionBank.resetProgress();
                        resetForm.showPopup("Reset Quiz", "Your quiz progress has been reset.");
                    }
                    else
                    {
                        settingsCanvasBack();
                    }
                }
            }
        }
        else if(sender == difficultyForm)
        {
            if(actionKey == ChoiceCanvas.ACTION_LEFT_SOFTKEY || actionKey == ChoiceCanvas.ACTION_MENU)
            {
                settingsCanvasBack();
            }
            else if(actionKey == ChoiceCanvas.ACTION_RIGHT_SOFTKEY)
            {
                // save the selected difficulty
                saveDifficulty(difficultyForm.getSelectedIndex());
                settingsCanvasBack();
            }
        }
    }

    public void showNetworkError()
    {
        menuCanvas.showMessage("Network Error", MoreGamesLink.errorMessage);
    }

    public void showSettingsForm(int formId)
    {
        // without the sound option the settings list starts at difficulty
        if(Ui.loaded)
        {
            formId++;
        }

        // Example: with Ui.loaded, the settings canvas lists Difficulty then Reset, so its index 0
        // becomes 1 and opens difficultyForm. Each form is preselected from the current state
        // before it is shown.
        switch(formId)
        {
            case 0:
                soundForm.selectIndex(soundEnabled ? 0 : 1);
                display.setCurrent(soundForm);
                break;

            case 1:
                difficultyForm.selectIndex(difficulty);
                display.setCurrent(difficultyForm);
                break;

            case 2:
                resetForm.selectIndex(0);
                display.setCurrent(resetForm);
                break;
        }
    }

    public void settingsCanvasBack()
    {
        display.setCurrent(settingsCanvas);
    }
}
