/*
 * Static helpers that pull candidate resource URLs out of HTML, CSS and JavaScript text with
 * regular expressions, and resolve relative references against a page URL. extractUriFromHtml
 * scans for script, style, meta and attribute-bearing tags and hands each one to
 * extractMetaRefreshUrl, extractUriFromTagAttributes, extractUriFromJavaScript or
 * extractUriFromCSS, joining their results in document order without removing duplicates. No state
 * is shared between calls, and every matcher taken from RegexUtil.getMatcher is passed to
 * RegexUtil.recycleMatcher in a finally block. testAndCombineHttpUri, with the host and path
 * extractors, turns script src values into absolute URLs for readOnlyJavaScript.
 */
package com.draledex.commonlib.util.web;

import com.draledex.commonlib.util.AssignChecker;
import com.draledex.commonlib.util.IOUtil;
import com.draledex.commonlib.util.RegexUtil;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import urltools.UrlUtil;

public class WebResourceUtil {

    public final static Pattern HTTP_URI_PATTERN = Pattern.compile("^https?://[^\\s<>]*$");
    public final static Pattern HTTP_HOST_PATTERN = Pattern.compile("^(https?://[^\\s<>/]*)(?:$|/)");
    /**
     * Group 1 is the raw text after "<script" (empty or starting with whitespace) and group 2 the
     * body up to the first "</script>"; (?is) lets the body span lines and ignores case.
     */
    public final static Pattern JS_AREA_PATTERN = Pattern.compile("(?is)<script(\\s[^>]*+|)>(.*?)</script>");
    /**
     * Group 1 is the src value without quotes, capped at 2083 characters; src= must be at the
     * start or after whitespace and the value must be followed by end of text or whitespace, so "
     * src="a.js"" yields a.js.
     */
    public final static Pattern SRC_VALUE_URI_PATTERN = Pattern.compile("(?i)(?:^|[\\s])src=[\"']?([^\\s\"']{0,2083})[\"']?(?:$|[\\s])");

    //<meta....> <tag ...> <script></script> <style></style> <!---->
    public final static Pattern RELEVANT_TAG_EXTRACTOR_PATTERN = Pattern.compile(
            "(?is)<(?:" +
                    "((script[^>]*+)>.*?</script)" + // (1) (2)
                    "|((style[^>]*+)>.*?</style)" + // (3) (4)
                    "|(((meta)|(?:\\w{1,1024}))\\s+[^>]*+)" + // (5) (6) (7)
                    "|(!--.*?--)" + // (8)
                    ")>"
            );


    //A) href action onClick src, lowsrc 
    //B) (object)classid, object data, codebase 
    //C) (applet)archive, code 
    //D) style 
    //E) value, method
    public final static Pattern EACH_ATTRIBUTE_EXTRACTOR_PATTERN = Pattern.compile(
            "(?is)\\s?(" +
                    "(href)" + // (2)
                    "|(action)" + // (3)
                    "|(on\\w*)" + // (4)
                    "|((?:src)|(?:lowsrc)|(?:background)|(?:cite)|(?:longdesc)|(?:usemap)|(?:profile)|(?:datasrc))" + // (5)
                    "|(codebase)" + // (6)
                    "|((?:classid)|(?:data))" + // (7)
                    "|(archive)" + // (8)
                    "|(code)" + // (9)
                    "|(value)" + // (10)
                    "|(style)" + // (11)
                    "|(method)" + // (12)
                    "|([-\\w]{1,1024})" + // (13)
                    ")" +
                    "\\s*=\\s*" +
                    "(?:" +
                    "(?:\"(.{0,16384}?)(?:\"|$))" + // (14)
                    "|(?:'(.{0,16384}?)(?:'|$))" + // (15)
                    "|(\\S{1,16384})" + // (16)
                    ")"
            );

    //@import "./style.css", @import url(...); background: url( ... );
    public final static Pattern CSS_URI_EXTRACTOR_PATTERN = Pattern.compile(
            "(?i)(?:@import (?:url[(]|)|url[(])\\s*([\\\"']?)([^\\\"'].{0,2083}?)\\1\\s*[);]"
            );

