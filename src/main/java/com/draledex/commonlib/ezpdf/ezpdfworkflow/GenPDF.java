package com.draledex.commonlib.ezpdf.ezpdfworkflow;

import java.net.Socket;

/**
 * Client for PDF conversion requests. Each request method opens its own connection with connect(),
 * sends one command line, reads one reply and calls disconnect() before returning, so no socket is
 * kept between calls.
 */
public class GenPDF extends WorkflowObj
{
  /******** Variables ********/

  /*******************************************************************************
   * Flag: Embed document on PDF
   *******************************************************************************/ 
  private int embedFlag  =  1;

  /*******************************************************************************
   * Flag: Make high-lighted search index
   *******************************************************************************/
  private int indexFlag  =  2;

  /*******************************************************************************
   * Flag: Extract text for search from the PDF
   *******************************************************************************/ 
  private int textFlag   =  4;
  
  /*******************************************************************************
   * Name of queue to use when the requests are processed
   *******************************************************************************/
  protected String queueName = "CONVERT";

  /******** Methods ********/

  /*******************************************************************************
   * Constructor 
   *******************************************************************************/
  public GenPDF()
  {
  }

  /*******************************************************************************
   * Constructor 
   *******************************************************************************/
  public GenPDF(String hostName, int port)
  {
    SetServerAddress(hostName, port);
  }

  /*******************************************************************************
   * Generate PDF file in background; the output file is the input file name with ".PDF" appended.
   * @param Input_file full path-name of input file(s).
   * If there are multiple input file(s), file paths should be separated by comma (,).
   * @param flags option flags: combination of embed (1), index (2) and text (4) flags
   * @return The job ID, or -1 if an error occurred.
   *******************************************************************************/
  public int BatchGeneratePDF(String Input_file, int flags)
  {
    // The output name is the whole input string with ".PDF" appended, e.g. "C:\doc\a.hwp" gives
    // "C:\doc\a.hwp.PDF"; with a comma list "a.doc,b.doc" it gives "a.doc,b.doc.PDF".
    return ExtBatchGeneratePDF(Input_file, Input_file+".PDF", flags);
  }

  /*******************************************************************************
   * Convert HTML file to PDF.
   *******************************************************************************/
  public int ConvertHTML2PDF(String input_htm, String output_file, String paper, int orientation, String margin, String header, String footer)
  {
    // The error text is cleared first, so after this call it only holds an ERROR value sent by the
    // server for this request.
    setError("");
    // Foreground mode, because the reply is read for STAT rather than JOBID. The returned value is
    // passed back to SetBackgroundMode below on every path, including a failed connect.
    boolean saved = SetBackgroundMode(false);

    String cmd, resp;

    String header_param = "DOC=" + EncodeParam(input_htm) + " PDF=" + EncodeParam(output_file);
    // paper, margin, header and footer must not be null because length() is called on them. An
    // empty string leaves that option out, and an orientation of 0 or less leaves out PAGE_ORIENT.
    if (paper.length() > 0) header_param += " -PAGE_PAPER=" + EncodeParam(paper);
    if (orientation > 0) header_param += " -PAGE_ORIENT=" + orientation;
    if (margin.length() > 0) header_param += " -PAGE_MARGINS=" + EncodeParam(margin);
    if (header.length() > 0) header_param += " -PAGE_HEADER=" + EncodeParam(header);
    if (footer.length() > 0) header_param += " -PAGE_FOOTER=" + EncodeParam(footer);

    // The queue name is inserted as is after "/", while the file and option values go through
    // EncodeParam.
    cmd = GetJobRequestHeader() + "/" + queueName + " " + header_param;

    int result = -1;
    Socket sockCmd = connect();
    if (sockCmd != null)
    {
      if (sendCommand(sockCmd, cmd) > 0)
      {
        resp = readResponse(sockCmd);
        if (resp.startsWith("RESULT "))
        {
          int next = 0, next1 = 0;
          next = resp.indexOf(" ");
          if (next > 0) resp.substring(0, next) ;
          // The reply is known to start with "RESULT ", so the first space is at index 6 and only
          // the fields after it are parsed.
          next1 = next + 1;
          if (next > 0) resp = resp.substring(next1) ;
          // A STAT below zero is copied into the error text. A failed connect, send or unexpected
          // reply leaves result at -1 with the error text empty.
          result = parseIntField(resp, "STAT");
          if (result < 0)
          {
            setError(getField(resp, "ERROR"));
          }
        }
      }
      disconnect(sockCmd);
    }
    SetBackgroundMode(saved);
    return result;
  }

  /*******************************************************************************
   * Generate PDF file in background.
   * @param Input_file path of input file(s).
   * If there are multiple input files, each path should be separated by comma (,).
   * @param PDF_file name of output file
   * @param flags option flags: combination of embed (1), index (2) and text (4) flags
   * @return return -1 if error occurred. Otherwise return the job ID.
   *******************************************************************************/
  public int ExtBatchGeneratePDF(String Input_file, String PDF_file, int flags)
  {
    setError("");
    // Background mode, so the server answers with a job ID (read from JOBID) instead of waiting
    // for the conversion to finish.
    boolean saved = SetBackgroundMode(true);
    String cmd, resp;
    
    cmd = GetJobRequestHeader() + "/" + queueName + " DOC=" + EncodeParam(Input_file) + " PDF=" + EncodeParam(PDF_file);
    // The flags argument is a bit set: 1 embeds the input, 2 builds the highlight index and 4
    // extracts text, e.g. 5 means embed and extract. Plugin steps are always appended in this
    // order, whatever order the bits were combined in.
    if ((embedFlag & flags) != 0) cmd +="/PLUGIN CMD=EmbedDoc PDF="+EncodeParam(PDF_file)+" IN="+EncodeParam(Input_file);
    if ((indexFlag & flags) != 0) cmd +="/PLUGIN CMD=MakeHLIndex PDF="+EncodeParam(PDF_file); 
    // The extracted text is written next to the PDF with ".TXT" appended, e.g. "out.pdf" gives
    // "out.pdf.TXT".
    if ((textFlag & flags)  != 0) cmd +="/PLUGIN CMD=ExtractIndexText PDF="+EncodeParam(PDF_file)+" OUT="+EncodeParam(PDF_file+".TXT"); 
    
    int result = -1;
    Socket sockCmd = connect();
    if (sockCmd != null)
    {
      if (sendCommand(sockCmd, cmd) > 0)
      {
        resp = readResponse(sockCmd);
        if (resp.startsWith("RESULT "))
        {
          int next;
          next = resp.indexOf(" ");
          if (next > 0) resp = resp.substring(next + 1);
          result = parseIntField(resp, "JOBID");
          if (result < 0)
          {
            setError(getField(resp, "ERROR"));
          }
        }
      }
      disconnect(sockCmd);
    }

    SetBackgroundMode(saved);

    return result;
  }

