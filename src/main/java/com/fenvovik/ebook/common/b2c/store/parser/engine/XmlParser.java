/*
 * Turns an XML response read from a stream into XmlStoreParserDataSub objects using a pull parser.
 * loadXml walks the document and passes each start tag to getChnelFirstData, which fills one
 * top-level object from flat tags and hands items blocks to getItems and item blocks to getItem.
 * Every handler moves the same parser and must leave it on the end tag of what it read, so
 * loadXml's next step continues with the following content. Items headers and item entries go into
 * one list in document order, with each header placed just before its own items.
 * getXmlStoreParserSubData later cuts that list into sections by header type.
 */
package com.fenvovik.ebook.common.b2c.store.parser.engine;

import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * An instance is meant to parse one stream; parserList only grows and xmlStoreParserData is
 * created once, so neither is reset between loadXml calls.
 */
public class XmlParser implements IXmlParser {

    /**
     * Last event seen by the parser; loadXml, getItems and getItem all write it, and its initial 0
     * equals START_DOCUMENT.
     */
    public int parserEvent = 0; //파서이벤트
    public XmlPullParserFactory factory;
    /**
     * Single cursor shared by every read method, so whichever method runs moves the read position
     * for all the others.
     */
    public XmlPullParser parser;

    /**
     * Created on the first start tag that reaches getChnelFirstData, so it stays null until
     * loadXml meets a start tag; a repeated top-level tag overwrites the earlier value.
     */
    public XmlStoreParserDataSub xmlStoreParserData = null; //1DEPTH 데이타
    /**
     * For an items block that holds items, the header entry comes first and then one entry per
     * item; an item outside any items block is appended with no header before it.
     */
    public ArrayList<XmlStoreParserDataSub> parserList = new ArrayList<XmlStoreParserDataSub>(); //2DEPTH 데이타


    /**
     * 생성자
     * @param in
     */
    public XmlParser(InputStream in) {
        // Namespace awareness makes getName return local names without a prefix, and a null
        // encoding in setInput lets the parser detect the encoding from the stream.
        try {
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            parser = factory.newPullParser();
            parser.setInput(in, null);
            parserEvent = parser.getEventType();
        }catch (Exception e){
            // Setup failures are discarded without any report, so parser can be left null or
            // without input, and the problem only shows up once loadXml uses it.
            ;
        }
    }
    
    /**
     * No parser is created here; such an instance can still call getXmlStoreParserSubData, which
     * reads only its argument, but parser must be assigned before loadXml.
     */
    public XmlParser() {}

    @Override
    public XmlStoreParserDataSub getXmlStoreParserData() {
        // Null until loadXml has seen at least one start tag.
        return xmlStoreParserData;
    }

    @Override
    public ArrayList<XmlStoreParserDataSub> getXmlStoreParserList() {
        // Returns the live list rather than a copy, so later parsing and any changes by the caller
        // act on the same object.
        return parserList;
    }


    /**
     * Only start tags trigger work; nested content a handler has already consumed is skipped
     * because the handler leaves the parser past it. Exceptions from parser.next here reach the
     * caller, while errors inside the handlers are swallowed.
     */
    @Override
    public void loadXml() throws UnknownHostException, SocketTimeoutException, Exception {

        while(parserEvent != XmlPullParser.END_DOCUMENT){
            switch (parserEvent) {
                case XmlPullParser.START_DOCUMENT :break;
                case XmlPullParser.END_DOCUMENT : break;
                // Every start tag is passed on, including the root; tags with no branch in
                // getChnelFirstData do nothing, and the next call steps into their children.
                case XmlPullParser.START_TAG    : getChnelFirstData();break;
                case XmlPullParser.END_TAG      : break;
            }

            // After a handler the parser sits on the end tag it finished with, for example </code>
            // after getTagText or </items> after getItems, so next moves on instead of reading the
            // same element again.
            parserEvent = parser.next();
        }
    }

