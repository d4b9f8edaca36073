package com.fenvovik.ebook.common.b2c.viewer.epub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.norronex.epub.viewer.Bookmark;
import com.norronex.epub.viewer.Highlight;
import com.norronex.epub.viewer.SearchResult;
import com.norronex.epub.viewer.ViewerContainer;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.model.BookItem;
import com.fenvovik.ebook.common.b2c.service.AudioService;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.common.b2c.viewer.common.util.LoadingDialog;
import com.fenvovik.ebook.common.b2c.viewer.common.util.ToastUtil;
import core.common.tts.TtsData;
import java.util.ArrayList;

public class ViewerEpubMainActivity extends Activity implements Runnable {
	/**
	 * Public and static, so the container is shared and outlives this activity instance until
	 * replaced.
	 */
	@SuppressLint("StaticFieldLeak")
	public static ViewerContainer viewerContainer;

	final String logTag = ViewerEpubMainActivity.class.getSimpleName();

	private LoadingDialog loadingDialog;
	RelativeLayout controlLayout;
	private ImageButton orangeColorButton, pinkColorButton, yellowColorButton, greenColorButton, purpleColorButton;
	private ImageButton backButton;
	private TextView titleView, chapterView, pageView;
	private ImageView backgroundImage, thumbnailView;
	private View overlayView;

	ToggleButton ttsToggle;

	private com.fenvovik.ebook.common.b2c.viewer.common.util.HistoryManager historyManager;

	private boolean isLoaded = false;
	private int pendingPage = 0;

	private boolean isToolbarVisible = true;
	private Dialog progressDialog = null;
	boolean isReady = false;
	private TextView colorPreview;
	private double lastScrollRatio = 0.0; // 마지막 위치값을 기억하기 위함
	private double pageRatio;
	private boolean isExiting = false;
	private boolean skipTtsResume = false;
	private int pageCount;
	private float fontScale;
	private String defaultShareText;
	private String shareText;
	private Integer bookmarkState;
	RelativeLayout audioPanel;
	private ImageButton audioIconButton;
	private RelativeLayout sharePanel;
	private int contextMenuPosition;
	private PopupWindow popupWindow = null;
	private ArrayList<BookItem> bookItems = new ArrayList<>();

	boolean audioActive;
	com.norronex.epub.viewer.data.ChapterInfo chapterInfo = null;
	Bookmark selectedBookmark = null;
	private Highlight selectedHighlight;
	Highlight lastHighlight = null;
	SearchResult lastSearchResult = null;
	private boolean endOfBook;
	private boolean isPageChanged;
	private AudioService audioService;
	private ArrayList<TtsData> ttsDataList;
	private int speechPosition = -1;
	boolean isTtsActive = false;
	Boolean isFixedLayout2;
	private boolean isFontChanged;
	private boolean isHistoryNavigating = false;
	AudioService.AudioType audioType = AudioService.AudioType.NONE;
	private boolean isRemoveParenthesis = false;


	/**
	 * Highlights the sentence before the cursor but leaves speechPosition where it was. For
	 * example, 5 reads index 4 and ends at 5 again, and 0 reads index 0 and ends at 1. At -1 the
	 * lookup throws, the position becomes 0 and null is returned.
	 */
	private String speakPrevious() {
		try {
			if (speechPosition > 0) {
				speechPosition--;
			}

			String getStopText = ttsDataList.get(speechPosition).getText();
			viewerContainer.highlightTtsText(ttsDataList.get(speechPosition));
			speechPosition++;

			com.fenvovik.ebook.module.util.AppLog.debugIfEnabled(logTag, "getStopText() = " + getStopText);
			com.fenvovik.ebook.module.util.AppLog.debugIfEnabled(logTag, "speechPosition = " + speechPosition);

			ViewerBridge.getInstance().setCurrentSpeechText(getStopText);
			return getStopText;
		} catch (Exception e) {
			speechPosition++;
			com.fenvovik.ebook.module.util.AppLog.error2(logTag, e);
			return null;
		}
	}

