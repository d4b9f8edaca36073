package com.garnobex.pageflip.curl;

/**
 * OnPageFlipCancel listener 입니다.
 * 
 */
public interface OnPageFlipCancel {
	/**
	 * 좌측 페이지로 이동과정에서 취소되었을때 발생합니다.
	 */
	public void onPageFlipLeftCancel();

	/**
	 * 좌측 페이지 취소 애니메이션이 완료된 후 입니다.
	 */
	public void onPageFlipLeftCancelAfter(CurlView view);

	/**
	 * 우측 페이지로 이동과정에서 취소되었을때 발생합니다.
	 */
	public void onPageFlipRightCancel();

	/**
	 * 우측 페이지 취소 애니메이션이 완료된 후 입니다.
	 */
	public void onPageFlipRightCancelAfter(CurlView view);
}