    /**
     * Chnel_First 하부의 값들 읽는다.
     */
    public void getChnelFirstData(){
        // Tags are matched by exact, case-sensitive local name; a title reaches this branch only
        // outside an item, because getItem consumes titles inside items itself.
        try{
            // Creating the object here means an empty or failed document leaves the field null
            // rather than pointing to an empty object.
            if(xmlStoreParserData == null){
                xmlStoreParserData = new XmlStoreParserDataSub();
            }

            // -> 1depth 정보
            if (parser.getName().equals("code")) {
                xmlStoreParserData.strCode = getTagText();
            } else if (parser.getName().equals("message")) {
                xmlStoreParserData.strMessage = getTagText();
            } else if (parser.getName().equals("elapsed_time")) {
                xmlStoreParserData.strElapsedtime = getTagText();
            } else if (parser.getName().equals("title")) {
                xmlStoreParserData.strTitle = getTagText();
            } else if (parser.getName().equals("description")) {
                xmlStoreParserData.strDescription = getTagText();
            } else if (parser.getName().equals("age")) {
                xmlStoreParserData.strAge = getTagText();
            }

            // -> 2depth 정보
            else if (parser.getName().equals("items")) {
                // The parser is still on the <items> start tag, where getItems reads the type
                // attribute before descending.
                getItems(); //1depth -> items 정보
            } else if (parser.getName().equals("item")) {
                // An item met outside an items block is appended to parserList with no header
                // entry before it.
                getItem(); //1depth -> item 정보
            }
        }catch (Exception e){
            // An exception leaves xmlStoreParserData partly filled and returns to loadXml, which
            // keeps reading from wherever the parser stopped.
            ;
        }
    }


