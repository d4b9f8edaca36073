/*
 * Shows a dialog listing the shape annotations enabled by LibConfiguration flags and, when one is
 * picked, clears selections, deactivates the context menu and enters the matching creation mode on
 * the PDF view. The chosen label is matched back to its mode by string equality against Message
 * constants, so the mode never depends on where the label sits in the list.
 */
package udk.android.reader.view.pdf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.res.Message;

final class AnnotationCreateMenuTask implements Runnable
{
	final PDFView view;

	AnnotationCreateMenuTask(PDFView view)
	{
		super();
		this.view = view;
	}

	public final void run()
	{
		final Context context = this.view.getContext();

		final List<String> items = new ArrayList<String>();

		// 사각형 추가
		if (LibConfiguration.USE_ANNOTATION_CREATE_RECTANGLE)
		{
			items.add(Message.RECTANGLE);
		}

		// 원 추가
		if (LibConfiguration.USE_ANNOTATION_CREATE_OVAL)
		{
			items.add(Message.OVAL);
		}

		// 라인 추가
		if (LibConfiguration.USE_ANNOTATION_CREATE_LINE)
		{
			items.add(Message.LINE);
			// Line and arrow share one flag, so both appear or neither does.
			items.add(Message.ARROW);
		}

		// 창 보여 주고
		new AlertDialog.Builder(context)
			.setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener()
			{
				public final void onClick(DialogInterface dialog, int which)
				{
					// 선택영역 있으면 일단 해제
					final TextSelectionService textSelectionService = view.getTextSelectionService();
					if (textSelectionService.hasSelection()) textSelectionService.clearSelection();
					final ImageSelectionService imageSelectionService = view.getImageSelectionService();
					if (imageSelectionService.isSelected()) imageSelectionService.deselect();

					// 컨텍스트 메뉴 비활성화
					view.uiDeactivateContextMenu();

					// 해당하는 주석추가 모드로
					final String item = items.get(which);
					if (Message.RECTANGLE.equals(item))
					{
						view.addAnnotationRectangleStart();
					}
					else if (Message.OVAL.equals(item))
					{
						view.addAnnotationOvalStart();
					}
					else if (Message.LINE.equals(item))
					{
						view.addAnnotationLineStart();
					}
					else if (Message.ARROW.equals(item))
					{
						view.addAnnotationArrowStart();
					}
				}
			})
			.show();
	}
}
