package udk.android.widget;

/**
 * Null Object pattern
 *
 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
 */
final class NoOpClickListener implements android.content.DialogInterface.OnClickListener {
    /**
     * The AlertDialog still closes when its button is pressed, even though this listener does
     * nothing.
     */
    @Override
    public void onClick(final android.content.DialogInterface dialog, final int which) {
    }
}
