package switchlistener;

/**
 * Told when the writing panel's on/off switch (WriteSwitchButton) is turned.
 */
public interface OnSwitchChangeListener {
	void onCheckedChanged(boolean isChecked);
}
