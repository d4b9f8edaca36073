/*
 * Manages the shared-preferences store that holds DRM settings. It can delete that store's XML
 * file, and it runs a one-time migration that drops an existing file. It can also fill the same
 * store with live or test server parameters. The deleted file name is the preference name plus the
 * .xml suffix, so deletion and the writers act on the same store.
 */
package com.fenvovik.ebook.common.b2c.drm.dalrinex;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;

import java.io.File;

public class DalrinexDrmPrefs {

	public static synchronized void deleteDrmPrefFile () {
		File file = new File( EBookCaseApplication.getInstance().getSharedPrefsPath(), "dalrinexMobileDRMPref.xml");
		if ( file.exists() ) {
			file.delete();
		}		
	}

	public static synchronized boolean syncDrmPrefFile () {
		File file = new File( EBookCaseApplication.getInstance().getSharedPrefsPath(), "dalrinexMobileDRMPref.xml");
		// A file found before migration is removed once. After the flag is set, a later file is
		// kept, so with the flag true and the file present the method returns true.
		if (file.exists() && !AppPreferences.isDrmPropertyMigration()){			
			deleteDrmPrefFile ();
			AppPreferences.setDrmPropertyMigration(true);
		}else if (!file.exists() ) {
			AppPreferences.setDrmPropertyMigration(true);
		}
		
		// Checked again after the possible delete: an old file found before migration gives false.
		return ( file.exists() ? true : false );
		
	}

	/**
	 * DRM 파라미터 설정
	 * 실 서버 DRM 파라미터
	 */

	public static synchronized void writeLivePrefs(Context context){
		
		// Entries are staged on the editor and stored together by the commit at the end.
		// writeDevPrefs writes the same keys and differs only in the domain URL value.
		SharedPreferences prefs = context.getSharedPreferences("dalrinexMobileDRMPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();

		ed.putString("app.package", AppPreferences.getAppPackageName());

		ed.putBoolean("isDomainMap", 								false);
		ed.putString( "storage", 							EBookCaseApplication.getInstance().getLicPath() );				// 라이센스 위치	
		ed.putString( "external.key.storage",				EBookCaseApplication.getInstance().getCertPath() );			// 인증서 위치 

		ed.putString( "license.storage", 								"");
		
		ed.putString( "domain.root",						"0000000000010461");
		// The key name embeds the domain.root value above, so the two must change together.
		ed.putString( "domain.0000000000010461.url",					"https://drm-server.example");
		
		ed.putString( "policy.sub.url",					"drmone/mobile/gateway/policy.do" );
		ed.putString( "license.sub.url",					"drmone/mobile/gateway/license.do" );
		ed.putString( "bootstrap.sub.url",					"drmone/mobile/gateway/auth.do" );

		ed.commit();

	}
	
	
	
	/**
	 * DRM 파라미터 설정
	 * 테스트 DRM 서버 파라미터
	 */
	public static void writeDevPrefs(Context context){

		SharedPreferences prefs = context.getSharedPreferences("dalrinexMobileDRMPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("app.package", AppPreferences.getAppPackageName());

		ed.putBoolean("isDomainMap", 								false);
		ed.putString( "storage", 							EBookCaseApplication.getInstance().getLicPath() );				// 라이센스 위치	
		ed.putString( "external.key.storage",				EBookCaseApplication.getInstance().getCertPath() );			// 인증서 위치 

		ed.putString( "license.storage", 								"");
		
		ed.putString( "domain.root",						"0000000000010461");
		ed.putString( "domain.0000000000010461.url",					"http://203.0.113.10:80");
		
		ed.putString( "policy.sub.url",					"drmone/mobile/gateway/policy.do" );
		ed.putString( "license.sub.url",					"drmone/mobile/gateway/license.do" );
		ed.putString( "bootstrap.sub.url",					"drmone/mobile/gateway/auth.do" );

		ed.commit();

	}
	
	

	
}