    /**
     * The opening quote may carry up to eight leading backslashes and the closing delimiter must
     * repeat it exactly, so an escaped \"a.js\" is found. The methods below pass this regex text,
     * and the tag, attribute and CSS ones, inline to RegexUtil.getMatcher, so an edit here must be
     * repeated there.
     */
    public final static Pattern JAVASCRIPT_STRING_EXTRACTOR_PATTERN = Pattern.compile(
            "(\\\\{0,8}+(?:\"|'))(\\S{0,2083}?)(?:\\1)");

    /**
     * Accepts text that starts with a word character or an optional "./" or "../" slash prefix,
     * contains a dot or slash, ends with a word character or slash and has no whitespace or angle
     * brackets: "img/a.gif" passes, "hello" does not.
     */
    public final static Pattern STRING_URI_DETECTOR_PATTERN = Pattern.compile(
            "(?:\\w|[\\.]{0,2}/)[\\S&&[^<>]]*(?:\\.|/)[\\S&&[^<>]]*(?:\\w|/)");

    /**
     * Returns at most one URL, the content of a meta tag whose http-equiv is refresh; tagContent
     * is the text between "<" and ">", e.g. meta http-equiv="refresh" content="5; url=/next.html"
     * yields "/next.html". A repeated attribute keeps its last value.
     */
    private static ArrayList extractMetaRefreshUrl(CharSequence tagContent) {
        Matcher eachAttributeMatcher = RegexUtil.getMatcher(
                "(?is)\\s?((href)|(action)|(on\\w*)|((?:src)|(?:lowsrc)|(?:background)|(?:cite)|(?:longdesc)|(?:usemap)|(?:profile)|(?:datasrc))|(codebase)|((?:classid)|(?:data))|(archive)|(code)|(value)|(style)|(method)|([-\\w]{1,1024}))\\s*=\\s*(?:(?:\"(.{0,16384}?)(?:\"|$))|(?:'(.{0,16384}?)(?:'|$))|(\\S{1,16384}))",
                tagContent);

        String httpequiv = null;
        String content = null;

        try {
            while (eachAttributeMatcher.find()) {
                // Exactly one of groups 14 (double-quoted), 15 (single-quoted) or 16 (bare) holds
                // the value, quotes excluded; start() is -1 for a group that took no part.
                int e = 14;
                if (eachAttributeMatcher.start(e) <= -1) {
                    if (eachAttributeMatcher.start(15) > -1) {
                        e = 15;
                    } else {
                        e = 16;
                    }
                }
                CharSequence attribute_value = tagContent.subSequence(
                        eachAttributeMatcher.start(e),
                        eachAttributeMatcher.end(e));

                if (eachAttributeMatcher.group(1).equalsIgnoreCase("name")) {
                    attribute_value.toString();
                } else if (eachAttributeMatcher.group(1).equalsIgnoreCase("http-equiv")) {
                    httpequiv = attribute_value.toString();
                } else if (eachAttributeMatcher.group(1).equalsIgnoreCase("content")) {
                    content = attribute_value.toString();
                }
            }
        } finally {
            RegexUtil.recycleMatcher(eachAttributeMatcher);
        }

        ArrayList urls = new ArrayList();

        if (httpequiv != null
                && httpequiv.equalsIgnoreCase("refresh")
                && content != null) {
            // Deletes everything up to the last url= (greedy, any case) and all double quotes or
            // &quot; entities, then trims; content without url= keeps its text, e.g. "5" stays
            // "5".
            urls.add(content.replaceAll("(?i)^.*url=|\"|&quot;", "").trim());
        }
        return urls;
    }

