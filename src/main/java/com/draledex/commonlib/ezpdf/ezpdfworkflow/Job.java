package com.draledex.commonlib.ezpdf.ezpdfworkflow;

import java.net.Socket;
import java.util.StringTokenizer;

import util.Base64Util2;

/**
 * Client for job, worker and message commands. Each method uses its own connection and clears the
 * error text first, so it only reflects the reply to that call.
 */
public class Job extends WorkflowObj
{

  /*******************************************************************************
   * Default constructor. Call SetServerAddress() before sending requests.
   *******************************************************************************/
  public Job()
  {
  }

  /*******************************************************************************
   * Constructor. Identifies the remote workflow server address.
   *******************************************************************************/
  public Job(String hostName, int port)
  {
    SetServerAddress(hostName, port);
  }

  /**
   * Clear job results.
   * This clears the stored results of completed jobs.
   * @return	the status reported by the server, or -1 if the command failed.
   */
  public int ClearJobResults()
  {
    setError("");
    int result = -1;
    
    Socket sockCmd = connect();
    if (sockCmd != null)
    {
      String cmd = "CLEAR RESULT";

      if (sendCommand(sockCmd, cmd) > 0)
      {
        String resp = readResponse(sockCmd);
        if (resp.startsWith("RESULT "))
        {
	        // The reply starts with "RESULT ", so this skips that word and parses only the fields
	        // after it.
	        int next = resp.indexOf(" ");
	        if (next > 0)
          {
            resp = resp.substring(next + 1);
          }
          result = parseIntField(resp, "STAT");
	        if (result < 0)
          {
            setError(getField(resp, "ERROR"));
          }
        }
      }
      disconnect(sockCmd);
    }
    return result;
  }

  /**
   * Length of job list.
   * @return	the job list length reported by the server if the command
   * succeeded, else returns -1.
   */
  public int GetJobListLength()
  {
    setError("");
    int result = -1;
    Socket sockCmd = connect();
    if (sockCmd != null)
    {
      String cmd = "JOBINFO LENGTH";

      if (sendCommand(sockCmd, cmd) > 0)
      {
        String resp = readResponse(sockCmd);
        // This reply starts with "JOBINFO " rather than "RESULT ". A negative LENGTH is treated as
        // a server error.
        if (resp.startsWith("JOBINFO "))
        {
          int next = 0;
          next = resp.indexOf(" ");
          if (next > 0)
          {
            resp = resp.substring(next + 1);
          }
          result = parseIntField(resp, "LENGTH");
	        if (result < 0)
          {
            setError(getField(resp, "ERROR"));
          }
        }
      }
      disconnect(sockCmd);
    }
    return result;
  }

