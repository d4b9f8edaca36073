/*
 * Clears any text or image selection and closes the context menu, then adds a note annotation at
 * the last interaction point, mapped into PDF coordinates.
 */
package udk.android.reader.view.pdf;

/**
 * 새로운 Note Annotation을 추가한다.
 */
/* package */ final class NoteAnnotationRunnable implements Runnable {
	private final PDFView view;
	NoteAnnotationRunnable(PDFView view){
		this.view = view;
	}

	public void run() {
		// Inline Menu를 즉시 닫아야 한다.
		TextSelectionService selectionService = view.getTextSelectionService();
		if(selectionService.hasSelection()){
			selectionService.clearSelection();
		}
		ImageSelectionService imageSelectionService = view.getImageSelectionService();
		if(imageSelectionService.isSelected()){
			imageSelectionService.deselect();
		}
		view.uiDeactivateContextMenu();

		InteractionState interactionState = view.getInteractionState();
		// The two nulls go to addAnnotationNote unchanged; the coordinates come from the converter
		// and are truncated to int.
		view.addAnnotationNote(null, null, (int)view.coordinateConverter.rsX2pdfX(interactionState.x1), (int)view.coordinateConverter.rsY2pdfY(interactionState.y1));
	}
}