	/**
	 * 하이라이트 색상 선택
	 */
	private void selectHighlightColor(int colorSelect) {
		try {
			// All buttons are cleared first so that only one stays selected.
			orangeColorButton.setSelected(false);
			pinkColorButton.setSelected(false);
			yellowColorButton.setSelected(false);
			greenColorButton.setSelected(false);
			purpleColorButton.setSelected(false);

			String backgroundColor;
			ImageButton selectedButton;
			switch (colorSelect) {
			case 1:
				EBookCaseApplication.getInstance().increaseCount("AHighlightPinkColorCount");
				backgroundColor = "#fff7f8";
				selectedButton = pinkColorButton;
				break;

			case 2:
				EBookCaseApplication.getInstance().increaseCount("AHighlightYellowColorCount");
				backgroundColor = "#f9f7ea";
				selectedButton = yellowColorButton;
				break;

			case 3:
				EBookCaseApplication.getInstance().increaseCount("AHighlightGreenColorCount");
				backgroundColor = "#eef9f4";
				selectedButton = greenColorButton;
				break;

			case 4:
				EBookCaseApplication.getInstance().increaseCount("AHighlightPurpleColorCount");
				backgroundColor = "#f6f4fb";
				selectedButton = purpleColorButton;
				break;

			default:
				EBookCaseApplication.getInstance().increaseCount("AHighlightOrangeColorCount");
				backgroundColor = "#fff7ee";
				selectedButton = orangeColorButton;
				break;
			}

			selectedButton.setSelected(true);
			if (colorPreview != null) {
				colorPreview.setBackgroundColor(Color.parseColor(backgroundColor));
			}
		} catch (Exception e) {
			com.fenvovik.ebook.module.util.AppLog.error2(logTag, e);
		}
	}

	/**
	 * 현재 페이지 정보 Listener
	 */
	private void registerPageInfoListener() {
		viewerContainer.setOnCurrentPageInfo(new ViewerContainer.OnCurrentPageInfoListener() {
			@Override
			public void onGet(Bookmark bookmark) {
				try {
					if (bookmark != null) {
						com.fenvovik.ebook.module.util.AppLog.debug2(logTag, "currentPageInfoListener onGet : " + bookmark.text);
						com.fenvovik.ebook.module.util.AppLog.debug2(logTag, "currentPageInfoListener onGet : " + bookmark.path);
						com.fenvovik.ebook.module.util.AppLog.debug2(logTag, "currentPageInfoListener onGet : " + bookmark.chapterFile);
						// History gets a new entry only when not navigating through history, and
						// only if the page differs from the entry at the current index.
						int index = historyManager.getIndex();

						boolean isSame = false;
						if (index >= 0) {
							isSame = isSameBookmark(index, bookmark);
						}

						if (!isHistoryNavigating) {
							if (index >= 0) {
								// revision history
								if (isSame) {
									com.fenvovik.ebook.module.util.AppLog.debug2(logTag, "currentPageInfoListener add revisionHistory 3333");
								} else {
									com.fenvovik.ebook.module.util.AppLog.debug2(logTag, "currentPageInfoListener add history 1111");
									historyManager.add(bookmark);
								}
							} else {
								com.fenvovik.ebook.module.util.AppLog.debug2(logTag, "currentPageInfoListener add history 2222");
								historyManager.add(bookmark);
							}
						}

						// Each pending target is used once and cleared, so later page callbacks do
						// not repeat the move.
						if (endOfBook) {
							endOfBook = false;
							isPageChanged = true;
							setZoomPercent(lastScrollRatio);
						}

						if (chapterInfo != null) {
							isPageChanged = true;
							viewerContainer.moveToChapter(chapterInfo);
							chapterInfo = null;

						}
						if (selectedBookmark != null) {
							isPageChanged = true;
							viewerContainer.moveToBookmark(selectedBookmark);
							selectedBookmark = null;
						}
						if (lastHighlight != null) {
							isPageChanged = true;
							viewerContainer.moveToHighlight(lastHighlight);
							lastHighlight = null;
						}
						if (lastSearchResult != null) {
							isPageChanged = true;
							viewerContainer.moveToSearchResult(lastSearchResult);
							lastSearchResult = null;
						}
						if (isFontChanged) {
							isFontChanged = false;
							isPageChanged = true;
						}
						// Going back: the index steps down by one and the viewer moves there. If
						// the shown page is not already in history, it is added first.
						if (isHistoryNavigating) {
							if (isSame) {
								com.fenvovik.ebook.module.util.AppLog.debug2(logTag, "currentPageInfoListener go history : "
										+ ((Bookmark) historyManager.getItem(index)).text);

								historyManager.setIndex(index - 1);
								viewerContainer.moveToBookmark((Bookmark) historyManager.getItem(index - 1));
							} else {
								com.fenvovik.ebook.module.util.AppLog.debug2(logTag, "currentPageInfoListener add history : "
										+ ((Bookmark) historyManager.getItem(index)).text);
								historyManager.add(bookmark);
								historyManager.setIndex(index - 1);
								viewerContainer.moveToBookmark((Bookmark) historyManager.getItem(index - 1));
							}
							isHistoryNavigating = false;
						}
						ttsToggle.setEnabled(false);
					}
					updateNavigationButtons();
				} catch (Exception e) {
					com.fenvovik.ebook.module.util.AppLog.error2(logTag, e);
				}
			}
		});
	}

