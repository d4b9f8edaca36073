/*
 * Describes HTTP calls as Endpoint objects that hold a base URL, a relative path and a method
 * name, and groups a fixed set of calls into nested constant interfaces by area. Each constant is
 * created once, when its interface is initialised, and is then shared by every caller. Every
 * constant except EtcEndpoints.domain leaves the URL empty and carries only the path. Several
 * constants share a path and differ only by method, so both values are needed to tell one call
 * from another.
 */
package endpoints;

import app.prefs.AppPreferences;

/**
 * Plain mutable holder with no validation: any string, including an empty one or null, is stored
 * as given.
 */
public class Endpoint {
  private String method;
  private String path;
  private String url;

  /**
   * Arguments come in url, path, method order, unlike the field order; each is stored through its
   * setter.
   */
  public Endpoint(String url, String path, String method) {
    setUrl(url);
    setPath(path);
    setMethod(method);
  }

  public String getUrl() {
    return url;
  }
  public String getMethod() {
    return method;
  }
  public String getPath() {
    return path;
  }
  /**
   * Setters change the instance in place, so calling one on an interface constant changes it for
   * every code path that reads that constant.
   */
  public void setUrl(String url) {
    this.url = url;
  }
  public void setMethod(String method) {
    this.method = method;
  }
  public void setPath(String path) {
    this.path = path;
  }

  /**
   * Interface fields are implicitly public, static and final: the reference cannot be reassigned,
   * but the Endpoint it points to can still be changed through its setters.
   */
  public interface ChargingEndpoints {
    Endpoint chargingProcess = new Endpoint("", "v1/ecash/api/inapp-charging-process", "POST");
    Endpoint chargingCancel = new Endpoint("", "v1/oauth/inapp-charging-cancel", "GET");
  }

  public interface TokenEndpoints {
    Endpoint tokenGet = new Endpoint("", "v1/api/get-token", "POST");
  }

  /**
   * annotationGet and annotationPost share one path; only the method tells them apart.
   */
  public interface ViewerEndpoints {
    Endpoint annotationGet = new Endpoint("", "v1/viewer/annotation", "GET");
    Endpoint annotationPost = new Endpoint("", "v1/viewer/annotation", "POST");
    Endpoint bookOneLine = new Endpoint("", "v1/viewer/bookOneLine", "POST");
    Endpoint perfactRecommend = new Endpoint("", "v1/viewer/perfact/recommend", "GET");
    Endpoint perfactRelation = new Endpoint("", "v1/viewer/perfact/relation", "GET");
    Endpoint completedReading = new Endpoint("", "v1/viewer/completed/reading", "POST");
  }

  public interface KloverEndpoints {
    Endpoint klover = new Endpoint("", "v1/klover", "GET");
    Endpoint kloverReview = new Endpoint("", "v1/klover/review", "POST");
  }

  /**
   * The first read of any field here initialises the whole interface, which calls AppPreferences;
   * ebookCheckListOrFree keeps the path picked at that moment, so a later change to that
   * preference does not switch it while the class stays loaded.
   */
  public interface LibraryEndpoints {
    Endpoint bookshelf = new Endpoint("", "v1/library/bookshelf", "GET");
    Endpoint bookshelfEbooks = new Endpoint("", "v1/library/bookshelf/ebooks", "GET");
    Endpoint bookshelfEbooksAll = new Endpoint("", "v1/library/bookshelf/ebooks/all", "GET");
    Endpoint search = new Endpoint("", "v1/library/search", "GET");
    Endpoint myroomHidden = new Endpoint("", "v1/library/myroom/hidden", "PUT");
    /**
     * myroom uses the v2 prefix, while the other myroom calls in this interface use v1.
     */
    Endpoint myroom = new Endpoint("", "v2/library/myroom", "GET");

    // The path is chosen from a preference when the interface is initialised.
    Endpoint ebookCheckListOrFree =
        AppPreferences.Companion.getInstance().isProductEbookCheckListEnabled()
            ? new Endpoint("", "v2/library/productEbookCheckList", "GET")
            : new Endpoint("", "v2/library/free", "GET");

