/*
 * Times named operations by integer id and keeps the results in a static list, but only while the
 * tracker is enabled. checkStartTime and checkEndTime must be called in pairs for each id. The
 * start call takes a record in state 0, stamps it and stores it as state 1. The end call stamps
 * state 2 and sets the elapsed milliseconds. onTouch watches for five quick taps and then shows a
 * dialog that lists every record sorted by id. Ids 11 and 13 are timed only when the epub-loading
 * preference is on as well.
 */
package com.fenvovik.ebook.common.b2c.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import logging.AppLog;
import app.prefs.AppPreferences;

public class ReadingTimeTracker {


    /**
     * clickCount counts the taps in the current burst, and lastClickTime holds the time of the
     * burst's first tap, or 0 when no burst is open.
     */
    private static int clickCount = 0; // 연속 클릭 횟수
    private static long lastClickTime = 0; // 마지막 클릭 시간 (밀리초)

    /**
     * Only the private constructor assigns this list, and it runs once through the eager instance
     * field below.
     */
    private static List<TimeRecord> records;
    private static boolean enabled = false;
    /**
     * Building this instance during class initialization is what creates records; without it every
     * static method would hit a null list.
     */
    private static final ReadingTimeTracker instance = new ReadingTimeTracker();

    private ReadingTimeTracker() {
        records = new ArrayList<>();
        records.clear();
    }


    public static void addRecord(TimeRecord record) {
        if (isEnabled()) {
            records.add(record);
        }
    }

    public static int checkEndTime(int id) {
        int returnValue = 0;

        // When the preference is off, ids 11 and 13 return 0 without touching any record.
        if (id == 11 || id == 13) { // epub loading
            if (!AppPreferences.Companion.getInstance().isEpubLoadingCheck()) {
                return returnValue;
            }
        }

        if (isEnabled()) {
            TimeRecord record = findRecord(id);
            // A newly made record is in state 0, so the block below is skipped; an end call with
            // no prior start does nothing and returns 0.
            if (record == null) {
                record = new TimeRecord(id);
            }

            if (record.getState() == 1) {  // 1: Started
                long currentTimeMillis = TimeUtil.now();
                record.markEnded(currentTimeMillis);
                // For example, a start at 1000 and an end at 4500 give an elapsed time of 3500 ms.
                record.setElapsedTime(record.getEndTime() - record.getStartTime());

                // The record came from the list itself and TimeRecord does not override equals, so
                // the match is by identity and this loop mainly logs.
                for (int i = 0; i < records.size(); i++) {
                    if (records.get(i).equals(record)) {
                        records.set(i, record);
                        AppLog.info5(id + " checkEndTime called[" + currentTimeMillis + "] elapsedTime [" + record.getElapsedTime() +"]");
                    }
                }

                //Toast
                if (id == 11 || id == 13) { // epub loading || epub loading Cater
                    // The toast shows the label followed by the milliseconds, for example "EPUB 로딩
                    // 속도 : 3500", and the reset to 0 lets the same id be timed again.
                    Toast.makeText(EBookCaseApplication.getInstance(), getRecordName(id) + record.getElapsedTime(), Toast.LENGTH_LONG).show();
                    record.setState(0);
                }

                // Id 12 also returns to state 0 and gives whole seconds, so 3500 ms returns 3.
                // Other ids stay in state 2, so later start calls for them are ignored.
                if (id == 12){
                    record.setState(0);
                    // sec
                    returnValue = (int) record.getElapsedTime() / 1000;
                }else{
                    AppLog.info5(id + " checkEndTime called[" + currentTimeMillis + "] elapsedTime [" + record.getElapsedTime() +"]");
                }
            }
        }

        return returnValue;
    }

    public static void checkStartTime(int id) {

        if (id == 11 || id == 13) { // epub loading
            if (!AppPreferences.Companion.getInstance().isEpubLoadingCheck()) {
                return;
            }
        }
        if (isEnabled()) {
            TimeRecord record = findRecord(id);
            if (record == null) {
                record = new TimeRecord(id);
            }

            // Only a record in state 0 starts, so a second start call keeps the first startTime.
            if (record.getState() == 0) {  // 0: Created
                long currentTimeMillis = TimeUtil.now();
                record.markStarted(currentTimeMillis);
                // A reused record is already in the list, and this check keeps it from being added
                // twice.
                if (!records.contains(record)) {
                    addRecord(record);
                }
                AppLog.info5(id + " checkStartTime called[" + currentTimeMillis + "]");
            }
        }
    }

    public static AlertDialog.Builder createDialogBuilder(Activity activity) {
        return new AlertDialog.Builder(activity, R.style.DialogStyle);
    }

