/**
 * Static UI text for the quiz. helpText and aboutTitle are built from appName once, when the class
 * initialises. menuItems gives the menu order, and gmgIndex 4 marks the "GMG" entry, which the
 * menu replaces with a link label or hides. In the "$0" and "$1" templates, formatOne and
 * formatTwo replace only the first occurrence of each placeholder, and a null argument just
 * deletes it. Example: formatTwo(scoreText, "7", "10") yields "\nYou Have Scored\n\n 7 out of 10".
 */
public class Strings
{
	public static String appName = "Ultimate Math Quiz";

	public static String menuLabel = "Menu";
	public static String useLabel = "Use";
	public static String backLabel = "Back";
	
	public static String continueLabel = "Continue";
	public static String cancelLabel = "Cancel";
	public static String okLabel = "OK";
	public static String selectLabel = "Select";
	public static String yesLabel = "Yes";
	public static String noLabel = "No";
	public static String exitLabel = "Exit";
	
	public static String deleteLabel = "Delete";
	public static String saveLabel = "Save";
	
	public static String nextQuestionLabel = "Next Question";
	public static String nextRoundLabel = "Next Round";

	public static String[] menuItems = new String[]{"Start Quiz", "Score", "Instructions", "Settings", "GMG", "About"};
	public static int gmgIndex = 4;

	public static final String helpText = "The " + appName + " contains 1,000 questions which appear in groups of 10 which are randomly generated.\n\n" +
		"Once a group of ten has been answered correctly the questions are cleared from the database and you then move on to the next 10.\n\n" +
		"If you get a question wrong you have to start another group of 10 randomly chosen questions. The aim is to answer all the questions correctly.\n\n" +

		"There are 3 difficulty settings that can be set through the 'Difficulty' option on the main menu. The difficulty settings are:\n\n" +

		"Novice - You will be given the correct answer after each question.\n\n" +

		"Expert - The answers to each question are not given, even if you get one wrong.\n\n" +

		"Time Limit - You have 10 seconds to answer each question before the game moves onto the next one.\n\n" +

		"You can check your current score in the 'Score' section, and you can reset the game using the 'Reset' option " +
		"(beware this sets your score back to 0).\n\n" +

		"The sound can be turned on or off by selecting the 'Sound' option on the main menu.\n\n" +

		"If you exit the game your current score will be saved until you come back.\n\n";

	public static final String aboutTitle = "About " + appName;
	
	public static String difficultyLabel = "Difficulty";
	public static String gameDifficultyTitle = "Game Difficulty";
	
	public static String noviceLabel = "Novice";
	public static String expertLabel = "Expert";
	public static String timeLimitLabel = "Time Limit";
	
	public static String congratulationsText = "\nCongratulations\n\nYou have Completed\n the game!!";
	public static String scoreText = "\nYou Have Scored\n\n $0 out of $1";
	public static String scoreTextFull = "\nYou Have Scored\n\n $0 out of 10\n";
	public static String wellDoneText = "\nWell Done!\n\nContinue to the next\n10 questions";
	
	public static String scoreLabel = "Score";
	public static String questionTitleFormat = "Question $0 of 10\n";
	public static String wrongText = "Wrong!";
	public static String correctText = "Correct!";
	
	public static String selectAnswerTitle = "Select An Answer";
	public static String selectAnswerText = "Please select an answer.";
	
	public static String needHelpTitle = "Need a hand?";
	public static String needHelpText = "\n\nAs you're not doing \nso well, I'll make it a \nbit easier for you.";
	public static String ohDearTitle = "Oh Dear";
	public static String notGoingWellText = "\n\nIt's not going very \nwell is it? This will \nmake it easier.";
	
	public static String formatOne(String text, String arg1)
	{
		return replacePlaceholder(text, "$0", arg1);
	}
	public static String formatTwo(String text, String arg1, String arg2)
	{
		text = replacePlaceholder(text, "$0", arg1);
		return replacePlaceholder(text, "$1", arg2);
	}

	private static String replacePlaceholder(String text, String placeholder, String arg)
	{
		int i = text.indexOf(placeholder);
		if (i >= 0)
		{
			StringBuffer sb = new StringBuffer(text.substring(0, i));
			if (arg != null) sb.append(arg);
			sb.append(text.substring(i + placeholder.length()));

			text = sb.toString();
		}

		return text;
	}
}
