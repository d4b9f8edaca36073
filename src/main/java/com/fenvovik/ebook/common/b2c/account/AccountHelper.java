/*
 * Answers three questions about the sign-in provider identified by the string com.osp.app.signin:
 * the name of a registered account of that type, whether a package with that name is installed,
 * and whether any such account exists. Each static method is independent and needs only a Context.
 */
package com.fenvovik.ebook.common.b2c.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.fenvovik.ebook.module.util.AppLog;

public class AccountHelper {

	
	public static String getAccountName(Context context)
	{		
		Account[] accounts = ((AccountManager) (context.getSystemService(Context.ACCOUNT_SERVICE)))
				.getAccountsByType("com.osp.app.signin");
		String accountName = "";
		Account account = null;
		// With several matching accounts the loop overwrites accountName on every pass, so the
		// last account returned wins. With none, the empty string is returned.
		if (accounts.length > 0) {
			for (int i = 0; i < accounts.length; i++) {
				account = accounts[i];
				accountName = account.name;
				AppLog.debugIfEnabled("TAG", "Account: " + accountName + ","
						+ account.type + "," + account.describeContents() + ","
						+ account.hashCode());
			}
		}
		
		return accountName;

	}
	
	public static boolean isSignInInstalled (Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			// A missing package throws NameNotFoundException, which is the only path to false.
			pm.getPackageInfo("com.osp.app.signin", PackageManager.GET_META_DATA);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
				
		return false;
	}

	public static boolean hasSignInAccount (Context context) {
		Account[] accounts = ((AccountManager) (context.getSystemService(Context.ACCOUNT_SERVICE))).getAccountsByType("com.osp.app.signin");
		return accounts.length > 0;
	}

}
