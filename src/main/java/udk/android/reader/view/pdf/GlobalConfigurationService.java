package udk.android.reader.view.pdf;

import java.io.File;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.env.LibLog;
import udk.android.reader.pdf.annotation.FreeTextAnnotation;
import udk.android.util.DrawUtil;
import udk.android.util.http.ByteServingProcessorFactory;
import udk.android.util.http.HttpConnection;

/**
 * Process-wide setters over static LibConfiguration fields. A value takes effect wherever that
 * field is next read, and the last call wins.
 */
public class GlobalConfigurationService {
	
	private static GlobalConfigurationService instance;
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	/// Constructor
	///////////////////////////////////////////////////////////////////////////////////////////////////
	protected GlobalConfigurationService() {}
	
	public static GlobalConfigurationService getInstance() {
		
		// Created lazily, once, under the class lock.
		if (instance == null) {
			
			synchronized (GlobalConfigurationService.class) {
				if (instance == null) {
					instance = new GlobalConfigurationService();
				}
			}
			
		}
		
		return instance;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	/// ( Config ) 전역
	///////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 닫힘 시점에 모든 쓰레드의 스택 트레이스 정보 출력여부를 결정한다.
	 * 
	 * @param enabled
	 */
	public void activateInfoForClosetimeAllThreadsStackTrace(boolean enabled) {
		LibConfiguration.INFO_CLOSETIME_ALL_THREADS_STACK_TRACE = enabled; 
	}
	
	/**
	 * 텍스트 선택 기능 사용을 해제한다.
	 */
	public void disableTextSelection() {
		
		// One-way switch: nothing here turns text selection back on.
		if (!LibConfiguration.USE_TEXTSELECTION) {
			return;
		}
		
		LibConfiguration.USE_TEXTSELECTION = false;
		
	}
	
	/**
	 * Annotation 생성 ContextMenu 사용여부를 결정한다.
	 * 단, Annotation 핸들러가 사용가능 상태여야 한다.
	 */
	public void enableAnnotationCreationMenu(boolean enabled) {
		
		// Ignored while annotation handling is off. setUseContextMenuForAddAnnotation writes the
		// same field without this check.
		if (!LibConfiguration.USE_ANNOTATION_HANDLE) {
			return;
		}
		
		LibConfiguration.USE_ANNOTATION_ADD_CONTEXTMENU = enabled;
		
	}
	
	/**
	 * 다이렉트 유저입력시 커서 블링크 애니메이션 사용여부를 결정한다.
	 * @param enabled
	 */
	public void enableCursorAnimation(boolean enabled) {
		LibConfiguration.DIRECT_INPUT_CURSOR_BLINK = enabled;
	}
	
	/**
	 * 다이렉트 유저입력 기능 사용여부를 결정한다.
	 * @param enabled
	 */
	public void enableDirectUserInput(boolean enabled) {
		LibConfiguration.ENABLE_DIRECT_USER_INPUT = enabled;
	}
	
	/**
	 * FormField 탭 액션 사용여부를 결정한다.
	 * @param enabled
	 */
	public void enableFormFieldTapAction(boolean enabled) {
		LibConfiguration.ENABLE_FORMFIELD_TAP_ACTION = enabled;
	}

	/**
	 * 자유곡선 Annotation 생성기능 사용여부를 결정한다.
	 * 
	 * @param enabled
	 */
	public void enableFreehandAnnotationCreation(boolean enabled) {
		
		// Like the other creation toggles, this is a silent no-op when USE_ANNOTATION_HANDLE is
		// false.
		if (!LibConfiguration.USE_ANNOTATION_HANDLE) {
			return;
		}
		
		LibConfiguration.USE_ANNOTATION_CREATE_FREEHAND = enabled;
		
	}
	
	/**
	 * Highlight Annotation 생성기능 사용여부를 결정한다.
	 * 
	 * @param enabled
	 */
	public void enableHighlightAnnotationCreation(boolean enabled) {
		
		if (!LibConfiguration.USE_ANNOTATION_HANDLE) {
			return;
		}
		
		LibConfiguration.USE_ANNOTATION_CREATE_HIGHLIGHT = enabled;
		
	}
	
	/**
	 * 직선 Annotation 생성기능 사용여부를 결정한다.
	 * 
	 * @param enabled
	 */
	public void enableLineAnnotationCreation(boolean enabled) {
		
		if (!LibConfiguration.USE_ANNOTATION_HANDLE) {
			return;
		}
		
		LibConfiguration.USE_ANNOTATION_CREATE_LINE = enabled;
		
	}
	
	/**
	 * 선택된 Annotation에서 롱프레쓰를 발생시킬 수 있는지 여부를 결정한다.
	 * 
	 * @param enabled
	 */
	public void enableLongPressableFromSelectedAnnotation(boolean enabled) {
		LibConfiguration.LONGPRESSABLE_FROM_SELECTED_ANNOTATION = enabled;
	}
	
	/**
	 * 원형선 Annotation 생성기능 사용여부를 결정한다.
	 * 
	 * @param enabled
	 */
	public void enableOvalAnnotationCreation(boolean enabled) {
		
		if (!LibConfiguration.USE_ANNOTATION_HANDLE) {
			return;
		}
		
		LibConfiguration.USE_ANNOTATION_CREATE_OVAL = enabled;
		
	}
	
	/**
	 * (Deprecated) 아무 동작도 하지 않는다.
	 * 
	 * @param enabled
	 */
	@Deprecated
	public void enablePictureRender(boolean enabled) {

	}
	
	/**
	 * 사각형선 Annotation 생성기능 사용여부를 결정한다.
	 * 
	 * @param enabled
	 */
	public void enableRectangleAnnotationCreation(boolean enabled) {
		
		if (!LibConfiguration.USE_ANNOTATION_HANDLE) {
			return;
		}
		
		LibConfiguration.USE_ANNOTATION_CREATE_RECTANGLE = enabled;
		
	}
	
	/**
	 * StickyNote Annotation 생성기능 사용여부를 결정한다.
	 * 
	 * @param enabled
	 */
	public void enableStickyNoteAnnotationCreation(boolean enabled) {
		
		if (!LibConfiguration.USE_ANNOTATION_HANDLE) {
			return;
		}
		
		LibConfiguration.USE_ANNOTATION_CREATE_NOTE = enabled;
		
	}
	
	/**
	 * StrikeOut Annotation 생성기능 사용여부를 결정한다.
	 * 
	 * @param enabled
	 */
	public void enableStrikeOutAnnotationCreation(boolean enabled) {
		
		if (!LibConfiguration.USE_ANNOTATION_HANDLE) {
			return;
		}
		
		LibConfiguration.USE_ANNOTATION_CREATE_STRIKEOUT = enabled;
		
	}
	
	/**
	 * TextBox Annotation 생성기능 사용여부를 결정한다.
	 * 
	 * @param enabled
	 */
	public void enableTextBoxAnnotationCreation(boolean enabled) {
		
		if (!LibConfiguration.USE_ANNOTATION_HANDLE) {
			return;
		}
		
		LibConfiguration.USE_ANNOTATION_CREATE_TEXTBOX = enabled;
		
	}
	
	/**
	 * Underline Annotation 생성기능 사용여부를 결정한다.
	 * 
	 * @param enabled
	 */
	public void enableUnderlineAnnotationCreation(boolean enabled) {
		
		if (!LibConfiguration.USE_ANNOTATION_HANDLE) {
			return;
		}
		
		LibConfiguration.USE_ANNOTATION_CREATE_UNDERLINE = enabled;
	}
	
	/**
	 * Annotation의 Appearence 갱신을 위한 Pooling Term을 지정한다.
	 * 
	 * @param value
	 */
	public void setAnnotationAppearenceUpdateRequestPoolingTerm(long value) {
		LibConfiguration.ANNOTATION_APPEARENCE_UPDATE_REQ_POOLING_TERM = value;
	}
	
	/**
	 * 사용자 폼 입력시 입력뷰의 위치를 결정하기 위한 가용높이의 비율을 결정한다.
	 * 
	 * @param ratio
	 */
	public void setAvailViewHeightRatioInDirectUserInput(float ratio) {
		LibConfiguration.AVAIL_VIEW_HEIGHT_RATIO_IN_DIRECT_USER_INPUT = ratio;
	}
	
	/**
	 * ByteServing을 위한 ByteServingProcessor Factory를 설정한다.
	 *  
	 * @param factory
	 */
	public void setByteServingProcessorFactory(ByteServingProcessorFactory factory) {
		HttpConnection.setByteServingProcessorFactory(factory);
	}
	
	/**
	 * Open 등에서 캐싱사용여부를 결정한다.
	 * @param use
	 */
	public void setCacheEnabled(boolean use) {
		// Stored inverted. For example, setCacheEnabled(false) sets OPEN_METHOD_NO_CACHING to
		// true.
		LibConfiguration.OPEN_METHOD_NO_CACHING = !use;
	}
	
	/**
	 * Column Fitting 기능 사용여부를 결정한다.
	 * @param usable
	 */
	public void setColumnFittingUsable(boolean usable) {
		LibConfiguration.USE_COLUMNFIT = usable;
	}
	
	/**
	 * Coninuous Scroll 모드시 페이지 사이 간격을 자동으로 결정할 것인지 여부를 설정한다.
	 * 
	 * @param auto
	 */
	public void setContinuousScrollAutoPageInterval(boolean auto) {
		
		// Render-mode settings are dropped silently unless ACCEPT_RENDER_MODE_CHANGE is set.
		if (LibConfiguration.ACCEPT_RENDER_MODE_CHANGE) {
			LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM_AUTO = auto;
		}
		
	}
	
	/**
	 * Continuous Scroll 타입을 설정한다.
	 * 
	 * @param type
	 */
	public void setContinuousScrollMode(int type) {
		
		if (LibConfiguration.ACCEPT_RENDER_MODE_CHANGE) {
			LibConfiguration.CONTINUOUS_SCROLL_TYPE = type;
		}
		
	}
	
	/**
	 * Continuous Scroll 모드에서 주변 페이지 미리보기 여부를 설정한다.
	 * 
	 * * 활성화하면 CONTINUOUS_SCROLL_PAGE_TERM_AUTO는 비활성화된다.
	 * 
	 * @param preview
	 */
	public void setContinuousScrollNearPagePreview(boolean preview) {
		
		if (LibConfiguration.ACCEPT_RENDER_MODE_CHANGE) {
			// Writes the same field as setContinuousScrollAutoPageInterval, inverted, so whichever
			// of the two runs last decides. For example, preview=true sets auto to false.
			LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM_AUTO = !preview;
		}
		
	}
	
	/**
	 * Coninuous Scroll 모드시 페이지 사이 텀을 설정한다.
	 * 
	 * @param size
	 */
	public void setContinuousScrollPageIntervalSize(float size) {
		// Unlike the other continuous-scroll setters, this one is not gated by
		// ACCEPT_RENDER_MODE_CHANGE.
		LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM = size;
	}
	
	/**
	 * Coninuous Scroll 모드시 페이지 이동감도를 설정한다.
	 * 
	 * @param sensitivity
	 */
	public void setContinuousScrollSensitivity(float sensitivity) {
		
		if (LibConfiguration.ACCEPT_RENDER_MODE_CHANGE) {
			LibConfiguration.CONTINUOUS_SCROLL_SENSITIVITY = sensitivity;
		}
		
	}
	
	/**
	 * (Deprecated) 현재 언어 코드를 설정한다.
	 * 
	 * @param code
	 */
	@Deprecated
	public void setCurrentLanguage(String code) {
		
		if (!LibConfiguration.USE_FORM) {
			return;
		}
		
		LibConfiguration.CURRENT_LANGUAGE = code;
		
	}
	
	/**
	 * 렌더되는 페이지의 기본 배경색을 설정한다.
	 * @param bgColor
	 */
	public void setDefaultBackgroundColor24(int bgColor) {
		// The colour is split into three separate channel fields, and nothing here stores alpha.
		LibConfiguration.DEFAULT_BACKGROUND_COLOR_R = DrawUtil.getRed(bgColor);
		LibConfiguration.DEFAULT_BACKGROUND_COLOR_G = DrawUtil.getGreen(bgColor);
		LibConfiguration.DEFAULT_BACKGROUND_COLOR_B = DrawUtil.getBlue(bgColor);
		
	}
	
	/**
	 * EBOOK 모드를 설정한다.
	 * 
	 * @param useEbookMode
	 */
	public void setEbookMode(boolean useEbookMode) {
		
		if (LibConfiguration.ACCEPT_RENDER_MODE_CHANGE) {
			LibConfiguration.USE_EBOOK_MODE = useEbookMode;
		}
		
	}
	
	/**
	 * 빠른 이미지 압축 사용여부를 결정한다.
	 * 
	 * @param enabled
	 */
	public void setFastImageCompress(boolean enabled) {
		LibConfiguration.USE_FAST_IMAGE_COMPRESS = enabled;
	}
	
	/**
	 * 한국식 필드포매팅 사용여부를 결정한다.
	 * 
	 * @param enabled
	 */
	public void setFieldFormattingWithKoreanStyle(boolean enabled) {
		LibConfiguration.FIELD_FORMATTING_WITH_KOREAN_STYLE = enabled;
	}
	
	/**
	 * View에 최초로 Page가 출력될 때 적용할 최소 Zoom 방식을 설정한다.
	 * 
	 * @param type
	 */
	public void setFittingMode(int type) {
		
		if (LibConfiguration.ACCEPT_RENDER_MODE_CHANGE) {
			LibConfiguration.ZOOM_MIN_DEFAULT_METHOD = type;
		}
		
	}
	
	/**
	 * Flatten 기록시 새 렌더가 완료될때까지 기다릴 것인지 여부를 결정한다.
	 * 
	 * @param wait
	 */
	public void setFlattenWaitNewRender(boolean wait) {
		LibConfiguration.FLATTEN_WAIT_NEWRENDER = wait;
	}
	
	/**
	 * FormData XML 생성에서 ImageButton 필드 데이터 포함 여부 설정
	 * 
	 * @param value
	 */
	public void setFormDataXmlIncludeImageButtonFieldData(boolean value) {
		LibConfiguration.FORMDATA_XML_INCLUDE_IMAGE_BUTTON_FIELD_DATA = value;
	}
	
	/**
	 * 자동 크기 FormField에 단일행 기본 FontSize를 사용할 것인지 여부를 설정한다.
	 * 
	 * @param value
	 */
	public void setFormFieldDefaultSizeEnabledForAutoSize(boolean value) {
		FreeTextAnnotation.USE_SINGLELINE_DEFAULT_FONTSIZE = value;
	}
	
	/**
	 * FormField 입력에 사용할 Font 파일 경로를 설정한다.
	 * 
	 * @param fontPath
	 */
	public void setFormFieldFontPath(String fontPath) {
		LibConfiguration.FORM_FIELD_INPUT_FONT_PATH = fontPath;
	}

	/**
	 * FormField를 입력할 수 있음을 알리는 Highlight 컬러를 설정한다.
	 * 
	 * @param red
	 * @param green
	 * @param blue
	 */
	public void setFormFieldHighlightColor(int red, int green, int blue) {
		// Alpha is fixed at 255, and only the RGB channels come from the caller.
		LibConfiguration.COLOR_32_FORMFIELD = DrawUtil.getColor32(255, red, green, blue);
	}
	
	/**
	 * FormField의 RadioButton 사용시 토글링 가능하도록 동작할 것인지 여부를 설정한다.
	 * 
	 * @param togglable
	 */
	public void setFormFieldRadioTogglable(boolean togglable) {
		LibConfiguration.FORM_RADIOFIELD_TOGGLE_ENABLE = togglable;
	}
	
	/**
	 * 검색 매칭 텍스트 Highlight의 컬러(ARGB)를 지정한다.
	 * 
	 * @param argb
	 */
	public void setHighlightColorForSearch32(int argb) {
		LibConfiguration.COLOR_32_FOR_SEARCH = argb;
	}
	
	/**
	 * Info 수준의 로그를 활성화할 것인지 여부를 결정한다.<br>
	 * 비활성화하면 LibLog.INFONATIVELOG도 비활성화된다.
	 * 
	 * @param enabled
	 */
	public void setInfoLog(boolean enabled) {
		// Disabling also turns off native info logging. Enabling leaves INFONATIVELOG as it was.
		LibLog.INFOLOG = enabled;
		if (enabled == false) {
			LibLog.INFONATIVELOG = enabled;
		}
	}
	
	/**
	 * 링크 Highlight 사용여부를 설정한다.
	 * 
	 * @param highlight
	 */
	public void setLinkHighlight(boolean highlight) {
		LibConfiguration.LINK_HIGHLIGHT = highlight;
	}
	
	/**
	 * NoZoom Annotation의 기본 배율을 설정한다.
	 * 
	 * @param zoom
	 */
	public void setNoZoomAnnotationDefaultZoomRate(float zoom) {
		LibConfiguration.NOZOOM_ANNOTATION_DEFAULT_ZOOMRATE = zoom;
	}
	
	/**
	 * (Deprecated) 아무 동작도 하지 않는다.
	 * 
	 * @param preLookupAnnotations
	 */
	@Deprecated
	public void setOpenTimePreLookupAllAnnotations(boolean preLookupAnnotations) {
		
	}
	
	/**
	 * PageFolding Activate 반응범위를 설정한다.
	 * @param value
	 */
	public void setPageFoldingActivateTolerance(float value) {
		LibConfiguration.PAGE_FOLDING_ACTIVATE_TOLERANCE = value;
	}
	
	/**
	 * 단일 Pen Annotation의 최대 컨텐츠 버퍼 크기를 Byte 단위로 정의한다.
	 * 단, Annotation 핸들러가 사용가능 상태여야 한다.
	 * 
	 * @param maxLength
	 */
	public void setPenMaxContentsLengthByte(long maxLength) {
		
		// Ignored while annotation handling is off, so the previous limit stays.
		if (!LibConfiguration.USE_ANNOTATION_HANDLE) {
			return;
		}
		
		LibConfiguration.PEN_MAX_CONTENTS_LENGTH_BYTE = maxLength;
	}
	
	/**
	 * 핀치 줌 기능 사용여부를 설정한다.<br>
	 * 
	 * @param pinchToZoom
	 */
	public void setPinchToZoom(boolean pinchToZoom) {
		LibConfiguration.PINCH_TO_ZOOM = pinchToZoom;
	}
	
	/**
	 * Open 이후 Outline을 미리 읽어둘 것인지 여부를 설정한다.
	 *
	 * @param use
	 */
	public void setPreloadOutlinesAfterOpen(boolean use) {
		LibConfiguration.PRELOAD_OUTLINES_AFTER_OPEN = use;
	}
	
	/**
	 * FormField의 Required 입력값을 알리는 Highlight 컬러를 설정한다.
	 * 
	 * @param red
	 * @param green
	 * @param blue
	 */
	public void setRequiredFormFieldHighlightColor(int red, int green, int blue) {
		LibConfiguration.COLOR_32_FORMFIELD_REQUIRED = DrawUtil.getColor32(255, red, green, blue);
	}
	
	/**
	 * Continuous Scroll 모드에서 페이지를 이음새 없이 이어 보여줄 것인지 여부를 설정한다.<br>
	 * <br>
	 * 이 설정은 TileWork 설정과 같은 값을 사용한다.
	 * 
	 * * {@link LibConfiguration#OTHERPAGE_TILEWORK}
	 * * {@link LibConfiguration#CONTINUOUS_SCROLL_SEAMLESS}
	 * 
	 * @param enabled
	 */
	public void setSeamlessInContinuousScrollMode(boolean enabled) {
		// Both fields always receive the same value here. setWebtoonVerticalViewMode later forces
		// tile work on regardless.
		LibConfiguration.OTHERPAGE_TILEWORK = enabled;
		LibConfiguration.CONTINUOUS_SCROLL_SEAMLESS = enabled;
	}
	
	/**
	 * 스마트네비게이션 터치 영역비율을 결정한다.
	 * 
	 * @param ratio
	 */
	public void setSmartInteractionRatio(float ratio) {
		LibConfiguration.SMART_INTERACTION_RATIO = ratio;
	}
	
	/**
	 * 스마트 네비게이션(터치) 방식 Scroll 기능을 사용할 것인지 여부를 설정한다.
	 * 
	 * @param enabled
	 */
	public void setSmartNavigation(boolean enabled) {
		LibConfiguration.USE_SMART_NAVIGATION = enabled;
	}
	
	/**
	 * 임시폴더 경로를 설정한다.
	 * 
	 * @param path
	 */
	public void setTempDir(String path) {
		// A null path throws NullPointerException from the File constructor.
		LibConfiguration.REQUEST_AS_TEMP_DIR = new File(path);
	}
	
	/**
	 * Annotation 생성을 ContextMenu로 출력할 것인지 설정한다.
	 */
	public void setUseContextMenuForAddAnnotation(boolean enabled) {
		// Shares the field with enableAnnotationCreationMenu but skips its USE_ANNOTATION_HANDLE
		// check.
		LibConfiguration.USE_ANNOTATION_ADD_CONTEXTMENU = enabled;
	}
	
	/**
	 * Annotation이 선택된 이후 반응가능한 동작을 ContextMenu로 보여줄 것인지 여부
	 * 
	 * @param enabled
	 */
	public void setUseContextMenuForAnnotation(boolean enabled) {
		LibConfiguration.USE_ANNOTATION_CONTEXTMENU = enabled;
	}
	
	/**
	 * 기본 링크 동작 수행여부를 결정한다.
	 * 
	 * @param enabled
	 */
	public void setUseDefaultLinkAction(boolean enabled) {
		LibConfiguration.USE_DEFAULT_LINK_ACTION = enabled;
	}
	
	/**
	 * 선택 영역 복사기능을 Copy 버튼으로 제공할 것인지 여부를 설정한다.
	 * 
	 * @param enabled
	 */
	public void setUseDefaultTextFunctionCopy(boolean enabled) {
		
		// Ignored after disableTextSelection, so call it while text selection is still enabled.
		if (!LibConfiguration.USE_TEXTSELECTION) {
			return;
		}
		
		LibConfiguration.USE_TEXTFUNCTION_DEFAULT_COPY = enabled;
		
	}
	
	/**
	 * DoubleTap 기능 이벤트 수행여부를 결정한다.
	 * 
	 * @param enabled
	 */
	public void setUserInteractionDoubleTapEnabled(boolean enabled) {
		LibConfiguration.ENABLE_USERACTION_DOUBLETAP = enabled;
	}
	
	/**
	 * RenderData 해제시 리소스 Finalize 작업 종료를 기다릴 것인지 여부를 설정한다.
	 *   
	 * @param wait
	 */
	public void setWaitCloseFinalizing(boolean wait) {
		LibConfiguration.RENDERDATA_MAANGE_JOIN_FINALIZE = wait;
	}
	
	/**
	 * 웹툰 뷰어를 구성할 때 적용되는 구성 설정들을 한번에 적용시킨다.<br>
	 * <br>
	 * @param bannerMode 배너형태로 로딩 사용여부
	 */
	public void setWebtoonVerticalViewMode(boolean bannerMode) {
	    
	    // Writes fields directly, bypassing ACCEPT_RENDER_MODE_CHANGE and overwriting whatever
	    // earlier setters stored. Call the finer setters after it to adjust.
	    LibConfiguration.ZOOM_MIN_DEFAULT_METHOD = LibConfiguration.ZOOM_MIN_DEFAULT_METHOD_WIDTHFIT;

	    // Zero spacing with auto spacing off makes pages butt against each other vertically.
	    LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM = 0f;
	    LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM_AUTO = false;
	    LibConfiguration.CONTINUOUS_SCROLL_SEAMLESS = true;
	    LibConfiguration.USE_EBOOK_MODE = false;

	    LibConfiguration.PRE_RENDER_STATE_PAGE_BACKGROUND_WHITE = 0xFFFFFFFF;
	    LibConfiguration.USE_BANNER_VIEW = bannerMode;
	    LibConfiguration.CACHING_PARAM_ENCRYPT_ALWAYS = false;
	    LibConfiguration.OPEN_METHOD_NO_CACHING = false;

	    LibConfiguration.OTHERPAGE_TILEWORK = true;
	    LibConfiguration.LQ_PRERENDER = true;
	    LibConfiguration.LQ_PRERENDER_IN_FASTOPEN = true;

	    LibConfiguration.USE_ANNOTATION_PAGE_ACTION_BY_OBJECT = true;

		
	}
	
	/**
	 * Pinch Event나 Button Event에 의한 Zoom(배율) 최대값을 결정한다.
	 * 2 이상 8 이하의 값만 사용한다.
	 * @param zoomMax
	 */
	public void setZoomMax(float zoomMax) {
		
		// Clamped into the range [2, 8]. For example, 1.5 becomes 2.0 and 10 becomes 8.0.
		if (zoomMax < 2.0f) {
			zoomMax = 2.0f;
		} else if (zoomMax > 8.0f) {
			zoomMax = 8.0f;
		}
		
		LibConfiguration.ZOOM_MAX = zoomMax;
		
	}
	
	/**
	 * Pinch Event시 Zoom 감도를 설정한다.
	 * 0.3f 이상 1f 이하의 값만 사용한다.
	 * @param zoomSensitivity
	 */
	public void setZoomSensitivityForPinchEvent(float zoomSensitivity) {
		
		// Clamped into the range [0.3, 1.0]. For example, 0.1 becomes 0.3 and 1.5 becomes 1.0.
		if (zoomSensitivity < 0.3f ) {
			zoomSensitivity = 0.3f;
		} else if (zoomSensitivity > 1.0f) {
			zoomSensitivity = 1.0f;
		}
		
		LibConfiguration.ZOOM_SENSITIVITY = zoomSensitivity;
		
	}
}
