/*
 * Downloads the game's data packages on a background task, unpacks them into the app's external
 * cache under waves2, and reports each outcome to the user through dialogs. doInBackground chooses
 * one texture package from the static GLExtensionActivity flags and calls DownloadFromUrl.
 * DownloadFromUrl first fetches and unzips the expansion file through uncompressAndMoveToCache,
 * then fetches and unzips the chosen package. Both downloads resume from the bytes already on
 * disk. Every step returns an int code, and onPostExecute maps that code to a message, a retry
 * prompt, a plain exit or a game launch. Empty marker files (down_zip.lst, down.lst) record
 * progress between runs, and the volatile m_bBreak flag lets the UI thread stop a download loop.
 */
package com.nornelor.ecrevolt;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Params are never read, progress values are a percent plus an optional phase id, and the Integer
 * result is one of the status codes handled in onPostExecute.
 */
public class DataDownloader extends AsyncTask<String, Integer, Integer>
{
    /**
     * Stays on screen until a result handler, a cancel path or an OK button dismisses it, so error
     * boxes appear over it.
     */
    ProgressDialog   progressDialog;
    static int       retvalue = 0;
    String           m_pStatusMsg;
    /**
     * The activity that owns every dialog; it is finished on exit paths and asked to retry or
     * launch the game.
     */
    DownloaderActivity m_pActivityPtr;
    /**
     * Written on the UI thread by the cancel confirmation and read by the background download
     * loops; volatile makes the write visible to the loop without locking.
     */
    volatile boolean   m_bBreak;
    /**
     * Builds the progress dialog against the activity, so the task must be constructed where that
     * activity's UI can be touched.
     */
    public DataDownloader(DownloaderActivity activity)
    {
		progressDialog = new ProgressDialog(activity);
		m_pStatusMsg   = "";
	    m_pActivityPtr = null;
	    m_bBreak       = false;
	    m_pActivityPtr = activity;
    }

    /**
     * Runs on the UI thread before doInBackground; it sets up the progress dialog and turns Back
     * into a cancel-confirmation prompt.
     */
    @Override
    public void onPreExecute()
    {
    	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    	progressDialog.setMessage("Processing...");
    	// A non-cancelable dialog is not closed by Back, so the key listener below gives that key
    	// its own meaning.
    	progressDialog.setCancelable(false);
    	progressDialog.setOwnerActivity(m_pActivityPtr);

    	progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
        		// Consumes Search key releases so they have no effect while the download runs.
        		if ((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) &&
        	         (event.getAction() == KeyEvent.ACTION_UP))
        		{
        	        return true;
        		}
            	else if (keyCode == KeyEvent.KEYCODE_BACK &&
            			event.getAction() == KeyEvent.ACTION_UP)
            	{
            		// Shown on the Back key release; the listener still returns false, which the
            		// non-cancelable dialog ignores.
            		AlertDialog.Builder alert_box = new AlertDialog.Builder(m_pActivityPtr);
            		alert_box.setMessage("Are you sure you want to cancel the download and exit ?");

            		// The negative slot carries the "Yes" answer, so confirming the cancel runs
            		// this handler.
            		alert_box.setNegativeButton("Yes", new DialogInterface.OnClickListener()
            		{
            			 public void onClick(DialogInterface dialog, int which)
            			 {
                            Log.d("DataDownloader", "cancelling....");
            				// cancel(true) interrupts the background thread; when the task is
            				// cancelled, AsyncTask calls onCancelled instead of onPostExecute.
            				// cancel returns false once the task has already completed, and the
            				// dialog and activity are then closed here directly.
            				if (!cancel(true))
            				{
            					// if not able to call cancel on the task, just kill the dialog
            					// and finish activity
            					progressDialog.dismiss();
            					m_pActivityPtr.finish();
            				}
            				// Also raised after a successful cancel, so a loop that is still
            				// reading stops at its next buffer and returns -20.
            				m_bBreak = true;
            			 }
            		});
            		
            		// Leaves the download running; the confirmation box closes on its own.
            		alert_box.setPositiveButton("No", new DialogInterface.OnClickListener()
            		{
            			  public void onClick(DialogInterface dialog, int which)
            			  {
            					// do nothing
            			  }
            		});
            		
            		// Swallowing the Back key release stops the confirmation box from being
            		// cancelled, so the user has to pick Yes or No.
            		alert_box.setOnKeyListener(new DialogInterface.OnKeyListener()
            		{
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                        {
                    		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) &&
                    	         (event.getAction() == KeyEvent.ACTION_UP))
                    		{
                    	        return true;
                    		}
                        	return false;
                        }
                    });
            		
