public interface SoundListener
{
	/**
	 * Called with the splash canvas the sound event belongs to.
	 */
	public void handle(SplashCanvas splash);
}
