/*
 * Streams a JDBC result set to the servlet response as an HTML table sent with an Excel content
 * type and an attachment header, so it downloads as a spreadsheet file. Columns whose name starts
 * with an underscore are left out of both the header row and every data row. Cell text passes
 * through escapeHtml, and any failure is rethrown unchecked through rethrow.
 */
package com.draledex.commonlib.database;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import javax.servlet.http.HttpServletResponse;

public class ResultSetUtil {

	public static void writeAsExcel(HttpServletResponse response, ResultSet resultSet, String fileName) {
		try {
        	response.setContentType("application/vnd.ms-excel; charset=euc-kr");
        	// The current millisecond count and ".xls" are appended, so "report" becomes "report"
        	// followed by that number and ".xls".
        	fileName += System.currentTimeMillis() + ".xls";
    		String outputFileName = fileName;
            String header = "attachment; filename=" + outputFileName;
            response.setHeader("Content-Disposition", header);

    		ResultSetMetaData metaData = resultSet.getMetaData();
    		int columnCount = metaData.getColumnCount();
    		PrintWriter out = response.getWriter();
    		
    		out.write("<meta http-equiv=\"Content-Type\" content=\"application/vnd.ms-excel; charset=euc-kr\">\n");
    		out.write("<table>\n");
        
    		out.write("<tr>");
    		for (int i = 0; i < columnCount; i++) {
    			// JDBC column indexes are 1-based, hence i + 1.
    			int columnIndex = i + 1;
    			String columnName = metaData.getColumnName(columnIndex);
    	        if (columnName != null && columnName.startsWith("_")) { // ==> skip hidden column
    	        	continue;
    	        }
    	        out.write("<th>");
    	        if (columnName != null) {
    	        	out.write(columnName);
    	        }
    	        out.write("</th>");
    		}
    		out.write("</tr>\n");

    		while (resultSet.next()) {
    			out.write("<tr>");
    			for (int i = 0; i < columnCount; i++) {
    				int columnIndex = i + 1;
    				String columnName = metaData.getColumnName(columnIndex);
    	            // The same skip test runs for each row so that cells stay aligned with the
    	            // headers written above.
    	            if (columnName != null && columnName.startsWith("_")) { // ==> skip hidden column
    	            	continue;
    	            }
    	            String columnValue = resultSet.getString(columnIndex);
    	            out.write("<td>");
    	            // SQL NULL yields an empty cell.
    	            if (columnValue != null) {
    	            	out.write(escapeHtml(columnValue));
    	            }
    	            out.write("</td>");
    			}
    			out.write("</tr>\n");
    		}
    	    out.write("</table>\n");
    	    // Flushing pushes buffered output to the client; the writer is not closed here.
    	    out.flush();
		} catch (Throwable t) {
			// The throw keyword satisfies the compiler; rethrow itself never returns.
			throw rethrow(t);
		}
    }

	private static String escapeHtml(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// For example "a<b" becomes "a&lt;b".
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	// Rethrows the original throwable unchanged, without declaring checked exceptions
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}

}