            		alert_box.show();
            	}
            	return false;
            }
    	});
    	
        progressDialog.show();
    }

    /**
     * Runs on the UI thread in place of onPostExecute when the task was cancelled; it removes the
     * progress dialog and leaves the activity.
     */
    protected void onCancelled()
    {
    	Log.d("DataDownloader", "onCancelled called=================================================");
    	progressDialog.dismiss();
    	super.onCancelled();
		m_pActivityPtr.finish();
    }
    
    /**
     * The stored text is appended to the "Uncompressing..." message the next time a progress
     * update carries phase id 1.
     */
    public void setStatusMsg(String str)
    {
    	m_pStatusMsg = str;
    }
    
	/**
	 * Picks the package by the first supported format in order PVRTC, ATC, S3TC, RGBA8, then
	 * fallback. HD picks the "hi" file and marks the matching "low" file of that format for
	 * deletion, and the reverse otherwise; for example PVRTC with HD downloads
	 * android_hi_pvrtc.zip and removes android_low_pvrtc.zip.
	 */
	@Override
    protected Integer doInBackground(String... arg0)
    {
		String rootDir = null;
		String imageURL,fileName,extraFileToDelete;
		extraFileToDelete=null;

		imageURL = rootDir + "android_low.zip";
		fileName = "android_low.zip";

		// The opening assignments above are the values used when no flag in this chain is set.
		if(GLExtensionActivity.g_bSupportPVRTC)
		{			
			if(GLExtensionActivity.g_bHD)
			{
				imageURL = rootDir + "android_hi_pvrtc.zip";
				fileName = "android_hi_pvrtc.zip";
			    extraFileToDelete = "android_low_pvrtc.zip";
			}
			else
			{
				imageURL = rootDir + "android_low_pvrtc.zip";
				fileName = "android_low_pvrtc.zip";
				extraFileToDelete = "android_hi_pvrtc.zip";
			}
		}
		else if(GLExtensionActivity.g_bSupportATC)
		{
			if(GLExtensionActivity.g_bHD)
			{
				imageURL = rootDir + "android_hi_atc.zip";
				fileName = "android_hi_atc.zip";
				extraFileToDelete = "android_low_atc.zip";
			}
			else
			{
				imageURL = rootDir + "android_low_atc.zip";
				fileName = "android_low_atc.zip";
				extraFileToDelete = "android_hi_atc.zip";
			}
		}
		else if(GLExtensionActivity.g_bSupportS3TC)
		{
			if(GLExtensionActivity.g_bHD)
			{
				// For S3TC the low-resolution package is the generic android_low.zip, so HD
				// cleanup removes that file.
				imageURL = rootDir + "android_hi_s3tc.zip";
				fileName = "android_hi_s3tc.zip";
				extraFileToDelete = "android_low.zip";
			}
			else
			{
				imageURL = rootDir + "android_low.zip";
				fileName = "android_low.zip";
				extraFileToDelete = "android_hi_s3tc.zip";
			}
		}
		else if(GLExtensionActivity.g_bSupportRGBA8)
		{
			// RGBA8 shares the generic low package and cleans up the S3TC hi package.
			imageURL = rootDir + "android_low.zip";
			fileName = "android_low.zip";
			extraFileToDelete = "android_hi_s3tc.zip";
		}
		else
		{
			// The fallback has no cleanup file, so extraFileToDelete stays null and
			// DownloadFromUrl skips the deletion steps.
			imageURL = rootDir + "android_low.zip";
			fileName = "android_low.zip";
		}
		
		return DownloadFromUrl(imageURL,fileName,extraFileToDelete);
    }
    
    /**
     * Runs on the UI thread with values from publishProgress; the first value is the bar percent.
     */
    @Override
    protected void onProgressUpdate(Integer... progress)
    {
        progressDialog.setProgress(progress[0]);
        // A second value selects the phase text: 1 shows uncompressing with the status message, 2
        // shows downloading. Single-value updates from the download loops leave the current text
        // unchanged.
        if (progress.length > 1)
        {
        	if (progress[1] == 1)
        	{
        		progressDialog.setMessage("Uncompressing..." + m_pStatusMsg);
        	}
        	else if (progress[1] == 2)
        	{
        		progressDialog.setMessage("Downloading...");
        	}
        }
    }
    
    /**
     * Shows a one-button message box. Pressing OK closes the progress dialog still shown behind it
     * and finishes the activity, so every caller ends the download screen.
     */
    private void showOKDialog(String str)
    {
    	AlertDialog.Builder alert_box = new AlertDialog.Builder(m_pActivityPtr);
		alert_box.setMessage(str);
		
		alert_box.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
			  public void onClick(DialogInterface dialog, int which)
			  {
				  	progressDialog.dismiss();
					m_pActivityPtr.finish();
			  }
		});
		
		// Back is swallowed so the box can only be closed with OK.
		alert_box.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
        		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) &&
        	         (event.getAction() == KeyEvent.ACTION_UP))
        		{
        	        return true;
        		}
            	return false;
            }
        });
		
		alert_box.show();
    }
    
	/**
	 * Runs on the UI thread with the code returned by doInBackground. -50, -4 and -3 hand off to
	 * the activity's retry prompt, -20 exits quietly, other negative codes show a message and exit
	 * on OK, 0 records completion, and any other value is reported as a connection error.
	 */
	@Override
	protected void onPostExecute(Integer result)
	{
		Log.d("DataDownloader", "onPostExecute called=================================================");
	    switch(result.intValue())
	    {
	        // -50 comes only from an IOException thrown out of the expansion step, such as a
	        // timeout or a refused connection there.
	        case -50:
	        {
	        	progressDialog.dismiss();
	        	m_pActivityPtr.retryDialogBox();
	        	break;
	        }
	    	// -20 is a user cancel seen after a download loop, or an unzip result of -9 that both
	    	// download paths convert to -20.
	    	case -20:
	    	{
               Log.d("DataDownloader", "closing....");
				progressDialog.dismiss();
				m_pActivityPtr.finish();
	    		break;
	    	}
	        // -9 reaches this case only from the storage-state check in DownloadFromUrl, because
	        // the unzip result -9 has already been converted to -20.
	        case -9:
	        {
	        	showOKDialog("There is no SD Card in this device.\nEC Revolt requires an SD Card to download game data.");
	        	break;
	        }
	        case -8:
	        {
	        	showOKDialog("Error creating folder on SD Card.");
	        	break;
	        }
	        case -7:
	        {
	        	showOKDialog("Low memory space on SD Card.\nPlease free some space before downoading.");
	        	break;
	        }
	        case -5:
	        {
	        	showOKDialog("Data uncompression Error. Please try again.");
	        	break;
	        }
	        // -4 covers a response code of -1 and a socket timeout on the package download.
	        case -4:
	        {
	        	progressDialog.dismiss();
	        	m_pActivityPtr.retryDialogBox();
	        	break;
	        }
	        case -3:
	        {
	        	progressDialog.dismiss();
	        	m_pActivityPtr.retryDialogBox();
	        	break;
	        }
	        case -2:
	        {
	        	showOKDialog("Connection Error.");
	        	break;
	        }
	        case -1:
	        {
	        	showOKDialog("URL not found. Please try again.");
	        	break;
	        }
	        // On success an empty down.lst is created in waves2; only its existence matters. A
	        // failure to create it is logged and the completion dialog is still shown.
	        case 0:
	        {
		        // write last file
	    		try
	    		{
	    			String lastfile = this.getExternalCacheDirOveride()+ "/waves2/down.lst";
	    	        File fp = new File(lastfile);
	    	        FileOutputStream fout = new FileOutputStream(fp);
	    	        fout.close();
	    		}
	    		catch (FileNotFoundException e)
	    		{
	    			e.printStackTrace();
	    		}
	    		catch (IOException e)
	    		{
	    			e.printStackTrace();
	    		}
		        
	        	progressDialog.dismiss();

	    		AlertDialog.Builder alert_box = new AlertDialog.Builder(m_pActivityPtr);
	    		alert_box.setMessage("Download complete.");
	    		
	    		alert_box.setPositiveButton("Ok", new DialogInterface.OnClickListener()
	    		{
	    			  public void onClick(DialogInterface dialog, int which)
	    			  {
	    					// Only this button leaves the screen on success; the progress dialog
	    					// was already dismissed above.
	    					m_pActivityPtr.finishActivityAndLaunchTheGame();
	    			  }
	    		});
	    		
	    		alert_box.setOnKeyListener(new DialogInterface.OnKeyListener()
	    		{
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                    {
                		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) &&
                	         (event.getAction() == KeyEvent.ACTION_UP))
                		{
                	        return true;
                		}
                    	return false;
                    }
                });
	    		
	    		alert_box.show();
	    		
	        	break;
	        }
	        // Reached by any code with no case, including -6 or values returned by the expansion
	        // step's unzip that are not handled there.
	        default:
	        {
               Log.d("DataDownloader", "unknown exception....");
	        	showOKDialog("Connection Error. Please try again.");
	        	break;
	        }
	    }
	}
	
	/**
	 * A public way to reach the protected publishProgress, for code that is handed this task, such
	 * as the unzip calls. Both values go to onProgressUpdate.
	 */
	public void setProgress(int val,int id)
	{
		publishProgress(val,id);
	}

	/**
	 * Every working file (packages, markers and unpacked data) lives under the activity's external
	 * cache directory.
	 */
	private String getExternalCacheDirOveride()
	{
		return m_pActivityPtr.getExternalCacheDir().getPath();
	}
	

	/**
	 * Downloads the expansion file into the shared storage obb folder for this package, resuming a
	 * partial file, then unzips it into waves2. Returns 0 on success, -8 if a folder can't be
	 * made, -4 with no HTTP response, -7 for low space, -20 on cancel and -5 on unzip failure. I/O
	 * exceptions propagate to the caller.
	 */
	private int uncompressAndMoveToCache() throws IOException
	{
		// Unlike the rest of the class, the expansion file is kept under external storage and not
		// under the cache directory.
		File storageDir =  Environment.getExternalStorageDirectory();
	    //create new directory on the sdcard location
		File obbdir = new File (storageDir.getAbsolutePath()+"/Android/obb");
		if(!obbdir.exists())
		{
			Log.d("DataDownloader",storageDir.getAbsolutePath()+"/Android/obb not exists");
			if(!obbdir.mkdirs())
			{
                Log.d("DataDownloader","ERROR creating "+ storageDir.getAbsolutePath()+"/Android/obb");
				return -8;
			}
		}
    	
    	// The target file name and the source URL both come from static fields on
    	// APKExpansionDownloaderActivity.
    	String obbzipFilePath = storageDir.getAbsolutePath()+"/Android/obb/" + DownloaderActivity.g_cDownloaderActivity.getPackageName() + "/" + APKExpansionDownloaderActivity.g_APKExpansionMainFileName;

	    //create new directory on the sdcard location
		File dir = new File (storageDir.getAbsolutePath()+"/Android/obb/" + DownloaderActivity.g_cDownloaderActivity.getPackageName());
		if(!dir.exists())
		{
			Log.d("DataDownloader", storageDir.getAbsolutePath()+"/Android/obb/" + DownloaderActivity.g_cDownloaderActivity.getPackageName() +" not exists");
			if(!dir.mkdirs())
			{
				Log.d("DataDownloader","ERROR creating "+ storageDir.getAbsolutePath()+"/Android/obb/" + DownloaderActivity.g_cDownloaderActivity.getPackageName());
				return -8;
			}
		}

    	Log.d("DataDownloader", "before creating apkexpansion connection....");
    	// A malformed URL throws here, and the caller turns it into -50 like any other
    	// IOException.
    	URL url = new URL(APKExpansionDownloaderActivity.g_APKExpansionURL);

    	//create url connection based on the url
    	HttpURLConnection httpurlConnection = (HttpURLConnection)url.openConnection();
    	httpurlConnection.setConnectTimeout(5 * 1000);
    	httpurlConnection.setReadTimeout(5 * 1000);

    	int bFileDownloaded = 0;

    	//get the byes downloaded
    	File fp = new File(obbzipFilePath);
        // File.length gives 0 for a missing file, so a first run asks for bytes=0-, and a file
        // already holding 300 bytes asks for bytes=300-.
        long fileSize  = fp.length();
        
        Log.d("DataDownloader", "apkexp pack downloaded file length " + fileSize);

        //set the downloaded bytes to the httpurlConnection
        httpurlConnection.setRequestProperty("Range", "bytes=" + (fileSize)+"-");
    	// getResponseCode below sends the request, so the Range header and the flags must be set
    	// before it.
    	httpurlConnection.setDoInput(true);
    	httpurlConnection.setDoOutput(true);

    	//return if no valid response was received
        if(httpurlConnection.getResponseCode() == -1)
        {
            Log.d("DataDownloader","apkexp pack httpurlConnection.getResponseCode()==-1");
        	return -4;
        }

        Log.d("DataDownloader", "apkexp pack urlConnection.getContentLength() " + httpurlConnection.getContentLength());
        Log.d("DataDownloader", "apkexp pack urlConnection.getResponseMessage() " + httpurlConnection.getResponseMessage());
        Log.d("DataDownloader", "apkexp pack urlConnection.getResponseCode() " + httpurlConnection.getResponseCode());

        //if the contnentlength is -1 or the range is refused (416), the file was already downloaded. So dont download it again.
        if(httpurlConnection.getContentLength() == -1 || httpurlConnection.getResponseCode() == 416)
        {
        	Log.d("DataDownloader","apkexp pack File already downloaded");
          	// A refused range means the local file already has every byte. A missing content
          	// length is treated the same way, so nothing is fetched and the existing file is
          	// unzipped.
          	bFileDownloaded = 1;
        }

        //download the remaining bytes and append them to the file
        if(bFileDownloaded == 0)
    	{

			//fill the progress
		    setProgress(0 , 2);
		    // a server that ignores the range sends the whole file, which replaces the part
		    if (httpurlConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
		    	fileSize = 0;
    		// A 206 reply carries only the remaining bytes, so they are appended. Any other reply
    		// carries the whole file, fileSize is reset to 0 and the file is overwritten.
    		FileOutputStream fout = new FileOutputStream(fp, fileSize > 0);
    		InputStream in = httpurlConnection.getInputStream();

        	Log.d("DataDownloader", "apkexp pack zip file size to be downloaded in bytes : " + httpurlConnection.getContentLength() );
    		StatFs stat = new StatFs(getExternalCacheDirOveride());
    		long blockSize = stat.getBlockSize();
    		long availableBlocksInBytes = stat.getAvailableBlocks();
    		// Free space is measured on the cache volume, where the unpacked data will go, not on
    		// the obb location.
    		long freeSpaceInBytes = blockSize * availableBlocksInBytes;

    		// Requires 2.2 times the bytes still to be sent; for 100 MB remaining, at least 220 MB
    		// must be free. The opened streams are closed before returning.
    		if (freeSpaceInBytes < (httpurlConnection.getContentLength() *2.2f))
    		{
            	Log.d("DataDownloader", "apkexp pack ERROR : Low memory Space, freespace = "+freeSpaceInBytes);
    			fout.close();
    			in.close();
    			return -7;
    		}

    		byte[] buffer = new byte[1024];
    		int retVal = 0;
    		long downloadedBytes = fileSize;
    		Log.d("DataDownloader", "apkexp pack start downloading......");
    		// Reads 1 KB at a time until end of stream; a cancel stops the loop before the current
    		// buffer is written, leaving a partial file to resume later.
    		while((retVal = in.read(buffer, 0, buffer.length)) > 0)
    		{
    			//stop if the download was cancelled
    			if (m_bBreak)
    			{
    				break;
    			}
    			fout.write(buffer, 0, retVal);
    			downloadedBytes += retVal;
    			// For a 206 reply the content length is the remainder, so the total is the bytes
    			// already on disk plus it. With 40 MB present and 60 MB sent, 10 MB into the loop
    			// gives 50/100, or 50 percent.
    			float val = (float)(downloadedBytes)/(fileSize + httpurlConnection.getContentLength());
    			int ipercent = (int)(100.0f * val);
    			publishProgress(ipercent);
    		}

    		Log.d("DataDownloader", "apkexp pack downloaded bytes="+downloadedBytes);

    		fout.close();
    		in.close();
    	}

    	// Checked outside the loop so a cancel that lands after the last read still skips the
    	// unzip.
    	if (m_bBreak)
    	{
            Log.d("DataDownloader", "cancelled by user. returning=================================================");
    		return -20;
    	}

        String unzipLocation = this.getExternalCacheDirOveride()+ "/waves2/";
        Log.d("Decompress obb file", obbzipFilePath);
        // The expansion data is unpacked into the same waves2 folder as the texture package.
        Decompress obbDecompress = new Decompress(obbzipFilePath, unzipLocation);
        int uz_retVal = obbDecompress.unzip(this);
        // On an unzip failure the expansion file and the down_zip.lst marker are deleted so the
        // next attempt starts from scratch.
        if (uz_retVal == -1)
        {
            if(!new File(obbzipFilePath).delete())
            {
                Log.d("DataDownloader", "couldn't delete the zip package");
            }
        	String zipLastfile = this.getExternalCacheDirOveride()+ "/waves2/down_zip.lst";
            if(!new File(zipLastfile).delete())
            {
                Log.d("DataDownloader", "couldn't delete the zipLastfile");
            }

        	return -5;
        }
        else if (uz_retVal == 0)
        {
            Log.d("DataDownloader", "zip package uncompressed");
        }
        else if (uz_retVal == -9)
        {
        	return -20;
        }
        // create the zip lst marker
		try
		{
			// This is the same marker that isZipFileDownloaded checks, so once it is written
			// DownloadFromUrl skips the package download and goes straight to the unzip.
			String down_ziplastfile = this.getExternalCacheDirOveride()+ "/waves2/down_zip.lst";
		    File fp_download_zip = new File(down_ziplastfile);
			FileOutputStream fout = new FileOutputStream(fp_download_zip);
			fout.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
        
		// Failing to create the marker is only logged; the step still reports success.
		return 0;  	
    }
    
    /**
     * Runs on the background thread. It checks storage, prepares waves2, runs the expansion step,
     * then downloads and unzips the chosen package, and maps each failure to a status code for
     * onPostExecute. A cleanup name of null means there is no other package to remove.
     */
    private int DownloadFromUrl(String imageURL, String fileName, String tempFileToDelete)
    {
    	// Any of these storage states gives -9 before anything is created on disk.
    	String state = Environment.getExternalStorageState();

    	String zipFileOnSDCard;
    	String tempFileToDeleteOnSDCard = null;

    	// Media is missing or not usable
    	if (Environment.MEDIA_UNMOUNTED.equals(state) ||
    		Environment.MEDIA_CHECKING.equals(state) ||
    		Environment.MEDIA_NOFS.equals(state) ||
    		Environment.MEDIA_REMOVED.equals(state) ||
    		Environment.MEDIA_SHARED.equals(state))
    	{
    	    System.out.println("NO SD CARD ");
    		return -9;
    	}
    	    	
		// The waves2 folder must exist before either download, because markers and unpacked data
		// are written into it.
		File dir = new File (this.getExternalCacheDirOveride()+"/waves2");
		if(dir.exists() == false)
		{
			Log.d("DataDownloader", this.getExternalCacheDirOveride()+"/waves2 not exists");
			if(!dir.mkdirs())
			{
				Log.d("DataDownloader", "ERROR creating "+ this.getExternalCacheDirOveride()+"/waves2");
				return -8;
			}
		}
		
		// unpack the OBB expansion file
		try
		{
			// Any non-zero code from the expansion step ends the whole run with that code, so the
			// package download only starts after it returns 0.
			int obbRetVal = uncompressAndMoveToCache();
			if (obbRetVal != 0)
			{
				return obbRetVal;
			}
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			// Every exception thrown from the expansion step, timeouts and bad URLs included, is
			// an IOException and becomes -50.
			return -50;
		}
		
    	try
    	{
    		// Both the package and the cleanup file sit directly in waves2.
    		zipFileOnSDCard = getExternalCacheDirOveride()+ "/waves2/" + fileName;

            //* path of the other texture package to clean up
            if(tempFileToDelete!=null)
            {
            	tempFileToDeleteOnSDCard = getExternalCacheDirOveride()+ "/waves2/" + tempFileToDelete;
            }
            
            //* Download the zip file to sdcard
            if(isZipFileDownloaded() == false)
            {
            	// This branch runs only when the down_zip.lst marker is absent; it reuses the
            	// resume, space check and progress logic of the expansion step.
            	Log.d("DataDownloader", "before creating connection....");
            	URL url = new URL(imageURL);

            	//create url connection based on the url
            	HttpURLConnection httpurlConnection = (HttpURLConnection)url.openConnection();
            	httpurlConnection.setConnectTimeout(5 * 1000);
            	httpurlConnection.setReadTimeout(5 * 1000);

            	int bFileDownloaded = 0;

            	//get the byes downloaded
            	File fp = new File(zipFileOnSDCard);
                // A missing file gives 0, so the request starts at byte 0.
                long fileSize  = fp.length();
                
                Log.d("DataDownloader", "downloaded file length " + fileSize);
                //set the downloaded bytes to the httpurlConnection
                httpurlConnection.setRequestProperty("Range", "bytes=" + (fileSize)+"-");
            	httpurlConnection.setDoInput(true);
            	httpurlConnection.setDoOutput(true);
            	
            	//return if no valid response was received
                if(httpurlConnection.getResponseCode() == -1)
                {
                    Log.d("DataDownloader","httpurlConnection.getResponseCode()==-1");
                	return -4;
                }
                
                Log.d("DataDownloader", "urlConnection.getContentLength() " + httpurlConnection.getContentLength());
                Log.d("DataDownloader", "urlConnection.getResponseMessage() " + httpurlConnection.getResponseMessage());
                Log.d("DataDownloader", "urlConnection.getResponseCode() " + httpurlConnection.getResponseCode());
                
                //if the contnentlength is -1 or the range is refused (416), the file was already downloaded. So dont download it again.
                if(httpurlConnection.getContentLength() == -1 || httpurlConnection.getResponseCode() == 416)
                {
                	Log.d("DataDownloader","File already downloaded");
                	bFileDownloaded = 1;
                }
                
                //download the remaining bytes and append them to the file
                if(bFileDownloaded == 0)
                {
                	// a server that ignores the range sends the whole file, which replaces the part
                	if (httpurlConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
                		fileSize = 0;
            		// Appends only when the server honoured the range with a 206; otherwise
            		// fileSize is reset to 0 and the file is rewritten.
            		FileOutputStream fout = new FileOutputStream(fp, fileSize > 0);
                	InputStream in = httpurlConnection.getInputStream();
	        		
                	Log.d("DataDownloader", "zip file size to be downloaded in bytes : " + httpurlConnection.getContentLength() );
            		// The extra 1.2 times the download size leaves room for the unpacked data next
            		// to the zip.
            		StatFs stat = new StatFs(getExternalCacheDirOveride());
            		long blockSize = stat.getBlockSize();
            		long availableBlocksInBytes = stat.getAvailableBlocks();
            		long freeSpaceInBytes = blockSize * availableBlocksInBytes;
	
            		// cater additional space for uncompressed data
            		if (freeSpaceInBytes < (httpurlConnection.getContentLength() *2.2f))
            		{
	                	Log.d("DataDownloader", "ERROR : Low memory Space, freespace = "+freeSpaceInBytes);
	                    fout.close();
	        			in.close();
	        			return -7;
            		}
            		
            		byte[] buffer = new byte[1024];
                    int retVal = 0;
                    long downloadedBytes = fileSize;
                    Log.d("DataDownloader", "start downloading......");
	                // A cancel leaves the partial zip in place, and no marker is written before
	                // the -20 return.
	                while((retVal = in.read(buffer, 0, buffer.length)) > 0)
	                {
	                	//stop if the download was cancelled
	                	if (m_bBreak)
	                	{
	                		break;
	                	}
	                	fout.write(buffer, 0, retVal);
	                	downloadedBytes += retVal;
	                	// Same progress rule as the expansion download: bytes on disk divided by
	                	// the bytes already present plus the content length.
	                	float val = (float)(downloadedBytes)/(fileSize + httpurlConnection.getContentLength());
	                	int ipercent = (int)(100.0f * val);
	                	publishProgress(ipercent);
	                }
	                
                    Log.d("DataDownloader", "downloaded bytes="+downloadedBytes);

                    fout.close();
        			in.close();
                }
                
            	// Checked again after the loop so the marker is not written for a cancelled
            	// download.
            	if (m_bBreak)
            	{
                    Log.d("DataDownloader", "cancelled by user. returning=================================================");
            		return -20;
            	}
	    		try
	    		{
	    			// Written even when the server reported the file as complete, so later runs go
	    			// straight to the unzip.
	    			String down_ziplastfile = this.getExternalCacheDirOveride()+ "/waves2/down_zip.lst";
	    	        File fp_download_zip = new File(down_ziplastfile);
	    			FileOutputStream fout = new FileOutputStream(fp_download_zip);
	    			fout.close();
	    		}
	    		catch (FileNotFoundException e)
	    		{
	    			e.printStackTrace();
	    		}
	    		catch (IOException e)
	    		{
	    			e.printStackTrace();
	    		}
    		}
            
            
            //* Start unzip process
            String unzipLocation = this.getExternalCacheDirOveride()+ "/waves2/";
            // The unzip runs whether the package was just downloaded or already marked as
            // downloaded.
            Decompress d = new Decompress(zipFileOnSDCard, unzipLocation);
            int uz_retVal = d.unzip(this);
            // On failure the package, the other package and the marker are all removed, so the
            // next run downloads again from byte 0 and the caller shows the uncompression error.
            if (uz_retVal == -1)
            {
                if(!new File(zipFileOnSDCard).delete())
                {
                    Log.d("DataDownloader", "couldn't delete the zip package");
                }
                if(tempFileToDeleteOnSDCard!=null)
                {
                	File tfile = new File(tempFileToDeleteOnSDCard);
                    if(tfile.isFile())
                    {
	                    if(!tfile.delete())
	                    {
	                        Log.d("DataDownloader", "couldn't delete the temp zip package");
	                    }
                    }
                }
            	String zipLastfile = this.getExternalCacheDirOveride()+ "/waves2/down_zip.lst";
                if(!new File(zipLastfile).delete())
                {
                    Log.d("DataDownloader", "couldn't delete the zipLastfile");
                }

            	return -5;
            }
            else if (uz_retVal == 0)
            {
                Log.d("DataDownloader", "zip package uncompressed");
                // On success the zip is deleted because its contents are now in waves2, and the
                // other resolution's package is removed as well.
                if(!new File(zipFileOnSDCard).delete())
                {
                    Log.d("DataDownloader", "couldn't delete the zip package");
                }
                
                if(tempFileToDeleteOnSDCard!=null)
                {
                	File tfile = new File(tempFileToDeleteOnSDCard);
                    if(tfile.isFile())
                    {
	                    if(!tfile.delete())
	                    {
	                        Log.d("DataDownloader", "couldn't delete the temp zip package");
	                    }
                    }
                }
            	// Removing the marker after a successful unzip means a later run would fetch the
            	// package again unless down.lst, written in onPostExecute, keeps it from starting.
            	String zipLastfile = this.getExternalCacheDirOveride()+ "/waves2/down_zip.lst";
                if(!new File(zipLastfile).delete())
                {
                    Log.d("DataDownloader", "couldn't delete the zipLastfile");
                }
            }
            else if (uz_retVal == -9)
            {
            	// An unzip result of -9 is reported as -20, which closes the screen without a
            	// message.
            	return -20;
            }
            
    	}
    	catch(MalformedURLException e)
        {
    		// The catches run from the most specific type to IOException, because Java rejects a
    		// subclass catch placed after its superclass.
    		Log.d("DataDownloader", "MalformedURLException");
            e.printStackTrace();
            return -1;
        }
        catch(SocketTimeoutException e)
        {
        	// SocketTimeoutException is not a SocketException, so timeouts from the connect or
        	// read limits land here and prompt a retry.
        	Log.d("DataDownloader", "SocketTimeoutException");
            e.printStackTrace();
            return -4;
        }
        catch(SocketException e)
        {
        	Log.d("DataDownloader", "SocketException");
            e.printStackTrace(); 
            return -3;
        }
        catch(IOException e)
        {
        	Log.d("DataDownloader", "IOException");
            e.printStackTrace();
            return -2;
        }
        

    	// Also reached when the unzip returns a code other than -1, 0 or -9, so such results count
    	// as success.
    	return 0;
    }

    /**
     * Tests only for the empty down_zip.lst marker in waves2; neither the zip file nor its size is
     * checked.
     */
    public boolean isZipFileDownloaded()
    {
        File marker = new File (getExternalCacheDirOveride() + "/waves2/down_zip.lst");
        if(marker.exists())
        {
        	return true;
        }        
        return false;
    }
}
