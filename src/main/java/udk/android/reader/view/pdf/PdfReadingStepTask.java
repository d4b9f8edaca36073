package udk.android.reader.view.pdf;

import android.graphics.RectF;

import udk.android.reader.pdf.TextParagraph;
import udk.android.util.LogUtil;

/**
 * TTS 읽기실행용 Runnable
 */
final class PdfReadingStepTask implements Runnable
{
	/**
	 * One TTS step. It passes itself to the player as the completion callback, so each finished
	 * paragraph runs the next step.
	 */
	final PDFReadingService service;

	PdfReadingStepTask(PDFReadingService service)
	{
		super();
		this.service = service;
	}

	/**
	 * paragraphIndex starts at -1 and is incremented before use, so the first step reads paragraph
	 * 0. An index below -1 deactivates and moves on a page. Rendering is requested on every path.
	 */
	public final void run()
	{
		// 중단요청 / null 이면 그냥 종료
		if (this.service.isActivatedAsPausing() || this.service.paragraphs == null)
		{
			// Paused, or no paragraphs: nothing is read.
			;
		}
		// 애니메이션 활성화 안됐을 때는 이렇게 넘어가는게 좋겠네
		else if (!this.service.isActivated())
		{
			this.service.pdfAnimationDeactivate();
		}
		// 다음 읽을 건이 없을 때
		else if (this.service.paragraphs.size() - 1 <= this.service.paragraphIndex)
		{
			// 멈춤상태로 만들고
			this.service.pdfAnimationDeactivate();

			// 자동페이지 넘김 있으면
			if (this.service.autoPaging.isPlaying()) this.service.autoPaging.goNext();
			else
			{
				// Reached once size - 1 <= paragraphIndex, which also covers an empty list at
				// index -1.
				final int currentPage = this.service.pdfView.getPage();
				// Reading ends on the last page. Otherwise the next page is shown to continue.
				if (!this.service.pdfView.isValidPage(currentPage + 1)) this.service.endReading(); // 끝
				else this.service.pdfView.nextSinglePage(); // 계속해서 읽어야 함
			}
		}
		// 단계 개념대로라면 이렇게 돼야할 것 같은데
		else if (-1 <= this.service.paragraphIndex)
		{
			// 인덱스 획득 (처음 시작에 -1에서 0, 이런식으로 처리할려면 이렇게 할 수 밖에 없구나)
			++this.service.paragraphIndex;

			// 읽을 거 구한다 (현재 페이지) / 이 값은 항상 필요하다
			final TextParagraph tp = this.service.paragraphs.get(this.service.paragraphIndex);

			// 텍스트 가져옴
			String ttsPlayText = tp.getText();

			// 텍스트 가져와서 읽지 않도록 치환처리 처리
			try
			{
				if (this.service.excludedTexts != null)
				{
					for (String removeAll : this.service.excludedTexts)
					{
						if (removeAll == null) continue;
						// Every occurrence of each non-null excluded text is removed. If an
						// exception occurs, it is logged and the text replaced so far is still
						// read.
						ttsPlayText = ttsPlayText.replace(removeAll, "");
					}
				}
			}
			catch (Exception ignore)
			{
				LogUtil.e(ignore);
			}

			// 읽을 거 처리 (TTS) / onFinished 시 재귀 호출처리 되도록
			this.service.ttsPlayer.play(this.service.pdfView.getContext(), ttsPlayText, this);

			// 애니메이션 있고 위치 있으면
			if (!this.service.autoPaging.isPlaying())
			{
				// 현재 줌
				final float zoom = this.service.pdfView.getZoom();

				// 현재 읽을 영역 결정
				final RectF itemBounds = tp.getBounds(zoom);

				// 렌더링면적
				final RenderedPDF renderedPDF = this.service.pdfView.getRenderedPDF();
				final RenderedSurface renderedSurface = this.service.pdfView.getRenderedSurface();

				// 렌더러 있고 좌표 있을 때만 실행
				if (renderedPDF.getBounds().contains(renderedSurface.getBounds()))
				{
					// 애니메이션 실행 (화면 크기 5분의 1처럼 계산되는게 낫겠네)
					final int margin = (renderedSurface.width > renderedSurface.height ? renderedSurface.height : renderedSurface.width) / 5;

					// 2페이지 표시시 뭔가 2페이지를 기준으로 할 때는 보정계산 해줘야 한다.
					if (itemBounds != null && this.service.pdfView.getPDF().getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING() && !this.service.pdfView.getPDF().isLeftInDoublePageView())
						itemBounds.offset(renderedPDF.width() / 2, 0f);

					// 그래서 실행하게 된다
					AnimationService ias = this.service.pdfView.getAnimationService();
					// Focuses the paragraph inside the surface, inset by a fifth of its shorter
					// side; for example, 1080x1920 gives 216 px. In double-page view the right
					// page's bounds are shifted by half the rendered width.
					if (itemBounds != null) ias.startMoveFocus(itemBounds, new RectF(margin, margin, renderedSurface.width - margin, renderedSurface.height
						- margin), true);
				}
			}
		}
		// 인덱스가 범위 밖일 때
		else
		{
			// 멈춤상태로 만들고
			this.service.pdfAnimationDeactivate();

			// 자동페이지 넘김 있으면
			if (this.service.autoPaging.isPlaying()) this.service.autoPaging.goNext();
			else this.service.pdfView.nextSinglePage(); // 다음 페이지로 넘기고
		}

		// 렌더링 요청
		this.service.pdfView.getRenderedPDF().requestRendering();
	}
}
