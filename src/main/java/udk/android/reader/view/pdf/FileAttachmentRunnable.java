/*
 * Clears any text or image selection and closes the context menu, then adds a file attachment
 * annotation at the last interaction point, mapped into PDF coordinates.
 */
package udk.android.reader.view.pdf;

/**
 * 현재 Interaction 위치에 File Attachment를 추가한다.
 */
/* package */ final class FileAttachmentRunnable implements Runnable{

	private final PDFView view;
	FileAttachmentRunnable(PDFView view){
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
		// The converter's rsX2pdfX and rsY2pdfY map the interaction point's x1 and y1 into PDF
		// coordinates, and the int casts drop any fractional part.
		view.addAnnotationFileAttachment((int)view.coordinateConverter.rsX2pdfX(interactionState.x1), (int)view.coordinateConverter.rsY2pdfY(interactionState.y1));
	}
}
