/*
 * Sorts a mixed list of Bookmark, Highlight and ComicBookmarkInfo objects in place and returns the
 * same list object. One sort orders by a time taken from each item's unique ID, the other by its
 * position in the book. Both run ascending through Collections.sort and reverse the list
 * afterwards when descend is true. Any element that is neither a Bookmark nor a Highlight is cast
 * to ComicBookmarkInfo, so other element types throw ClassCastException during the sort.
 * getInstance hands out one lazily created shared instance.
 */
package viewer;

import com.norronex.epub.viewer.Bookmark;
import com.norronex.epub.viewer.Highlight;
import com.garrevio.viewer.framework.comic.annotation.ComicBookmarkInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class AnnotationSorter {

    private static AnnotationSorter instance;
    private ArrayList<Highlight> highlights = null;

    public static AnnotationSorter getInstance() {

        if (instance == null) {
            synchronized (AnnotationSorter.class) {
                instance = new AnnotationSorter();
            }
        }

        return instance;
    }

    public ArrayList<Object> sortByTime(ArrayList<Object> list, boolean descend) {
        Collections.sort(list, new Comparator<Object>() {
            public int compare(Object object1, Object object2) {
                // Each ID is turned into epoch milliseconds by NumberUtil.toMillis, rendered as
                // local yyyyMMddHHmmss and parsed back as a number, so items compare by wall-clock
                // time to the second and IDs within the same second compare equal. A new formatter
                // and calendar are built on every comparison.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                Calendar calendar = Calendar.getInstance();
                long dateTime1;
                long dateTime2;

                // Bookmarks and highlights expose the ID as the uniqueID field, comic bookmarks
                // through getUniqueId(); the same chain is repeated for object2.
                if (object1 instanceof Bookmark) {
                    dateTime1 = ((Bookmark) object1).uniqueID;
                } else if (object1 instanceof Highlight) {
                    dateTime1 = ((Highlight) object1).uniqueID;
                } else {
                    dateTime1 = ((ComicBookmarkInfo) object1).getUniqueId();
                }

                if (object2 instanceof Bookmark) {
                    dateTime2 = ((Bookmark) object2).uniqueID;
                } else if (object2 instanceof Highlight) {
                    dateTime2 = ((Highlight) object2).uniqueID;
                } else {
                    dateTime2 = ((ComicBookmarkInfo) object2).getUniqueId();
                }
                calendar.setTimeInMillis(NumberUtil.toMillis(dateTime1));
                long dt1 = Long.parseLong(sdf.format(calendar.getTime()));
                calendar.setTimeInMillis(NumberUtil.toMillis(dateTime2));
                long dt2 = Long.parseLong(sdf.format(calendar.getTime()));

                if (dt1 > dt2) {
                    return 1;
                } else if (dt1 < dt2) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
       // Reversing after an ascending sort gives descending order; because Collections.sort is
       // stable, items that compared equal also end up in reversed relative order.
       if (descend)
           Collections.reverse(list);
        return list;
    }

    public ArrayList<Object> sortByPercent(ArrayList<Object> list, boolean descend, boolean isPhysicalFixedLayout, int totalPageCount) {
        Collections.sort(list, new Comparator<Object>() {
            public int compare(Object object1, Object object2) {
                double percent1;
                double percent2;

                // When isPhysicalFixedLayout is set, a Bookmark's percentInBook is divided by
                // totalPageCount and scaled to a whole percent, e.g. 37 of 200 gives 18.5, rounded
                // to 19; Highlight and ComicBookmarkInfo values are compared as stored.
                if (object1 instanceof Bookmark) {
                    percent1 = ((Bookmark) object1).percentInBook;
                    if (isPhysicalFixedLayout) {
                        percent1 = NumberUtil.roundToInt((percent1 / totalPageCount) * 100);
                    }
                } else if (object1 instanceof Highlight) {
                    percent1 = ((Highlight) object1).percentInBook;
                } else {
                    percent1 = ((ComicBookmarkInfo) object1).getPercentLocation();
                }

                if (object2 instanceof Bookmark) {
                    if (isPhysicalFixedLayout) {
                        percent2 = NumberUtil.roundToInt((((Bookmark) object2).percentInBook / totalPageCount) * 100.0);
                    } else {
                        percent2 = ((Bookmark) object2).percentInBook;
                    }
                } else if (object2 instanceof Highlight) {
                    percent2 = ((Highlight) object2).percentInBook;
                } else {
                    percent2 = ((ComicBookmarkInfo) object2).getPercentLocation();
                }

                if (percent1 > percent2) {
                    return 1;
                } else if (percent1 < percent2) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        if (descend)
            Collections.reverse(list);
        return list;
    }
}
