package com.draledex.commonlib.ezpdf.ezpdfworkflow;

import java.net.Socket;

/**
 * Client for the L_PLUGIN commands. output holds the OUTPUT field from the last foreground command
 * that succeeded, and is reset to "" at the start of every runCommand.
 */
public class ManPDFLite extends WorkflowObj
{
  /*******************************************************************************
   * Output of the last command executed
   *******************************************************************************/
  protected String output;
  
  /*******************************************************************************
   * Constructor 
   *******************************************************************************/
  public ManPDFLite()
  {
  }

  /*******************************************************************************
   * Constructor
   * @param hostName name of the host to work on
   * @param port server port
   *******************************************************************************/
  public ManPDFLite(String hostName, int port)
  {
    SetServerAddress(hostName, port);
  }

  /*******************************************************************************
   * Convert image(s) to PDF
   * @param img_file full path name of input image files. If there are multiple
   * files, separate with comma (,).
   * @param pdf_file full path name of PDF file to create.
   * @return the status (or job ID in background mode) reported by the server,
   * or -1 if the command failed.
   *******************************************************************************/
  public int ConvertIMG2PDF(String img_file, String pdf_file)
  {
    SetLastErrorMessage("");
    String hdr = GetJobRequestHeader();
    String cmd;
    // These commands go to the "/L_PLUGIN" path and not to a queue name, which is why
    // GetQueueLength below asks for "L_PLUGIN".
    cmd = hdr + "/L_PLUGIN CMD=Convert2PDF PDF=" + EncodeParam(pdf_file) + " IMG=" + EncodeParam(img_file);

    return runCommand(cmd);
  }

  /*******************************************************************************
   * Encrypt PDF.
   * @param pdf_file input PDF file name
   * @param enc_file encrypted PDF file name
   * @param old_pw old password
   * @param new_pw new password
   * @param access_sec access permission value sent as SEC
   *******************************************************************************/
  public int EncryptPDF(String pdf_file, String enc_file, String old_pw, String new_pw, int access_sec)
  {
    SetLastErrorMessage("");
    String hdr = GetJobRequestHeader();
    String cmd;
    // SEC is sent as a plain number, while the file names and passwords go through EncodeParam.
    cmd = hdr + "/L_PLUGIN CMD=EncryptPDF PDF=" + EncodeParam(pdf_file) +
      " NEWPDF=" + EncodeParam(enc_file) +
      " OLDPW=" + EncodeParam(old_pw) +
      " NEWPW=" + EncodeParam(new_pw) + 
      " SEC=" + access_sec;
    return runCommand(cmd);
  }

  /*******************************************************************************
   * Encrypt PDF.
   * @param pdf_file input PDF file name
   * @param enc_file encrypted PDF file name
   * @param old_pw old password (OLDPW)
   * @param new_pw new password (NEWPW)
   * @param old_owner_pw password sent as OLDUSRPW
   * @param new_owner_pw password sent as NEWUSRPW
   * @param access_sec access permission value sent as SEC
   *******************************************************************************/
  public int EncryptPDFEx(String pdf_file, String enc_file, String old_pw, String new_pw, String old_owner_pw, String new_owner_pw, int access_sec)
  {
    SetLastErrorMessage("");
    String hdr = GetJobRequestHeader();
    String cmd;
    cmd = hdr + "/L_PLUGIN CMD=EncryptPDFEx PDF=" + EncodeParam(pdf_file) +
      " NEWPDF=" + EncodeParam(enc_file) +
      " OLDPW=" + EncodeParam(old_pw) +
      " NEWPW=" + EncodeParam(new_pw) + 
      " OLDUSRPW=" + EncodeParam(old_owner_pw) +
      " NEWUSRPW=" + EncodeParam(new_owner_pw) + 
      " SEC=" + access_sec;
    return runCommand(cmd);
  }

  /*******************************************************************************
   * Get PDF information.
   * @param pdf_file input PDF file name
   * @param info_param names of the requested information items
   * @return the OUTPUT value returned by the server, or "NONE" if the command failed.
   *******************************************************************************/
  public String GetPDFInfo(String pdf_file, String info_param)
  {
    SetLastErrorMessage("");
    // runCommand resets output again. In job ID mode it is never filled, so a successful request
    // returns "" here, not "NONE".
    output = "";
    
    String hdr = GetJobRequestHeader();
    String cmd;
    cmd = hdr + "/L_PLUGIN CMD=GetPDFInfo PDF=" + EncodeParam(pdf_file) +
      " INFO=" + EncodeParam(info_param);

    // "NONE" is returned only when runCommand gives a negative result.
    return runCommand(cmd) >= 0 ? output : "NONE";
  }

  /*******************************************************************************
   * Retrieve the length of job queue, that is number of jobs waiting to be processed.
   * Uses the "L_PLUGIN" queue.
   * @return return -1 if error occurred while retrieving queue length.
   *******************************************************************************/
  public int GetQueueLength()
  {
    return GetQueueLengthByName("L_PLUGIN");
  }

  /*******************************************************************************
   * Import XMP metadata from an XML file into a PDF.
   * @param pdf_file input PDF file name
   * @param xml_file XML file name
   *******************************************************************************/
  public int ImportXMP(String pdf_file, String xml_file)
  {
    SetLastErrorMessage("");
    String hdr = GetJobRequestHeader();
    String cmd;
    cmd = hdr + "/L_PLUGIN CMD=ImportXMP PDF=" + EncodeParam(pdf_file)+" XML="+EncodeParam(xml_file);

    return runCommand(cmd);
  }

  /**
   * Run the command and returns result.
   * 
   */
  protected final int runCommand(String cmd)
  {
    // Clearing output first means a failed or job ID mode call never leaves the previous command's
    // OUTPUT in place.
    output = "";
    int result = -1;
    
    Socket sockCmd = ConnectChatSocket();
    if (sockCmd != null)
    {
      if (SendString(sockCmd, cmd) > 0)
      {
        String resp = RecvString(sockCmd);

        if (resp.startsWith("RESULT "))
        {
          int next = 0, next1 = 0;

          next = resp.indexOf(" ");
          if (next > 0) resp.substring(0, next) ;
          next1 = next + 1;
          // The reply starts with "RESULT ", so the first space is at index 6 and only the fields
          // after it are parsed.
          if (next > 0) resp = resp.substring(next1) ;
          // In job ID mode only JOBID is read: the error text is not set and output stays empty,
          // even for a negative value.
          if (m_bAsyncJob) result = GetIntParamValue(resp, "JOBID");
          else
          {
            result = GetIntParamValue(resp, "STAT");
            if (result < 0)
            {
              SetLastErrorMessage(GetParamValue(resp, "ERROR"));
            }
            // OUTPUT is read only when STAT is zero or positive.
            if (result >= 0) output = GetParamValue(resp, "OUTPUT");
          }
        }
      }
      CloseChatSocket(sockCmd);
    }
    return result;
  }

}
