package com.garnobex.pageflip.curl;

/**
 * OnPageFlipStart listener 입니다.
 * 
 */
public interface OnPageFlipStart {
	/**
	 * 좌측 페이지로 이동하고자 시작하였을 때 발생합니다.
	 * 
	 * @param page
	 *            페이지 번호
	 */
	public void onPageFlipLeftStart(int page);

	/**
	 * 우측 페이지로 이동하고자 시작하였을 때 발생합니다.
	 * 
	 * @param page
	 *            페이지 번호
	 */
	public void onPageFlipRightStart(int page);
}
