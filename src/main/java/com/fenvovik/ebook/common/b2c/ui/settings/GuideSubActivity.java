/*
 * Shows one in-app help page, chosen by the TYPE string extra of the intent that launched it.
 * onCreate sets the layout and orientation and keeps the intent. loadGuideByType then wires the
 * back button, reads the theme accent color, picks a title and one builder method for the type,
 * and sets the title last. Each builder inflates its own guide layout and fills its numbered
 * TextViews with HTML text whose highlighted spans are tinted with the accent color. It then
 * appends the result to the shared container. The accent fields and the container must be set
 * before any builder runs, and the order of steps in loadGuideByType guarantees this.
 */
package com.fenvovik.ebook.common.b2c.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;
import com.fenvovik.ebook.common.b2c.util.StringUtil2;
import com.fenvovik.ebook.common.b2c.util.ThemeUtil;
import orientation.ScreenOrientationHelper;

/**
 * Per-instance state is written once in loadGuideByType and then only read by the add...Guide
 * builders, which share nothing else.
 */
public class GuideSubActivity extends BaseAppCompatActivity {
	/**
	 * Intent that started this activity, captured in onCreate; its TYPE extra selects which guide
	 * is built.
	 */
	private Intent launchIntent;
	/**
	 * Accent color taken from the data int of the theme value; the inline builders concatenate it
	 * directly into their font color attributes.
	 */
	private int accentColor;
	/**
	 * Built with String.valueOf(accentColor), so it holds the int's decimal digits; it replaces
	 * defaultColor inside the resource strings used by the audio and restore guides.
	 */
	private String accentColorHex;
    /**
     * Color literal looked for inside the audio and restore resource strings. String.replace
     * matches exact, case-sensitive text, so a resource spelling this color any other way keeps
     * its own color.
     */
    private final String defaultColor = "#365fdd";
    /**
     * Set by the matching TYPE branch; stays null when no branch matches.
     */
    private String guideTitle;
    
	/**
	 * Container that every builder appends its inflated view to; it is looked up in
	 * loadGuideByType before the dispatch, so builders can rely on it being set.
	 */
	private LinearLayout guideContainer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must exist before loadGuideByType calls findViewById; otherwise those
		// lookups return null and the later calls on them throw.
		setContentView(R.layout.activity_guide_sub);

		ScreenOrientationHelper.applyOrientation(this);
		// Kept in a field because loadGuideByType takes no parameters and reads the intent from
		// here.
		launchIntent = getIntent();
		
