/**
 * Callback interface taking a ChoiceCanvas and an int index through onChoice.
 */
public interface ChoiceListener
{
	public void onChoice(ChoiceCanvas choice, int index);
}
