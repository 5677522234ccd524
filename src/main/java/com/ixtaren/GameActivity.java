/*
 * Acts as the game's Android activity and gives static helpers that reach the app through the
 * `app` field set in the constructor. The helpers choose a resource folder on external or internal
 * storage and save it in SharedPreferences. They pass paths and device details to GameRender, read
 * manifest metadata and package info, and show wait and alert dialogs on the UI thread. They also
 * unpack an archive from the OBB folder on a background thread and report progress to native code.
 * Most helpers dereference `app`, so an instance must be constructed before they are called.
 */
package com.ixtaren;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import mobi.alsanex.mong.mgh.kiemhiep.mkh.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class GameActivity extends AppCompatActivity{
	/**
	 * Holds the most recently constructed activity; the static helpers use it as their Context.
	 */
	public static GameActivity	app;
	/**
	 * Passed unchanged to GameRender.InitPaths by initPaths.
	 */
	public static boolean isSupportEs2;
	public static boolean	isSupportMultipleContext = true;

	/**
	 * Runs before onCreate, so `app` is already set when the framework starts the lifecycle;
	 * Http.init() runs on every construction.
	 */
	public GameActivity() {
		GameActivity.app = this;
		Http.init();
	}
	
	/**
	 * Set in onCreate; CopyToSystemClipBoard fails with a NullPointerException if it is called
	 * before then.
	 */
	public static ClipboardManager mClipBoard;

	private void InitSinaAnalytics() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mClipBoard=(ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);

		InitSinaAnalytics();
	}
	public static final int CHANNEL_NORMAL = 0;
	/**
	 * Passed to GameRender.InitPaths; it starts at CHANNEL_NORMAL's value, 0.
	 */
	static public int channelId = 0;
	/**
	 * Written by UnZipFolder and read by DoUnZipFolder and resolveZipEntryFile on the worker
	 * thread, so a second UnZipFolder call during an extraction changes the paths the running
	 * extraction uses.
	 */
	private static String obbUnZipSrc, obbUnZipDest;
	/**
	 * Total entry count from UnZipFolder, sent as the total in each progress callback.
	 */
	private static int obbZipFileCount = 0;
	/**
	 * Notified in list order after the native okPressed/cancelPressed callbacks in showDialog.
	 */
	private static List<MessageBoxListener> msgBoxListeners = new ArrayList<MessageBoxListener>();

    static protected RelativeLayout relative;
    static protected FrameLayout	 fram;
    static protected ProgressBar    bar1;
	
	static public boolean isGameRunning;

	/**
	 * Collects the app label, version name, device ID, OS release and trimmed model, then passes
	 * them with the install, files and save paths to GameRender.InitPaths. Any exception in the
	 * try block is printed, and InitPaths is then skipped.
	 */
	static public void initPaths(String savPath) {

		String deviceID = getDeviceID();
		try {
			//获取packagemanager的实例
			PackageManager packageManager = app.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(app.getPackageName(),0);
			// Despite the variable name, this is the application's display label, not its package
			// name.
			String packageName = app.getApplicationInfo().loadLabel(packageManager).toString();
			String version = packInfo.versionName;
			String androidOSVersion = getAndroidOSVersion();

			String brand = Build.MODEL;
			// Models longer than 32 characters are cut to 32, and spaces are removed after the
			// cut.
			if(brand.length() > 32)
				brand = brand.substring(0,32);
			brand = brand.replace(" ","");
			System.out.println("ok in GameActiviy InitPath   1["+app.getPackageResourcePath()+"] 2["+app.getFilesDir().getAbsolutePath()+"] 3["+savPath+"]");
			GameRender.InitPaths(app.getPackageResourcePath(),app.getFilesDir().getAbsolutePath(),savPath,packageName,version,deviceID,isSupportEs2,androidOSVersion,brand,channelId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Packs the asset's start offset in the upper 32 bits and its length in the lower 32 bits;
	 * e.g. offset 0x100 and length 0x20 give 0x0000010000000020. The two only separate cleanly
	 * while length is below 2^32. openFd throws for compressed assets, and that gives 0.
	 */
	public static long GetResourceInfo(String path) {
		try {
			AssetFileDescriptor afd = app.getApplicationContext().getAssets().openFd(path);
			
			long offset = afd.getStartOffset();//你打开的这个文件的偏移
			long length = afd.getLength();//打开的这个文件的长度
			
			return (offset << 32) | length;
		} catch (IOException e) {
			return 0;
		}
	}
	
	public static void CopyToSystemClipBoard( String str) throws Exception
	{
		mClipBoard.setText(str);
	}
	
	/**
	 * Defaults only; initPackageInfo rewrites both with the real package name and version.
	 */
	public static String SYS_RESOURCE = "/data/com.ixtaren.cutefighters2014/files/cutefighters2014_resourcenew";
	public static String SD_RESOURCE = "/cutefighters2014_resourcenew";
	/**
	 * Set by memoryCheck to the folder it last chose.
	 */
	public static String UPDATE_SAVENAME = "";
	public static final String PERENCES_NAME = "cutefighters_data";
	/**
	 * SharedPreferences key for the chosen resource folder; getPerences returns
	 * RESOURCE_LOND_PATH_NONE when it was never stored.
	 */
	public static final String RESOURCE_LOND_PATH_KEY = "loadPathkey";
	public static final String RESOURCE_LOND_PATH_NONE = "none";
	
	/**
	 * Builds the internal path from the data directory plus SYS_RESOURCE; getAudioPath appends the
	 * audio folder to this result.
	 */
	public static String getPath()
	{
		Log.e("test", "getPath=="+app.getFilesDir().getAbsolutePath());
		boolean systemFind = false;
		String result = "";
		File systemPath = null;
		try {
			Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			systemPath= Environment.getDataDirectory();
			result = systemPath.getPath() + SYS_RESOURCE;
			Log.i("test", "systempath=="+app.getFilesDir().getAbsolutePath());
			systemFind = true;
		} catch (Exception e) {
			Log.e("test", "getPath== error"+result);
			e.printStackTrace();
		}
		
		return systemFind?result:systemPath.toString()+SD_RESOURCE;
	}
	
	/**
	 * size is in megabytes. Returns 1 when a folder was chosen (stored under
	 * RESOURCE_LOND_PATH_KEY). Returns 0 when external storage lacks room, size is over 90 and the
	 * stored path equals the current UPDATE_SAVENAME. Returns -1 when internal storage also lacks
	 * room.
	 */
	public static int memoryCheck(int size) 
	{
		// Converts megabytes to bytes, e.g. 60 becomes 62,914,560.
		long needSize = size * 1024*1024;
		
		// 第一步，判断sd卡是否够用，如果够用，sd优于system
		
		boolean systemFind = false;
		boolean sdFind = false;
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
		
			File path = Environment.getExternalStorageDirectory();
	    	StatFs stat = new StatFs(path.getPath());
	    	long blockSize = stat.getBlockSize();
	    	long availableBlocks = stat.getAvailableBlocks();
	    	
	    	// Free bytes are block size times free blocks, e.g. 4096 × 25,600 = 104,857,600 (100
	    	// MB).
	    	long availSize =  (blockSize*availableBlocks);
	    	Log.i("test", "sdcard  availSize==" + (availSize/1024/1024) +"   size=="+size);
	    	if(availSize>needSize)
	    	{
	    		UPDATE_SAVENAME = path.getPath() + SD_RESOURCE;
	    		File file = new File(UPDATE_SAVENAME);
				if(!file.exists())
				{
					file.mkdirs();
				}
	    		
	    		// On first run the key is unset, so the external folder is claimed; a later call
	    		// keeps it only if the stored path still matches.
	    		if(getPerences(RESOURCE_LOND_PATH_KEY).equals(RESOURCE_LOND_PATH_NONE))
	    		{
	    			setPerences(RESOURCE_LOND_PATH_KEY, UPDATE_SAVENAME);
	    			sdFind = true;
	    		}
	    		else if(getPerences(RESOURCE_LOND_PATH_KEY).equals(UPDATE_SAVENAME))
	    		{
	    			sdFind = true;
	    		}
	    		
	    		if(sdFind)
	    		{
	    			setPerences(RESOURCE_LOND_PATH_KEY, UPDATE_SAVENAME);
	    			return 1;
	    		}
	    			
	    		// External storage has room, but the stored path names another folder; for over 50
	    		// MB GameRender gets the external path, and the code still goes on to the internal
	    		// check below.
	    		if(size>50)
	    		{
	    			initPaths(UPDATE_SAVENAME);
	    		}
	    	}
	    	else
	    	{
	    		// UPDATE_SAVENAME was not reassigned in this branch, so this compares with the
	    		// value left by an earlier call (initially empty).
	    		if(getPerences(RESOURCE_LOND_PATH_KEY).equals(UPDATE_SAVENAME))
	    		{
	    			if(size>90)
	    			{
	    				return 0;
	    			}
	    		}
	    	}
	    	
	    	// Records that external storage was mounted; the internal branch then calls initPaths
	    	// itself.
	    	systemFind = true;
		}
		
    	File path = Environment.getDataDirectory();
    	
    	
    	StatFs stat = new StatFs(path.getPath());
    	long blockSize = stat.getBlockSize();
    	long availableBlocks = stat.getAvailableBlocks();
    	
    	long availSize =  (blockSize*availableBlocks);
    	
    	// Example: size 100, external 80 MB free, internal 500 MB free: the external check fails,
    	// and unless the 0 case applies, this branch picks the internal folder and returns 1.
    	if(availSize>needSize)
    	{
    		// 如果sd不够用，但是sys足够，将路径设为sys
    		UPDATE_SAVENAME = path.getPath();
    		UPDATE_SAVENAME += SYS_RESOURCE;
    		File file = new File(UPDATE_SAVENAME);
			if(!file.exists())
			{
				file.mkdirs();
			}
			
    		if(systemFind)
    		{
    			Log.i("test", "path=="+UPDATE_SAVENAME);
    			initPaths(UPDATE_SAVENAME);
    		}
    		setPerences(RESOURCE_LOND_PATH_KEY, UPDATE_SAVENAME);
    		
    		return 1;
    	}
		
		return -1;
	}
	
	public static String HOMEPAGE = "http://www.mydrivers.com";
	
	/**
	 * Reads a string from the manifest metadata; "homepage" returns HOMEPAGE without a lookup. Any
	 * exception, such as a missing metadata bundle, is printed, and a null result becomes "".
	 */
	public static String getApplicationInfoBykey(String key)
	{
		if(key.equals("homepage"))
		{
			return HOMEPAGE;
		}
		String msg = "";
		try {
			ApplicationInfo appi = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
			if (appi != null) {
				msg = appi.metaData.getString(key);
				// Channel values over 50 characters lose their first character, e.g. 51 characters
				// become 50.
				if (key.equals("channel") && msg.length() > 50) {
					msg = msg.substring(1, msg.length());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("test", "msg==="+msg);
		if(msg==null)
		{
			msg = "";
		}
		return msg;
	}
	
	/**
	 * Reads an int from the manifest metadata; a missing key gives Bundle.getInt's default of 0,
	 * and any exception also gives 0.
	 */
	public static int getApplicationInfoBykeyRI(String key)
	{
		int msg = 0;
		try {
			ApplicationInfo appi = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
			if (appi != null) {
				msg = appi.metaData.getInt(key);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("test", "msg==="+msg);
		return msg;
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
	}
	
	public native void setLowMem(long value);	 
  
	/**
	 * commit() writes synchronously, so the value is on disk before this returns.
	 */
	public static void setPerences(String key, String value) {
		SharedPreferences preferences = app.getSharedPreferences(PERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * Every key falls back to "none" when unset, not only the path key.
	 */
	public static String getPerences(String key) {
		SharedPreferences preferences = app.getSharedPreferences(PERENCES_NAME, Context.MODE_PRIVATE);
		return preferences.getString(key, RESOURCE_LOND_PATH_NONE);
	}
	
	
    /**
     * When no app can handle the URI, the exception thrown by startActivity is printed and nothing
     * else happens.
     */
    static public void OpenURL(String url) {
    	Log.i("test", "open url = "+url);
        try { 
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
            app.startActivity(i);
        } catch (Exception e) { 
           e.printStackTrace();
        } 
    }
    
	/**
	 * Deletes files directly and removes child directories by emptying them first; deleteDirectory
	 * then walks each already emptied folder again. If list() returns null, the
	 * NullPointerException reaches deleteDirectory's catch.
	 */
	private static void deleteAllFile(String path){ 
        File file = new File(path); 
        if(!file.exists()){ 
            return; 
        } 
        if(file.isFile()){ 
            file.delete(); 
        }else if(file.isDirectory()){ 
            String[] tempList = file.list(); 
            File temp = null; 
            for (int i = 0; i < tempList.length; i++) { 
                if(path.endsWith(File.separator)){ 
                    temp = new File(path+tempList[i]); 
                }else{ 
                    temp = new File(path+File.separator+tempList[i]); 
                } 
                if(temp.isFile()){ 
                    temp.delete(); 
                } 
                if(temp.isDirectory()){ 
                    deleteAllFile(path+"/"+ tempList[i]);//先删除文件夹里面的文件 
                    deleteDirectory(path+"/"+tempList[i]);//再删除空文件夹 
                } 
            } 
        } 
    }
	
	/**
	 * Contents go first because File.delete only removes a directory once it is empty; any
	 * exception is printed rather than thrown.
	 */
	public static void deleteDirectory(String path) {
		try{
	        deleteAllFile(path);
	        File newDirFile = new File(path);  
	        if(newDirFile.exists()) {
	        	newDirFile.delete();
	        }
		} catch(Exception e){  
			e.printStackTrace();   
		}  
	}
	
	public static String getAudioPath()
	{
		String pathStr = getPath();
		pathStr += AUDIO_RESOURCE_PATH;
		return pathStr;
	}
	
	/**
	 * The PendingIntent is the sent-intent, so the platform starts this activity when the send
	 * completes; failures are only printed.
	 */
	public static void sendSMS(String num, String msg)
	{
		try {
            Log.i("test","num=="+num+"   msg=="+msg);
            PendingIntent pi = PendingIntent.getActivity(app, 0, new Intent(app,GameActivity.class), 0);
            SmsManager sm = SmsManager.getDefault();
            sm.sendTextMessage(num, null, msg, pi, null);
            Log.i("test","msgok");
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	/**
	 * Makes the resource folders version-specific, e.g. package a.b at version 1.2 gives
	 * "/data/a.b/files/cutefighters2014_resource1.2" and "/a.b/cutefighters2014_resource1.2". Call
	 * it before getPath or memoryCheck so they use these values.
	 */
	static public void initPackageInfo()
	{
		PackageManager packageManager = app.getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(app.getPackageName(),0);

			String version=packInfo.versionName;
			String packageName = packInfo.packageName;
			SYS_RESOURCE = "/data/" + packageName + "/files/cutefighters2014_resource" + version;
			SD_RESOURCE = "/" + packageName + "/cutefighters2014_resource" + version;
			
			getAudioPath();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
      
	}
	
	/**
	 * Returns the Wi-Fi MAC in upper case, "" when the lookup throws, and null when getMacAddress
	 * itself returned null; the return in finally always supplies the value.
	 */
	public static String getMacAddress() {
		 String macAddress = "";
		    try {
		      WifiManager wifiMan = (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		      if (wifiMan != null) {
		        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
		 
		        if (wifiInfo != null) {
		          macAddress = wifiInfo.getMacAddress();
		          if( macAddress != null)
		          {
		        	  if(macAddress.length() > 0)
			          {
			        	  macAddress = macAddress.toUpperCase();
			          }
		          }
		        }
		      }
		    }
		    catch(Exception ex)
		    {
		      Log.i("test","Error getting device mac address: " + ex.toString());
		      
		    }
		    finally
		    {
		      return macAddress;
		    }
	}
	
	/**
	 * Returns the ANDROID_ID setting, or "" when reading it throws.
	 */
	public static String getDeviceID() {
		String strDeviceID = "";
		try {
			strDeviceID = Settings.Secure.getString(app.getContentResolver(),Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("test", "deviceID=="+strDeviceID);
		return strDeviceID;
	}

	public static String getAndroidOSVersion()
	{
		return android.os.Build.VERSION.RELEASE;
	}

	// 获取当前程序的版本名称
	public static String getClientVersionName(){
		PackageManager manager=app.getPackageManager();//获取包管理器
		
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(app.getPackageName(),PackageManager.GET_CONFIGURATIONS);//获取包的管理信息
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		if(info!=null){//info不为null时
			return info.versionName;
		}
	
		// Reached only when the package lookup failed; the caller gets a fixed Chinese error text
		// in place of a version name.
		return "获取版本号出错";
	}

    /**
     * Dumps the last 500 logcat lines in threadtime format and echoes each to stdout. It joins
     * them with no line separators and blocks until logcat exits; on failure it returns whatever
     * was read so far.
     */
    public static String onNativeCrashed(){
    	Log.e("handller", "[onNativeCrashed]handle");
        Log.e("crash", "doInBackground begin");

        String str = "";
        try{
            Process process = Runtime.getRuntime().exec(
                    new String[]{
                            "logcat", "-d", "-t", "500", "-v",
                            "threadtime"});
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String nextStr;
            while ((nextStr = bufferedReader.readLine()) != null){
                System.out.println("crash-report:" + nextStr);
                str += nextStr;
            }
            process.waitFor();
        }catch (Exception e){
            e.printStackTrace();
        }

        return str;
    }

	/**
	 * Returns the total native heap size in KB, not free space; e.g. 8,388,608 bytes gives 8192.
	 */
	public static int getAvailableMem()
	{
		return (int) (Debug.getNativeHeapSize() / 1024);
	}
	
	/**
	 * Native heap bytes currently allocated, in KB.
	 */
	public static int getmem_SELF()
	{
		return (int) (Debug.getNativeHeapAllocatedSize() / 1024);
	}
	
	public static native boolean nativeShowLastWindow();
	
	/**
	 * Non-null exactly while a wait dialog from showWait is open; closeWait clears it.
	 */
	public static ProgressDialog progressDialog;
	
	/**
	 * Posts to the UI thread and creates the dialog only when none is open, so repeated calls show
	 * one dialog. The custom layout is set after show(), once the dialog has built its own
	 * content.
	 */
	public static void showWait() {
		app.runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(app, R.style.AppTheme);
					progressDialog.setMessage("正在加载...");
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(false);
					progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					progressDialog.show();
					progressDialog.setContentView(R.layout.progress_dialog);
				}
			}
		});
	}
	
	/**
	 * Same as showWait() but with the caller's message.
	 */
	public static void showWait(final String msg) {
		app.runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog == null) {
					Log.i("progressDialog", "showWait .... ");
					progressDialog = new ProgressDialog(app, R.style.AppTheme);
					progressDialog.setMessage(msg);
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(false);
					progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					progressDialog.show();
					progressDialog.setContentView(R.layout.progress_dialog);
				}
			}
		});
	}
	
	/**
	 * Clears the field so the next showWait builds a new dialog.
	 */
	public static void closeWait() {
		app.runOnUiThread(new Runnable() {   
		   public void run() {
			   if (progressDialog != null) {
				   Log.i("progressDialog", "closeWait .... ");
				   progressDialog.cancel();
				   progressDialog.hide();
				   progressDialog = null;
			   }
		   }   
		});
	}

	public static final String AUDIO_RESOURCE_PATH = "/audio";
	
	/**
	 * Version strings whose leftover resource folders run() deletes.
	 */
	String[] oldVersion = new String[] {"2.3.0", "2.4.2", "2.4.3"};
	
	/**
	 * An ordinary method, not a Runnable implementation. It uses external storage when mounted and
	 * the data directory otherwise, e.g. deleting "<external>/a.b/sqsd_resource2.4.2".
	 */
	public void run()
	{
		PackageManager packageManager = app.getPackageManager();
		PackageInfo packInfo;
		String path = "";
		String dataPath = "";
		try {
			packInfo = packageManager.getPackageInfo(app.getPackageName(),0);

			String packageName = packInfo.packageName;
			dataPath = "/data/" + packageName + "/files/sqsd_resource";
			path = "/" + packageName + "/sqsd_resource";
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

    	Log.i("test", "delete  path 11");
    	// Removes the resource folder of each listed old version: the storage root, then path or
    	// dataPath, with the version string appended.
    	for(int i=0;i<oldVersion.length;i++)
    	{
	    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				File sysPath= Environment.getExternalStorageDirectory();
				deleteDirectory(sysPath.getPath()+path+oldVersion[i]);
			}
			else
			{
				File sysPath= Environment.getDataDirectory();
				deleteDirectory(sysPath.getPath()+dataPath+oldVersion[i]);
			}
				
    	}

	}

	/**
	 * Returns true only when the listener was not already present and was added.
	 */
	public static boolean addMsgBoxListener(MessageBoxListener listener) {
		if (!msgBoxListeners.contains(listener))
			return msgBoxListeners.add(listener);
		return false;
	}

	/**
	 * Returns true only when the listener was present and was removed.
	 */
	public static boolean removeMsgBoxListener(MessageBoxListener listener) {
		if (msgBoxListeners.contains(listener))
			return msgBoxListeners.remove(listener);
		return false;
	}

	/**
	 * Builds the alert on the UI thread; a cancel button is added only when btnCount is over 1.
	 * Each button calls its native handler with tag first, then every non-null registered listener
	 * in order.
	 */
	public static void showDialog(final String title, final String text, final int tag, final int btnCount){
		Log.i("test", "showDialog title = " + title + ", text = " + text + ", tag = " + tag + ", btnCount = " + btnCount);
		app.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(app).setTitle(title).setMessage(text);
				if (btnCount > 1) {
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancelPressed(tag);
							if (msgBoxListeners != null) {
								for (int i = 0; i < msgBoxListeners.size(); i++) {
									MessageBoxListener listener = msgBoxListeners.get(i);
									if (listener != null) {
										listener.cancelPressed(tag);
									}
								}
							}
						}
					});
				}
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						okPressed(tag);
						if (msgBoxListeners != null) {
							for (int i = 0; i < msgBoxListeners.size(); i++) {
								MessageBoxListener listener = msgBoxListeners.get(i);
								if (listener != null) {
									listener.okPressed(tag);
								}
							}
						}
					}
				});
				builder.show();
			}
		});
	}

	public static native void okPressed(int tag);
	public static native void cancelPressed(int tag);

	/**
	 * Connect timeout is 10,000 ms. It returns the body as a string only for HTTP 200 and null
	 * otherwise. Network exceptions propagate to the caller.
	 */
	public static String requestHttpGet(String url) throws Exception {
		HttpClient client = new DefaultHttpClient();
		HttpGet get= new HttpGet(url);
		get.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		HttpResponse response = client.execute(get);
		if(response != null) {
			StatusLine statusLine = response.getStatusLine();
			// a missing status line is treated as success
			int httpCode = statusLine != null ? statusLine.getStatusCode() : HttpStatus.SC_OK;
			if(HttpStatus.SC_OK == httpCode) {
				return EntityUtils.toString(response.getEntity());
			}
		}
		return null;
	}

	/**
	 * zipFileString is relative to GetOBBFileHomeDir(). The archive is opened once just to count
	 * its entries, so progress callbacks have a total. Extraction then runs on its own thread, and
	 * exceptions it throws are logged, not passed to this caller.
	 */
	public static void UnZipFolder(String zipFileString, String outPathString) throws Exception {
		String srcZipFile = GetOBBFileHomeDir() + zipFileString;
		System.out.println("==============[GameActivityJODO][UnZipFolder]==========1= srcZipFile:" + srcZipFile);
		obbUnZipSrc = srcZipFile;
		obbUnZipDest = outPathString;

		ZipFile tmpZip = new ZipFile(srcZipFile);
		obbZipFileCount = tmpZip.size();
		tmpZip.close();

		new Thread(new java.lang.Runnable() {
			@Override
			public void run() {
				try {
					DoUnZipFolder();
				} catch (Exception e) {
					Log.e("test", "UnZipFolder failed: " + obbUnZipSrc, e);
				}
			}
		}).start();
	}

	/**
	 * Receives a 1-based entry index and the total entry count.
	 */
	public static native void nativeOnOBBMainFileUnzipping(int current, int total);

	/**
	 * E.g. package a.b gives "<external storage>/Android/obb/a.b/".
	 */
	public static String GetOBBFileHomeDir(){
		return Environment.getExternalStorageDirectory() + "/Android/obb/" + app.getPackageName() + "/";
	}

	/**
	 * Reads entries in stream order and reports progress before handling each one. With 3 entries,
	 * it calls (1,3), (2,3), (3,3), and the last log shows c:4. A file's folder must already exist
	 * (from an earlier directory entry), or createNewFile throws and extraction stops, leaving
	 * earlier entries in place.
	 */
	public static void DoUnZipFolder() throws Exception {
		System.out.println("==============[GameActivityJODO][DoUnZipFolder]==========1= ");
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(obbUnZipSrc));
		ZipEntry zipEntry;
		String szName = "";
		int c = 1;

		while ((zipEntry = inZip.getNextEntry()) != null) {
			szName = zipEntry.getName();
			nativeOnOBBMainFileUnzipping(c++, obbZipFileCount);
			if (zipEntry.isDirectory()) {
				// strip the trailing separator of the directory entry
				szName = szName.substring(0, szName.length() - 1);
				File folder = resolveZipEntryFile(szName);
				folder.mkdirs();
			} else {
				File file = resolveZipEntryFile(szName);
				file.createNewFile();
				// get the output stream of the file
				FileOutputStream out = new FileOutputStream(file);
				int len;
				byte[] buffer = new byte[1024];
				// read (len) bytes into buffer
				while ((len = inZip.read(buffer)) != -1) {
					// write (len) byte from buffer at the position 0
					out.write(buffer, 0, len);
					out.flush();
				}
				out.close();
			}
		}
		inZip.close();
		System.out.println("==============[GameActivityJODO][DoUnZipFolder]========== c:" + c + "  obbZipFileCount:" + obbZipFileCount);
	}

	/**
	 * Rejects entries that resolve outside obbUnZipDest once canonicalized. E.g. destination
	 * /sd/out with "../x" resolves to /sd/x and throws. The trailing separator keeps /sd/outer
	 * from passing as inside /sd/out. The non-canonical target is returned.
	 */
	private static File resolveZipEntryFile(String name) throws IOException {
		File base = new File(obbUnZipDest + File.separator).getCanonicalFile();
		File target = new File(obbUnZipDest + File.separator + name);
		File canonicalTarget = target.getCanonicalFile();
		String basePath = base.getPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		if (!canonicalTarget.equals(base) && !canonicalTarget.getPath().startsWith(basePath)) {
			throw new IOException("Zip entry is outside of the target folder: " + name);
		}
		return target;
	}

	public static String GetPackageName(){
		return app.getPackageName();
	}

	/**
	 * Returns the package's versionCode, or 0 when the lookup fails.
	 */
	public static int GetPackageVersionCode(){
		try {
			PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
			return pi.versionCode;
		}catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
