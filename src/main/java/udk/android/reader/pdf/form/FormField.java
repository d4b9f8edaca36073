package udk.android.reader.pdf.form;

import android.graphics.RectF;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import tc.LogMessageBuilder;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.util.AssignChecker;

/**
 *  Forms in a pdf file. 
 * 
 */
abstract public class FormField implements Comparable<FormField> {

    /***********************************************************
     * Constants
     *************************************************************/

    public static final int fieldFlagNoExport = 1 << 2;
    /**
     * Flags are bit masks combined with OR in the flag value, e.g. fieldFlagReadOnly |
     * fieldFlagRequired = 3.
     */
    public static final int fieldFlagReadOnly = 1;
    public static final int fieldFlagRequired = 1 << 1;

    /**
     * From here on the bits apply to particular field types. For example, fieldFlagMultiline =
     * 4096.
     */
    public static final int fieldFlagMultiline = 1 << 12;
    public static final int fieldFlagPassword = 1 << 13;
    public static final int fieldFlagNoToggleToOff = 1 << 14;
    public static final int fieldFlagRadio = 1 << 15;
    public static final int fieldFlagPushbutton = 1 << 16;
    /**
     * fieldFlagRadiosInUnison and fieldFlagRichText have the same value (1 << 25), so a mask test
     * matches both. Which one is meant depends on the field type.
     */
    public static final int fieldFlagRadiosInUnison = 1 << 25;
    public static final int fieldFlagCombo = 1 << 17;

    public static final int fieldFlagEdit = 1 << 18;
    public static final int fieldFlagSort = 1 << 19;
    public static final int fieldFlagFileSelect = 1 << 20;
    public static final int fieldFlagMultiSelect = 1 << 21;
    public static final int fieldFlagDoNotSpellCheck = 1 << 22;
    public static final int fieldFlagDoNotScroll = 1 << 23;
    public static final int fieldFlagComb = 1 << 24;
    public static final int fieldFlagRichText = 1 << 25;
    public static final int fieldFlagCommitOnSelChange = 1 << 26;

    /***********************************************************
     * Fields
     *************************************************************/

    /**
     * Field index.
     */
    private int index;

    /**
     * Name of this field.
     * 
     */
    private String title;

    /**
     * Field's flag.
     */

    private int flag;
    /***********************************************************
     * Flag fields.
     *************************************************************/
    private boolean readOnly;
    /**
     * readOnly and required are set only through their setters. This class never derives them from
     * flag.
     */
    private boolean required;

    /**
     * PDF itself.
     */
    private PDF pdf;

    /**
     * Children widgets of this field. There can be more than one widget belonging to same field. Ex. set of radio buttons
     * belonging to same field.
     */
    private ArrayList children;

    /**
     * Parent widget of this form field.
     */
    private FormField parent;

    /**
     * Export value of this field.
     */
    private String value;

    /**
     * Regular expression for validation exported value.
     */
    private String exportValidationRegex;

    /**
     * Legacy default value.
     */
    @Deprecated
    private String legacyDefaultValue;

    /**
     * Constructor
     * 
     * @param pdf
     * @param fieldIndex
     * @param fieldTitle
     */
    public FormField(PDF pdf, int fieldIndex, String fieldTitle, int flag, String defaultValue) {
        // The default value becomes the initial current value. children always starts as an empty
        // list.
        this.pdf = pdf;
        this.index = fieldIndex;
        this.title = fieldTitle;
        this.flag = flag;
        this.value = defaultValue;
        this.children = new ArrayList();
    }

