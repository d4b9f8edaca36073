/*
 * Turns a query string of key=value pairs into a SchemeParams object. load passes the string to
 * parseQuery, which builds a QueryMap; buildBookParams then copies every recognised key through
 * its setter. The result goes into the public book field and true is returned, while any exception
 * is logged and yields false. QueryMap keeps its map in a static field and its lookups are static,
 * so a QueryMap must be constructed before hasParam or getParam is used. All parsers share the map
 * of the most recently constructed one.
 */
package com.fenvovik.ebook.common.b2c.util;

import java.util.HashMap;

import logging.AppLog;

public class BookParamParser {
    /**
     * Null until a load succeeds; a failed load keeps whatever value it held before.
     */
    public SchemeParams book;
    
    /**
     * Absent keys leave the SchemeParams field at its default. A key present with an empty value,
     * such as "title=" or a bare "title", still calls the setter with "", because hasParam only
     * checks for null.
     */
    private SchemeParams buildBookParams(QueryMap qm) {
        SchemeParams book = new SchemeParams();

        if (qm.hasParam("order_no"))
            book.setOrderNo(qm.getParam("order_no"));
        if (qm.hasParam("order_seq"))
            book.setOrderSeq(qm.getParam("order_seq"));
        if (qm.hasParam("barcode"))
            book.setBarcode(qm.getParam("barcode"));
        if (qm.hasParam("class_code"))
            book.setClassCode(qm.getParam("class_code"));
        if (qm.hasParam("class_name"))
            book.setClassName(qm.getParam("class_name"));
        if (qm.hasParam("title"))
            book.setTitle(qm.getParam("title"));
        if (qm.hasParam("author"))
            book.setAuthor(qm.getParam("author"));
        if (qm.hasParam("publisher"))
            book.setPublisher(qm.getParam("publisher"));
        if (qm.hasParam("page"))
            book.setPage(qm.getParam("page"));
        if (qm.hasParam("cover_url"))
            book.setCoverUrl(qm.getParam("cover_url"));
        // userId can come from four keys, checked in the order userId, user_id, memberId,
        // memberid. When several are present the last one checked wins, so "userId=a&memberid=b"
        // gives "b".
        if (qm.hasParam("userId"))
            book.setUserId(qm.getParam("userId"));
        if (qm.hasParam("saveId"))
            book.setSaveId(qm.getParam("saveId"));
        if (qm.hasParam("savePassword"))
            book.setSavePassword(qm.getParam("savePassword"));
        if (qm.hasParam("userPassword"))
            book.setUserPassword(qm.getParam("userPassword"));
        if (qm.hasParam("user_id"))
            book.setUserId(qm.getParam("user_id"));
        if (qm.hasParam("passwd"))
            book.setPasswd(qm.getParam("passwd"));
        if (qm.hasParam("logout"))
            book.setLogout(qm.getParam("logout"));
        // epub_file_size is checked after epubFileSize, so it overrides it when both are sent.
        if (qm.hasParam("epubFileSize"))
            book.setEpubFileSize(qm.getParam("epubFileSize"));
        if (qm.hasParam("url"))
            book.setUrl(qm.getParam("url"));
        if (qm.hasParam("param"))
            book.setParam(qm.getParam("param"));
        if (qm.hasParam("cate_code"))
            book.setCateCode(qm.getParam("cate_code"));
        if (qm.hasParam("sub_barcode"))
            book.setSubBarcode(qm.getParam("sub_barcode"));
        if (qm.hasParam("memberId"))
            book.setUserId(qm.getParam("memberId"));
        if (qm.hasParam("memberid"))
            book.setUserId(qm.getParam("memberid"));

        if (qm.hasParam("service_type"))
            book.setServiceType(qm.getParam("service_type"));
        if (qm.hasParam("epub_file_size"))
            book.setEpubFileSize(qm.getParam("epub_file_size"));
        if (qm.hasParam("end_date"))
            book.setEndDate(qm.getParam("end_date"));
        if (qm.hasParam("is_exist_epub"))
            book.setIsExistEpub(qm.getParam("is_exist_epub"));
        if (qm.hasParam("is_exist_pdf"))
            book.setIsExistPdf(qm.getParam("is_exist_pdf"));
        if (qm.hasParam("epub_file_size"))
            book.setEpubFileSize(qm.getParam("epub_file_size"));
        if (qm.hasParam("pdf_file_size"))
            book.setPdfFileSize(qm.getParam("pdf_file_size"));
        if (qm.hasParam("stp"))
            book.setStp(qm.getParam("stp"));
        if (qm.hasParam("sd"))
            book.setSd(qm.getParam("sd"));
        if (qm.hasParam("rep_barcode"))
            book.setRepBarcode(qm.getParam("rep_barcode"));
        if (qm.hasParam("rep_title"))
            book.setRepTitle(qm.getParam("rep_title"));
        if (qm.hasParam("tts_yn"))
            book.setTtsYn(qm.getParam("tts_yn"));
        // A value that does not parse as an int, e.g. "div_seq=abc" or "div_seq=", sets 0 rather
        // than failing the load.
        if (qm.hasParam("div_seq"))
            try{
                book.setDivSeq(Integer.parseInt(qm.getParam("div_seq")));
            }catch(Exception e){
                book.setDivSeq(0);
            }

        if (qm.hasParam("eduPdf_file_yn"))
            book.setEduPdfFileYn(qm.getParam("eduPdf_file_yn"));

        if (qm.hasParam("eduPdf_file_size"))
            book.setEduPdfFileSize(qm.getParam("eduPdf_file_size"));

        if (qm.hasParam("file_type"))
            book.setFileType(qm.getParam("file_type"));
        if (qm.hasParam("is_exist_zip"))
            book.setIsExistZip(qm.getParam("is_exist_zip"));
        if (qm.hasParam("zipFileSize"))
            book.setZipFileSize(qm.getParam("zipFileSize"));
        if (qm.hasParam("pageDirection"))
            book.setPageDirection(qm.getParam("pageDirection"));
        if (qm.hasParam("pageScroll"))
            book.setPageScroll(qm.getParam("pageScroll"));
        if (qm.hasParam("dwldExcpYn"))
            book.setDwldExcpYn(qm.getParam("dwldExcpYn"));
        if (qm.hasParam("dwldUrl"))
            book.setDwldUrl(qm.getParam("dwldUrl"));

        if (qm.hasParam("samYn"))
            book.setSamYn(qm.getParam("samYn"));

        if (qm.hasParam("audioYn"))
            book.setAudioYn(qm.getParam("audioYn"));

        if (qm.hasParam("totPlayTime"))
            book.setTotPlayTime(qm.getParam("totPlayTime"));

        if (qm.hasParam("playTime"))
            book.setPlayTime(qm.getParam("playTime"));

        if (qm.hasParam("voiceActorNm"))
            book.setVoiceActorNm(qm.getParam("voiceActorNm"));

        if(qm.hasParam("einkUrl"))
            book.setEinkUrl(qm.getParam("einkUrl"));

        if(qm.hasParam("storeUrl"))
            book.setStoreUrl(qm.getParam("storeUrl"));
            
        return book;
    }