  /*******************************************************************************
   * Generate PDF and wait for the result.
   * @param Input_file full path-name of input file(s). If multiple, separate with comma.
   * @param PDF_file name of output file
   * @param flags option flags: combination of embed (1), index (2) and text (4) flags
   * @return return -1 if error occurred. Otherwise return the status reported by the server.
   *******************************************************************************/
  public int GeneratePDF(String Input_file, String PDF_file, int flags)
  {
    setError("");
    // Same command as ExtBatchGeneratePDF, but sent in foreground mode, so the server's STAT is
    // returned instead of a job ID.
    boolean saved = SetBackgroundMode(false);
    String cmd, resp;
    
    cmd = GetJobRequestHeader() + "/" + queueName + " DOC=" + EncodeParam(Input_file) + " PDF=" + EncodeParam(PDF_file);
    if ((embedFlag & flags) != 0) cmd +="/PLUGIN CMD=EmbedDoc PDF="+EncodeParam(PDF_file)+" IN="+EncodeParam(Input_file);
    if ((indexFlag & flags) != 0) cmd +="/PLUGIN CMD=MakeHLIndex PDF="+EncodeParam(PDF_file); 
    if ((textFlag & flags)  != 0) cmd +="/PLUGIN CMD=ExtractIndexText PDF="+EncodeParam(PDF_file)+" OUT="+EncodeParam(PDF_file+".TXT"); 
    
    int result = -1;
    Socket sockCmd = connect();
    if (sockCmd != null)
    {
      if (sendCommand(sockCmd, cmd) > 0)
      {
        resp = readResponse(sockCmd);
        if (resp.startsWith("RESULT "))
        {
          int next = 0, next1 = 0;

          next = resp.indexOf(" ");
          if (next > 0) resp.substring(0, next) ;
          next1 = next + 1;
          if (next > 0) resp = resp.substring(next1) ;
          result = parseIntField(resp, "STAT");
          if (result < 0)
          {
            setError(getField(resp, "ERROR"));
          }
        }
      }
      disconnect(sockCmd);
    }
    SetBackgroundMode(saved);
    return result;
  }

  /*******************************************************************************
   * Return status of job specified by job ID.
   * @param job_id identifier of job
   * @return return -1 if the request failed, a negative status if the server
   * reported an error, the current command ID while the job is being processed,
   * or 100 when the job is complete.
   *******************************************************************************/
  public int GetJobStatus(int job_id)
  {
    setError("");
    int result = -1;
    String cmd, resp;
    
    cmd = "STAT JOBID=" + job_id;
    
    Socket sockCmd = connect();
    if (sockCmd != null)
    {
      if (sendCommand(sockCmd, cmd) > 0)
      {
        resp = readResponse(sockCmd);
        if (resp.startsWith("RESULT "))
        {
          int next = 0, next1 = 0;
          
          next = resp.indexOf(" ");
          if (next > 0) resp.substring(0, next) ;
          next1 = next + 1;
          if (next > 0) resp = resp.substring(next1) ;
          // STAT 0 means the job is still running, so the current command ID is returned instead.
          // Any positive STAT is reported as 100. A server STAT of -1 and a failed request both
          // return -1, and only the server case sets the error text.
          result = parseIntField(resp, "STAT");
          if (result < 0)
          {
            setError(getField(resp, "ERROR"));
          }
          else if (result == 0)
          { // 0 means being processed
            result = parseIntField(resp, "CURCMD");
          }
          else if (result > 0)
          {
            result = 100;
          }
        }
      }
      disconnect(sockCmd);
    }
    return result;
  }

  /*******************************************************************************
   * Retrieve the length of job queue, that is number of jobs waiting to be processed.
   * Uses the current queue name.
   * @return return -1 if error occurred while retrieving queue length.
   *******************************************************************************/
  public int GetQueueLength()
  {
    // Follows SetQueueName, so it reports the queue that requests from this object are being sent
    // to.
    return GetQueueLengthByName(queueName);
  }

  /*******************************************************************************
   * Get the name of the queue being used.
   * Queue name is "CONVERT" by default.
   * @return returns the name of the current queue used for sending requests.
   *******************************************************************************/
  public String GetQueueName()
  {
    return queueName;
  }

  /*******************************************************************************
   * Set the name of queue to use.
   * Queue name is "CONVERT" by default.
   * @param name name of the queue to use
   * @return returns 0.
   *******************************************************************************/
  public int SetQueueName(String name)
  {
    // The name is stored without any check and is used in every later request and in
    // GetQueueLength.
    queueName = name;
    return 0;
  }
  
}
