package com.dalrinex.m.dcf;

import com.dalrinex.m.util.DataConvert;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * DRM 컨테이너파일을 다루기위한 헤더정보 및 목록정보. <br>
 * <br>
 */
public class DCFFile
{
	private final static byte[] SIGNATURE_TYPE = { 0x66, 0x6D, 0x64, 0x72 };
	private File mFile = null;
	private DCFHeader mDcfHeader = null;
	private int mContentStartPos = 0x0;

	/**
	 * 생성자
	 * @param file 대상이되는 DRM파일
	 */
	public DCFFile(File file)
	{
		mFile = file;
	}

	/**
	 * 생성자
	 * @param filePath 대상이되는 DRM파일의 경로
	 */
	public DCFFile(String filePath)
	{
		mFile = new File(filePath);
	}

	/**
	 * 스트림에서 DCFHeader를 읽어 반환한다.
	 * @param input DRM 데이터를 담은 스트림
	 * @return DCFHeader
	 * @throws NotDRMFileException DRM 파일이 아닐 경우
	 * @throws IOException 스트림을 사용하는 과정에서 에러가 발생하였을 경우
	 */
	public final static DCFHeader getDCFHeader(InputStream input) throws NotDRMFileException, IOException
	{
		byte[] headerInfo = new byte[10];
		byte[] signature = new byte[4];

		int len = input.read(headerInfo);
		if(len != 10)
		{
			throw new NotDRMFileException("This file is not DRM file");
		}

		System.arraycopy(headerInfo, 0, signature, 0, 4);
		if(!Arrays.equals(SIGNATURE_TYPE, signature))
		{
			throw new NotDRMFileException("This file is not DRM file");
		}

		if(headerInfo[4] != 0x02)
		{
			throw new NotDRMFileException("This is unsupported version");
		}

		int headerLength = DataConvert.byteToInt(headerInfo, 5, 32);
		if(headerLength < 10)
		{
			throw new NotDRMFileException("This file is not DRM file");
		}
		byte[] headerBuff = new byte[headerLength];
		System.arraycopy(headerInfo, 0, headerBuff, 0, 10);
		int off = 10;
		do
		{
			len = input.read(headerBuff, off, (headerLength - off));
			if(len <= 0)
			{
				throw new NotDRMFileException("This file is not DRM file");
			}
			off += len;
		}
		while(off < headerLength);

		return new DCFHeader(headerBuff);
	}

	/**
	 * DRM 파일의 절대파일명을 반환한다.
	 * @return Full Path
	 */
	public String getAbsoluteFileName()
	{
		return mFile.getAbsolutePath();
	}

	/**
	 * 이 개체의 DCFHeader를 반환한다.
	 * @return DCFHeader
	 * @throws FileNotExistsException 이 개체의 파일이 존재하지 않을 경우
	 * @throws FileInitializeException 이 개체의 파일이 제대로 초기화되지 않았을 경우
	 * @throws IOException 스트림을 사용하는 과정에서 에러가 발생하였을 경우
	 * @throws NotDRMFileException DRM 파일이 아닐 경우
	 */
	public final DCFHeader getDCFHeader() throws FileInitializeException, FileNotExistsException, NotDRMFileException, IOException
	{
		byte[] headerInfo = new byte[10];
		byte[] signature = new byte[4];
		
		if(mFile == null)
		{
			throw new FileInitializeException("Not initialize file handle");
		}

		if(!mFile.exists())
		{
			throw new FileNotExistsException("Not found");
		}

		InputStream input = null;
		BufferedInputStream bis = null;
		try
		{
			input = new FileInputStream(mFile);
			bis = new BufferedInputStream(input);
			int len = bis.read(headerInfo);
			if(len != 10)
			{
				bis.close();
				throw new NotDRMFileException("This file is not DRM file");
			}

			System.arraycopy(headerInfo, 0, signature, 0, 4);
			if(!Arrays.equals(SIGNATURE_TYPE, signature))
			{
				bis.close();
				throw new NotDRMFileException("This file is not DRM file");
			}

			if(headerInfo[4] != 0x02)
			{
				bis.close();
				throw new NotDRMFileException("This is unsupported version");
			}

			int headerLength = DataConvert.byteToInt(headerInfo, 5, 32);
			if(headerLength < 10 || headerLength > mFile.length())
			{
				bis.close();
				throw new NotDRMFileException("This file is not DRM file");
			}
			byte[] headerBuff = new byte[headerLength];
			System.arraycopy(headerInfo, 0, headerBuff, 0, 10);
			len = bis.read(headerBuff, 10, (headerLength - 10));
			if(len <= 0)
			{
				bis.close();
				throw new NotDRMFileException("This file is not DRM file");
			}

			mDcfHeader = new DCFHeader(headerBuff);
			mContentStartPos = headerLength;
		}
		finally
		{
			try
			{
				if(input != null)
				{
					input.close();
				}

				if(bis != null)
				{
					bis.close();
				}
			}
			catch (IOException ignored)
			{

			}
		}

		return mDcfHeader;
	}

	/**
	 * 이 개체의 파일명을 반환한다.<br>
	 * @return 파일명
	 */
	public String getFileName()
	{
		return mFile.getName();
	}

	/**
	 * 파라미터로 입력된 크기 만큼 Content영역을 File내에서 이동한다.<br>
	 * 현재 구현되지 않았다.
	 * @param size 크기 (Byte)
	 */
	public final void moveContent(int size)
	{

	}

	/**
	 * 이 개체의 DCFHeader를 이 DRM파일에 반영한다. <br>
	 * Header의 길이는 기존 DRM파일의 Header길이와 일치해야한다.<br>
	 * Content부와는 연동하지 않고 Header영역만을 업데이트한다.<br>
	 * @param dcfHeader 업데이트할 Header정보
	 * @throws HeaderLenMissmatchException 위 조건이 맞지 않을 경우
	 * @throws FileInitializeException DRM파일이 초기화 되지 않은 경우
	 * @throws IOException 스트림을 사용하는 과정에서 에러가 발생하였을 경우
	 */
	public final void setDCFHeader(DCFHeader dcfHeader) throws FileInitializeException, HeaderLenMissmatchException, IOException
	{
		
		if(mContentStartPos != 0)
		{
			if(dcfHeader.getHeaderLength() != mContentStartPos)		
			{
				throw new HeaderLenMissmatchException("Header length mismatched");				
			}
				
		}
			
		if(mFile == null)
		{
			throw new FileInitializeException("Not initialize file handle");
		}

		RandomAccessFile raf = new RandomAccessFile(mFile, "rw");
		try
		{
			raf.seek(0);
			raf.write(dcfHeader.encode());
		}
		finally
		{
			raf.close();
		}
		mDcfHeader = dcfHeader;
	}
}
