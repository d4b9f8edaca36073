package com.draledex.commonlib.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class StringUtil {

    public static String getJavaScriptMsg(String str) {
		str = ReplaceString(str, "\n",  "\\n"); 	// line feed
		
	    return str;
    }    
    
    /**
     * val1에서 val2가 마지막으로 나타나는 위치를 반환한다.
     * val2가 없으면 val1의 길이를 반환한다.
     * @param val1
     * @param val2
     * @return
     */
    public static int getLastIndex(String val1, String val2){
    	int idx = val1.lastIndexOf(val2);

    	if( idx  == -1 ){
    		idx = val1.length(); 
    	}
    	
    	return idx;
    }
    
    public static String getNoScriptStr(String str){
    	String strTmpError = ""; 
    	
		do{
		    strTmpError = getCutStringIgnoreCase(str, "<script", "</script>");
		    if (strTmpError.equals("")){    
		        break;
		    }   
		    str = ReplaceString(str, strTmpError, "");
		}while(!(strTmpError.equals("")));

		return str;
    }    
    
    /**
     * <, >, " 문자를 HTML 엔티티로 변환한다.
     * @param str
     * @return
     */
    public static String getNoTagStr(String str){
    	str = ReplaceString(str, "<", "&lt;");
    	str = ReplaceString(str, ">", "&gt;");
    	str = ReplaceString(str, "\"", "&quot;");
    	return str;
    }

    
    public static String  getNowDate(){
    	Calendar today = Calendar.getInstance(); 
    	String retStr = "";
    	String year = String.valueOf(today.get(Calendar.YEAR));
		String month = String.valueOf(today.get(Calendar.MONTH)+1);
		String day = String.valueOf(today.get(Calendar.DATE));
		String hour = String.valueOf(today.get(Calendar.HOUR_OF_DAY));
		String min = String.valueOf(today.get(Calendar.MINUTE));
		if(month.length() == 1)month = "0"+month; 
		if(day.length()   == 1)day   = "0"+day; 
		if(hour.length()   == 1)hour   = "0"+hour; 
		if(min.length()   == 1)min   = "0"+min;
		
		retStr = new StringBuffer()
		.append(year)
		.append("-")
		.append(month)
		.append("-")
		.append(day)
		.append("-")
		.append(hour)
		.append("-")
		.append(min)
		.toString();
		
		return retStr;
    }

    public static int getOnlyIntValue(String val) {
	    if(!isAssigned(val)){
			return 0;
		}else{
			int idx = val.lastIndexOf('.');
		    return Integer.parseInt(idx == -1 ? val : val.substring(0, idx));
	    }
    }    

    public static String getOtherCmtOrganNm(String origOrgNm) {
	    return new StringBuffer()
		.append("[").append(origOrgNm).append("]")
		.toString();
	}    

    /**
     * 요청 파라미터에서 특정 파라미터 값을 추출하여 반환한다.
     * @param urlStr 요청 파라미터가 포함된 문자열(ex.name1=value1&name2=value2)
     * @param param 추출할 파라미터
     * @return 파라미터 값
     */
	public static String getParameter(String urlStr, String param){
		try{
			int s = urlStr.indexOf(param+"=");
	
			int start = 0;
			int lo = 0;
			
			if (s < 0)
				lo = 0;
			else {
				start = s+param.length()+1;
				lo = urlStr.indexOf("&",start);
				if (lo < 0)
					lo = urlStr.length();
			}
			
			return urlStr.substring(start, lo);
		}catch(Exception e){
			throw e;
		}
	}
	
	public static String getParameter(HttpServletRequest mreq, String name){
		
		return patch(mreq, mreq.getParameter(name));
	}

	
	/**
     * 가격에 ',' 찍어주기
     * @param v_GetPrice
     * @return
     */
    public static String getPrice( int v_GetPrice )
    {    	    
        if( v_GetPrice == 0 ) {
            return String.valueOf( v_GetPrice );
        }
        byte[] v_GetByte = String.valueOf( v_GetPrice ).getBytes();
        int v_CheckPos = 0;                         //자리수 지정
        String v_return = "";        
        for( int i=v_GetByte.length ; i>0 ; --i )
        {            
            char v_CharByte = (char)v_GetByte[i-1];
            if( v_CheckPos%3 == 0 && v_CheckPos > 0 ) 
            {                
                v_return = "," + v_return;
            }            
            v_return = v_CharByte + v_return;
            ++v_CheckPos;
        }
        return v_return;    	
    }
    
    /**
     * 가격에 ',' 찍어주기
     * @param v_GetPrice
     * @return
     */
    public static String getPrice( String v_GetPrice )
    {    	      
        if( StringUtil.isEmpty(v_GetPrice) ){
            return "0";
        }
        else{
        	return getPrice( Integer.parseInt( v_GetPrice ));
        }
    }
    
    /**
     * 요청 문자열에서 특정 파라미터 값을 추출하여 반환한다.
     * @param str 요청 문자열
     * @param key 찾고자 하는 파라미터 키 문자열
     * @return 찾고자 하는 파라미터의 값
     */
    public static String getPropertyValue(String str, String key) {
    	if(!isAssigned(str) || !isAssigned(key)) {
	   		return "";
	   	}
	   	
    	int n = str.indexOf(key);
    	
    	if(n == -1) {
      		return "";
    	} else {
       		n = str.indexOf("=", n + key.length());
       		
       		if(n == -1) {
        	   	return "";
       	   	} else {
        	   	n++;
        	   	str = str.substring(n);
        	} 
    	}

    	n = str.indexOf("&");
    	
    	if(n == -1) {
        	return str.trim();
    	} else {
        	return str.substring(0, n);
    	}
	}

    /**
	 * yyyyMMddHH 형식의 일시를 기대 한다. 
	 * @param subManageDate
	 * @return 년도가 현재보다 크면 -1, 현재 이후이면 1, 그 외에는 현재와의 시간 차이를 반환 
	 */
	
	public static int getRemainderHour(int subManageDate) {
		int days = 0;
		String subMngDt  = String.valueOf(subManageDate);
		SimpleDateFormat curDate = new SimpleDateFormat("yyyyMMddHH");
		Date longCurDate = new Date();
		String curDt = "";
		
		curDt = curDate.format(longCurDate);
		if(!isAssigned(subMngDt))
			return -1;
		
		
		
		//현재 날짜 년도 월 일 
		int curYear  = 0;
		int curMonth = 0;
		int curDay   = 0;
		int curHour   = 0;
		int iTotCurDay = 0;
		
		//mbr 년도 월 일
		int mbrYear  = 0;
		int mbrMonth = 0;
		int mbrDay   = 0;
		int mbrHour   = 0;
		int iTotMbrDay = 0;
		
		if(subMngDt.length()  > 10){
			subMngDt = subMngDt.substring(0,10);
		}
		
		if(curDt.length() > 10){
			curDt = curDt.substring(0,10);
		}
		
		mbrYear  = Integer.parseInt(subMngDt.substring(0, 4));
		curYear  = Integer.parseInt(curDt.substring(0, 4));
		
		if(mbrYear > curYear)
			return -1;
		
		mbrMonth = Integer.parseInt(subMngDt.substring(4, 6));
		mbrDay   = Integer.parseInt(subMngDt.substring(6, 8));
		mbrHour   = Integer.parseInt(subMngDt.substring(8, 10));
		
		iTotMbrDay = mbrHour + mbrDay * 24 + mbrMonth * 24 * 30;
		
		curMonth = Integer.parseInt(curDt.substring(4, 6));
		curDay   = Integer.parseInt(curDt.substring(6, 8));
		curHour   = Integer.parseInt(curDt.substring(8, 10));
		
		iTotCurDay = curHour + curDay *24 + curMonth * 24 * 30;
		days = iTotMbrDay - iTotCurDay;
		
		if(days > 0){
			return 1;
		}
		if(days == 0){
			return 1;
		}
		else
			return iTotCurDay - iTotMbrDay;
	}
    
    /**
     * 위원회 명칭 이용시 줄바꿈
     * @param obj
     * @return
     */
    public static String getReqBoxNmList(Object obj){    	
    	String str = (String) obj;
    	str = ReplaceString(str, "국회", "국회<br>");
    	
    	return str;
    }
    
    /**
     * 두 값이 같으면 " selected "를, 아니면 빈 문자열을 반환한다.
     * @param obj2
     * @param obj1
     * @return
     */
   
    public static String getSelectedStr(Object obj2, Object obj1){    	
      if(obj1 != null && obj2 != null){
    	if(obj2.equals(obj1)){
    		return " selected ";
    	}
      }
    	return "";
	}
    
    /**
     * 구분자로 나누어진 일렬의 string을 구분자를 기준으로 나누어 array로 반환한다.;
     * 예) a;b;c; 를 구분자 ;로 나누면 array[0]=a, array[1]=b, array[2]=c로 반환된다.;
     * @param str 일렬의 문장
     * @param delimiter 문장을 나눌 기준이 되는 구분자
     * @return 구분자로 나누어진 문장으로 구성된 array
     */
    public static String[] getStringArr(String str, String delimiter) {
        if(!isAssigned(str)) {
            return null;
        }
        StringTokenizer st = new StringTokenizer(str, delimiter);
        String[] strArr = new String[st.countTokens()];
        int n = 0;
        while(st.hasMoreTokens()) {
            strArr[n] = st.nextToken().trim();
            n++;
        }
        
        return strArr;
    }

    /**
     * 시스템 일자의 정보를 반환한다.
     * @return SysDate
     */
     public static String getSysDate(){
         SimpleDateFormat formatter = new SimpleDateFormat ( "yyyy-MM-dd" );
         Date currentTime = new Date ( );
         return formatter.format ( currentTime);
     }
     
     /**
      * 시스템 일자의 정보를 반환한다.
      * @return SysDate
      */
      public static String getSysDate2(){
          SimpleDateFormat formatter = new SimpleDateFormat ( "yyyy 년 MM 월 dd 일" );
          Date currentTime = new Date ( );
          return formatter.format ( currentTime);
      }    
     
    public static String getSysDate3(){
        SimpleDateFormat formatter = new SimpleDateFormat ( "yyyyMMdd" );
        Date currentTime = new Date ( );
        return formatter.format ( currentTime);
    }
    
    public static String getSysDate5(){
        SimpleDateFormat formatter = new SimpleDateFormat ( "yyyy-MM-dd-HH-mm-ss" );
        Date currentTime = new Date ( );
        return formatter.format ( currentTime);
    }      

	public static String getSysDate6(){
	    SimpleDateFormat formatter = new SimpleDateFormat ( "yyyy-MM-dd HH:mm:ss" );
	    Date currentTime = new Date ( );
	    return formatter.format ( currentTime);
	}

	public static String getSysDate7(){
	    SimpleDateFormat formatter = new SimpleDateFormat ( "yyyy/MM/dd HH:mm:ss" );
	    Date currentTime = new Date ( );
	    return formatter.format ( currentTime);
	}

	/**
	 * 12자리 이상의 yyyyMMddHHmm 문자열을 yyyy-MM-dd HH:mm:00 형식으로 변환하여 반환한다.
	 * @param str 변환할문자열
	 * @param format 사용하지 않음
	 * @return 변환된 문자열
	 */
	public static String getTmpFormatStr(String str, String format) {
	    if(str.length() >= 12) {
		str = new StringBuffer()
		    .append(StringUtil.substring(str, 0, 4))
		    .append("-")
		    .append(StringUtil.substring(str, 4, 2))
		    .append("-")
		    .append(StringUtil.substring(str, 6, 2))
		    .append(" ")
		    .append(StringUtil.substring(str, 8, 2))
		    .append(":")
		    .append(StringUtil.substring(str, 10, 2))
		    .append(":")
		    .append("00")
		    .toString();
	    }
	    return str;
	}
	
	public static byte[] getUrlConnect(String url,Hashtable param,boolean bool)
	{
		URLConnection urlconn = null;
		URL urlI              = null;
		StringBuffer ret = new StringBuffer();
		byte [] barr = null;
		OutputStream out  = null;
		Writer write  = null;
		InputStream in = null;
		Reader read = null;
		BufferedReader br = null;
		BufferedInputStream dis = null;


		try{
			urlI = new URL(url);

			urlconn = urlI.openConnection();
			urlconn.setDoOutput(true);
			urlconn.setDoInput(true);
			urlconn.setRequestProperty("Accept","*/*");
			urlconn.setRequestProperty("Accept-Charset","euc-kr");
			urlconn.setRequestProperty("User-Agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0; i-NavFourF; .NET CLR 1.1.4322)");

			out = urlconn.getOutputStream();
			write = new OutputStreamWriter(out);

			if(param != null)
			{
				Enumeration enu = param.keys();
				String key = "";
				String rurl = "";

				while(enu.hasMoreElements())
				{
					key = (String)enu.nextElement();
					rurl+= key+"="+((String)param.get(key))+"&";
				}

				write.write(rurl);
			}

			write.flush();
			write.close();
			out.close();

			write = null;
			out   = null;

			in = urlconn.getInputStream();

			// String 
			if(!bool)
			{
				read = new InputStreamReader(in,"euc-kr");
				br = new BufferedReader(read);

				String tmpRet = "";

				while( (tmpRet = br.readLine()) !=null )
					if(!tmpRet.equals(""))
						ret.append(tmpRet+"\r\n");
				barr = ret.toString().getBytes();
			// byte
			}else{
				dis = new BufferedInputStream(in);

				int reads = 0;
				int sizie = 0;
				int s     = dis.available() + 1;

				barr = new byte[s];

				while(true)
				{
					reads = dis.read(barr,sizie,s-sizie);

					if(reads == -1)
						break;

					sizie += reads;

					// 버퍼가 가득 차면 두 배로 늘리고 읽은 내용은 유지한다.
					if(sizie >= s)
					{
						s *= 2;
						barr = Arrays.copyOf(barr, s);
					}
				}
			}
		}
		catch(ConnectException ce){	
		}
		catch(SocketException se){	
		}
		catch(IOException e){
			ret.append(e.toString());
		}finally{
			try{
				if(write != null) write.close();
				if(out != null) out.close();
				if(in != null) in.close();
				if(read != null) read.close();
				if(br != null) br.close();
				if(dis != null) dis.close();

			}catch(IOException ioe){
				ioe.printStackTrace();
			}
		}
	
		return barr;
	}


	/**
	 * @param _source
	 * @return 결과값에 , 삽입
	 */
	
	public static String getWon(String _source) {
		String _res = "";
		if(_source != null){
			int csz = _source.length();
			if(csz < 4)
				return _source;

			for(int i = 0; i < _source.length(); i++){
				if( i > 0 && i % 3 == 0){
					if(_res.indexOf(",") > 0){
						String[] tmpArr = _res.split(",");
						if(tmpArr[0].length() < 4){
							continue;
						}
						int pos = tmpArr[0].length() - 3;
						String mnPt = tmpArr[0].substring(pos);
						String rmPt = tmpArr[0].substring(0,pos);
						tmpArr[0] = rmPt + "," + mnPt;
						for(int j = 0; j < tmpArr.length; j++){
							if(j == 0 )
								_res = tmpArr[j];
							else
								_res = _res + "," + tmpArr[j];
						}
					}
					else{
						int pos = _source.length() - 3;
						String mnPt = _source.substring(pos);
						String rmPt = _source.substring(0,pos);
						_res = rmPt + "," + mnPt;
					}
				}
			}
			return _res;
		}
		return _source;
	}	

    public static String[] hslice(String str, int width , boolean linefeed) {
        if (str == null) {
            return new String[0];
        }

        java.util.Vector list = new java.util.Vector();

        StringBuffer line = new StringBuffer();
        int linesize = 0;
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);

            int length;
            if (ch <= 255) {
                length = 1;
            } else {
                length = 2;
            }

            if ((linefeed && ch == '\n') || linesize + length > width) {
                list.add(line.toString());
                line.setLength(0);
                linesize = 0;
            }

            if (linefeed && (ch == '\r' || ch == '\n')) {
            } else {
                line.append(ch);
                linesize += length;
            }
        }

        if (linesize > 0) {
            list.add(line.toString());
        }

        // change to a String array
        String[] lines = new String[list.size()];
        list.toArray(lines);

        return lines;
    }		
}
