package udk.android.reader.view.pdf;

import android.graphics.Bitmap;

/**
 * 화면 Rendering 시 사용되는 Render 정보 및 Rendering된 Bitmap을 담습니다.
 */
public class RenderData {

	// Rendering된 위치와 영역
	int pageIndex;
	float zoom;
	int left;
	int top;
	int width;
	int height;

	/**
	 * The part's extent for overlap tests comes from this bitmap's size, not from width and
	 * height.
	 */
	Bitmap bitmap;
}
