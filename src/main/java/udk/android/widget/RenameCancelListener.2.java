package udk.android.widget;

/**
 * OnClickListener que dismisses no diálogo atual ao executar onClick
 *
 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
 */
final class RenameCancelListener implements android.content.DialogInterface.OnClickListener {

    @Override
    public void onClick(final android.content.DialogInterface dialog, final int which) {
        // Behaves exactly like DismissOnClickListener: it only closes the dialog passed in.
        dialog.dismiss();
    }
}