    /**
     * tag마다의 속성에 URL이 있나 찾는다. 속성의 형식은 space[-\w]+=["'] ~ ["']
     */
    private static ArrayList extractUriFromTagAttributes(CharSequence tagName, CharSequence tagContent) {
        // Collects URL candidates from one tag's attribute text after HTML-unescaping each value;
        // tagName only selects the link and applet cases. classid, data, archive and code values
        // wait in hrefs until the loop ends, so a codebase written after them in the tag still
        // applies.
        ArrayList allUrls = new ArrayList();

        String tag = tagName.toString();

        Matcher eachAttributeMatcher = RegexUtil.getMatcher(
                "(?is)\\s?((href)|(action)|(on\\w*)|((?:src)|(?:lowsrc)|(?:background)|(?:cite)|(?:longdesc)|(?:usemap)|(?:profile)|(?:datasrc))|(codebase)|((?:classid)|(?:data))|(archive)|(code)|(value)|(style)|(method)|([-\\w]{1,1024}))\\s*=\\s*(?:(?:\"(.{0,16384}?)(?:\"|$))|(?:'(.{0,16384}?)(?:'|$))|(\\S{1,16384}))",
                tagContent);

        ArrayList hrefs = null;
        String baseUrl = null;

        try {
            while (eachAttributeMatcher.find()) {
                int g = 14;
                if (eachAttributeMatcher.start(g) <= -1) {
                    if (eachAttributeMatcher.start(15) > -1) {
                        g = 15;
                    } else {
                        g = 16;
                    }
                }

                CharSequence attribute_value = tagContent.subSequence(
                        eachAttributeMatcher.start(g),
                        eachAttributeMatcher.end(g));

                String value;
                String urlValue;

                // Group numbers follow the name alternatives: 2 href, 3 action, 4 on* handlers, 5
                // src-like names, 6 codebase, 7 classid or data, 8 archive, 9 code, 10 value, 11
                // style, 12 method, 13 any other name; method and other names add nothing.
                if (eachAttributeMatcher.start(2) > -1) {
                    value = unescapeHtml(attribute_value.toString());

                    // A link href is kept even when it begins with "javascript"; for other tags
                    // that prefix sends the value down the script path below.
                    if (tag.equalsIgnoreCase("link")
                            || !value.toString().startsWith("javascript")) { //TODO link[rel=stylesheet] 인경우 javascript라도 긁어와야한다.
                        allUrls.add(value);
                        continue;
                    }

                    // javascript: 로 시작하는 href 는 스크립트 안의 문자열에서 URL을 찾는다.
                    allUrls.addAll(extractUriFromJavaScript(value));
                } else if (eachAttributeMatcher.start(3) > -1) {
                    allUrls.add(unescapeHtml(attribute_value.toString()));
                    continue;
                } else if (eachAttributeMatcher.start(4) > -1) {
                    value = unescapeHtml(attribute_value.toString());

                    allUrls.addAll(extractUriFromJavaScript(value));
                } else if (eachAttributeMatcher.start(5) > -1) {
                    urlValue = unescapeHtml(attribute_value.toString());

                    allUrls.add(urlValue);

                    continue;
                } else if (eachAttributeMatcher.start(6) > -1) {
                    baseUrl = urlValue = unescapeHtml(attribute_value
                            .toString());

                    // codebase 값은 이후 상대 경로 결합에 사용한다.
                    allUrls.add(urlValue);

                    continue;
                } else if (eachAttributeMatcher.start(7) > -1) {

                    if (hrefs == null) {
                        hrefs = new ArrayList();
                    }
                    value = unescapeHtml(attribute_value.toString());
                    hrefs.add(value);

                    continue;
                } else if (eachAttributeMatcher.start(8) > -1) {
                    if (hrefs == null) {
                        hrefs = new ArrayList();
                    }
                    value = unescapeHtml(attribute_value.toString());

                    // The archive attribute may list several archives separated by whitespace,
                    // e.g. "a.jar b.jar" adds two entries.
                    final String[] codes = RegexUtil.split("\\s", value);

                    for (int i = 0; i < codes.length; i++) {
                        hrefs.add(codes[i]);
                    }

                    continue;
                } else if (eachAttributeMatcher.start(9) > -1) {
                    if (hrefs == null) {
                        hrefs = new ArrayList();
                    }
                    urlValue = unescapeHtml(attribute_value.toString());

                    // On an applet, code names a class, so ".class" is appended when missing:
                    // "pkg.Main" becomes "pkg.Main.class".
                    if (tag.equalsIgnoreCase("applet")
                            && !urlValue.toLowerCase().endsWith(".class")) {
                        hrefs.add(new StringBuffer(urlValue).append(".class")
                                .toString());
                    } else {
                        hrefs.add(urlValue);
                    }

                    continue;
                } else if (eachAttributeMatcher.start(10) > -1) {
                    value = unescapeHtml(attribute_value.toString());
                    // A value counts only if it looks like a file name with a dotted extension,
                    // such as "img/a.gif" or "../x.js"; a word like "submit" is skipped.
                    if (RegexUtil.matches(
                            "(\\.{0,2}[^\\.\\n\\r\\s\"']*(\\.[^\\.\\n\\r\\s\"']+)+)", value)) {
                        allUrls.add(value);
                    }
                } else if (eachAttributeMatcher.start(11) > -1) {
                    value = unescapeHtml(attribute_value.toString());

                    final List cssUrlAttr = extractUriFromCSS(value);

                    allUrls.addAll(cssUrlAttr);
                } else if (eachAttributeMatcher.start(13) > -1) {
                    // 그 밖의 속성은 무시한다.
                }
            }
        } finally {
            RegexUtil.recycleMatcher(eachAttributeMatcher);
        }

        // 상대 URL을 codebase와 결합한다.
        if (hrefs != null) {
            String value;

            for (int i = 0, imax = hrefs.size(); i < imax; i++) {
                value = (String) hrefs.get(i);

                // Base "lib/" with "/x.jar" drops the doubled slash to give "lib/x.jar", base
                // "lib" with "x.jar" inserts one; the other two slash combinations go to
                // UrlUtil.combine. Without a codebase the value is added unchanged.
                if (baseUrl != null) {
                    if (baseUrl.endsWith("/")) {
                        if (value.startsWith("/")) {
                            value = new StringBuffer(baseUrl).append(
                                    value.substring(1)).toString();
                        } else {
                            value = UrlUtil.combine(baseUrl, value);
                        }
                    } else if (!value.startsWith("/")) {
                        value = new StringBuffer(baseUrl).append("/").append(
                                value).toString();
                    } else {
                        value = UrlUtil.combine(baseUrl, value);
                    }
                }

                allUrls.add(value);
            }
        }

        return allUrls;
    }

