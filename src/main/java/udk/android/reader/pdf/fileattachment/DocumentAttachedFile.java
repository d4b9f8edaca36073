package udk.android.reader.pdf.fileattachment;

import java.io.Serializable;
import java.util.Date;

/**
 *
 * This is the class that will store the information about an embedded file inside of a Document.
 */

public class DocumentAttachedFile implements AttachedFile , Serializable {

    /**
     * Changing this value makes previously serialized instances unreadable. The value is shared
     * with AnnotationAttachedFile, which does not matter because the class names differ.
     */
    private static final long serialVersionUID           = -7479357296813767728L;

    private String name;
    private String fileName;
    private String desc;
    private Date creationDate;
    private Date modDate;
    private String mimeType;
    /**
     * Size in bytes, stored as given with no range check.
     */
    private long size;

    /**
     * The name associated with the file.
     * */
    @Override
    public String getName(){
        return this.name;
    }

    public void setName(String name){
        this.name = name;
    }

    /**
     * The file name
     * */
    @Override
    public String getFileName(){
        return this.fileName;
    }

    public void setFileName(String fileName){
        this.fileName = fileName;
    }

    /**
     * A short description of the file
     * */
    @Override
    public String getDesc(){
        return this.desc;
    }

    public void setDesc(String desc){
        this.desc = desc;
    }

    /**
     * Creation date
     * */
    @Override
    public Date getCreationDate(){
        // Returns the stored Date itself, so a caller that mutates it changes this record.
        return this.creationDate;
    }

    public void setCreationDate(Date creationDate){
        this.creationDate = creationDate;
    }

    /**
     * Last Modification date
     * */
    @Override
    public Date getModDate(){
        return this.modDate;
    }

    public void setModDate(Date modDate){
        this.modDate = modDate;
    }

    /**
     * The Mime type of the embedded file
     * */
    @Override
    public String getMimeType(){
        return this.mimeType;
    }

    public void setMimeType(String mimeType){
        this.mimeType = mimeType;
    }

    /**
     * The size of the embeded file in bytes
     * */
    @Override
    public long getSize(){
        return this.size;
    }

    public void setSize(long size){
        this.size = size;
    }

}