    /**
     * A null url throws inside QueryMap, is logged and returns false. book is assigned only after
     * buildBookParams finishes, so a failure never leaves it half-filled.
     */
    private boolean parseQuery(String url) {
        try {
        	QueryMap qm = new QueryMap(url);
            book = buildBookParams(qm);
            return true;
        } catch (Exception e) {
            AppLog.errorWithTrace(null, e);
            return false;
        }
    }
    
    static class QueryMap {
        /**
         * Shared by every instance; each constructor replaces it.
         */
        private static HashMap<String, String> params;
        
        public QueryMap(String url) {
            // Clearing empties the previous map before the new one is built; if parsing then
            // throws, the field keeps that emptied map.
            if(params != null){
                params.clear();
            }
            params = parseParams(url);
        }
        
        public static String getParam(String key) {
            // A null or empty key gives null, even though an empty query stores the key "".
            if (key == null || "".equals(key)) {
                return null;
            }
            
            return params.get(key);
        }
        
        public static boolean hasParam(String key) {
            // A missing key or a null key gets null from the map, so both report false. Throws
            // NullPointerException if no QueryMap has been constructed yet.
            return (params.get(key) != null);
        }

        /**
         * Splits on '&' and then the first '='. For example, "a=1&b&c=x=y" gives a to "1", b to ""
         * and c to "x=y". A repeated key keeps its last value. An empty query yields the single key "" with
         * value "".
         */
        private HashMap<String, String> parseParams(String query) {
            HashMap<String, String> retMap = new HashMap<String, String>();

            for(String pair : query.split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length >= 2){
                    retMap.put(keyValue[0], keyValue[1]);
                }else{
                    retMap.put(keyValue[0], "");
                }
            }
            return retMap;
        }
        
    }
    
    /**
     * Public entry point; the parsed values are read afterwards from book.
     */
    public boolean load(String url) {
        return parseQuery(url);
    }
    
}
