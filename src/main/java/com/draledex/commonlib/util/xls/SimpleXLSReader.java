/*
 * Opens an HSSF .xls workbook and keeps only its first sheet, reading cells as trimmed strings by
 * row and column index. The sheet field is package-visible, and ConstantsBuilder reads it
 * directly.
 */
package com.draledex.commonlib.util.xls;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class SimpleXLSReader {
	HSSFSheet sheet;
	
	public SimpleXLSReader ( InputStream inputStream ) {
		try {
			POIFSFileSystem fs = new POIFSFileSystem( inputStream );
			HSSFWorkbook wb = new HSSFWorkbook( fs );
			this.sheet = wb.getSheetAt( 0 );
		} catch ( IOException e ) {
			// Read or parse failures are wrapped unchecked, so this constructor declares no
			// checked exception.
			throw new RuntimeException( e );
		}
	}
	
	public SimpleXLSReader ( String  xlsFilePath ) throws FileNotFoundException {
		this( new FileInputStream( xlsFilePath ) );
	}
	
	/**
	 * A row absent from the sheet yields null instead of an exception.
	 */
	public String getCellValue( int row, int col ) {
		HSSFRow r = this.sheet.getRow( row );
		return ( r != null ) ? this.getCellValue( r, col ) : null;
	}
	
	/**
	 * Converts by cell type. Numbers are cast to long, so 3.7 gives 3 and 1.0 gives 1. A formula
	 * cell gives its formula text, not its result, and an error cell gives its numeric code. A
	 * missing cell and any other type give null.
	 */
	public String getCellValue( HSSFRow row, int col ) {
		HSSFCell cll = row.getCell( ( short )col );
		
		if ( cll == null ) {
			return null;
		} else {
			String rvl = null;
			
			switch ( cll.getCellType() ) {
				case HSSFCell.CELL_TYPE_BOOLEAN : {
					rvl = String.valueOf( cll.getBooleanCellValue() );
				} break;
				case HSSFCell.CELL_TYPE_ERROR : {
					rvl = String.valueOf( cll.getErrorCellValue() );
				} break;
				case HSSFCell.CELL_TYPE_FORMULA : {
					rvl = cll.getCellFormula();
				} break;
				case HSSFCell.CELL_TYPE_NUMERIC : {
					long v = ( long )cll.getNumericCellValue();
					rvl = String.valueOf( v );
				} break;
				case HSSFCell.CELL_TYPE_STRING : {
					rvl = cll.getStringCellValue();
				} break;
				default : {
				} break;
			}
			
			if ( rvl != null ){
				rvl = rvl.trim();
			}
			
			return rvl;
		}
	}
	
	public HSSFRow getRow( int row ) {
		return this.sheet.getRow( row );
	}
	
	/**
	 * Counts only rows that exist, so with gaps it can be below getLastRowNum() + 1.
	 */
	public int getRowCount() {
		return this.sheet.getPhysicalNumberOfRows();
	}
}