  /**
   * Get job status.
   * @param job_id	job ID
   * @return	return -1 if the command failed, a negative status if the server
   * reported an error, the current command ID while the job is in progress,
   * or 100 when the job is complete.
   */
  public int GetJobStatus(int job_id)
  {
    setError("");
    int result = -1;
    
    Socket sockCmd = connect();
    if (sockCmd != null)
    {
      String cmd = "STAT JOBID=" + job_id;
      if (sendCommand(sockCmd, cmd) > 0)
      {
        String resp = readResponse(sockCmd);
        if (resp.startsWith("RESULT "))
        {
          int next = 0;
          next = resp.indexOf(" ");
          if (next > 0)
          {
            resp = resp.substring(next + 1);
          }
          // STAT 0 means the job is still being processed, and the current command ID is returned
          // instead. Any positive STAT becomes 100. A server STAT of -1 cannot be told apart from
          // a failed request except by the error text.
          result = parseIntField(resp, "STAT");
	        if (result < 0)
          {
            setError(getField(resp, "ERROR"));
          }
          else if (result == 0)
          {	// 0 means being processed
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

  /**
   * Get information about the specified job.
   * Not supported; always returns an empty string.
   * @param job_id job ID
   * @return	an empty string.
   */
  public String GetJobInfo(int job_id)
  {
    return "";
  }

  /**
   * Retrieve global message.
   * This retrieves a global message block (string) stored with name.
   * @param name name of a message block
   * @return	the server's response, or "ERROR" if the request could not be sent.
   */
  public String GetMessage(String name)
  {
    setError("");
    String msg = Base64Util2.concatPair("GET ", name);

    Socket sockCmd = connect();
    // "ERROR" is returned when the connection or send fails. Otherwise the server reply is
    // returned whole, without any leading word removed.
    String result = "ERROR";
    if (sockCmd != null)
    {
      if (sendCommand(sockCmd, msg) > 0)
      {
        result = readResponse(sockCmd);
      }
      disconnect(sockCmd);
    }
    return result;
  }
  
  /**
   * Retrieve part of global message.
   * This retrieves one block of a global message stored with name.
   * @param name name of a message block
   * @param block_no number of block in the return string
   * @return	the server's response, or "ERROR" if the request could not be sent.
   */
  public String GetMessageEx(String name, int block_no)
  {
    setError("");
    String msg;

    msg = Base64Util2.concatPair("GET ", name);
    // The block number is appended after the name as " BLOCK=n", e.g. block 2 adds " BLOCK=2".
    msg += " BLOCK="+String.valueOf(block_no);

    Socket sockCmd = connect();
    String result = "ERROR";
    if (sockCmd != null)
    {
      if (sendCommand(sockCmd, msg) > 0)
      {
        result = readResponse(sockCmd);
      }
      disconnect(sockCmd);
    }
    return result;
  }

  /**
   * Start a job worker.
   * This causes the specified worker to be started.
   * @param workerName name of the worker.
   * @return	the status reported by the server, or -1 if the command failed.
   */
  public int StartWorker(String workerName)
  {
    setError("");
    int result = -1;
    
    Socket sockCmd = connect();
    if (sockCmd != null)
    {
      String cmd = Base64Util2.concatPair("WORKER START NAME=", workerName);

      if (sendCommand(sockCmd, cmd) > 0)
      {
        String resp = readResponse(sockCmd);
        if (resp.startsWith("WORKER START "))
        {
          // 13 is the length of "WORKER START ", the prefix just checked. The next word up to the
          // following space is also dropped before the fields are parsed.
          resp = resp.substring(13);
          int next = resp.indexOf(" ");
          if (next > 0)
          {
            resp = resp.substring(next + 1);
          }
          result = parseIntField(resp, "STAT");
          if (result < 0)
          {
            setError(getField(resp, "ERROR"));
          }
        }
      }
      disconnect(sockCmd);
    }
    return result;
  }

  /**
   * Get status of a job worker.
   * @param workerName name of the worker.
   * @return	the START value reported by the server, a negative status if the
   * server reported an error, or -1 if the command failed.
   */
  public int GetWorkerStatus(String workerName)
  {
    setError("");
    int result = -1;
    Socket sockCmd = connect();
    if (sockCmd != null)
    {
      String cmd = Base64Util2.concatPair("WORKER STATE NAME=", workerName);
      if (sendCommand(sockCmd, cmd) > 0)
      {
        String resp = readResponse(sockCmd);
        if (resp.startsWith("WORKER STATE "))
        {
          // 13 is the length of "WORKER STATE ". A non-negative STAT is replaced by the START
          // field, so the caller never sees the STAT value itself on success.
          resp = resp.substring(13);
          int next = resp.indexOf(" ");
          if (next > 0)
          {
            resp = resp.substring(next + 1);
          }
          result = parseIntField(resp, "STAT");
          if (result < 0)
          {
            setError(getField(resp, "ERROR"));
          }
          else if (result >= 0)
          {
            result = parseIntField(resp, "START");
          }
        }
      }
      disconnect(sockCmd);
    }
    return result;
  }

  /**
   * Place message.
   * This stores a named message (a string) on the server.
   * @param name message name
   * @param msg message block (string)
   * @return	the status reported by the server, or -1 if the command failed.
   */
  public int PutMessage(String name, String msg)
  {
    setError("");
    String data;
    data = Base64Util2.concatPair("PUT ", name);
    // The message text is appended after a single space exactly as given, with no encoding.
    data += " ";
    data += msg;

    Socket sockCmd = connect();
    int result = -1;
    if (sockCmd != null)
    {
      if (sendCommand(sockCmd, data) > 0)
      {
        String resp = readResponse(sockCmd);
        if (resp.startsWith("RESULT "))
        {
          int next = resp.indexOf(" ");
          if (next > 0)
          {
            resp = resp.substring(next + 1);
          }
          result = parseIntField(resp, "STAT");
          if (result < 0)
          {
            setError(getField(resp, "ERROR"));
          }
        }
      }
      disconnect(sockCmd);
    }
    return result;
  }

  /**
   * Stop a job worker.
   * This causes the specified worker to be stopped.
   * @param workerName to stop
   * @param force flag. If not 0, it is sent to the server as FORCE.
   * @return the status reported by the server, or -1 if the command failed.
   */
  public int StopWorker(String workerName, int force)
  {
    setError("");
    int result = -1;

    Socket sockCmd = connect();
    if (sockCmd != null)
    {
      String cmd = Base64Util2.concatPair("WORKER STOP NAME=", workerName);
      // FORCE is sent only when force is non-zero, and the value is passed on unchanged.
      if (force != 0)
      {
        cmd += " FORCE=" + force;
      }
      if (sendCommand(sockCmd, cmd) > 0)
      {
        String resp = readResponse(sockCmd);
        if (resp.startsWith("WORKER STOP "))
        {
          // 12 is the length of "WORKER STOP ", one shorter than the START and STATE prefixes.
          resp = resp.substring(12);
          int next = resp.indexOf(" ");
          if (next > 0)
          {
            resp = resp.substring(next + 1);
          }
          result = parseIntField(resp, "STAT");
          if (result < 0)
          {
            setError(getField(resp, "ERROR"));
          }
        }
      }
      disconnect(sockCmd);
    }
    return result;
  }

  /**
   * Cancel all jobs.
   * @return the status reported by the server, or -1 if the command failed.
   */
  public int CancelAll()
  {
    setError("");
    int result = -1;
    
    Socket sockCmd = connect();
    if (sockCmd != null)
    {
      String cmd;

      // JOBID -1 is the same request CancelJob(-1) sends.
      cmd = "JOBINFO CANCEL JOBID=-1";

      if (sendCommand(sockCmd, cmd) > 0)
      {
        String resp = readResponse(sockCmd);
        if (resp.startsWith("JOBINFO "))
        {
          int next = resp.indexOf(" ");
          if (next > 0)
          {
            resp = resp.substring(next + 1);
          }
          result = parseIntField(resp, "STAT");
	        if (result < 0)
          {
            setError(getField(resp, "ERROR"));
          }
        }
      }
      disconnect(sockCmd);
    }
    return result;
  }

  /**
   * Cancel job.
   * This causes the processing of a job specified by jobID to be cancelled.
   * @param jobID job ID. If jobID is -1, all jobs are cancelled.
   * @return	the status reported by the server, or -1 if the command failed.
   */
  public int CancelJob(int jobID)
  {
    setError("");
    int result = -1;

    Socket sockCmd = connect();
    if (sockCmd != null)
    {
      String cmd = "JOBINFO CANCEL JOBID=" + jobID;
      if (sendCommand(sockCmd, cmd) > 0)
      {
        String resp = readResponse(sockCmd);
        if (resp.startsWith("JOBINFO "))
        {
	        int next = resp.indexOf(" ");
          if (next > 0)
          {
            resp = resp.substring(next + 1);
          }
	        result = parseIntField(resp, "STAT");
	        if (result < 0)
          {
            setError(getField(resp, "ERROR"));
          }
        }
      }
      disconnect(sockCmd);
    }
    return result;
  }

  /**
   * Get information about job entries in the queue.
   * @return	the LENGTH value of the first part of the server's response; returns -1 if error occurred.
   */
  public int EnumJobInfo()
  {
    String msg = "";
    setError("");
    int result = -1;

    Socket sockCmd = connect();
    if (sockCmd != null)
    {
      String cmd = "JOBINFO ENUM";
      if (sendCommand(sockCmd, cmd) > 0)
      {
        String resp = readResponse(sockCmd);
        if (resp.startsWith("JOBINFO "))
        {
          StringTokenizer st;
          int next = 0;
          // Only the part of the reply before the first '/' is used for LENGTH and ERROR. Since
          // the reply starts with "JOBINFO ", that first token always exists.
          st = new StringTokenizer(resp, "/");
          if (st.hasMoreTokens())
          {
	          msg = st.nextToken();
          }
          next = msg.indexOf(" ");
          if (next > 0)
          {
	          msg = msg.substring(next + 1);
          }
          result = parseIntField(msg, "LENGTH");
          if (result < 0)
          {
            setError(getField(msg, "ERROR"));
          }
        }
      }
      disconnect(sockCmd);
    }
    return result;
  }

  /**
   * Submit a job request.
   * @param request request text appended to the job request header
   * @param wait if true, the job runs in foreground and its status is returned;
   * otherwise it runs in background and its job ID is returned.
   * @return	the status or job ID, or -1 if the command failed.
   */
  public int SubmitJob(String request, boolean wait)
  {
    setError("");
    // The value returned by SetBackgroundMode is not kept, so the mode chosen here stays set for
    // later requests from this object.
    SetBackgroundMode(!wait);
    String cmd = GetJobRequestHeader() + request;

    Socket sockCmd = connect();
    int result = -1;
    if (sockCmd != null)
    {
      if (sendCommand(sockCmd, cmd) > 0)
      {
        String resp = readResponse(sockCmd);
        if (resp.startsWith("RESULT "))
        {
          int next = resp.indexOf(" ");
          if (next > 0)
          {
            resp = resp.substring(next + 1);
          }
          // With wait, the reply is read for STAT; without wait, it is read for the job ID.
          result = parseIntField(resp, wait ? "STAT" : "JOBID");
          if (result < 0)
          {
            setError(getField(resp, "ERROR"));
          }
        }
      }
      disconnect(sockCmd);
    }
    return result;
  }
}
