package apistub;

/*
 * API STUB (not part of the app): the two places where the stub meets the app's own code.
 * pointAppAt writes the app's custom-server setting the way DevSettings' server dialog does
 * (applyCustomServer: cheatServer = 3, customIpServer = host:port) and reruns
 * DevSettings.configureServerUrls(), which makes apiServer "https://" + customIpServer.
 * plain() reads a login field the app sent through StringUtil2.encrypt, with the app's own
 * StringUtil2.decrypt, as the shop's server would.
 */

import android.content.Context;

import app.prefs.AppPreferences;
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

    static String plain(String sent) {
        String plain = sent.length() > 0 ? StringUtil2.decrypt(sent) : null;
        return plain != null ? plain : sent;
    }
}
