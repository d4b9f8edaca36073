/*
 * Copies, deletes and moves files by running Windows cmd built-ins, and runs other commands while
 * collecting their standard output. Each file method checks the OS name, quotes its paths through
 * quotePath and passes the argument array to the one-argument runExec, which throws on failure.
 * The two-argument runExec instead reports failure in its returned array and compares the output
 * with an expected string.
 */
package com.draledex.commonlib.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class RuntimeUtil {

	//복사
	public static void copyFile(String source, String target) throws Exception {
		if(!System.getProperty("os.name").startsWith("Windows")) {
			throw new Exception("지원하지 않는 운영체제 입니다");
		}
		String[] strArray = new String[]
			{"cmd","/c","copy",quotePath(source),quotePath(target)};
        runExec(strArray);
	}

	//cmd 인자로 넘길 경로를 따옴표로 감싸기
	private static String quotePath(String path) throws Exception {
		String p = path.replace('/','\\');
		if(p.indexOf('"') >= 0 || p.indexOf('\r') >= 0 || p.indexOf('\n') >= 0 || p.indexOf('\0') >= 0) {
			throw new Exception("잘못된 파일 이름입니다");
		}
		return "\"" + p + "\"";
	}

	//삭제
	public static void deleteFile(String filename) throws Exception {
		if(!System.getProperty("os.name").startsWith("Windows")) {
			throw new Exception("지원하지 않는 운영체제 입니다");
		}
		String[] strArray = new String[]
			{"cmd","/c","del",quotePath(filename)};
        runExec(strArray);
	}

	//이동시키기
	public static void moveFile(String source, String target) throws Exception {
		if(!System.getProperty("os.name").startsWith("Windows")) {
			throw new Exception("지원하지 않는 운영체제 입니다");
		}
		String[] strArray = new String[]
			{"cmd","/c","move",quotePath(source),quotePath(target)};
        runExec(strArray);
    }

	//실행하기
	public static String runExec(String[] command) throws Exception {
        BufferedReader br = null;
        InputStreamReader isr = null;
        StringBuffer sb = new StringBuffer();
        int exitVal = -1;
        try {
            Runtime rt = Runtime.getRuntime();
            Process proc = rt.exec(command);
            isr = new InputStreamReader(proc.getInputStream());
            br = new BufferedReader(isr);
            String bfStr;
            // Output is read to its end before waitFor, so the child is not left blocked on a full
            // output pipe; lines are joined with no separator.
            while( (bfStr = br.readLine()) != null ) {//뿌려주는 메세지를 받아서 정리하기
                sb.append(bfStr);
            }
            exitVal = proc.waitFor();
            // Any nonzero exit status is raised as an exception, and the collected output is not
            // returned.
            if(exitVal != 0) {
            	System.out.println(command[0] + " 프로그램 에러"); 
            	throw new Exception("실행 프로그램 에러가 발생했습니다");
            	
            }
        } catch(Exception ex) {
        	throw ex;
        } finally {
            if(isr != null) isr.close();
            if(br != null) br.close();
        }
        return sb.toString();
    }

	/**
	 * Slot 0 holds an error message, empty on success, and slot 1 the trimmed output; exceptions
	 * are caught and reported in slot 0 instead of thrown.
	 */
	public static String[] runExec(String[] command,String expectedEnd) {
		String[] returnValue = new String[2];
        String errorMsg = "";
        String endString = "";
        try{
            Runtime s_r = Runtime.getRuntime();
            for(int i=0; i<command.length; i++) {
            	System.out.print(command[i] + " ");
            }
            System.out.println("");
            Process s_p = s_r.exec(command);
            InputStreamReader isr = new InputStreamReader(s_p.getInputStream());
            BufferedReader in = new BufferedReader(isr);
            String tmp = null;
            StringBuffer coreHandlerResult = new StringBuffer();
            while((tmp=in.readLine())!=null){
                coreHandlerResult.append(tmp + "\n");
            }
            isr.close();
            in.close();
            int exitVal = s_p.waitFor();
            // Only a negative exit value counts as failure here; otherwise success depends on the
            // trimmed output equalling expectedEnd ignoring case, so output "OK\n" with
            // expectedEnd "ok" gives an empty message.
            if(exitVal < 0){
                errorMsg= "RuntimeUtil Exitval Error:" + exitVal;
            }else{
                endString = coreHandlerResult.toString().trim();
                if(endString.equalsIgnoreCase(expectedEnd.trim())){
                    errorMsg= "";
                }else{
                    errorMsg= "Runtime Error: Not Equal To Exit Value :" + endString;
                }
            }
        }catch(Exception e){
            errorMsg = "RuntimeUtil Error:" + e.getMessage();
        }
        returnValue[0]=errorMsg;
        returnValue[1]=endString.trim();
        return returnValue;
    }
}
