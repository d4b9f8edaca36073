package samsung;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Samsung account state as the device reports it: the Samsung account app ("com.osp.app.signin")
 * and the account it keeps in the AccountManager. No Samsung account server is asked.
 */
public class SamsungAccountUtils {
	private static final String ACCOUNT_PACKAGE = "com.osp.app.signin";

	public static boolean isSamsungDevice(Context context) {
		return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean isAccountAppInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(ACCOUNT_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 0 when a Samsung account is signed in, 1 when the account app has none, 2 without the app.
	 */
	public static int getAccountState(Context context) {
		if (!isAccountAppInstalled(context)) {
			return 2;
		}
		return isSignedIn(context) ? 0 : 1;
	}

	public static boolean isSignedIn(Context context) {
		return getAccount(context) != null;
	}

	public static String getUserId(Context context) {
		Account account = getAccount(context);
		return account == null ? "" : account.name;
	}

	private static Account getAccount(Context context) {
		Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_PACKAGE);
		return accounts.length > 0 ? accounts[0] : null;
	}
}
