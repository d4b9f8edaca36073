package udk.android.reader.pdf;

import android.view.View;
import android.widget.TextView;

import udk.android.util.LogUtil;

/**
 * Loads the outline text off the UI thread, then hands the result to the UI thread.
 */
final class OutlineTextLoader extends Thread {

	final OutlineService service;
	final View anchorView;
	final View progressView;
	final View contentView;
	final TextView outlineTextView;
	final String emptyMessage;

	OutlineTextLoader(OutlineService service, View anchorView, View progressView, View contentView, TextView outlineTextView, String emptyMessage) {
		super();
		this.service = service;
		this.anchorView = anchorView;
		this.progressView = progressView;
		this.contentView = contentView;
		this.outlineTextView = outlineTextView;
		this.emptyMessage = emptyMessage;
	}

	@Override
	public final void run() {

		CharSequence outlineText = OutlineService.getOutlineText(service);

		// View가 사이즈를 정상적으로 확보할때까지 대기
		while(anchorView.getHeight() < 1) {
			// A dialog closed before its layout will never give the view a size.
			if (service.dialog == null || !service.dialog.isShowing()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch(InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			} catch(Exception e) {
				LogUtil.e(e);
			}
		}

		// 결과를 출력하기 위해 UI 쓰레드로 포스팅
		anchorView.post(new OutlineTextUpdater(this, outlineText));
	}
}
