package com.fenvovik.ebook.common.b2c.store.parser.engine;

import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Contract for a store XML reader: loadXml fills both results, and the getters are read only after
 * it returns.
 */
public interface IXmlParser {
    /**
     * xml 데이타를 로딩함
     * @throws UnknownHostException
     * @throws SocketTimeoutException
     * @throws Exception
     */
    public void loadXml() throws UnknownHostException, SocketTimeoutException, Exception;

    /**
     * 1depth 데이타 리턴
     */
    public XmlStoreParserDataSub getXmlStoreParserData();

    /**
     * 2depth 데이타 리턴
     */
    public ArrayList<XmlStoreParserDataSub> getXmlStoreParserList();
}