    Endpoint event = new Endpoint("", "v1/library/event", "GET");
    Endpoint eventBanner = new Endpoint("", "v1/library/eventBanner", "GET");
    /**
     * The bookshelf path serves three calls: bookshelf reads with GET, bookshelfAdd sends POST and
     * bookshelfUpdate sends PUT.
     */
    Endpoint bookshelfAdd = new Endpoint("", "v1/library/bookshelf", "POST");
    Endpoint bookshelfUpdate = new Endpoint("", "v1/library/bookshelf", "PUT");
    Endpoint bookshelfManager = new Endpoint("", "v1/library/bookshelf/manager", "POST");
    Endpoint bookshelfMove = new Endpoint("", "v1/library/bookshelf/move", "POST");
    Endpoint sync = new Endpoint("", "v1/library/sync", "POST");
    Endpoint sam = new Endpoint("", "v1/library/sam", "GET");
    Endpoint samDownloadCheck = new Endpoint("", "v1/library/sam/download/check", "GET");
    Endpoint samDeduction = new Endpoint("", "v1/library/sam/deduction", "POST");
    Endpoint downloadCheck = new Endpoint("", "v1/library/download/check", "GET");
    Endpoint downloadResult = new Endpoint("", "v1/library/download/result", "POST");
    Endpoint downloadCancel = new Endpoint("", "v1/library/download/cancel", "POST");
    Endpoint myroomRestoreGet = new Endpoint("", "v1/library/myroom/restore", "GET");
    Endpoint myroomRestorePut = new Endpoint("", "v1/library/myroom/restore", "PUT");
    Endpoint myroomFileInfo = new Endpoint("", "/v1/library/myroom/fileinfo", "GET");
  }

  public interface MembershipEndpoints {
    Endpoint nextLogin = new Endpoint("", "v1/memb/next/login", "POST");
    Endpoint einkLogin = new Endpoint("", "v1/eink/login", "POST");
    Endpoint naverLogin = new Endpoint("", "v1/memb/login/naver", "POST");
    /**
     * deviceAppGet and deviceAppDelete, like the setting info and push info pairs below, split one
     * path by method.
     */
    Endpoint deviceAppGet = new Endpoint("", "v1/memb/device/app", "GET");
    Endpoint deviceAppDelete = new Endpoint("", "v1/memb/device/app", "DELETE");
    Endpoint expirationPost = new Endpoint("", "v1/memb/setting/info/expiration", "POST");
    Endpoint settingInfoPost = new Endpoint("", "v1/memb/setting/info", "POST");
    Endpoint settingInfoGet = new Endpoint("", "v1/memb/setting/info", "GET");
    Endpoint pushInfoPost = new Endpoint("", "v2/memb/push/info", "POST");
    Endpoint pushInfoGet = new Endpoint("", "v2/memb/push/info", "GET");
    Endpoint adultCrtt = new Endpoint("", "v1/memb/adult/crtt", "GET");
    Endpoint inkMemNo = new Endpoint("", "v1/memb/inkMemNo", "GET");
  }

  /**
   * Intro image of the month and the daily attendance mark.
   */
  public interface IntroEndpoints {
    Endpoint intro = new Endpoint("", "v1/etc/intro", "GET");
    Endpoint attend = new Endpoint("", "v1/etc/attend", "POST");
  }

  public interface EtcEndpoints {
    Endpoint bannerHub = new Endpoint("", "v1/etc/banner/hub", "GET");
    Endpoint noticeApp = new Endpoint("", "v1/etc/notice/app", "GET");
    Endpoint faq = new Endpoint("", "v1/etc/faq", "GET");
    Endpoint versionApp = new Endpoint("", "v1/etc/version/app", "GET");
    Endpoint qna = new Endpoint("", "v1/etc/qna", "POST");
    Endpoint hiddenDrm = new Endpoint("", "v1/etc/hidden/drm", "POST");
    Endpoint domain = new Endpoint("https://api.shop.example/", "v1/etc/domain", "GET");
  }
}
