package udk.android.widget;

/**
 * Dismisses the dialog when clicked.
 *
 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
 */
final class DismissOnClickListener implements android.content.DialogInterface.OnClickListener {
    @Override
    public void onClick(final android.content.DialogInterface dialog, final int which) {
        // Closes the dialog passed in, whichever button was pressed.
        dialog.dismiss();
    }
}
