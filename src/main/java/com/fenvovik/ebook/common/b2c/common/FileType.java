/*
 * Decides a content item's Type from its three-digit content type code and its separation and
 * extension flags. It then looks up the content id in ElectronicFileType or AudioFileType and
 * converts the result to the flat Type enum. ePUB is the result whenever no branch applies.
 */
package com.fenvovik.ebook.common.b2c.common;

public class FileType {

    public enum Type {
        ePUB,
        PDF,
        ZIP,
        WMA,
        MP3,
        MOVIE,
        KIDS;
    }
    // 001/006: 전자책 파일, 002: 오디오 파일, 010: extensionFlag 에 따라 오디오/전자책 구분
    public static Type getFileType(String contentsType3Digit, String contentsId, String separationFlag, String extensionFlag) {
        Type fileType = Type.ePUB;

        // Separation needs a non-null separationFlag together with type "008" or flag "Y". It then
        // counts as audio when extensionFlag is "Y" or the type is "002", and as electronic
        // otherwise. Example: "008", "N", "Y" gives isSeparation true, electronic false and audio
        // true, so the audio registry is searched.
        boolean isSeparation = (separationFlag != null && (contentsType3Digit.equals("008") || separationFlag.equals("Y")) ? true : false);
        boolean isElectronicSeparation = (isSeparation && !"Y".equals(extensionFlag) ? true : false);
        boolean isAudioSeparation = (separationFlag != null && isSeparation && (contentsType3Digit.equals("002") || "Y".equals(extensionFlag)) ? true : false);
       
        // Branch order matters: "001" and "006" win over any separation flags. An id that the
        // chosen registry lacks throws IllegalStateException out of this method, and
        // contentsType3Digit must be non-null.
        if ( (contentsType3Digit.equals("001") || contentsType3Digit.equals("006")) || isElectronicSeparation) {
            fileType = convertFileType(ElectronicFileType.find(contentsId));
        } else if (contentsType3Digit.equals("002") || isAudioSeparation) {
            fileType = convertFileType(AudioFileType.find(contentsId));
        }else if(contentsType3Digit.equals("010")){
            if("Y".equals(extensionFlag)){
                fileType = convertFileType(AudioFileType.find(contentsId));
            }else{
                fileType = convertFileType(ElectronicFileType.find(contentsId));
            }
        } else if(contentsType3Digit.equals("")){
            fileType = convertFileType(ElectronicFileType.find(contentsId));
        }

        return fileType;
    }


    public static Type convertFileType(AudioFileType type) {
        // All three audio constants have a case, so this default is replaced for every one of
        // them.
        Type fileType = Type.ePUB;

        switch (type) {
            case WMA:
                fileType = Type.WMA;

                break;

            case MP3:
                fileType = Type.MP3;

                break;

            case MOVIE:
                fileType = Type.MOVIE;
                break;
        }

        return fileType;
    }


    public static Type convertFileType(ElectronicFileType type) {
        // ePUB has no case of its own, so it keeps this default.
        Type fileType = Type.ePUB;

        switch (type) {
            case PDF:
                fileType = Type.PDF;

                break;

            case ZIP:
                fileType = Type.ZIP;

                break;
        }

        return fileType;
    }
}
