package apistub;

/*
 * API STUB (not part of the app): the two places where the stub meets the app's own code.
 * pointAppAt writes the app's custom-server setting the way DevSettings' server dialog does
 * (applyCustomServer: cheatServer = 3, customIpServer = host:port) and reruns
 * DevSettings.configureServerUrls(), which makes apiServer "https://" + customIpServer.
 * sentAs tells whether a login field the app sent stands for a value of the stub's data: as it
 * is, as StringUtil2.toHex of it (KStoreHubActivity), or encrypted with the app's own cipher
 * (LoginActivity: EBookCaseApplication.getEncryptor().encrypt), read back with that cipher's
 * decrypt as the shop's server would.
 */

import android.content.Context;

import app.prefs.AppPreferences;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.common.DevSettings;
import com.fenvovik.ebook.common.b2c.util.StringUtil2;

final class AppLink {
    private AppLink() {
    }

    static void pointAppAt(Context context, String hostAndPort) {
        AppPreferences prefs = AppPreferences.Companion.getInstance();
        prefs.setCheatServer(3);
        prefs.setCustomIpServer(hostAndPort);
        DevSettings.configureServerUrls();
    }

    static boolean sentAs(String sent, String value) {
        if (sent.equals(value) || sent.equalsIgnoreCase(StringUtil2.toHex(value))) {
            return true;
        }
        String plain = sent.length() > 0 ? EBookCaseApplication.getEncryptor().decrypt(sent) : null;
        return value.equals(plain);
    }
}
