package listener;

/**
 * Told when the PDF navigator turns a viewer option on or off (false when read-aloud starts).
 */
public interface OptionCallback {
	void onOptionChanged(boolean enabled);
}