    /**
     * Add children. This field will be a parent of added child.
     * 
     * @param child
     */
    public void addChild(FormField child) {
        // Does not call setParent on the child, so the caller must do that. Duplicates are not
        // rejected.
        this.children.add(child);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo(FormField f) {
        // Same sign as this.title.compareTo(f.title), so sorting is ascending by title. Two fields
        // with the same title compare as 0 even when their indexes differ, which equals() treats
        // as different.
        return -f.getTitle().compareTo(this.title);
    }

    /**
     * If the class of object is same and the index and title of object are same, two FormField objects are same object.
     * 
     * @param obj
     * @return
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // An exact class match is required, so a TextField never equals a SignField with the same
        // index and title.
        if (!obj.getClass().equals(getClass())) {
            return false;
        }
        FormField other = (FormField) obj;
        if (other.getIndex() == this.index && other.getTitle().equals(this.title)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Exclude child field from children.
     * 
     * @param child
     */
    public void exceptChild(FormField child) {
        // List removal uses equals(), so this drops the first child with the same class, index and
        // title, which may be a different instance.
        this.children.remove(child);
    }

    /**
     * Find a form field having same field index.
     * 
     * @param fieldIndex
     * @return Found FormField object
     */
    public FormField findByFieldIndex(int fieldIndex) {
        // Depth-first search, this field first. Returns the first match, or null when nothing
        // matches.
        if (fieldIndex == index) {
            return this;
        }
        FormField foundField = null;
        for (Object obj : children) {
            FormField child = (FormField) obj;
            FormField found = child.findByFieldIndex(fieldIndex);
            if (found != null) {
                foundField = found;
                break;
            }
        }
        return foundField;
    }

    /**
     * Find the form field by its field name. There can be multiple form fields having same title.
     * 
     * @param title
     * @return
     */
    public FormField findByTitle(String title) {
        return findByTitle(title, null);
    }

    /**
     * Find the form field by its field name. Becareful that if the field name is changed, then it cannot be found. This is
     * because the search is based on literally.
     * 
     * There can be multiple form fields that have same title. Find next field that have same name by passing found field to
     * the examinedList.
     * 
     * @param title
     * @param examinedList
     *            This is the list of fields already found; a newly found field is added to it
     * @return
     */
    public FormField findByTitle(String title, List<FormField> examinedList) {
        // The postfix is stripped from this field's title, not from the argument. A field already
        // in examinedList is skipped, so repeated calls with the same list return each
        // duplicate-titled field once and then null.
        if (title.equals(getTitleNoPostfix()) && (examinedList == null || !examinedList.contains(this))) {
            if (examinedList != null) {
                examinedList.add(this);
            }
            return this;
        }
        FormField foundField = null;
        for (Object obj : this.children) {
            FormField child = (FormField) obj;
            FormField found = child.findByTitle(title, examinedList);
            if (found != null) {
                foundField = found;
                break;
            }
        }
        return foundField;
    }

    /**
     * Getter.
     * 
     * @return
     */
    public List<FormField> getChildren() {
        // Returns the live list, so changes made by the caller affect this field.
        return children;
    }

    /**
     * Export value validation regex.
     * 
     * @return export value validation regex.
     */
    public String getExportValidationRegex() {
        return exportValidationRegex;
    }

    /**
     * flag
     * 
     * @return the flag field
     */
    public int getFlag() {
        return this.flag;
    }

    /**
     * Field index.
     * 
     * @return
     */
    public int getIndex() {
        return index;
    }

    /**
     * @return the legacy default value
     */
    @Deprecated
    public String getLegacyDefaultValue() {
        return legacyDefaultValue;
    }

    /**
     * Get list containing this field and children.
     * 
     * @return
     */
    public List<FormField> getList(boolean skipParents) {
        ArrayList<FormField> list = new ArrayList<FormField>();
        // Remove parent field if has children in list
        if (!(skipParents && (hasChildren() || this instanceof VirtualField))) {
            list.add(this);
        }
        if (AssignChecker.isAssigned(children)) {
        
            for (FormField child : (ArrayList<FormField>) children) {
                list.addAll(child.getList(skipParents));
            }
        }
        return list;
    }

    /**
     * Get Null safe value
     *
     * @return the value , if the value is null return a empty string
     */
    public String getNullSafeValue() {
        return value == null ? "" : value;
    }

    /**
     * Parent.
     * 
     * @return parent field.
     */
    public FormField getParent() {
        return parent;
    }

    /**
     * Field name you defined in your pdf file.
     * 
     * @return field name.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Field name without parent names and postfix.
     * 
     * @return a simple field name
     */
    public String getTitleExceptParents() {
        String forishTitle = title;
        if (!TextUtils.isEmpty(LibConfiguration.POSTFIX_FORMFIELD_IGNORE) && !TextUtils.isEmpty(forishTitle)) {
            int lastPostfixPosition = forishTitle.lastIndexOf(LibConfiguration.POSTFIX_FORMFIELD_IGNORE);
            // A postfix found at position 0 is not removed, so the whole title is kept.
            if (lastPostfixPosition > 0) {
                forishTitle = forishTitle.substring(0, lastPostfixPosition);
            }
        }
        // The parent prefix is cut at the last '.', e.g. with postfix "#", "order.item#2" gives
        // "item".
        return forishTitle.substring(forishTitle.lastIndexOf('.') + 1);
    }

    /**
     * Field name except postfix.
     * 
     * @return a simple field name
     */
    public String getTitleNoPostfix() {
        String forishTitle = title;
        if (!TextUtils.isEmpty(LibConfiguration.POSTFIX_FORMFIELD_IGNORE) && !TextUtils.isEmpty(forishTitle)) {
            int lastPostfixPosition = forishTitle.lastIndexOf(LibConfiguration.POSTFIX_FORMFIELD_IGNORE);
            if (lastPostfixPosition > 0) {
                forishTitle = forishTitle.substring(0, lastPostfixPosition);
            }
        }
        // Keeps the dotted parent names, e.g. with postfix "#", "order.item#2" gives "order.item".
        return forishTitle;
    }

    /**
     * Get the name of the FormField type
     * 
     * @return
     */
    abstract public String getTypeName();

    /**
     * Current value in the field.
     * 
     * @return current value.
     */
    public String getValue() {
        return this.value;
    }

    /**
     * XFDF output.
     * 
     * @see #getNullSafeValue()
     */
    public String getValueForXFDF() {
        return getNullSafeValue();
    }

    /**
     * XML output.
     * 
     * @see #getNullSafeValue()
     */
    public String getValueForXML() {
        String rawValue = getNullSafeValue();
        // "&" must be replaced first. Otherwise the "&" in the entities inserted afterwards would
        // be escaped again, turning "&lt;" into "&amp;lt;".
        return AssignChecker.isAssigned(rawValue) ? //
                rawValue.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;")
                        .replaceAll("\"", "&quot;") //
                : rawValue;
    }

    /**
     * If this field has some children.
     * 
     * @return
     */
    public boolean hasChildren() {
        return AssignChecker.isAssigned(children);
    }

    /**
     * Return the flag field is set or not
     * 
     * @return true if flag field is set
     */
    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Return the flag field is set or not
     * 
     * @return true if flag field is set
     */
    public boolean isRequired() {
        return required;
    }

    /**
     * Setter.
     * 
     * @param validationRegularExpression
     */
    public void setExportValidationRegex(String validationRegularExpression) {
        this.exportValidationRegex = validationRegularExpression;
    }

    /**
     * Setter.
     * 
     * @param flag
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Setter.
     * 
     * @param fieldIndex
     */
    public void setIndex(int fieldIndex) {
        this.index = fieldIndex;
    }

    /**
     * Set the legacy default value
     * 
     * @param newDefaultValue
     */
    @Deprecated
    public void setLegacyDefaultValue(String newDefaultValue) {
        this.legacyDefaultValue = newDefaultValue;
    }

    /**
     * Setter.
     * 
     * @param parent
     */
    public void setParent(FormField parent) {
        this.parent = parent;
    }

    /**
     * Set the flag field
     * 
     * @param readOnly
     *            true if given
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Set the flag field
     * 
     * @param required
     *            true if given
     */
    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * Setter
     * 
     * @param newTitle
     */
    public void setTitle(String newTitle) {
        this.title = newTitle;
    }

    /**
     * Setter.
     * 
     * @param toValue
     */
    public void setValue(String toValue) {
        this.value = toValue;
    }

    /**
     * XML format.
     * 
     * @return
     */
    public String toXML() {
        // Indexed segments are removed from the tag name, e.g. "item[0]" becomes "<item>".
        String xmlTagName = getTitleExceptParents().replaceAll("\\[[0-9]+\\]", "");
        StringBuffer buffer = new StringBuffer();
        buffer.append("<" + xmlTagName + ">");
        // Fields with children emit only their children's elements. Leaf fields emit index, flags,
        // title, value and appearances.
        if (hasChildren()) {
            for (FormField child : (ArrayList<FormField>) children) {
                buffer.append(child.toXML());
            }
        } else {
            buffer.append("<index>");
            buffer.append(getIndex());
            buffer.append("</index>");

            buffer.append("<flags ");
            buffer.append("required=\"" + (required ? "true" : "false") + "\" ");
            buffer.append("readOnly=\"" + (readOnly ? "true" : "false") + "\" ");
            buffer.append("/>");

            // The title is wrapped in CDATA rather than escaped like the value.
            buffer.append("<title><![CDATA[");
            buffer.append(getTitle());
            buffer.append("]]></title>");

            buffer.append("<value>");
            if (AssignChecker.isAssigned(value)) {
                buffer.append(getValueForXML());
            }
            buffer.append("</value>");

            // Element names are spelled "appearences"/"appearence" as written here. Changing the
            // spelling changes the output format.
            buffer.append("<appearences>");
            // Leaf fields dereference pdf here, so a leaf built with a null PDF fails in toXML.
            List<Annotation> annotationList = pdf.getFormService().getFieldAnnotations(this);
            if (AssignChecker.isAssigned(annotationList)) {
                for (Annotation annotation : annotationList) {
                    buffer.append("<appearence ");
                    // Bounds are written as left,top,right,bottom from area(1.0f).
                    RectF boundsInPage = annotation.area(1.0f);
                    buffer.append(LogMessageBuilder.start("page=\"").append(annotation.getPage()).append("\" ").toString());
                    buffer.append("boundsInPage=\"" + boundsInPage.left + "," + boundsInPage.top + "," + boundsInPage.right
                            + "," + boundsInPage.bottom + "\" ");
                    buffer.append("/>");
                }
            }
            buffer.append("</appearences>");

        }
        buffer.append("</" + xmlTagName + ">");
        return buffer.toString();
    }

}
