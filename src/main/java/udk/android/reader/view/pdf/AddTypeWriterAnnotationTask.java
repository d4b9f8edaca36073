/*
 * Runnable that clears any text or image selection on the PDF view, deactivates its context menu,
 * then starts typewriter annotation creation, so the typewriter mode begins with no selection or
 * menu left active.
 */
package udk.android.reader.view.pdf;

final class AddTypeWriterAnnotationTask implements Runnable
{
	final PDFView view;

	AddTypeWriterAnnotationTask(PDFView view)
	{
		super();
		this.view = view;
	}

	public final void run()
	{
		// 선택영역 있으면 일단 해제
		final TextSelectionService textSelectionService = this.view.getTextSelectionService();
		if (textSelectionService.hasSelection()) textSelectionService.clearSelection();
		final ImageSelectionService imageSelectionService = this.view.getImageSelectionService();
		if (imageSelectionService.isSelected()) imageSelectionService.deselect();

		// 컨텍스트 메뉴 비활성화
		this.view.uiDeactivateContextMenu();

		// 실행 (TypeWriter 추가)
		this.view.addAnnotationTypeWriterStart();
	}
}
