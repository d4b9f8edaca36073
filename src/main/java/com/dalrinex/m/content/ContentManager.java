/*
 * Keeps the property manager, authentication token, device info and extra data it was built with,
 * and opens protected files as DCFInputStream. getDCFInputStream uses none of the stored fields:
 * it only wraps the file, and any DCFFileInitializeException from the stream constructor passes to
 * the caller.
 */
package com.dalrinex.m.content;

import com.dalrinex.m.authenticate.AuthenticatedToken;
import com.dalrinex.m.device.Device;
import com.dalrinex.m.io.DCFFileInitializeException;
import com.dalrinex.m.io.DCFInputStream;
import com.dalrinex.m.properties.PropertyManager;

import java.io.File;

public class ContentManager {

	protected PropertyManager mProp = null;
	protected AuthenticatedToken mAuthToken = null;
	protected Device mDeviceInfo = null;
	protected String	mExtData = null; 
	
	public ContentManager(PropertyManager prop, AuthenticatedToken authToken, Device deviceInfo, String extData) {
		mProp = prop;
		mAuthToken = authToken;
		mDeviceInfo = deviceInfo;
		mExtData = extData;
	}
	
	public DCFInputStream getDCFInputStream(File f) throws DCFFileInitializeException {
		DCFInputStream dcfis = null;
		
		dcfis = new DCFInputStream(f);
		
		return dcfis;
	}
}
