/*
 * Collects one page's annotations into a list of all of them plus one list per kind, filtered by a
 * bit mask fixed at construction. addIfValid classifies by runtime type in a fixed order (widget,
 * media, link, instant, then everything else as markup) and drops a kind whose flag bit is clear;
 * instant annotations that match none of the earlier types are kept whatever the flags. The
 * per-kind lists are created lazily, so their getters return null until the first annotation of
 * that kind is added, while the all-annotations list exists from construction. Adding and removing
 * are synchronized, but the getters hand out the live lists without locking or copying.
 */
package udk.android.reader.pdf;

import java.util.ArrayList;
import java.util.List;

import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.InstantAnnotation;
import udk.android.reader.pdf.annotation.LinkAnnotation;
import udk.android.reader.pdf.annotation.MediaAnnotation;
import udk.android.reader.pdf.annotation.WidgetAnnotation;
import udk.android.util.AssignChecker;
import udk.android.util.BitUtil;

/**
 * Annotations for a page
 *
 */
public class PageAnnotations {
    /**
     * The binary strings give widget 1, media 2, link 4 and markup 8, so the ALL mask is 15.
     */
    public static final int LOOKUP_FLAG_INCLUDE_WIDGET_ANNOATIONS = Integer.valueOf("0001", 2).intValue();
    public static final int LOOKUP_FLAG_INCLUDE_MEDIA_ANNOTATIONS = Integer.valueOf("0010", 2).intValue();
    public static final int LOOKUP_FLAG_INCLUDE_LINK_ANNOTATIONS = Integer.valueOf("0100", 2).intValue();
    public static final int LOOKUP_FLAG_INCLUDE_MARKUP_ANNOTATIONS = Integer.valueOf("1000", 2).intValue();
    public static final int LOOKUP_FLAG_INCLUDE_ALL_ANNOTATIONS = LOOKUP_FLAG_INCLUDE_WIDGET_ANNOATIONS | LOOKUP_FLAG_INCLUDE_MEDIA_ANNOTATIONS
            | LOOKUP_FLAG_INCLUDE_LINK_ANNOTATIONS | LOOKUP_FLAG_INCLUDE_MARKUP_ANNOTATIONS;

    /**
     * Read by the is...Lookup checks through BitUtil; it never changes after construction.
     */
    private int lookupFlags;
    /**
     * Every accepted annotation in the order it was added; the raw lists reach the typed getters
     * through unchecked conversion.
     */
    private ArrayList allAnnotations;

    private ArrayList widgetAnnotations;
    private ArrayList mediaAnnotations;
    private ArrayList linkAnnotations;
    private ArrayList markupAnnotations;
    private ArrayList instantAnnotations;

    public PageAnnotations(int lookupFlags) {
        this.lookupFlags = lookupFlags;
        this.allAnnotations = new ArrayList();

    }

    /**
     * Example: with flags 5 (widget and link), a media annotation is dropped, while a link
     * annotation goes into both linkAnnotations and allAnnotations.
     */
    public synchronized void addIfValid(Annotation annotation) {
        if (annotation instanceof WidgetAnnotation) {
            if (this.isWidgetAnnotationsLookup() == false) {
                return;
            }

            if (this.widgetAnnotations == null) {
                this.widgetAnnotations = new ArrayList();
            }
            this.widgetAnnotations.add(annotation);
            this.allAnnotations.add(annotation);
        } else if (annotation instanceof MediaAnnotation) {
            if (this.isMediaAnnotationsLookup() == false) {
                return;
            }

            if (this.mediaAnnotations == null) {
                this.mediaAnnotations = new ArrayList();
            }
            this.mediaAnnotations.add(annotation);
            this.allAnnotations.add(annotation);
        } else if (annotation instanceof LinkAnnotation) {
            if (this.isLinkAnnotationsLookup() == false) {
                return;
            }

            if (this.linkAnnotations == null) {
                this.linkAnnotations = new ArrayList();
            }
            this.linkAnnotations.add(annotation);
            this.allAnnotations.add(annotation);
        } else if (annotation instanceof InstantAnnotation) {
            // Instant annotations have no lookup flag, so this branch skips any flag check.
            if (instantAnnotations == null) {
                instantAnnotations = new ArrayList();
            }
            instantAnnotations.add(annotation);
            allAnnotations.add(annotation);
        } else {
            // Any type not matched above counts as markup and is kept only when the markup bit is
            // set.
            if (this.isMarkupAnnotationsLookup() == false) {
                return;
            }

            if (this.markupAnnotations == null) {
                this.markupAnnotations = new ArrayList();
            }
            this.markupAnnotations.add(annotation);
            this.allAnnotations.add(annotation);
        }
    }

