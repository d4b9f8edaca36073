/*
 * Clears text and image selections and deactivates the context menu on the PDF view, then runs the
 * view's pendingAction if one is set, so that action starts with no selection or menu showing.
 */
package udk.android.reader.view.pdf;

final class DeactivateMenuThenRunTask implements Runnable
{
	final PDFView view;

	DeactivateMenuThenRunTask(PDFView view)
	{
		super();
		this.view = view;
	}

	public final void run()
	{
		// 선택했던 거 해제
		final TextSelectionService textSelectionService = this.view.getTextSelectionService();
		if (textSelectionService.hasSelection()) textSelectionService.clearSelection();
		final ImageSelectionService imageSelectionService = this.view.getImageSelectionService();
		if (imageSelectionService.isSelected()) imageSelectionService.deselect();

		// 컨텍스트 메뉴 비활성화
		this.view.uiDeactivateContextMenu();

		// 실행코드 실행처리
		if (this.view.pendingAction != null) this.view.pendingAction.run();
	}
}
