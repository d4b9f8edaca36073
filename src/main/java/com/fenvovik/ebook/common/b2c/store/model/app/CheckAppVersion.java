/*
 * Synchronously requests app version data with a 3000 timeout and returns the first parsed entry,
 * or null when the HTTP return code is not "00200"; the caller's thread blocks for the request.
 */
package com.fenvovik.ebook.common.b2c.store.model.app;

import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequest;
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;

import java.util.ArrayList;

public class CheckAppVersion {
public CheckAppVersion() {
	
}
	
	public XmlStoreParserDataSub checkAppVersion() {
		EbookHttpRequest httpRequest = new EbookHttpRequest();
		httpRequest.setChangeTimeout(3000);
		httpRequest.setAppVersionUrl(4, "2");
		
		XmlStoreParserDataSub xmlStoreParserDataSub = null;
		httpRequest.requestHttpDocument();

		String resCode = EbookHttpRequest.getHttpReturnCode();
		if (!resCode.equals("00200")) {
			
		} else {
			if (resCode.equals("00200")) {
				ArrayList<XmlStoreParserDataSub> requestDataList = httpRequest.getXmlStoreParserList();
				// An empty list makes get(0) throw IndexOutOfBoundsException.
				xmlStoreParserDataSub = requestDataList.get(0);
			} else if (resCode.equals("00400")) {
			} else {
			}
		}
		return xmlStoreParserDataSub;
	}
}