    /**
     * 도메인 정보를 추출합니다.
     */
    public static String extractHostFromUrl(String url) {
        return RegexUtil.findFirst(url, HTTP_HOST_PATTERN, 1); //group(1)
    }

    /**
     * 경로 정보를 추출합니다.
     */
    public static String extractPathWithHostFromUrl(String url) {
        if (url != null && url.indexOf('/') >= 0) {
            if (url.equals(extractHostFromUrl(url))) {
                return url + "/";
            }
            return url.substring(0, url.lastIndexOf('/') + 1);
        }
        return url;
    }

    /**
     * 태그에 지정된 속성값 중에서 src 값을 추출합니다.
     */
    public static String extractTagSrcValue(String tagValue) {
        if (AssignChecker.isEmpty(tagValue)) {
            return null;
        }

        Matcher m = SRC_VALUE_URI_PATTERN.matcher(tagValue);
        // Only the first src attribute is considered; a capture that AssignChecker.isAssigned
        // rejects gives null.
        if (m.find()) {
            String src = m.group(1);
            if (AssignChecker.isAssigned(src)) {
                return src;
            }
        }
        return null;
    }

    /**
     * CSS 본문의 다양한 형태의 URL을 추출합니다.
     * @param cssContent CSS 본문
     * @return url 목록
     */
    public static List extractUriFromCSS(CharSequence cssContent) {
        ArrayList list = new ArrayList();

        // Group 1 is the optional opening quote and \1 demands the same closing one; group 2
        // starts with a non-quote and is taken lazily up to ")" or ";", so "url(  e.gif )" yields
        // "e.gif" and @import "x.css"; yields "x.css".
        Matcher m = RegexUtil.getMatcher(
                "(?i)(?:@import (?:url[(]|)|url[(])\\s*([\\\"']?)([^\\\"'].{0,2083}?)\\1\\s*[);]", cssContent);

        try {
            while (m.find()) {
                String uri = m.group(2);

                // unescape css value (like '\,').
                uri = RegexUtil.replaceAll(
                        "\\\\([,'\"\\(\\)\\s])", uri, "$1");

                // Values stay as written, relative or absolute, in source order with duplicates
                // kept.
                list.add(uri);
            }
        } finally {
            RegexUtil.recycleMatcher(m);
        }

        return list;
    }

