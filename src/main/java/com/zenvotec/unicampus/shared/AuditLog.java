/*
 * Appends one "~"-delimited line per call to an audit file. The constructor sets the file's path
 * and holds it statically, so a constructor call must come before AuditLogWriter, and the last
 * path constructed wins.
 */
package com.zenvotec.unicampus.shared;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AuditLog
{
    private static File auditLogFile;
 	private static FileWriter fileWriter;
     	
 	public AuditLog(Context context,String strDate)
	{
		try
		{
			auditLogFile = new File(strDate);
			fileWriter = new FileWriter(auditLogFile, true);
      	}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * Each call reopens the file in append mode and closes it in finally. It writes the timestamp,
	 * page, function, result and parameters. Failures are only printed, so the caller never learns
	 * of a lost entry.
	 */
	public static void AuditLogWriter(String strPage, String strFunction, String strResult ,String strParmValuePair)
	{
		Date date = new Date();
        SimpleDateFormat ft = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss", Locale.ENGLISH);
        String now = ft.format(date);
        
        BufferedWriter bufferedWriter = null;
        
        try 
        {
        	fileWriter = new FileWriter(auditLogFile, true);
        	bufferedWriter = new BufferedWriter(fileWriter);
        	bufferedWriter.write(now + "~" + strPage + "~" + strFunction + "~" + strResult + "~" + strParmValuePair);
        	bufferedWriter.newLine();
 
        } 
        catch (Exception e) 
        {
        	e.printStackTrace();
        }
        finally
        {
        	if (bufferedWriter != null)
        	{
        		try
        		{
        			bufferedWriter.close();
       			} 
        		catch (IOException ex) 
        		{	     
        			ex.printStackTrace();
        		}
        	}
       	}
    }
    	
}
