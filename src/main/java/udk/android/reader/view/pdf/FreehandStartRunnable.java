/*
 * Clears any text or image selection and closes the context menu, then starts freehand annotation
 * drawing by calling addAnnotationFreehandStart with false.
 */
package udk.android.reader.view.pdf;

/* package */ final class FreehandStartRunnable implements Runnable{

	private final PDFView view;
	FreehandStartRunnable(PDFView view){
		this.view = view;
	}

	public void run() {
		// Inline Menu를 즉시 닫아야 한다.
		TextSelectionService tss = this.view.getTextSelectionService();
		if(tss.hasSelection()){
			tss.clearSelection();
		}

		ImageSelectionService iss = this.view.getImageSelectionService();
		if(iss.isSelected()){
			iss.deselect();
		}

		this.view.uiDeactivateContextMenu();
		this.view.addAnnotationFreehandStart(false);
	}
}
