package com.fenvovik.ebook.common.b2c.common;

/**
 * Store web addresses the main screen, shelf, search and hub screens name. They are taken from the server set
 * DevSettings.configureServerUrls() chose at the start (store server and its paths); the page paths the app's
 * files don't name elsewhere (gift, book club, join) are paths on that store server.
 */
public class ServerConfig {
    public static String baseUrl = DevSettings.storeServer;
    public static String mobileBaseUrl = DevSettings.storeServer;
    public static String mainPath = "";
    public static String contentPath = DevSettings.ebookDetailPath;
    public static String presentSendPath = "/dig/present/send/";
    public static String sBookClubUrl = DevSettings.storeServer + "/dig/bookclub";
    public static String joinUrl = DevSettings.onkServer + "/join";
}