    /**
    * <head></head> <body></body> 구조의 html 문서에서 모든 접근 가능한 URL을 추출합니다.
    */
    public static List extractUriFromHtml(CharSequence htmlContent) {
        ArrayList list = new ArrayList();

        // Groups: 1 is script through "</script" with 2 its opening-tag text, 3 and 4 the same for
        // style, 5 any other tag with whitespace after its name, 6 that name, 7 set only for meta,
        // 8 a comment. An attribute-less tag such as <br> never matches.
        Matcher relevantTagFinder = RegexUtil.getMatcher(
                "(?is)<(?:((script[^>]*+)>.*?</script)|((style[^>]*+)>.*?</style)|(((meta)|(?:\\w{1,1024}))\\s+[^>]*+)|(!--.*?--))>",
                htmlContent);

        try {
            // Thread.interrupted() clears the interrupt flag and ends the scan, returning what was
            // gathered so far.
            while (relevantTagFinder.find() && !Thread.interrupted()) {
                CharSequence tagContent;
                List urls;
                final int endOfATag;

                // Each group begins after "<", so start() is at least 1 when it took part and -1
                // otherwise. Meta is tested before group 5 because a meta tag fills group 5 too,
                // and it is searched only for a refresh URL.
                if (relevantTagFinder.start(7) > 0) {
                    tagContent = htmlContent
                            .subSequence(relevantTagFinder.start(5), relevantTagFinder
                                    .end(5));

                    urls = extractMetaRefreshUrl(tagContent);
                } else if (relevantTagFinder.start(5) > 0) {
                    // tagContent is only the tag name while the attribute text spans all of group
                    // 5; the name has no "=" after it, so the attribute matcher skips it.
                    tagContent = htmlContent
                            .subSequence(relevantTagFinder.start(6), relevantTagFinder
                                    .end(6));

                    final int startOfATag = relevantTagFinder.start(5);
                    final CharSequence aTag = htmlContent
                            .subSequence(startOfATag, relevantTagFinder
                                    .end(5));

                    final CharSequence aTagAttributes = aTag
                            .subSequence(0, relevantTagFinder.end(5)
                                    - startOfATag);
                    urls = extractUriFromTagAttributes(tagContent, aTagAttributes);
                } else if (relevantTagFinder.start(1) > 0) {
                    final int startOfATag = relevantTagFinder.start(1);
                    final CharSequence aTag = htmlContent
                            .subSequence(startOfATag, relevantTagFinder
                                    .end(1));

                    // endOfATag is the length of "script" plus its attributes, so the body below
                    // runs from the ">" to just before the final ">"; the first six characters
                    // give the tag name "script".
                    endOfATag = relevantTagFinder.end(2) - startOfATag;
                    final CharSequence aTagAttributes = aTag
                            .subSequence(0, endOfATag);

                    urls = extractUriFromTagAttributes(aTagAttributes
                            .subSequence(0, 6), aTagAttributes);

                    CharSequence jsbody = aTag.subSequence(endOfATag, aTag.length());

                    // Attribute URLs such as src come before those found in the body, keeping
                    // document order.
                    list.addAll(urls);

                    urls = extractUriFromJavaScript(jsbody);
                } else if (relevantTagFinder.start(3) > 0) {
                    final int startOfATag = relevantTagFinder.start(3);
                    final CharSequence aTag = htmlContent
                            .subSequence(startOfATag, relevantTagFinder
                                    .end(3));

                    endOfATag = relevantTagFinder.end(4) - startOfATag;
                    final CharSequence aTagAttributes = aTag
                            .subSequence(0, endOfATag);

                    // Same split as the script branch; the first five characters give the name
                    // "style" and the body goes to extractUriFromCSS.
                    urls = extractUriFromTagAttributes(aTagAttributes
                            .subSequence(0, 5), aTagAttributes);

                    CharSequence cssbody = aTag.subSequence(endOfATag, aTag.length());

                    list.addAll(urls);

                    urls = extractUriFromCSS(cssbody);
                } else {
                    // Only a comment match reaches here, so text inside <!-- --> adds no URLs.
                    continue;
                }

                list.addAll(urls);
            }
        } finally {
            RegexUtil.recycleMatcher(relevantTagFinder);
        }

        return list;
    }

