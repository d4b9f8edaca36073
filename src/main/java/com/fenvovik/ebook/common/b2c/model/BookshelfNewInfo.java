package com.fenvovik.ebook.common.b2c.model;

import bookshelf.menu.BookshelfViewHolder;

import java.io.Serializable;

/**
 * Local bookshelf record. The two shorter constructors do not set oid, bookCount or the three
 * flags, so these start at 0 and false.
 */
public class BookshelfNewInfo implements Serializable {
    public int oid;
    public String user_id;                  // 유저키
    public String bookshelfSeq;             // 책장 시퀀스
    public String bookshelfName;            // 책장 이름
    public String arngNo;                   // 정렬번호
    public String dltYn;                    // 삭제여부
    public String deviceChgeDttm;           // 단말 변경 일시
    public String serverChgeDttm;           // 서버 변경 일시
    public int bookCount;                   // 책장 내 책 갯수

    public boolean deleteFlag;              // 삭제 여부 플래그
    public boolean changeFlag;              // 책장 record 변경 여부 플래그
    public boolean isChecked;               // 책장 선택 여부
    

    public BookshelfViewHolder viewHolder;  // 이 책장을 표시하는 viewHolder

    public BookshelfNewInfo() {
    }

    // 신규 책장 데이터를 만들 때 사용한다.
    public BookshelfNewInfo(String user_id, String bookshelfName, String deviceChgeDttm) {
        // The seq, sort number and server time start as "" rather than null, so string calls on
        // them don't throw right after construction. oid stays 0.
        this.user_id = user_id;                 // 이 책장을 소유한 사용자의 키
        this.bookshelfSeq = "";                 // 책장 시퀀스는 공백으로 시작한다
        this.bookshelfName = bookshelfName;     // 책장 이름
        this.arngNo = "";                       // 정렬번호는 공백으로 시작한다
        this.dltYn = "N";                       // 삭제여부는 항상 N값을 가진다
        this.deviceChgeDttm = deviceChgeDttm;   // 단말 변경 일시
        this.serverChgeDttm = "";               // 서버 변경 일시는 공백으로 시작한다
    }

    // 삭제여부를 지정하여 책장 데이터를 만들 때 사용한다.
    public BookshelfNewInfo(String user_id, String bookshelfName, String dltYn, String deviceChgeDttm) {
        // Same as the three-argument constructor, except dltYn comes from the caller unchecked and
        // may be null.
        this.user_id = user_id;                 // 이 책장을 소유한 사용자의 키
        this.bookshelfSeq = "";                 // 책장 시퀀스는 공백으로 시작한다
        this.bookshelfName = bookshelfName;     // 책장 이름
        this.arngNo = "";                       // 정렬번호는 공백으로 시작한다
        this.dltYn = dltYn;                     // 삭제여부
        this.deviceChgeDttm = deviceChgeDttm;   // 단말 변경 일시
        this.serverChgeDttm = "";               // 서버 변경 일시는 공백으로 시작한다
    }

    /**
     * Full constructor that copies every column as given and checks nothing. bookCount, the flags
     * and viewHolder keep their defaults.
     */
    public BookshelfNewInfo(int oid, String user_id, String bookshelfSeq, String bookshelfName, String arngNo, String dltYn, String deviceChgeDttm, String serverChgeDttm) {
        this.oid = oid;
        this.user_id = user_id;
        this.bookshelfSeq = bookshelfSeq;
        this.bookshelfName = bookshelfName;
        this.arngNo = arngNo;
        this.dltYn = dltYn;
        this.deviceChgeDttm = deviceChgeDttm;
        this.serverChgeDttm = serverChgeDttm;
    }


    public String getArngNo() {
        return arngNo;
    }

    public String getBookshelfName() {
        return bookshelfName;
    }

    public String getBookshelfSeq() {
        return bookshelfSeq;
    }

    public String getDeviceChgeDttm() {
        return deviceChgeDttm;
    }

    public String getDltYn() {
        return dltYn;
    }

    public String getServerChgeDttm() {
        return serverChgeDttm;
    }

    public void setArngNo(String arngNo) {
        this.arngNo = arngNo;
    }

    public void setBookshelfName(String bookshelfName) {
        this.bookshelfName = bookshelfName;
    }

    public void setBookshelfSeq(String bookshelfSeq) {
        this.bookshelfSeq = bookshelfSeq;
    }

    public void setDeviceChgeDttm(String deviceChgeDttm) {
        this.deviceChgeDttm = deviceChgeDttm;
    }

    public void setDltYn(String dltYn) {
        this.dltYn = dltYn;
    }

    public void setServerChgeDttm(String serverChgeDttm) {
        this.serverChgeDttm = serverChgeDttm;
    }

    @Override
    public String toString() {
        // Leaves out oid, bookCount, the flags and viewHolder. Null fields print as "null".
        return "bookshelfSeq = " + bookshelfSeq + "     bookshelfName = " + bookshelfName + "     arngNo = " + arngNo + "     dltYn = " + dltYn + "     " +
                "deviceChgeDttm = " + deviceChgeDttm + "     serverChgeDttm = " + serverChgeDttm + "     user_id = " + user_id;
    }

}