    /**
     * Entered on an <items> start tag and, on normal completion, returns on the matching </items>.
     * Example: <items type="new"><count>2</count><item/><item/></items> appends [header(type new,
     * count 2), item, item] to parserList.
     */
    public void getItems(){
        try{
            // One header object is made per items block, and only its mXis part is filled here.
            XmlStoreParserDataSub xmlStoreParserDataSub = new XmlStoreParserDataSub(); // items에 있는 정보
            boolean bTotal = true; // items 정보를 첫 item 앞에 한 번만 추가
            boolean bItem  = true; // item 없이 items 정보만 있는 경우

            // A missing type attribute gives null, and getXmlStoreParserSubData skips such headers
            // when looking for sections.
            xmlStoreParserDataSub.mXis.setType(parser.getAttributeValue(null, "type"));
            // nextTag skips whitespace and stops at the next start or end tag, so the loop ends at
            // the first end tag after a fully read child, which is </items>; non-whitespace text
            // between children makes nextTag throw.
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                if(parserEvent == XmlPullParser.END_TAG ){
                    if(parser.getName().equals("items")){
                        break; // items 종료
                    }
                }


                // -> items 하부 정보 읽어온다.
                if(parser.getName().equals("count")){
                    xmlStoreParserDataSub.mXis.setCount(getTagText());
                }
                else if (parser.getName().equals("totalCount")   ||
                		 parser.getName().equals("total_count")    )  {
                    // Both spellings of the total count tag fill the same field.
                    xmlStoreParserDataSub.mXis.setTotalCount(getTagText());
                }
                else if (parser.getName().equals("cash")   ) {
                    xmlStoreParserDataSub.mXis.setCash(getTagText());
                }
                else if (parser.getName().equals("deposit")  ) {
                    xmlStoreParserDataSub.mXis.setDeposit(getTagText());
                }
                else if (parser.getName().equals("coupon")   ) {
                    xmlStoreParserDataSub.mXis.setCoupon(getTagText());
                }
                else if (parser.getName().equals("couponType")   ) {
                    xmlStoreParserDataSub.mXis.setCouponType(getTagText());
                }
                else if (parser.getName().equals("fenvovik_cash")) {
                    xmlStoreParserDataSub.mXis.setFenvovikCash(getTagText());
                }
                else if (parser.getName().equals("order_no")   ) {
                    xmlStoreParserDataSub.mXis.setOrderNo(getTagText());
                }
                else if (parser.getName().equals("date")) {
                    xmlStoreParserDataSub.mXis.setRegDate(getTagText());
                }
                else if (parser.getName().equals("price")) {
                    xmlStoreParserDataSub.mXis.setPrice(getTagText());
                }
                else if (parser.getName().equals("payment_type")) {
                    xmlStoreParserDataSub.mXis.setPaymentType(getTagText());
                }
                else if (parser.getName().equals("eventImgUrl_sub")) {
                    xmlStoreParserDataSub.mXis.setEventImgUrlSub(getTagText());
                }
                else if (parser.getName().equals("content")) {
                    xmlStoreParserDataSub.mXis.setContent(getTagText());
                }

                else if (parser.getName().equals("max_item_position")) {
                    xmlStoreParserDataSub.mXis.setMaxItemPosition(getTagText());
                }
                else if (parser.getName().equals("current_item_position")) {
                    xmlStoreParserDataSub.mXis.setCurrentItemPosition(getTagText());
                }

                //-> items 의 종속-> 정보
                else if(parser.getName().equals("item")) {
                	// Once any item is seen, the header is no longer added at the end of the
                	// block, which prevents it from appearing twice.
                	bItem = false;
                	
                    if(bTotal){
                        // The header is added by reference before the first item, so header tags
                        // that come after the items still update the stored entry.
                        parserList.add(xmlStoreParserDataSub);
                        bTotal = false;
                    }
                               	
                    // getItem returns on </item>, leaving the parser on that tag for nextTag.
                    getItem();
                }
                else {
                    // Reading the text of an unknown tag moves the parser to its end tag, so
                    // nextTag continues with the next sibling.
                    getTagText();
                }
                // Records the event the child left behind, normally END_TAG, for the check at the
                // top of the next iteration.
                parserEvent = parser.getEventType();
            }
            if(bItem){
                // A block with no items still adds its header, so every items block that completes
                // normally contributes exactly one header entry.
                parserList.add(xmlStoreParserDataSub);
            } 
        }catch (Exception e){
            // On an exception the rest of the block is abandoned; the header is kept only if an
            // item had already been reached.
            ;
        }
    }


    /**
     * Entered on an <item> start tag and left on its </item>. The local variable hides the field
     * of the same name, so each call builds a new entry and the top-level object is never touched.
     */
    public void getItem(){
        try{
            XmlStoreParserDataSub xmlStoreParserData = new XmlStoreParserDataSub();
            // Same loop contract as in getItems: each child is read up to its end tag, and the
            // first bare end tag, </item>, ends the loop.
            while(parser.nextTag() == XmlPullParser.START_TAG){

                if(parserEvent == XmlPullParser.END_TAG){
                    if(parser.getName().equals("item")){
                        break; // item 종료
                    }
                }



                //-> item에 하부의 정보 읽어온다. 종속항목 없음
                if (parser.getName().equals("barcode")) {
                    // Each value is stored under the item part mXi; the header part mXis of an
                    // item entry is not filled here.
                    xmlStoreParserData.mXi.setBarCode(getTagText());
                }
                else if (parser.getName().equals("class_name")   ) {
                    xmlStoreParserData.mXi.setClassName(getTagText());
                }
                else if (parser.getName().equals("title")  ) {
                    xmlStoreParserData.mXi.setTitle(getTagText());
                }
                else if (parser.getName().equals("cover_url")) {
                    xmlStoreParserData.mXi.setCoverUrl(getTagText());
                }
                else if (parser.getName().equals("author")) {
                    xmlStoreParserData.mXi.setAuthor(getTagText());
                }
                else if (parser.getName().equals("publisher")   ) {
                    xmlStoreParserData.mXi.setPublisher(getTagText());
                }
                else if (parser.getName().equals("reviewLimit")   ) {
                    xmlStoreParserData.mXi.setReviewLimit(getTagText());
                }
                
                else if (parser.getName().equals("page")   ) {
                    // The page tag fills the page count field.
                    xmlStoreParserData.mXi.setPageCount(getTagText());
                }
                else if (parser.getName().equals("price")  ) {
                    xmlStoreParserData.mXi.setPrice(getTagText());
                }
                else if (parser.getName().equals("salePrice")) {
                    xmlStoreParserData.mXi.setSalePrice(getTagText());
                }
                else if (parser.getName().equals("disPoint")) {
                    xmlStoreParserData.mXi.setDisPoint(getTagText());
                }
                else if (parser.getName().equals("listPrice")) {
                    xmlStoreParserData.mXi.setListPrice(getTagText());
                }
                else if (parser.getName().equals("cash")) {
                    xmlStoreParserData.mXi.setCash(getTagText());
                }
                else if (parser.getName().equals("cash_rate")) {
                    xmlStoreParserData.mXi.setCachRate(getTagText());
                }
                else if (parser.getName().equals("book_intro")) {
                    // book_intro fills the field set by setBookInfo, and author_intro below fills
                    // the one set by setAuthorInfo.
                    xmlStoreParserData.mXi.setBookInfo(getTagText());
                }
                else if (parser.getName().equals("deposit")) {
                    // Inside an item, deposit and fenvovik_cash fill the usable-balance fields. The
                    // same names in an items header fill plain fields in mXis.
                    xmlStoreParserData.mXi.setUsableDeposit(getTagText());
                }
                else if (parser.getName().equals("author_intro")) {
                    xmlStoreParserData.mXi.setAuthorInfo(getTagText());
                }
                else if (parser.getName().equals("toc")) {
                    xmlStoreParserData.mXi.setToc(getTagText());
                }
                else if (parser.getName().equals("order_no")) {
                    xmlStoreParserData.mXi.setOrderNo(getTagText());
                }
                else if (parser.getName().equals("order_seq")) {
                    xmlStoreParserData.mXi.setOrderSeq(getTagText());
                }
                else if (parser.getName().equals("down_count")) {
                    xmlStoreParserData.mXi.setDownCount(getTagText());
                }
                else if (parser.getName().equals("max_down_count")) {
                    xmlStoreParserData.mXi.setMaxDownCount(getTagText());
                }
                else if (parser.getName().equals("start_date")) {
                    // start_date and end_date inside an item fill the download period fields, not
                    // the startYmd and endYmd fields below.
                    xmlStoreParserData.mXi.setDownStartDate(getTagText());
                }
                else if (parser.getName().equals("end_date")) {
                    xmlStoreParserData.mXi.setDownEndDate(getTagText());
                }
                else if (parser.getName().equals("file_type")) {
                    xmlStoreParserData.mXi.setDownFileType(getTagText());
                }
                else if (parser.getName().equals("file_size")) {
                    xmlStoreParserData.mXi.setDownFileSize(getTagText());
                }
                else if (parser.getName().equals("date")) {
                    xmlStoreParserData.mXi.setRegDate(getTagText());
                }
                else if (parser.getName().equals("price")) {
                    xmlStoreParserData.mXi.setPrice(getTagText());
                }
                else if (parser.getName().equals("sale_count")) {
                    xmlStoreParserData.mXi.setSaleCount(getTagText());
                }
                else if (parser.getName().equals("purchase_yn")) {
                    xmlStoreParserData.mXi.setPurchaseYn(getTagText());
                }
                else if (parser.getName().equals("bill_key")) {
                    xmlStoreParserData.mXi.setBillKey(getTagText());
                }
                else if (parser.getName().equals("limit_price")) {
                    xmlStoreParserData.mXi.setLimitPrice(getTagText());
                }
                else if (parser.getName().equals("payment_code")) {
                    xmlStoreParserData.mXi.setPaymentCode(getTagText());
                }
                else if (parser.getName().equals("payment_message")) {
                    xmlStoreParserData.mXi.setPaymentMessage(getTagText());
                }
                else if (parser.getName().equals("app_version")) {
                    xmlStoreParserData.mXi.setAppVersion(getTagText());
                }
                else if (parser.getName().equals("new_version_yn")) {
                    xmlStoreParserData.mXi.setNewVersionYn(getTagText());
                }
                else if (parser.getName().equals("class_code")) {
                    xmlStoreParserData.mXi.setClassCode(getTagText());
                }
                else if (parser.getName().equals("join_url")) {
                    xmlStoreParserData.mXi.setJoinUrl(getTagText());
                }

            	else if (parser.getName().equals("author1")) {
                    xmlStoreParserData.mXi.setAuthor1(getTagText());
                }
            	else if (parser.getName().equals("author2")) {
                    xmlStoreParserData.mXi.setAuthor2(getTagText());
                }
            	else if (parser.getName().equals("author3")) {
                    xmlStoreParserData.mXi.setAuthor3(getTagText());
                }
            	else if (parser.getName().equals("author4")) {
                    xmlStoreParserData.mXi.setAuthor4(getTagText());
                }
            	else if (parser.getName().equals("walet_id")) {
                    xmlStoreParserData.mXi.setWalet_id(getTagText());
                }
            	else if (parser.getName().equals("coupon_id")) {
                    xmlStoreParserData.mXi.setCouponId(getTagText());
                }
            	else if (parser.getName().equals("coupon_name")) {
                    xmlStoreParserData.mXi.setCouponName(getTagText());
                }
            	else if (parser.getName().equals("coupon_gb")) {
                    xmlStoreParserData.mXi.setCoupon_gb(getTagText());
                }
            	else if (parser.getName().equals("coupon_amt")) {
                    xmlStoreParserData.mXi.setCouponAmt(getTagText());
                }
            	else if (parser.getName().equals("coupon_start_ymd")) {
                    xmlStoreParserData.mXi.setCouponStartYmd(getTagText());
                }
            	else if (parser.getName().equals("coupon_end_ymd")) {
                    xmlStoreParserData.mXi.setCouponEndYmd(getTagText());
                }
            	else if (parser.getName().equals("coupon_type")) {
                    xmlStoreParserData.mXi.setCouponType(getTagText());
                }
            	else if (parser.getName().equals("rate")) {
                    xmlStoreParserData.mXi.setRate(getTagText());
                }
            	else if (parser.getName().equals("ava_date")) {
                    xmlStoreParserData.mXi.setAvaDate(getTagText());
                }
            	else if (parser.getName().equals("fenvovik_cash")) {
                    xmlStoreParserData.mXi.setUsableFenvovikCash(getTagText());
                }
            	else if (parser.getName().equals("newYn")) {
                    xmlStoreParserData.mXi.setNewYn(getTagText());
                }
            	else if (parser.getName().equals("bestYn")) {
                    xmlStoreParserData.mXi.setBestYn(getTagText());
                }
            	else if (parser.getName().equals("recommend")) {
                    xmlStoreParserData.mXi.setRecommend(getTagText());
                }
            	else if (parser.getName().equals("result")) {
                    xmlStoreParserData.mXi.setResult(getTagText());
                }
            	else if (parser.getName().equals("okCnt")) {
                    xmlStoreParserData.mXi.setOkCnt(getTagText());
                }
            	else if (parser.getName().equals("ok_barcode")) {
                    xmlStoreParserData.mXi.setOk_barcode(getTagText());
                }
            	else if (parser.getName().equals("notCnt")) {
                    xmlStoreParserData.mXi.setNotCnt(getTagText());
                }
            	else if (parser.getName().equals("nok_barcode")) {
                    xmlStoreParserData.mXi.setNok_barcode(getTagText());
                }
            	else if (parser.getName().equals("mobSeq")) {
                    xmlStoreParserData.mXi.setMobSeq(getTagText());
                }
            	else if (parser.getName().equals("startYmd")) {
                    xmlStoreParserData.mXi.setStartYmd(getTagText());
                }
            	else if (parser.getName().equals("endYmd")) {
                    xmlStoreParserData.mXi.setEndYmd(getTagText());
                }
            	else if (parser.getName().equals("content_type")) {
                    xmlStoreParserData.mXi.setContentType(getTagText());
                }
            	else if (parser.getName().equals("content")) {
                    xmlStoreParserData.mXi.setContent(getTagText());
                }
            	else if (parser.getName().equals("event_img_url")) {
                    xmlStoreParserData.mXi.setEventImgUrl(getTagText());
                }
            	else if (parser.getName().equals("contentInfo")) {
                    xmlStoreParserData.mXi.setContentInfo(getTagText());
                }
            	else if (parser.getName().equals("type")) {
                    // The generic type tag is stored as the fenvovik cash type.
                    xmlStoreParserData.mXi.setKyobocashType(getTagText());
                }
            	else if (parser.getName().equals("current_progress")) {
                    xmlStoreParserData.mXi.setCurrentProgress(getTagText());
                }
            	else if (parser.getName().equals("user_id")) {
                    xmlStoreParserData.mXi.setUser_id(getTagText());
                }
            	else if (parser.getName().equals("current_progress_save_flag")) {
                    xmlStoreParserData.mXi.setCurrent_progress_save_flag(getTagText());
                }
            	else if (parser.getName().equals("comment_file_save_flag")) {
                    xmlStoreParserData.mXi.setComment_file_save_flag(getTagText());
                }
            	else if (parser.getName().equals("device_type")) {
                    xmlStoreParserData.mXi.setDevice_type(getTagText());
                }
            	else if (parser.getName().equals("seq")) {
                    xmlStoreParserData.mXi.setSeq(getTagText());
                }
            	else if (parser.getName().equals("reg_date")) {
                    // reg_date and date are different tags here: reg_date fills the notice date
                    // and date fills the general registration date.
                    xmlStoreParserData.mXi.setNoticeRegDate(getTagText());
                }
            	else if (parser.getName().equals("contents")) {
                    xmlStoreParserData.mXi.setContents(getTagText());
                }
            	else if (parser.getName().equals("top_yn")) {
                    xmlStoreParserData.mXi.setTopYn(getTagText());
                }
            	else if (parser.getName().equals("new_flag")) {
                    xmlStoreParserData.mXi.setNewFlag(getTagText());
                }
            	else if (parser.getName().equals("cate_code")) {
                    xmlStoreParserData.mXi.setCateCode(getTagText());
                }
            	else if (parser.getName().equals("sub_barcode")) {
                    xmlStoreParserData.mXi.setSubBarcode(getTagText());
                }
            	else if (parser.getName().equals("status")) {
                    xmlStoreParserData.mXi.setStatus(getTagText());
                }
            	else if (parser.getName().equals("show_end_date_yn")) {
                    xmlStoreParserData.mXi.setShowEndDateYn(getTagText());
                }
            	else if (parser.getName().equals("epub_file_size")) {
                    xmlStoreParserData.mXi.setEpubFileSize(getTagText());
                }
            	else if (parser.getName().equals("epub_file_yn")) {
                    xmlStoreParserData.mXi.setEpubFileYn(getTagText());
                }
            	else if (parser.getName().equals("device_version")) {
                    xmlStoreParserData.mXi.setDeviceVersion(getTagText());
                }
            	else if (parser.getName().equals("force_yn")) {
                    xmlStoreParserData.mXi.setForceYn(getTagText());
                }
            	else if (parser.getName().equals("update_msg")) {
                    xmlStoreParserData.mXi.setUpdateMsg(getTagText());
                }
                
              else {
                    // An unknown tag still has its text consumed, so the parser is on its end tag
                    // before nextTag advances.
                    getTagText(); //readed next tag 
                }
              
                // The parser stays on the current child's end tag so nextTag can move to the
                // following sibling.
                parserEvent = parser.getEventType();
            }
            // The entry is appended only after the loop reaches </item>; if an exception occurs
            // first, the item is dropped entirely.
            parserList.add(xmlStoreParserData);
        }catch (Exception e){
            // Swallowing the exception returns control to the caller, which continues from
            // wherever the parser stopped.
            ;
        }
    }


    /**
     * 현재 태그의 텍스트 값을 읽는다.
     * @return 텍스트가 없으면 빈 문자열
     */
    public String getTagText() {
        // Called with the parser on a start tag. <code>200</code> returns "200" and leaves the
        // parser on </code>; <code/> or <code></code> makes the first next return END_TAG, so ""
        // is returned with the parser already on the end tag.
        String strText = "";
        try{
            // With next, character data and expanded entity references are merged into one TEXT
            // event, so the whole value is read in a single call.
            if (parser.next() == XmlPullParser.TEXT) {
                strText = parser.getText();
                // This second next is what leaves the parser on the end tag that the callers'
                // nextTag loops rely on.
                parser.next(); //태그의 값을 얻은후 종료 태그로 이동한다.
            }
        }catch (XmlPullParserException XPPException) {
            // Errors are only printed; the method still returns either "" or the text read before
            // the failure.
            XPPException.printStackTrace();
        } catch (IOException IOException) {
            IOException.printStackTrace();
        }
        return strText;
    }


    /**
     * Category별로 item값 만들기 (메인에서 사용)
     *
     * @param mainType
     * @param xmlParser
     * @return
     */
    public ArrayList<XmlStoreParserDataSub> getXmlStoreParserSubData(int mainType, ArrayList<XmlStoreParserDataSub> xmlParser){
        // Reads only the list it is given, normally the result of getXmlStoreParserList. Cases 0
        // and 1 take a header plus count items, cases 2 and 3 take everything from the header to
        // the end, and any other mainType or a missing header gives an empty list. The entries are
        // shared with the input list by reference.
        int sotorParserDataSize = 0; //총 아이템수
        int startIndex          = 0; //시작 위치
        int endIndex            = 0; //끝 위치

        // The result is a new list each call, so clearing it right after creation leaves it empty
        // as before.
        ArrayList<XmlStoreParserDataSub> xmlRetParser  = new ArrayList<XmlStoreParserDataSub>();

        xmlRetParser.clear();

        switch(mainType){
            case 0:  //신간
            	if(!xmlParser.isEmpty())
                {
                    //신간, 베스트셀라, 무료책, 단독이벤트 중 신간에 대한 정보 값을 읽어서 index를 얻고 끝 index를 찾는다.
                    for(int i=0; i< xmlParser.size(); i++){
                        // Entries with no type, such as headers without a type attribute, are
                        // skipped.
                        if(xmlParser.get(i).mXis.getType() == null) continue;

                        if(xmlParser.get(i).mXis.getType().equals("new")) //new
                        {
                            // The +1 counts the header itself. For a "new" header at index 3 with
                            // count "2", the size is 3, endIndex becomes 6, and indices 3, 4 and 5
                            // are copied. count must parse as an int, or parseInt throws
                            // NumberFormatException, which this method does not catch.
                            sotorParserDataSize = (Integer.parseInt(xmlParser.get(i).mXis.getCount())+1) ;
                            startIndex          = i;
                            break;
                        }
                    }
                    
                    
                    // With no "new" header, startIndex and the size both stay 0, so endIndex is 0
                    // and nothing is copied.
                    endIndex = startIndex + sotorParserDataSize ;
                    for(int j = startIndex; j<endIndex;j++){
                        // The list must hold count+1 entries from the header onward, or get throws
                        // IndexOutOfBoundsException.
                        xmlRetParser.add(xmlParser.get(j));
                    }

                }


               break;


            case 1: //베스트셀러
                if(!xmlParser.isEmpty())
                {
                    //신간, 베스트셀라, 무료책, 단독이벤트 중 베스트셀라에 대한 정보 값을 읽어서 index를 얻고 끝 index를 찾는다.
                    for(int i=0; i< xmlParser.size(); i++){
                        if(xmlParser.get(i).mXis.getType() == null) continue;

                        //베스트 셀러 총 갯수
                        if(xmlParser.get(i).mXis.getType().equals("best")) //best
                        {
                            // Same rule as the new section: the header plus count entries,
                            // starting at the first "best" header.
                            sotorParserDataSize = (Integer.parseInt(xmlParser.get(i).mXis.getCount())+1) ;
                            startIndex          = i;
                            break;
                        }
                    }

                    
                    // If no "best" header is found, endIndex stays 0 and the result is empty.
                    endIndex = startIndex + sotorParserDataSize ;
                    //베스트셀러 값만 가져오기
                    for(int j = startIndex; j<endIndex;j++){
                        xmlRetParser.add(xmlParser.get(j));
                    }

                }
                break;


            case 2:  //무료책
            	if(!xmlParser.isEmpty())
                {
                        //신간, 베스트셀라, 무료책, 단독이벤트 중 무료책에 대한 정보 값을 읽어서 index를 얻는다.
                        startIndex = xmlParser.size();
                        // startIndex starts at the list size, so if no "free" header is found the
                        // copy loop below copies nothing.
                        for(int i=0; i< xmlParser.size(); i++){
                            if(xmlParser.get(i).mXis.getType() == null) continue;

                            if(xmlParser.get(i).mXis.getType().equals("free")){ //free
                               startIndex = i;
                                break;
                            }
                        }

                        //무료책부터 끝까지 모두 가져오기
                        for(int j=startIndex; j<xmlParser.size(); j++){
                            // Copying runs to the end of the list and ignores count, so later
                            // blocks are included too: for [new, n1, free, f1, event, e1], the
                            // result is [free, f1, event, e1].
                            xmlRetParser.add(xmlParser.get(j));
                        }

                }
                break;

            case 3:  //단독이벤트

            	if(!xmlParser.isEmpty())
                {                  

                        //신간, 베스트셀라, 무료책, 단독이벤트 중 단독이벤트 index값을 읽어서 start index를 얻는다.
                        startIndex = xmlParser.size();
                        // startIndex again defaults to the list size, so no "event" header means
                        // an empty result.
                        for(int i=0; i< xmlParser.size(); i++){
                            if(xmlParser.get(i).mXis.getType() == null) continue;

                            if(xmlParser.get(i).mXis.getType().equals("event")){ //event
                               startIndex = i;
                                break;
                            }
                        }

                        //마지막 단독이벤트 item값 가져오기
                        for(int j=startIndex; j<xmlParser.size(); j++){
                            // Everything from the first "event" header to the end of the list is
                            // copied, including any blocks that follow it.
                            xmlRetParser.add(xmlParser.get(j));
                        }

                }
                break;
        }

        // Empty for an empty input, an unmatched type or a mainType outside 0 to 3.
        return xmlRetParser;
    }

}
