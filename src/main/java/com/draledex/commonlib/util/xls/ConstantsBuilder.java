/*
 * Generates Java source with String constants from the first sheet of an .xls file read through
 * SimpleXLSReader, using its package-visible sheet for the row count. Rows whose first cell is one
 * of three label strings become comment header lines. Other rows with column 0, 1 and 2 all
 * assigned become a constant named by column 2, valued by column 0 and commented with column 1.
 * The class text is built in memory, then written as UTF-8 into the package's directory under
 * doc_dir.
 */
package com.draledex.commonlib.util.xls;

import com.draledex.commonlib.util.AssignChecker;
import com.draledex.commonlib.util.IOUtil;

import java.io.File;
import java.io.IOException;

public class ConstantsBuilder {
	public static void main( String[] args ) throws IOException {
		ConstantsBuilder.process(
			"../XM_CONTENTS_MALL/doc_product/002.설계/컨텐츠몰 엔터티 코드정의서.xls", "./src", "com.draledex.kiosk.server.constant", "EntityCodeConstants"
		);
		System.out.println( "done" );
	}
	
	public static void process( String reportPath, String doc_dir, String package_, String className ) throws IOException {
		SimpleXLSReader xls = new SimpleXLSReader( reportPath );
		// getLastRowNum is zero-based, so adding 1 gives the number of row indexes to visit;
		// missing rows in between read as null.
		int rowCount = xls.sheet.getLastRowNum() + 1;
		
		StringBuffer doc = new StringBuffer();
		
		doc.append( "package " + package_ + ";\n" );
		doc.append( "public class " + className + "{\n" );
		for ( int i = 0; i < rowCount; i++ ) {
			// Each row is guarded on its own. A row that throws, such as a label row whose missing
			// second cell gives null to replaceAll, is skipped without output.
			try {
				String col1 = xls.getCellValue( i, 0 );
				
				if ( AssignChecker.isEmpty( col1 ) ) {
				} else if ( col1.equals( "필드" ) ) {
					StringBuffer row = new StringBuffer();
					row.append("////////////////////////////////////////////////////////////////////////////////////////\n");
					row.append( "//\n" );
					row.append( "// 필드 : " + xls.getCellValue( i, 1 ).replaceAll( "\\n", "" ) + "\n" );
					doc.append( row.toString() );
				} else if ( col1.equals( "테이블" ) ) {
					StringBuffer row = new StringBuffer();
					row.append( "// 테이블 : " + xls.getCellValue( i, 1 ).replaceAll( "\\n", "" ) + "\n" );
					doc.append( row.toString() );
				} else if ( col1.equals( "설명" ) ) {
					StringBuffer row = new StringBuffer();
					row.append( "// 설명 : " + xls.getCellValue( i, 1 ).replaceAll( "\\n", "" ) + "\n" );
					row.append( "//\n" );
					doc.append( row.toString() );
				} else if ( col1.equals( "코드" ) ) {
				} else if ( AssignChecker.isAssigned( col1 ) ) {
					// code is column 0 again. Column 2 supplies the constant name verbatim, so a
					// row without it produces no line.
					String code = xls.getCellValue( i, 0 );
					String desc = xls.getCellValue( i, 1 );
					
					if ( AssignChecker.isAssigned( code, desc ) && AssignChecker.isAssigned( xls.getCellValue( i, 2 ) ) ) {
						StringBuffer row = new StringBuffer();
						row.append( "public static String " );
						row.append( xls.getCellValue( i, 2 ) );
						row.append( " = " );
						row.append( "\"" + code + "\";" );
						// Newlines are stripped so the trailing comment stays on one line of the
						// generated file.
						row.append( " //" + desc.replaceAll( "\\n", "" ) + "\n" );
						doc.append( row.toString() );
					}
				}
			} catch ( Exception e ) {
			}
		}
		doc.append( "}//class" );
		
		String path = doc_dir.replaceAll( "\\\\", "/" );
		if ( !path.endsWith( "/" ) ) {
			path = path + "/";
		}
		File dir = new File( path + package_.replaceAll( "[.]", "/" ) );
		if ( !dir.exists() ) {
			dir.mkdirs();
		}
		
		path = dir.getAbsolutePath();
		if ( !path.endsWith( File.separator ) ) {
			path = path + File.separator;
		}
		
		IOUtil.writeStringToFile( path + className + ".java", doc.toString(), "UTF-8" );
	}

}
