/*
 * Holds one e-book's metadata and reading state as plain fields, and passes it between Android
 * components through the Parcelable contract. getInstance hands out one shared instance whose
 * fields are changed through the setters and cleared by reset. writeToParcel and the CREATOR
 * produce separate copies on the receiving side. writeToParcel and readFromParcel must visit the
 * same 31 values in the same order, because a Parcel carries no field names and a mismatch shifts
 * every later value.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.info;

import android.os.Parcel;
import android.os.Parcelable;

public class BookInfo2 implements Parcelable {

    /**
     * Plain, non-volatile fields with unsynchronized accessors. The shared instance is changed in
     * place, so a change made through one reference is seen by every other holder of getInstance.
     */
    private String filePath;
    private String fileName;
    private long fileSize;
    private long lastModified;
    private String title;
    private String author;
    private String publisher;
    private String bookCode;
    private String isbn;
    private String description;
    private String language;
    private String copyright;
    private long lastReadTime;
    private String coverPath;

    private String sourceUrl;
    private String hash;
    private String encryptionKey;

    private String category;
    private String series;
    private String edition;
    private String bookmarkData;

    private String memo;
    private String tag;
    private String rating;
    private String review;
    private String readingMode;
    private String note;
    private String startDate;
    private String endDate;

    /**
     * Starts at 0 and is written first, together with pageCount, as an int. This class never
     * interprets its value.
     */
    private int bookType;

    /**
     * 페이지 수
     */
    private int pageCount;

    /**
     * Lazy holder idiom: the JVM initializes this nested class, and so creates INSTANCE, only on
     * the first getInstance call. Class initialization guarantees this happens once, even across
     * threads.
     */
    private static final class InstanceHolder {
        private static final BookInfo2 INSTANCE = new BookInfo2();
    }

    /**
     * Private, so outside code can get an instance only through getInstance or the CREATOR. Every
     * field starts at its Java default (null, 0 or 0L), which differs from the values reset
     * assigns to several strings.
     */
    private BookInfo2() {
        // Do nothing.
    }

    /**
     * Used only by CREATOR. It builds a fresh, independent object rather than filling the shared
     * singleton, so unparcelled data does not reach getInstance callers.
     */
    private BookInfo2(Parcel source) {
        readFromParcel(source);
    }

    public static BookInfo2 getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Parcel 로부터 데이터를 복원한다.
     *
     * @param source Parcel
     */
    private void readFromParcel(Parcel source) {
        // Reads must mirror writeToParcel exactly in type and order: the two ints first, then
        // strings with longs at fixed positions. For example, if fileSize were read before
        // publisher, readLong would consume publisher's encoded bytes and misalign every later
        // field. Strings written as null come back as null.
        bookType = source.readInt();
        pageCount = source.readInt();

        title = source.readString();
        author = source.readString();
        bookCode = source.readString();
        publisher = source.readString();

        fileSize = source.readLong();
        filePath = source.readString();
        fileName = source.readString();
        isbn = source.readString();
        lastModified = source.readLong();
        coverPath = source.readString();
        language = source.readString();
        lastReadTime = source.readLong();

        sourceUrl = source.readString();
        hash = source.readString();
        encryptionKey = source.readString();

        category = source.readString();
        description = source.readString();
        series = source.readString();
        edition = source.readString();
        copyright = source.readString();
        readingMode = source.readString();
        bookmarkData = source.readString();
        note = source.readString();
        memo = source.readString();
        startDate = source.readString();
        endDate = source.readString();
        tag = source.readString();
        rating = source.readString();
        review = source.readString();
    }

    /**
     * Returns 0 because no field is a file descriptor, so the CONTENTS_FILE_DESCRIPTOR bit is not
     * set.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 현재 클래스 객체를 Parcel 로 직렬화 한다.
     *
     * @param dest  Parcel
     * @param flags 직렬화 플래그
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A field added here must be inserted at the same position in readFromParcel. Edition is
        // included, so a parcelled copy carries it even though reset leaves it alone.
        dest.writeInt(bookType);
        dest.writeInt(pageCount);

        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(bookCode);
        dest.writeString(publisher);

        dest.writeLong(fileSize);
        dest.writeString(filePath);
        dest.writeString(fileName);
        dest.writeString(isbn);
        dest.writeLong(lastModified);
        dest.writeString(coverPath);
        dest.writeString(language);
        dest.writeLong(lastReadTime);

        dest.writeString(sourceUrl);
        dest.writeString(hash);
        dest.writeString(encryptionKey);

        dest.writeString(category);
        dest.writeString(description);
        dest.writeString(series);
        dest.writeString(edition);
        dest.writeString(copyright);
        dest.writeString(readingMode);
        dest.writeString(bookmarkData);
        dest.writeString(note);
        dest.writeString(memo);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(tag);
        dest.writeString(rating);
        dest.writeString(review);
    }

    /**
     * Parcel를 생성하여 클래스(BookInfo2)에 매핑한다.
     */
    public static final Creator<BookInfo2> CREATOR = new Creator<BookInfo2>() {
        /**
         * Parcel에서 BookInfo2 객체를 생성한다.
         *
         * @param source Parcel
         * @return BookInfo2
         */
        @Override
        public BookInfo2 createFromParcel(Parcel source) {
            // Delegates to the private Parcel constructor, so each call yields a new object
            // distinct from the singleton.
            return new BookInfo2(source);
        }

        @Override
        public BookInfo2[] newArray(int size) {
            // Returns an array of nulls that the Parcel framework fills element by element.
            return new BookInfo2[size];
        }
    };

    // edition is intentionally left as it is
    public void reset() {
        // Clears the shared instance in place, so every holder of getInstance sees the cleared
        // values. Numeric fields return to 0, while several string fields below get empty strings
        // instead of null.
        bookType = 0;
        pageCount = 0;

        title = null;
        author = null;
        bookCode = null;
        publisher = null;

        fileSize = 0L;
        filePath = null;
        fileName = null;
        isbn = null;
        lastModified = 0L;
        coverPath = null;
        language = null;
        lastReadTime = 0L;

        sourceUrl = null;
        hash = null;
        encryptionKey = null;

        category = null;
        description = null;
        series = null;
        // After reset, getCopyright, getNote, getMemo, getStartDate, getTag and getRating return
        // an empty string. getTitle, getEndDate, getReview and the other cleared strings return
        // null, so callers must handle both.
        copyright = "";
        // readingMode receives the literal "N" rather than null; it is the only non-empty value
        // reset assigns.
        readingMode = "N";
        bookmarkData = null;
        note = "";
        memo = "";
        startDate = "";
        endDate = null;
        tag = "";
        rating = "";
        review = null;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getBookCode() {
        return bookCode;
    }

    public void setBookCode(String bookCode) {
        this.bookCode = bookCode;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getEncryptionKey() {
        return encryptionKey;
    }

    /**
     * Stored as given, and written into every Parcel that writeToParcel produces along with the
     * other fields.
     */
    public void setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReadingMode() {
        return readingMode;
    }

    public void setReadingMode(String readingMode) {
        this.readingMode = readingMode;
    }

    public String getBookmarkData() {
        return bookmarkData;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public String getStartDate() {
        return startDate;
    }

    /**
     * No format check is made; any string, including null, is stored as given and parcelled
     * unchanged.
     */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * Can return null both on a fresh instance and after reset, unlike getStartDate, which reset
     * sets to an empty string.
     */
    public String getEndDate() {
        return this.endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

}