	/**
	 * 챕터 끝에서 TTS 데이터를 다시 만든다
	 */
	private void startTtsDataLoad() {
		if (isTtsActive) {
			// 9999 and 8000 are position markers, not list indexes. getNextTtsText sets 9999 after
			// a chapter's sentences run out and the page moves on; at either marker the TTS data
			// is rebuilt for the new chapter.
			if (speechPosition == 9999 || speechPosition == 8000) {// 챕터 끝이면
				// prepareTts is posted to the main looper. The TTS data is then built on a
				// separate thread after a 300 ms pause.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						viewerContainer.prepareTts();
						com.fenvovik.ebook.module.util.AppLog.info2(logTag, "speechPosition = " + speechPosition);
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						new Thread(new Runnable() {
							public void run() {
								if (!isExiting) {
									ttsDataList = viewerContainer.makeTtsDataInfo();
									setLoadingVisible(true);

									com.fenvovik.ebook.module.util.AppLog.debugIfEnabled(logTag, "makeTTSDataInfo = " + ttsDataList.size());
									viewerContainer.startTts();
								}
								// The tag is cleared whether or not the data was rebuilt.
								ttsToggle.setTag(null);
							}
						}).start();
					}

				});
			}
		}
	}

	/**
	 * TTS 스피커 색상 설정
	 */
	private void setSpeakerIcon(int colorSelect) {
		Drawable ttsIcon = null;
		switch (colorSelect) {
		case 1:
			ttsIcon = getResources().getDrawable(2131230976);
			break;

		case 2:
			ttsIcon = getResources().getDrawable(2131230982);
			break;

		case 3:
			ttsIcon = getResources().getDrawable(2131230970);
			break;
		case 4:
			ttsIcon = getResources().getDrawable(2131230979);
			break;

		default:
			ttsIcon = getResources().getDrawable(2131230973);
			break;
		}

		this.audioIconButton.setImageDrawable(ttsIcon);
	}

	/**
	 * 미디어 실행시 호출
	 */
	private void registerMediaControlListener() {
		viewerContainer.setOnMediaControlListener(new ViewerContainer.OnMediaControlListener() {
			@Override
			public void didPlayPreventMedia(String type, String path) {
				// In fixed layout, media is ignored unless TTS is active.
				if (isFixedLayout2 && !isTtsActive) {
					com.fenvovik.ebook.module.util.AppLog.info2(logTag, "didPlayPreventMedia [isFixedLayout , !isPlayMenuTTS]");
					return;
				} else {
					com.fenvovik.ebook.module.util.AppLog.info2(logTag, "didPlayPreventMedia [" + type + "][" + path + "]");
				}
				showMessage(path, type);

			}
		});

		viewerContainer.setOnAudioListener(new EpubAudioListener(this));
	}

	/**
	 * TTS 재생 재개
	 */
	private void resumeAfterPause() {
		// skipTtsResume suppresses exactly one resume and is then reset.
		if (!skipTtsResume) {
			if (isTtsActive && speechPosition == 8000) {
				viewerContainer.startTts();
			}
		} else {
			skipTtsResume = false;
		}
	}

	private void openSearchResult2() {
		// Selections shorter than two characters are not searched.
		if (viewerContainer.getSelectedText().length() < 2) {
			Toast.makeText(this, "두 글자 이상 선택해주세요.", Toast.LENGTH_LONG).show();
			return;
		}

		// TTS 중지
		if (isTtsActive) {
			audioService.pausePlayer(false, true);
		}
		// pendingPage is 1 while a media overlay is playing. It is set by didMediaOverlayPlay and
		// becomes 2 on pause.
		if (pendingPage == 1) {
			switchToAudioMode();
		}
		hideToolbarButtons();

		// popupWindow starts as null, so dismiss may throw. The error is ignored.
		try {
			popupWindow.dismiss();
		} catch (Exception e) {
		}
		viewerContainer.clearSelection();
		Intent searchResultIntent = new Intent(getApplicationContext(), SearchResultActivity.class);
		// -1 tells the search screen that the book has no fixed page total.
		searchResultIntent.putExtra("fixedTotalPage", isFixedLayout2.booleanValue() ? pageCount : -1);
		searchResultIntent.putExtra("popupViewSearch", viewerContainer.getSelectedText());
		startActivityForResult(searchResultIntent, 4);
	}

	/**
	 * Media Overlay 영역
	 */
	private void registerMediaOverlayListener() {
		viewerContainer.setOnMediaOverlayStateListerner(new ViewerContainer.OnMediaOverlayStateListener() {

			@Override
			public void didMediaOverlayPlay() {
				com.fenvovik.ebook.module.util.AppLog.info2(logTag, "didMediaOverlayPlayListener");
				pendingPage = 1;
			}

			@Override
			public void didMediaOverlayPause() {
				com.fenvovik.ebook.module.util.AppLog.info2(logTag, "didMediaOverlayPauseListener");
				pendingPage = 2;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (ttsToggle.isChecked()) {
							// The tag records that the toggle was on when the overlay paused,
							// before the toggle is unchecked.
							ttsToggle.setTag("pauseMediaOverlay");
						}
						ttsToggle.setChecked(false);
					}
				});
			}

			@Override
			public void selectedMediaOverlayPlaying() {
				com.fenvovik.ebook.module.util.AppLog.info2(logTag, "selectedMediaOverlayPlaying");
			}

			@Override
			public void didMediaOverlayStop() {
				com.fenvovik.ebook.module.util.AppLog.info2(logTag, "didMediaOverlayStopListener");
			}

			@Override
			public void setPositionOfMediaOverlayDone() {
				com.fenvovik.ebook.module.util.AppLog.info2(logTag, "setPositoinOfMediaOverlayDone");
				updateMediaOverlayUi();
				// Playback resumes only if the overlay was playing before the reposition.
				if (pendingPage == 1) {
					viewerContainer.playMediaOverlay();
				} else {
					if (!isReady) {
						toggleNavigation();
					}
				}
			}

			@Override
			public void finishMediaOverlayPlay() {
				com.fenvovik.ebook.module.util.AppLog.info2(logTag, "finishMediaOverlayPlay");
				// Reaching the end of an overlay turns the page.
				viewerContainer.moveNextPage();
			}

			@Override
			public void existMediaOverlay(boolean isExist) {
				com.fenvovik.ebook.module.util.AppLog.info2(logTag, "existMediaOverlay = " + isExist);
				if (isExist) {
					viewerContainer.startMediaOverlay();
				}
			}

		});
	}

	/**
	 * 공유하기
	 * 
	 * @param viewId
	 *            선택한 메뉴의 view id
	 */
	private void showShareDialog(int viewId) {
		// The selected text is shared only from the text-share menu. Other menus share
		// defaultShareText.
		shareText = viewId == R.id.viewer_comment_textShare ? viewerContainer.getSelectedText() : defaultShareText;
		// The text is capped at 999 characters; a 1500-character selection sends its first 999.
		if (shareText.length() > 999) {
			shareText = shareText.substring(0, 999);
		}

		try {
			popupWindow.dismiss();
		} catch (Exception e) {
		}

		// TTS 중지
		if (isTtsActive) {
			audioService.pausePlayer(false, true);
		}
		if (pendingPage == 1) {
			switchToAudioMode();
		}
		sharePanel.setVisibility(View.VISIBLE);
		sharePanel.bringToFront();
	}

	/**
	 * 메모
	 */
	private void registerMemoSelectionListener() {
		viewerContainer.setOnMemoSelection(new ViewerContainer.OnMemoSelectionListener() {
			@Override
			public void onMemoSelected(String memo) {
				// Memos over 2000 characters are refused and no memo screen opens.
				if (memo.length() > 2000) {
					// 메모입력 초과
					com.fenvovik.ebook.module.util.AppLog.info2(logTag, "memo over length");
					ToastUtil.show(ViewerEpubMainActivity.this, getString(R.string.viewer_memo_length_over));
				} else {
					com.fenvovik.ebook.module.util.AppLog.info2(logTag, "memo start");
					Intent memoIntent = new Intent(getApplicationContext(), ViewerMemoActivity.class);
					memoIntent.putExtra("MEMO_CONTENT", memo);
					String memoId = "";
					// The memo ID stays "" when no highlight is selected.
					try {
						memoId = selectedHighlight.highlightID;
					} catch (NullPointerException e) {
					}
					memoIntent.putExtra("MEMO_ID", memoId);
					memoIntent.putExtra("SELECT_CONTENT", viewerContainer.getSelectedText());
					ViewerEpubMainActivity.this.startActivityForResult(memoIntent, 5);
				}
			}
		});
	}

	/**
	 * 다음 tts를 위한 내용 get
	 */
	private String getNextTtsText() {
		try {
			String getText = null;
			// Only "(" is stripped; ")" is spoken as it is.
			if (isRemoveParenthesis && ttsDataList.get(speechPosition).getText().contains("(")) {
				getText = ttsDataList.get(speechPosition).getText().replace("(", "");
			} else {
				getText = ttsDataList.get(speechPosition).getText();
			}
			
			if (!isExiting) {
				viewerContainer.highlightTtsText(ttsDataList.get(speechPosition));
			}

			// The cursor moves only after a successful read, so it always points at the next
			// sentence to speak.
			speechPosition++;

			com.fenvovik.ebook.module.util.AppLog.debugIfEnabled(logTag, "getText() = " + getText);
			com.fenvovik.ebook.module.util.AppLog.debugIfEnabled(logTag, "speechPosition = " + speechPosition);

			ViewerBridge.getInstance().setCurrentSpeechText(getText);

			return getText;

		} catch (IndexOutOfBoundsException e) {
			com.fenvovik.ebook.module.util.AppLog.info3(logTag, "IndexOutOfBoundsException ==> " + e);
			try {
				// Spine indexes start at 0, so index + 1 == count means the last chapter.
				if (viewerContainer.getCurrentSpneIndex() + 1 == viewerContainer.getSpineInfoList().getCount()) {
					setTtsData(ttsDataList.get(speechPosition - 1));
					ViewerBridge.getInstance().setCurrentSpeechText("tts_stop_last_page");
					return "tts_stop_last_page";
				} else {
					if (isExiting) {
						// The old list is kept so speech can end on its last sentence if no next
						// list can be built.
						ArrayList<TtsData> postTtsList = new ArrayList<TtsData>(ttsDataList);
						viewerContainer.prepareTts();
						ttsDataList = viewerContainer.makeNextTtsDataInfo();
						if (ttsDataList == null) {
							ttsDataList = postTtsList;
							com.fenvovik.ebook.module.util.AppLog.info3(logTag, "tts data null = " + speechPosition);
							// Maps -1 to 1 so the get(speechPosition - 1) below reads index 0 and
							// not -1.
							if (speechPosition == -1) {
								speechPosition = 1;
							}

							setTtsData(ttsDataList.get(speechPosition - 1));
							ViewerBridge.getInstance().setCurrentSpeechText("tts_stop_last_page");
							return "tts_stop_last_page";
						} else {
							com.fenvovik.ebook.module.util.AppLog.info3(logTag, "@@@@@@@@@@@ on Done ttsData @@@@@@@@@@@ ==> " + ttsDataList);
						}
						viewerContainer.clearTtsHighlight();
						// The new list starts from its first sentence.
						speechPosition = 0;
						Thread.sleep(300);
						audioService.playAudio(1000);
						return null;
					}
					viewerContainer.moveNextPage();
				}
			} catch (Exception e1) {
				com.fenvovik.ebook.module.util.AppLog.info3(logTag, "Exception e1 :: " + e1);
				setTtsData(ttsDataList.get(speechPosition - 1));
				ViewerBridge.getInstance().setCurrentSpeechText("tts_stop_last_page");
				return "tts_stop_last_page";
			}
			// Picked up by startTtsDataLoad, which rebuilds the data once the next chapter is
			// shown.
			speechPosition = 9999;
			viewerContainer.clearTtsHighlight();
			return null;
		} catch (Exception e) {
			com.fenvovik.ebook.module.util.AppLog.info3(logTag, "Exception :: " + e);
			return null;
		}

	}

	/**
	 * 오디오 패널 상태에 따라 재생을 멈추거나 듣기 모드로 전환
	 */
	private void onAudioButtonClicked() {
		// Playback stops only when the panel is shown, audio is not active and the type is not
		// AUDIO_TYPE. Otherwise the listen mode is switched.
		if (audioPanel.getVisibility() == View.VISIBLE && !audioActive && !audioType.equals(AudioService.AudioType.AUDIO_TYPE)) {
			audioService.stopAudio(104);
			viewerContainer.clearTtsHighlight();
		} else {
			switchListenMode(1, 7000);
		}
	}

	/**
	 * linear no 챕터 이동 Listener
	 */
	private void registerLinearNoChapterListener() {
		viewerContainer.setMoveToLinearNoChapter(new ViewerContainer.OnMoveToLinearNoChapterListener() {
			@Override
			public void onMoveToLinearNoChapter(String sourcePageResultBack) {
			}
		});

	}
}