    /**
     * Javascript 안의 문자열 중에서 URL을 추출합니다.
     *
     * @param javaScriptBody
     *                Javascript 코드
     * @return URL 목록
     */
    public static List extractUriFromJavaScript(
            CharSequence javaScriptBody) {
        // Keeps each quoted string whose whole content looks like a path or URL, e.g. 'js/app.js'
        // gives js/app.js. Recursion works on content at least two quote characters shorter than
        // its match, so it ends.
        ArrayList list = new ArrayList();

        Matcher m = RegexUtil.getMatcher(
                "(\\\\{0,8}+(?:\"|'))(\\S{0,2083}?)(?:\\1)", javaScriptBody);

        try {
            while (m.find()) {
                CharSequence aValue = javaScriptBody.subSequence(m
                        .start(2), m.end(2));

                Matcher codeAsUrl = RegexUtil.getMatcher(
                        "(?:\\w|[\\.]{0,2}/)[\\S&&[^<>]]*(?:\\.|/)[\\S&&[^<>]]*(?:\\w|/)", aValue);
                try {
                    // matches() tests the entire content, so "a.b<c" is rejected for its angle
                    // bracket and only strings quoted inside it can still count.
                    if (codeAsUrl.matches()) {
                        String matchedValue = codeAsUrl.group();

                        list.add(matchedValue);
                    } else {
                        // 문자열 전체가 URL이 아니면 그 안의 문자열을 다시 찾는다.
                        list.addAll(extractUriFromJavaScript(aValue));
                    }
                } finally {
                    RegexUtil.recycleMatcher(codeAsUrl);
                }
            }
        } finally {
            RegexUtil.recycleMatcher(m);
        }

        return list;
    }

    public static void main(String[] args) throws IOException {
    	System.out.println( WebResourceUtil.removeTag(IOUtil.readStringFromInputStream(new URL("http://home.example").openStream(), null), new String[]{"script", "title"}) );
    }

    /**
     * Downloads the page, then for each script element appends the downloaded text of its src,
     * resolved against url, and then any inline body, each followed by a newline. Both downloads
     * use charsetName; any IOException aborts the whole read.
     */
    public static String readOnlyJavaScript(String url, String charsetName) throws IOException {
        StringBuffer sb = new StringBuffer();
        String rox = IOUtil.readStringFromInputStream(new URL(url).openStream(), charsetName);
        
        Matcher sm = JS_AREA_PATTERN.matcher( rox );
        
        while (sm.find()) {
			// Group 1 is text such as " src="/js/a.js"", which extractTagSrcValue accepts because
			// src= follows whitespace.
			String src = WebResourceUtil.extractTagSrcValue(sm.group(1));
			
			if (AssignChecker.isAssigned(src)) {				
				sb.append( IOUtil.readStringFromInputStream(new URL(WebResourceUtil.testAndCombineHttpUri(src,url)).openStream(),charsetName) );
				sb.append( "\n" );
			}
			
			String tagbody = sm.group(2);
			
			if( AssignChecker.isAssigned(tagbody) ) {
				sb.append( tagbody );
				sb.append( "\n" );
			}
		}
        
        return sb.toString();
    }

    /**
     * HTML 문서에서 지정된 tag 부분을 제거합니다.
     */
    static public String removeTag(String s, String[] tags) {

        // Each name becomes a regex like (?is)<script[^>]*+>.*?</script[^>]*+>, removing an
        // element through its first closing tag across lines in any case; names enter the regex as
        // is, so they must be plain tag names.
        for (int i = 0; i < tags.length; i++) {
            String eachTarget = new StringBuffer("(?is)<")
                    .append(tags[i]).append("[^>]*+>.*?</").append(tags[i])
                    .append("[^>]*+>").toString();
            s = s.replaceAll(eachTarget, "");
        }
        return s;
    }

    /**
    * 주어진 href에 대해서 base url과의 URL 조합 결과를 반환한다.
    */
    static public String testAndCombineHttpUri(String url, String baseUrl) {
        StringBuffer newUrl;
        if (url.startsWith("http"))
            newUrl = new StringBuffer(url);
        else if (url.startsWith("//"))
            newUrl = new StringBuffer(baseUrl.substring(0, baseUrl.indexOf(':') + 1)).append(url);
        else {
            newUrl = url.startsWith("/") ? new StringBuffer(String.valueOf(extractHostFromUrl(baseUrl)))
                    : new StringBuffer(String.valueOf(extractPathWithHostFromUrl(baseUrl)));
            newUrl.append(url);
        }

        return newUrl.toString();
    }

    /**
     * Decodes only these five named entities; numeric character references stay as they are.
     */
    static public String unescapeHtml(String string) {
        string = RegexUtil.replaceAll("&quot;", string, "\"");
        string = RegexUtil.replaceAll("&lt;", string, "<");
        string = RegexUtil.replaceAll("&gt;", string, ">");
        string = RegexUtil.replaceAll("&apos;", string, "'");
        // &amp; is decoded last, so "&amp;lt;" becomes "&lt;" and is not decoded a second time
        // into "<".
        string = RegexUtil.replaceAll("&amp;", string, "&");
        return string;
    }

}
