/*
 * Keeps app settings as strings in the private "AppSettings" SharedPreferences file, which each
 * method opens afresh, so all instances share the same data. The constructor seeds defaults on
 * first use. The two pipe-delimited setters map the positional fields of a reply onto fixed key
 * lists. The getters fall back to "" or 0 instead of throwing. Small helpers clean and check JSON
 * text and read the screen size class.
 */
package com.zenvotec.unicampus.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSettings
{
	private final Context appContext;
	
	public AppSettings(Context context)
	{
		this.appContext = context;
		
	    SharedPreferences appsetting = this.appContext.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
	    // "First Time" is stored as an int and reads as 0 when absent. The defaults are therefore
	    // written only when no earlier run has set it.
	    int iPreference = appsetting.getInt("First Time", 0);
	    
	    if (iPreference == 0) 
	    {
	        SharedPreferences.Editor editor = appsetting.edit(); 
	        editor.putInt("First Time", 1);
	        editor.putString("CONFIG LANGUAGE", "English");
	        editor.putString("VERSION", "1");
	        editor.putString("SettingURL", "http://mobileservice.example/MobileService.svc/");
	        editor.putString("LOGSIZE", "5");
	        editor.putString("SMS RETRY INTERVAL", "5");
	        editor.putString("CONNECTION", "OFFLINE");
	        editor.putString("CONECTIONTIME", "");
	        editor.putString("REGISTERED", "false");
	        editor.commit();
	    } 
	}
	
	/**
	 * A "1" in the first field with exactly 20 fields stores field i under key i of strPref. Any
	 * other first field is stored alone under Status. A "1" with any other count writes nothing.
	 * Java's split drops trailing empty fields, so a reply whose last field is empty counts 19 and
	 * is ignored.
	 */
	public void setAppSetting(String strTar)
	{
		if(strTar == null)
	        return;

		SharedPreferences appsetting = this.appContext.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
	    SharedPreferences.Editor  editor = appsetting.edit();        
	    
	    String strPref = "Status|AuthResult|offday|offCAFs|offcafs_mob|offdays_mob|GSMMobno|iIndTempID|ShortCode|ActivNo|MobAppver|mobdwldurl|moberrurl|BioAppver|Biodwldurl|iMobFldSlno|iSIMFldSlno|imagesize|numPhotoes|changepswd";
		String[] arrPref = strPref.split("\\|");
		
		String strValue = strTar;
		String[] arrValue = strValue.split("\\|");
		
		if(arrValue.length <= 0 )	
			return;
		else if(arrValue[0].equals("1"))
		{
			if(arrPref.length == arrValue.length)
		    {
		    	for(int iIndex = 0; iIndex < arrPref.length; iIndex++)
				{
					editor.putString(arrPref[iIndex], arrValue[iIndex]);
				}
		    }
		}
		else
		{
			editor.putString(arrPref[0], arrValue[0]);
		}
	    editor.commit(); // Very important    
	}
	
	/**
	 * Values are paired with the 35 keys below by position, up to the shorter length. Extra values
	 * are dropped, and keys past the last value keep their old content. For example, "5|300" sets
	 * only tFingid=5 and iPhRes=300.
	 */
	public void setConfiguaration(String strValue)
	{
		int iLen = 0;
		if(strValue == null)
	        return;

		SharedPreferences appsetting = this.appContext.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
	    SharedPreferences.Editor  editor = appsetting.edit();        
	    
	    String strPref = "tFingid|iPhRes|iLossPcnt|ibioreq|iphotoreq|iscanreq|iDocTempID|tsftpkeypath|tsftpip|tsftpuser|tsftppwd|tsftpactdir|tRejsftpactdir|iFtporSftp|tCreatedDate|tModifiedDate|iPageWidth|iPageHeight|ires|icolordepth|iBrtness|iContrast|iAutoSimNo|iAutologout|tSMSRdr_actdir|fFaceRecog|fWhiteBgrnd|tMSISDNSeries|tSIMSeries|fAllowMultiSim|fAllowCorporate|tSIMLIMIT|tCORPLIMIT|tR|iCompressImages";
		String[] arrPref = strPref.split("\\|");
		
		String strValuelocal = strValue;
		String[] arrValue = strValuelocal.split("\\|");
		
		if (arrValue.length <= 0)
			return;
		else 
		{
			if(arrPref.length < arrValue.length)
			{
				iLen = arrPref.length;
			}
			else
			{
				iLen = arrValue.length;
			}
		    {
		    	for(int iIndex = 0; iIndex < iLen; iIndex++)
				{
					editor.putString(arrPref[iIndex], arrValue[iIndex]);
				}
		    }
		}

	    editor.commit(); // Very important    
	}
	
	public void setAppSetting(String strKey, String strValue)
	{
		SharedPreferences appsetting = this.appContext.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
	    SharedPreferences.Editor  editor = appsetting.edit();  
	    
	    editor.putString(strKey, strValue);
	    editor.commit(); // Very important    
	}
		
	public Map<String,?> getAppSetting()
	{
		SharedPreferences appSetting = this.appContext.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
		Map<String,?> keys = null ;
		try
		{
		  keys = appSetting.getAll();
		}
		catch(Exception ex)
		{
			Log.e("ERROR", ex.toString());
		}
		return keys;
	}
	public String getAppSetting(String strKey)
	{
		String strReturn = "";
		SharedPreferences appSetting = this.appContext.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
		try
		{
			strReturn = appSetting.getString(strKey, "");
		}
		catch(Exception ex)
		{
			Log.e("ERROR", ex.toString());
		}
		return strReturn;
	}
	/**
	 * Returns 0 when the key is missing or its value is not a number. It also returns 0 for a
	 * value not stored as a string, such as "First Time", whose getString throws a
	 * ClassCastException that is caught here.
	 */
	public int getModule(String strKey)
	{
		int iReturn = 0;
		SharedPreferences appSetting = this.appContext.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
		try
		{
			if(appSetting.contains(strKey) == true)
			    iReturn = Integer.parseInt(appSetting.getString(strKey, iReturn + ""));;
		}
		catch(Exception ex)
		{
			Log.e("ERROR", ex.toString());
		}
		return iReturn;
	}
	
	/**
	 * Unwraps string-escaped JSON. Removing backslashes turns {"a":"{\"b\":1}"} into
	 * {"a":"{"b":1}"}, and the quote replacements then give {"a":{"b":1}}. Literal u000a is
	 * removed because stripping the backslashes leaves an escaped newline as that text.
	 */
	public String convertStandardJSONString(String data_json) 
	{	
		data_json = data_json.replace("\\", "");
		data_json = data_json.replace("\"{", "{");
		data_json = data_json.replace("}\",", "},");
		data_json = data_json.replace("}\"", "}");
		data_json = data_json.replace("\u00A0", "");
		data_json = data_json.replace("u000a", "");
		return data_json;
	}
	
	/**
	 * Returns true if the text parses as a JSON object or, failing that, as a JSON array.
	 */
	public boolean isJSONValid(String test)
	{
		try 
		{
			new JSONObject(test);
		} 
		catch(JSONException ex) 
		{
			try 
			{
				new JSONArray(test);
			} 
			catch(JSONException ex1) 
			{
				return false;
			}
		}
		return true;
	}

	public int ScreenResolution()
	{
		//:1-Small, 2-Normal, 3-Large, 4-X-Large
		return appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}
 }
