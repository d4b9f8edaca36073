/*
 * Builds informational log lines with fixed bracketed tags and passes them to LogUtil.i only while
 * INFOLOG is set; native messages also need INFONATIVELOG.
 */
package udk.android.reader.env;

import udk.android.util.LogUtil;

public class LibLog {

	/**
	 * Public non-final flags, so any code can switch logging on or off at runtime.
	 */
	public static boolean INFOLOG = false;
	public static boolean INFONATIVELOG = false;

	public static void infoClose(Object msg) {

		infoInternal("[PDFView LC Close] " + msg);

	}

	public static void infoClose(String book, Object msg) {

		infoClose("[P_" + book + "] " + msg);

	}

	/**
	 * Nests through the shorter overloads: view "v", book "b", message "m" gives "[PDFView LC
	 * Close] [P_b] [V_v] m"; infoOpen nests the same way.
	 */
	public static void infoClose(String view, String book, Object msg) {

		infoClose(book, "[V_" + view + "] " + msg);

	}

    public static void infoFormUpdateField(Object msg) {

        infoInternal("[PDFView UpdateField] " + msg);

    }

    public static void infoFormUserData(Object msg) {

        infoInternal("[PDFView UserData] " + msg);

    }

    public static void infoFormXML(Object msg) {

        infoInternal("[PDFView FormXML] " + msg);

    }

	public static void infoNative(Object msg) {

		if (INFONATIVELOG) {

			infoInternal("[PDFView Native] " + msg);

		}

	}

	public static void infoOpen(Object msg) {

		infoInternal("[PDFView LC Open] " + msg);

	}

	public static void infoOpen(String book, Object msg) {

		infoOpen("[P_" + book + "] " + msg);

	}

	public static void infoOpen(String view, String book, Object msg) {

		infoOpen(book, "[V_" + view + "] " + msg);

	}

	public static void infoRender(Object msg) {

		infoInternal("[PDFView Render] " + msg);

	}

	public static void infoSave(Object msg) {

		infoInternal("[PDFView LC Save] " + msg);

	}
	
    public static void infoSignature(Object msg) {
        
        infoInternal("[PDFView Signature] " + msg);
        
    }
    

    private static void infoInternal(String msg) {

        // The message string is already built by the caller even when INFOLOG is false; only the
        // LogUtil call is skipped.
        if (INFOLOG) {
            
            LogUtil.i(msg);
            
        }

    }
    

}