    /**
     * Returns the internal list, so changes made through it bypass the synchronized methods.
     */
    public List<Annotation> getAllAnnotations() {
        return allAnnotations;
    }

    public List<InstantAnnotation> getInstantAnnotations() {
        return instantAnnotations;
    }

    public List<LinkAnnotation> getLinkAnnotations() {
        return linkAnnotations;
    }

    public List<Annotation> getMarkupAnnotations() {
        return markupAnnotations;
    }

    public List<MediaAnnotation> getMediaAnnotations() {
        return mediaAnnotations;
    }

    /**
     * Get Widget Annotations
     */
    public List<WidgetAnnotation> getWidgetAnnotations() {
        return widgetAnnotations;
    }

    public boolean hasAnnotations() {
        // Each has... method asks AssignChecker about the list, which for the kind lists is still
        // null before the first add of that kind.
        return AssignChecker.isAssigned(this.allAnnotations);
    }

    public boolean hasInstantAnnotations() {
        return AssignChecker.isAssigned(this.instantAnnotations);
    }

    public boolean hasLinkAnnotations() {
        return AssignChecker.isAssigned(this.linkAnnotations);
    }

    public boolean hasMarkupAnnotations() {
        return AssignChecker.isAssigned(this.markupAnnotations);
    }

    public boolean hasMediaAnnotations() {
        return AssignChecker.isAssigned(this.mediaAnnotations);
    }

    /**
     * @return True if  has any widget annotations
     */
    public boolean hasWidgetAnnotations() {
        return AssignChecker.isAssigned(this.widgetAnnotations);
    }


    /**
     * Is Complete Lookup Flags : ALl of every lookups are setted
     */
    public boolean isCompleteLookup() {
        // True only when all four bits are set, e.g. flags 15; instant annotations have no bit and
        // do not affect this.
        return (this.isWidgetAnnotationsLookup() && this.isMediaAnnotationsLookup() && this.isLinkAnnotationsLookup() && this.isMarkupAnnotationsLookup());
    }


    public boolean isLinkAnnotationsLookup() {
        return BitUtil.isSetted(this.lookupFlags, PageAnnotations.LOOKUP_FLAG_INCLUDE_LINK_ANNOTATIONS);
    }

    public boolean isMarkupAnnotationsLookup() {
        return BitUtil.isSetted(this.lookupFlags, PageAnnotations.LOOKUP_FLAG_INCLUDE_MARKUP_ANNOTATIONS);
    }

    public boolean isMediaAnnotationsLookup() {
        return BitUtil.isSetted(this.lookupFlags, PageAnnotations.LOOKUP_FLAG_INCLUDE_MEDIA_ANNOTATIONS);
    }

    public boolean isWidgetAnnotationsLookup() {
        return BitUtil.isSetted(this.lookupFlags, PageAnnotations.LOOKUP_FLAG_INCLUDE_WIDGET_ANNOATIONS);
    }

    /**
     * The kind is not looked up, so the annotation is removed from every existing list;
     * ArrayList.remove drops the first equal element, and an annotation that is not present leaves
     * the lists unchanged.
     */
    public synchronized void remove(Annotation annotation) {
        this.allAnnotations.remove(annotation);

        if (this.widgetAnnotations != null) {
            this.widgetAnnotations.remove(annotation);
        }
        if (this.mediaAnnotations != null) {
            this.mediaAnnotations.remove(annotation);
        }
        if (this.linkAnnotations != null) {
            this.linkAnnotations.remove(annotation);
        }
        if (this.instantAnnotations != null) {
            this.instantAnnotations.remove(annotation);
        }
        if (this.markupAnnotations != null) {
            this.markupAnnotations.remove(annotation);
        }
    }
}
