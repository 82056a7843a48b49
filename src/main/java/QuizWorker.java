/**
 * Selects questions off the UI event thread, then shows the first question from this thread.
 */
public class QuizWorker extends Thread
{
	private Quiz quiz;
	private QuestionBank questionBank;

	public QuizWorker(Quiz quiz, QuestionBank questionBank)
	{
		this.quiz = quiz;
		this.questionBank = questionBank;
	}

	public void run()
	{
		/*** Fetch questions. ***/
		questionBank.selectQuestions();

		/*** Show the first question. ***/
		quiz.showNextQuestion();
	}
}
