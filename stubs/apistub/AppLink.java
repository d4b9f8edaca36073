package apistub;

/*
 * API STUB (not part of the app): where the stub meets the app's own code (custom-server setting,
 * login field cipher). Interim: app.prefs.AppPreferences, DevSettings and StringUtil2.decrypt are
 * not in the build yet; see notes/stub.md.
 */

final class AppLink {
    private AppLink() {
    }

    static void pointAppAt(android.content.Context context, String hostAndPort) {
        throw new IllegalStateException("DevSettings/AppPreferences are not in the build yet");
    }

    static boolean sentAs(String sent, String value) {
        return sent.equals(value);
    }
}