    /**
     * Scans the whole list and keeps the last match, so with duplicate ids the newest entry wins;
     * returns null when the tracker is disabled or the list is empty.
     */
    public static TimeRecord findRecord(int id) {
        TimeRecord result = null;
        if (isEnabled() && records.size() > 0) {
            try {
                for (int i = 0; i < records.size(); i++) {
                    if (records.get(i).getId() == id) {
                        result = records.get(i);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns the live list rather than a copy, so the sort in buildRecordSummary reorders the
     * stored records.
     */
    public static List<TimeRecord> getRecords() {
        if (isEnabled()) {
            return records;
        } else {
            return null;
        }
    }

    /**
     * While enabled, an id outside 0 to 13 leaves name null, which shows as "null" in the summary.
     */
    public static String getRecordName(int id) {
        String name = null;
        if (isEnabled()) {
            switch (id) {
                case 0:
                    name = "GET계정동기화정보";
                    break;
                case 1:
                    name = "GET마지막읽은위치";
                    break;
                case 2:
                    name = "GETnSAVE북마크정보";
                    break;
                case 3:
                    name = "GET주석정보";
                    break;
                case 4:
                    name = "주석병합_GET마지막북마크";
                    break;
                case 5:
                    name = "북마크_주석정보_JSON생성";
                    break;
                case 6:
                    name = "북마크업덃n읽은위치병합";
                    break;
                case 7:
                    name = "EPUB UNDRM";
                    break;
                case 8:
                    name = "EPUB FILE 전체오픈";
                    break;

                // FIRST ONLY
                case 9:
                    name = "EPUB UNDRM FIRSTONLY";
                    break;
                case 10:
                    name = "EPUB FILE 전체오픈FIRSTONLY";
                    break;
                case 11:
                    name = "EPUB 로딩 속도 : ";
                    break;
                case 12:
                    name = "도서 읽은 속도 : ";
                    break;
                case 13:
                    name = "EPUB 챕터 로딩 속도 : ";
                    break;
            }
        } else {
            name = "";
        }

        return name;
    }

    /**
     * The list is sorted in place, then each record becomes one line of the form "id)label[ms]",
     * for example "12)도서 읽은 속도 : [3500]".
     */
    public static String buildRecordSummary() {
        String recordSummary = "";
        if (isEnabled()) {
            List<TimeRecord> records = getRecords();

            // 정렬
            Collections.sort(records, new Comparator<TimeRecord>() {
                @Override
                public int compare(TimeRecord o1, TimeRecord o2) {
                    // Orders records by ascending id; equal ids compare as 0.
                    return (o1.getId() < o2.getId()) ? -1 : (o1.getId() > o2.getId()) ? 1 : 0;
                }
            });

            for (TimeRecord record : records) {
                recordSummary += record.getId() + ")" + getRecordName(record.getId()) + "[" + record.getElapsedTime() + "]" + "\n";
            }
        }
        return recordSummary;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Five taps that all fall within 1000 ms of the first tap open the summary. The first tap
     * stores the burst start and the fifth checks the span. Because lastClickTime is 0 between
     * bursts, the gap test always clears the count before a new burst begins. The method always
     * returns false, so the view still receives the touch.
     */
    public static boolean onTouch(View view, MotionEvent event, AlertDialog.Builder builder) {
        // 터치 이벤트 처리
        if (isEnabled()) {
            // 현재 시간 가져오기
            long currentTime = TimeUtil.now();

            // 마지막 클릭 시간과의 차이가 1000ms (1초)를 넘는 경우 클릭 횟수 초기화
            if (currentTime - lastClickTime > 1000) {
                clickCount = 0; // 클릭 횟수 초기화
                lastClickTime = 0; // 클릭 시간 초기화
            }

            // 클릭 횟수 증가
            clickCount++;

            // 클릭 횟수가 5를 넘으면 초기화
            if (clickCount > 5) {
                clickCount = 0; // 클릭 횟수 초기화
                lastClickTime = 0; // 클릭 시간 초기화
            }

            switch (clickCount) {
                case 1:
                    lastClickTime = TimeUtil.now();
                    break;
                case 5:
                    clickCount = 0; // 클릭 횟수 초기화
                    // The span is measured from the first tap, so all five taps must land within
                    // one second in total.
                    if (TimeUtil.now() - lastClickTime <= 1000) {
                        showSummaryDialog(builder); // 모달창 표시
                    }
                    lastClickTime = 0; // 클릭 시간 초기화
                    break;
            }

            // 이벤트 처리 완료
            return false;
        }
        return false;
    }

    /**
     * Clears the list even while the tracker is disabled.
     */
    public static void clearRecords() {
        records.clear();
    }

    /**
     * Disabling does not clear the records; enabling the tracker again makes the earlier records
     * visible once more.
     */
    public static void setEnabled(boolean enabled) {
        ReadingTimeTracker.enabled = enabled;
    }

    /**
     * The builder comes from the caller, usually via createDialogBuilder, and show() both builds
     * and displays the dialog.
     */
    public static void showSummaryDialog(AlertDialog.Builder builder) {
        if (isEnabled()) {
            String summary = buildRecordSummary();
            // 모달창 생성 및 설정
            builder.setTitle("경과 시간 알림")
                    .setMessage(summary)
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Confirming also closes any open tap burst, so stray taps do not
                            // carry over into the next gesture.
                            clickCount = 0; // 클릭 횟수 초기화
                            lastClickTime = 0; // 클릭 시간 초기화
                            dialog.dismiss(); // 모달창 닫기
                        }
                    });

            // 모달창 생성 및 표시
            builder.create();
            builder.show();
        }
    }
}