		loadGuideByType();
	}

		
    
	/**
	 * Wires the back button and the accent state, then runs at most one builder. Example: TYPE "3"
	 * sets the download title and calls addDownloadGuide. An unlisted value such as "11" matches
	 * no branch, so the container stays empty and setTitle receives null.
	 */
	private void loadGuideByType() {
		// The title bar's menu button only closes this screen, returning to whatever launched it.
		findViewById(R.id.sub_title_menu_btn_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});		
		// Read before the dispatch because every builder embeds accentColor or accentColorHex, and
		// both would still be zero or null if this ran later.
		accentColor = ThemeUtil.getFenvovikColor25(context).data;
		accentColorHex = String.valueOf(accentColor);
		
		guideContainer = (LinearLayout) findViewById(R.id.layoutGuideSub);
		
		// Only the intent is null-checked. getStringExtra returns null for a missing TYPE key, and
		// calling equals on that throws a NullPointerException, so callers must always supply
		// TYPE. The values are compared as exact strings, so "09" does not match "9".
		if(null != launchIntent) {
			if (launchIntent.getStringExtra("TYPE").equals("9")) {
				guideTitle = "삼성 북드림";
				addBookDreamGuide();
			} else if (launchIntent.getStringExtra("TYPE").equals("1")) {
				guideTitle = "기본책장";
				addAllBooksGuide();
			} else if (launchIntent.getStringExtra("TYPE").equals("2")) {
				guideTitle = "책장";
				addBookshelfGuide();
			} else if (launchIntent.getStringExtra("TYPE").equals("3")) {
				guideTitle = "다운로드";
				addDownloadGuide();
			} else if (launchIntent.getStringExtra("TYPE").equals("4")) {
				guideTitle = "내 파일 추가";
				addFileAddGuide();
			} else if (launchIntent.getStringExtra("TYPE").equals("5")) {
				guideTitle = "뷰어";
				addViewerGuide();
			} else if (launchIntent.getStringExtra("TYPE").equals("6")) {
				guideTitle = "동기화 설정";
				addSyncGuide();
			} else if (launchIntent.getStringExtra("TYPE").equals("7")) {
				guideTitle = "듣기기능 (TTS) 이용안내";
				addTtsGuide();
			} else if (launchIntent.getStringExtra("TYPE").equals("8")) {
				guideTitle = "DRM 오류 안내";
				addDrmGuide();
			} else if (launchIntent.getStringExtra("TYPE").equals("10")) {
				// This is the only branch that takes its title from a string resource; the others
				// use inline literals.
				guideTitle = getResources().getString(R.string.restore_guide_title);
				addRestoreGuide();
			} else if (launchIntent.getStringExtra("TYPE").equals("12")) {
				guideTitle = "오디오북";
				addAudioViewerGuide();
			}
		}

		// Runs even when nothing matched, so an unknown type shows a null title over an empty
		// container.
		setTitle(guideTitle);
	}

	
	
	/**
	 * Builds the general bookshelf page: four paragraphs whose key phrases sit inside font tags
	 * colored with accentColor.
	 */
	private void addAllBooksGuide() {
		// Inflated with no parent, so the view reaches the screen only through the addView at the
		// end. The txt0N_sub ids are searched only within this new tree, so the same ids in other
		// guide layouts never clash.
		View guideView = View.inflate(context, R.layout.layout_guide_allbooks, null);
		
	    TextView txt01 = (TextView) guideView.findViewById(R.id.txt01_sub);
	    TextView txt02 = (TextView) guideView.findViewById(R.id.txt02_sub);
	    TextView txt03 = (TextView) guideView.findViewById(R.id.txt03_sub);
	    TextView txt04 = (TextView) guideView.findViewById(R.id.txt04_sub);
		
		// Each string is split by + concatenation, and the accent value is spliced between the
		// single quotes of every font color attribute.
		txt01.setText(
				StringUtil2.fromHtml("eBook/sam서비스에서 구매한 도서, 앱 내 다운로드 받은 무료 도서 그리고 내 파일 추가 도서를 통합으로 관리할 수 있는 " +
						"<font color='" + accentColor + "'>기본 생성 책장</font>입니다."));
		
		txt02.setText(
				StringUtil2.fromHtml("도서 목록은 <font color='" + accentColor + "'>로그인한 계정 기준</font>으로 노출됩니다. 단, 무료 도서와 내 파일 추가 도서는 " +
						"<font color='" + accentColor + "'>다운로드 및 파일 추가된 기기</font> 기준으로 관리됩니다.")
		);
		
		// Line breaks come from <br> tags inside the markup, because the text is parsed as HTML
		// rather than shown as plain text.
		txt03.setText(
				StringUtil2.fromHtml("<font color='" + accentColor + "'>보기형식/정렬/필터 설정 조건</font>으로 목록을 확인할 수 있습니다.<br>" +
						"<font color='" + accentColor + "'>필터 설정 시 해당 필터 속성에 포함되는 도서 목록만 표시</font>됩니다.<br>" +
			        	"<font color='" + accentColor + "'>원하는 도서 목록이 표시되지 않을 때에는 필터 설정을 확인</font>하시기 바랍니다.<br>")
		);
		
		txt04.setText(
				StringUtil2.fromHtml("편집 상태에서 단권/복수권을 선택하여 <font color='" + accentColor + "'>목록/파일 삭제, 책장 이동</font>이 가능합니다.")
		);						
		
		// The view is appended, not swapped in, so running a builder twice would stack two copies
		// in the container.
		guideContainer.addView(guideView);
	}
	
	/**
	 * Audio guide text comes from string resources rather than literals. Each string is recolored
	 * by replacing defaultColor with accentColorHex, then parsed. Six views are filled: txt01 to
	 * txt05 and txt07.
	 */
	private void addAudioViewerGuide() {
		View guideView = View.inflate(context, R.layout.layout_guide_audio_viewer, null);

		TextView txt01 = (TextView) guideView.findViewById(R.id.txt01_sub);
		TextView txt02 = (TextView) guideView.findViewById(R.id.txt02_sub);
		TextView txt03 = (TextView) guideView.findViewById(R.id.txt03_sub);
		TextView txt04 = (TextView) guideView.findViewById(R.id.txt04_sub);
		TextView txt05 = (TextView) guideView.findViewById(R.id.txt05_sub);
		TextView txt07 = (TextView) guideView.findViewById(R.id.txt07_sub);

		// String.replace returns a new string, so the result must be reassigned. A resource that
		// lacks the default color literal passes through unchanged.
		String txtAudioBookSub = getString(R.string.guide_audio_book_sub);
		txtAudioBookSub = txtAudioBookSub.replace(defaultColor, accentColorHex);
		String txtDreamPlaySub = getString(R.string.guide_audio_download_play_sub);
		txtDreamPlaySub = txtDreamPlaySub.replace(defaultColor, accentColorHex);
		String txtAutoPlaySub = getString(R.string.guide_audio_auto_play_sub);
		txtAutoPlaySub = txtAutoPlaySub.replace(defaultColor, accentColorHex);
		String txtPlayerSub1 = getString(R.string.guide_audio_player_sub1);
		txtPlayerSub1 = txtPlayerSub1.replace(defaultColor, accentColorHex);
		String txtPlayerSub2 = getString(R.string.guide_audio_player_sub2);
		txtPlayerSub2 = txtPlayerSub2.replace(defaultColor, accentColorHex);
		String txtSyncSub = getString(R.string.guide_audio_sync_sub);
		txtSyncSub = txtSyncSub.replace(defaultColor, accentColorHex);

		txt01.setText(StringUtil2.fromHtml(txtAudioBookSub));
		txt02.setText(StringUtil2.fromHtml(txtDreamPlaySub));
		txt03.setText(StringUtil2.fromHtml(txtAutoPlaySub));
		txt04.setText(StringUtil2.fromHtml(txtPlayerSub1));
		txt05.setText(StringUtil2.fromHtml(txtPlayerSub2));
		txt07.setText(StringUtil2.fromHtml(txtSyncSub));

		guideContainer.addView(guideView);
	}

	
	/**
	 * Builds the custom bookshelf page: five inline HTML paragraphs in the same accent pattern as
	 * the general bookshelf page.
	 */
	private void addBookshelfGuide() {
		View guideView = View.inflate(context, R.layout.layout_guide_bookshelf, null);
		
	    TextView txt01 = (TextView) guideView.findViewById(R.id.txt01_sub);
	    TextView txt02 = (TextView) guideView.findViewById(R.id.txt02_sub);
	    TextView txt03 = (TextView) guideView.findViewById(R.id.txt03_sub);
	    TextView txt04 = (TextView) guideView.findViewById(R.id.txt04_sub);
	    TextView txt05 = (TextView) guideView.findViewById(R.id.txt05_sub);
	    
	    txt01.setText(
	    	StringUtil2.fromHtml("보유하고 있는 도서를 <font color='" + accentColor +  "'>책장을 직접 생성</font>하여 관리할 수 있습니다.")
	    );
	    
	    txt02.setText(
	    	StringUtil2.fromHtml("책장 삭제 시 <font color='" + accentColor +  "'>책장 내 도서는 기본책장으로 이동</font>합니다.")
	    );
	    
	    txt03.setText(
	    	StringUtil2.fromHtml("책장은 <font color='" + accentColor +  "'>계정에 등록된 기기에서 동일하게</font> 관리 및 사용 하실 수 있습니다.")
	    );
	    
	    txt04.setText(
	    	StringUtil2.fromHtml("편집상태에서 <font color='" + accentColor +  "'>도서목록/파일 삭제, 책장 이동</font>이 가능합니다.")
	    );
	    
	    // One string carries two separately highlighted spans, so accentColor is spliced in twice.
	    txt05.setText(
	    	StringUtil2.fromHtml("<font color='" + accentColor +  "'>상단에서 화면을 아래로 내리면</font> 도서목록 업데이트가 진행되며 <font color='" + accentColor +  "'>좌우 이동 시</font> 책장 간 이동이 가능합니다.")
	    );			    
	    
	    guideContainer.addView(guideView);
	}
	
	/**
	 * Builds the DRM error page, setting text only on txt01 of its layout.
	 */
	private void addDrmGuide() {
		View guideView = View.inflate(context, R.layout.layout_guide_drm, null);
		
	    TextView txt01 = (TextView) guideView.findViewById(R.id.txt01_sub);
	    
	    txt01.setText(
	    		StringUtil2.fromHtml("아래와 같은 경우에 DRM오류가 발생 할 수 있으며 팝업 메시지의 오류내용 보기를 선택하여 <font color='" + accentColor + "'>상세 오류내용 및 해결 방법을 확인</font>하세요.")
	    );
	    
	    guideContainer.addView(guideView);
	}
	
	/**
	 * The first paragraph is an inline HTML literal. The other four come from string resources and
	 * go to fromHtml as they are, without the defaultColor replacement that the audio and restore
	 * guides apply.
	 */
	private void addDownloadGuide() {
		View guideView = View.inflate(context, R.layout.layout_guide_download, null);
		
	    TextView txt01 = (TextView) guideView.findViewById(R.id.txt01_sub);
	    TextView txt02 = (TextView) guideView.findViewById(R.id.txt02_sub);
	    TextView txt03 = (TextView) guideView.findViewById(R.id.txt03_sub);
	    TextView txt04 = (TextView) guideView.findViewById(R.id.txt04_sub);
	    TextView txt05 = (TextView) guideView.findViewById(R.id.txt05_sub);
	    
	    // A double <br> separates the three dash-prefixed items inside this single TextView.
	    txt01.setText(
	    	StringUtil2.fromHtml("- 단권, 다권, 전체 다운로드 진행이 가능합니다. <br><br>" +
                    "- 다운로드 오류가 발생할 <font color='" + accentColor + "'>경우 우측 상단 [편집] 버튼 → 해당 도서 선택 → [휴지통] 아이콘 → 다운로드 파일 삭제 후 다시 다운로드</font> 해보세요.<br><br>" +
                    "- 용량이 큰 도서는 통신사 데이터 요금이 부과될 수 있으므로 Wi-Fi 접속 후 이용을 권장합니다."

	        )
	    );
	    
	    txt02.setText(
	    	StringUtil2.fromHtml(getString(R.string.guide_download_guide_subscript))
	    );
	    
	    txt03.setText(
	    	StringUtil2.fromHtml(getString(R.string.guide_download_except_subscript))
	    );			    
	    
	    txt04.setText(
	    	StringUtil2.fromHtml(getString(R.string.guide_download_cancel_subscript))
	    );
	    
	    txt05.setText(
	    	StringUtil2.fromHtml(getString(R.string.guide_download_notice_subscript))
	    );					    

	
	    guideContainer.addView(guideView);
	}
	
	/**
	 * Builds the add-my-file page: four inline paragraphs, two of which highlight more than one
	 * phrase.
	 */
	private void addFileAddGuide() {
		View guideView = View.inflate(context, R.layout.layout_guide_fileadd, null);
		
	    TextView txt01 = (TextView) guideView.findViewById(R.id.txt01_sub);
	    TextView txt02 = (TextView) guideView.findViewById(R.id.txt02_sub);
	    TextView txt03 = (TextView) guideView.findViewById(R.id.txt03_sub);
	    TextView txt04 = (TextView) guideView.findViewById(R.id.txt04_sub);
	    
	    txt01.setText(
	    	StringUtil2.fromHtml("고객님이 보유하고 있는 <font color='" + accentColor +  "'>도서파일(ePUB, PDF)을 등록</font>하는 메뉴입니다.")
	    );
	    
	    // The single quotes around the highlighted phrase sit outside the font tag, so they render
	    // as visible quote marks rather than closing the attribute.
	    txt02.setText(
	    	StringUtil2.fromHtml("안드로이드 계열의 OS 기기는 책장목록 하단에 '<font color='" + accentColor +  "'>내 파일 추가</font>' 버튼 선택 후 앱에서 제공하는 " +
	            "탐색기를 통해 파일을 선택하여 추가 할 수 있습니다.")
	    );
	    
	    txt03.setText(
	    	StringUtil2.fromHtml("<font color='" + accentColor + "'>형식에 맞지 않는 ePUB/PDF 파일을 추가</font>하신 경우에는 정상적인 이용이 안 될 수 있습니다.")
	    );
	    
	    txt04.setText(
		    	StringUtil2.fromHtml("추가한 도서 파일은 <font color='" + accentColor +  "'>기본책장에서 확인</font> 할 수 있으며 <font color='" + accentColor +  "'>책장 이동이 가능</font>합니다.")
		    );			    
	    
	    guideContainer.addView(guideView);
	}
	

	/**
	 * Two resource paragraphs, recolored the same way as the audio guide. this.context is the same
	 * inherited field that the other builders use without qualification.
	 */
	private void addRestoreGuide() {
		View guideView = View.inflate(this.context, R.layout.layout_guide_restore, null);
		
		TextView txt01 = (TextView) guideView.findViewById(R.id.txt01_sub);
		TextView txt02 = (TextView) guideView.findViewById(R.id.txt02_sub);
		
		String txtRestoreBody1 = getString(R.string.restore_guide_chapter1_body);
		txtRestoreBody1 = txtRestoreBody1.replace(defaultColor, accentColorHex);
		String txtRestoreBody2 = getString(R.string.restore_guide_chapter2_body);
		txtRestoreBody2 = txtRestoreBody2.replace(defaultColor, accentColorHex);

		txt01.setText(StringUtil2.fromHtml(txtRestoreBody1));
		txt02.setText(StringUtil2.fromHtml(txtRestoreBody2));
		
		guideContainer.addView(guideView);
	}
	
	/**
	 * Builds the Book Dream benefit page: four inline paragraphs using the same accent pattern.
	 */
	private void addBookDreamGuide() {
		View guideView = View.inflate(context, R.layout.layout_guide_book_dream, null);
		
	    TextView txt01 = (TextView) guideView.findViewById(R.id.txt01_sub);
	    TextView txt02 = (TextView) guideView.findViewById(R.id.txt02_sub);
	    TextView txt03 = (TextView) guideView.findViewById(R.id.txt03_sub);
	    TextView txt04 = (TextView) guideView.findViewById(R.id.txt04_sub);
	    
	    txt01.setText(
	    	StringUtil2.fromHtml("<font color='" + accentColor +  "'>예시eBook for SAMSUNG을 이용하는 삼성 갤럭시 고객에게만 제공하는 특별한 혜택</font>입니다. <font color='" + accentColor + "'>삼성 계정 로그인</font>하시고, 혜택  놓치지 마세요!")
	    );
	    
	    txt02.setText(
	    	StringUtil2.fromHtml("1) 사용하고 있는 삼성 갤럭시 기기에서 <font color='" + accentColor +  "'>삼성계정으로 로그인</font> 하고<br>2) 예시eBook for SAMSUNG 에서 <font color='" + accentColor + "'>인터넷예시문고 계정으로  로그인</font> 하세요.<br>이제 매달 한 권 씩 무료로 독서할 준비가 끝났습니다.") 
			);
	   
	    // <br> tags split the benefit details into separate lines within one TextView, and the
	    // colored span covers only the usage-period line.
	    txt03.setText(
	    	StringUtil2.fromHtml("베스트셀러 도서 중 한 권을 매달 선정하여 무료로 대여해 드립니다.<br><font color='" + accentColor + "'> ・ 도서 이용 기간 : 다운로드 받은 날로부터 180일 간</font> <br> ・ 삼성북드림 이용권 내역 확인 <br>      [sam 스토어 > My이용권 > 현재 이용중]에서 “삼성 북드림 이용권”을 확인할 수 있습니다. 단, 이미 sam 이용권을 보유하고 있는 경우에는 “삼성 북드림 이용권”이 추가되지 않고 도서 이용이 가능합니다.") 
			);
	    
	    txt04.setText(
	    	StringUtil2.fromHtml("북드림 혜택으로 다운로드 받은 도서는 기본 책장 목록에 보관되어 있으며 잔여 이용기간에 따라 재다운로드할 수 있습니다.<br><font color='" + accentColor + "'>[목록삭제] 한 경우 [앱 > 설정 > 도서 구매 목록 복원하기] 또는 [예시eBook 웹스토어 > 내서재 > 숨긴목록]에서 복원할 </font>수 있습니다.")
	    );	    
	    guideContainer.addView(guideView);
	}
	
	/**
	 * Builds the sync page. With eight paragraphs, it fills the most views of any builder.
	 */
	private void addSyncGuide() {
		View guideView = View.inflate(context, R.layout.layout_guide_sync, null);
		
	    TextView txt01 = (TextView) guideView.findViewById(R.id.txt01_sub);
	    TextView txt02 = (TextView) guideView.findViewById(R.id.txt02_sub);
	    TextView txt03 = (TextView) guideView.findViewById(R.id.txt03_sub);
	    TextView txt04 = (TextView) guideView.findViewById(R.id.txt04_sub);
	    TextView txt05 = (TextView) guideView.findViewById(R.id.txt05_sub);
	    TextView txt06 = (TextView) guideView.findViewById(R.id.txt06_sub);
	    TextView txt07 = (TextView) guideView.findViewById(R.id.txt07_sub);
	    TextView txt08 = (TextView) guideView.findViewById(R.id.txt08_sub);
	    
	    txt01.setText(
	    	StringUtil2.fromHtml("동기화 설정 여부에 따라 <font color='" + accentColor +  "'>같은 계정에서 사용하는 다양한 기기에서 최종 읽은 페이지, 책갈피, 형광펜, 메모 등을 동일하게 제공</font>하는 기능입니다.")
	    );
	    
	    txt02.setText(
			StringUtil2.fromHtml("2개 이상의 기기에서 사용 할 경우 <font color='" + accentColor +  "'>데이터가 자동으로 병합</font>되며 이 과정에서 <font color='" + accentColor + "'>일부 데이터가 변경</font> 될 수 있습니다.") 
		);
	    
	    txt03.setText(
				StringUtil2.fromHtml("동기화 서비스는 <font color='" + accentColor +  "'>Wi-Fi나 3G/4G 등 네트워크에 연결</font>되어 있는 상태에서 가능하며 이용 시 요금제에 따라 통신사 데이터 요금이 발생 할 수 있습니다.") 
			);	
					    
	    txt04.setText(
				StringUtil2.fromHtml("<font color='" + accentColor + "'>설정 > 동기화 설정 메뉴</font>에서 활성화 여부를 선택할 수 있습니다.") 
			);
	    
	    txt05.setText(
	    	StringUtil2.fromHtml("읽고 있던 도서는 <font color='" + accentColor + "'>반드시 뷰어를 정상 종료</font>(기본책장으로 이동)해야 적용됩니다. 강제종료 및 비정상적인 종료일 경우 동기화가 되지 않을 수 있습니다.")
	    );
	    
		txt06.setText(
		    	StringUtil2.fromHtml("최종 읽은 페이지, 책갈피 형광펜, 메모는 <font color='" + accentColor + "'>동일계정, 동일한 포맷의 도서 간 동기화</font>가 됩니다.")
		    );			    
		
	    	    
	    txt07.setText(
			StringUtil2.fromHtml("<font color='" + accentColor + "'>iOS</font> 계열의 기기, <font color='" + accentColor + "'>Android</font> 계열의 기기 및 <font color='" + accentColor + "'>PC e서재</font>에서 지원 됩니다.") 
		);
	    
			    
	    // Two <br> tags set the PDF exception apart as its own paragraph within the same TextView.
	    txt08.setText(
		    StringUtil2.fromHtml("ePUB의 형광펜, 메모를 저장하여 다른 기기 또는 예시eBook 스토어에서 확인할 수 있습니다." +
		            "<br><br>단, <font color='" + accentColor + "'>PDF에 기록된 필기, 형광펜은 사용중인 기기에만 저장</font>되며, 기기별 동기화 기능은 제공하지 않습니다.")		    );	    
			    	    
	    guideContainer.addView(guideView);
	}
	
	/**
	 * Four plain sentences with no font tags, so accentColor goes unused here; they still pass
	 * through fromHtml like every other paragraph.
	 */
	private void addTtsGuide() {
		View guideView = View.inflate(context, R.layout.layout_guide_tts, null);
		
	    TextView txt01 = (TextView) guideView.findViewById(R.id.txt01_sub);
	    TextView txt02 = (TextView) guideView.findViewById(R.id.txt02_sub);
	    TextView txt03 = (TextView) guideView.findViewById(R.id.txt03_sub);
	    TextView txt04 = (TextView) guideView.findViewById(R.id.txt04_sub);
	    
	    txt01.setText(
	    	StringUtil2.fromHtml("듣기 모드에서의 독서 진행율은 현재 TTS가 읽고 있는 구간의 페이지 위치를 표시합니다.")
	    );
	    
	    txt02.setText(
	    	StringUtil2.fromHtml("듣고 싶은 구간을 선택하여 듣기 버튼을 선택하면 선택한 영역만 듣기 재생됩니다.")
	    );
	    
	    txt03.setText(
		    	StringUtil2.fromHtml("텍스트로 되어 있는 모든 파일 포맷(ePUB, PDF)을 지원합니다. 단, 이미지로 제작된 도서 및 일부 도서는 지원하지 않을 수 있습니다.")
		    );		    		    
	    
	    txt04.setText(
	    	StringUtil2.fromHtml("듣기 기능은 목소리, 재생 속도, 읽기 규칙 옵션을 설정할 수 있습니다.")
	    );
	    
	    guideContainer.addView(guideView);
	}
	
	/**
	 * Builds the viewer page: five inline paragraphs, several containing more than one highlighted
	 * span.
	 */
	private void addViewerGuide() {
		View guideView = View.inflate(context, R.layout.layout_guide_viewer, null);
		
	    TextView txt01 = (TextView) guideView.findViewById(R.id.txt01_sub);
	    TextView txt02 = (TextView) guideView.findViewById(R.id.txt02_sub);
	    TextView txt03 = (TextView) guideView.findViewById(R.id.txt03_sub);
	    TextView txt04 = (TextView) guideView.findViewById(R.id.txt04_sub);
	    TextView txt05 = (TextView) guideView.findViewById(R.id.txt05_sub);
	    
	    txt01.setText(
	    	StringUtil2.fromHtml("<font color='" + accentColor+  "'>다운로드 된 도서를 선택 시</font> 뷰어가 실행됩니다.")
	    );
	    
	    txt02.setText(
	    	StringUtil2.fromHtml("뷰어의 본문 가운데 영역을 터치하면 <font color='" + accentColor +  "'>메뉴</font>가 나타나고 <font color='" + accentColor +  "'>좌/우측 영역을 터치하면 이전 페이지/다음 페이지로 이동</font>합니다.")
	    );
	    
	    // The comic book note is joined to the same TextView after two <br> tags, not given its
	    // own view.
	    txt03.setText(
	    	StringUtil2.fromHtml("본문을 길게 누르면 도서 속성에 따라 <font color='" + accentColor + "'>형광펜, 메모, 검색, 공유, 듣기 기능</font>이 제공됩니다." +
                    "<br><br>코믹스 도서에서 <font color='" + accentColor + "'>본문을 길게 누르면 썸네일 슬라이드</font>가 나타나며 원하는 곳으로 쉽고 빠르게 이동할 수 있습니다.")
	    );
	    
	    txt04.setText(
	    	StringUtil2.fromHtml("<font color='" + accentColor + "'>본문 내 검색과 다음 어학사전, 위키백과 검색</font>을 제공합니다.")
	    );
	    
	    // The font-file rules follow the highlighted sentence as <br>-prefixed dash lines in one
	    // TextView.
	    txt05.setText(
	    	StringUtil2.fromHtml("보기설정 메뉴에서 글꼴 메뉴 선택 시, <font color='" + accentColor + "'>사용자글꼴을 추가할 수 있습니다.</font>" +
                    "<br>- 사용자글꼴은 앱 내 1종만 추가하여 사용 가능합니다." +
                    "<br>- 추가 가능한 확장자 : TFT, OTF")
	    );
	    
	    guideContainer.addView(guideView);
	}
}
