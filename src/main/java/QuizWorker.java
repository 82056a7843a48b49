public class QuizWorker extends Thread
{
	private Quiz quiz;
	private QuestionBank task;

	public QuizWorker(Quiz quiz, QuestionBank task)
	{
		this.quiz = quiz;
		this.task = task;
	}

	public void run()
	{
		/*** Fetch questions. ***/
		task.selectQuestions();

		/*** Show the first question. ***/
		quiz.showNextQuestion();
	}
}
