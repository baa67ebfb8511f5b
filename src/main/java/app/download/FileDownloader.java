/*
 * Downloads either one URL to a given file path or a list of URLs into a named folder. Which of
 * the two AsyncTasks does the work depends on the constructor used. A caller may set a Handler and
 * a listener and call showProgress before startDownload, and the tasks read these outer fields
 * while they run, so the dialog, handler and listener are shared state. Each task holds a partial
 * wake lock during its background work and drives the shared ProgressDialog from its UI-thread
 * callbacks. On completion a task reports to the listener, or shows a Toast when none is set; a
 * null task result means success and any string is the error message.
 */
package app.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class FileDownloader {
	private static final String TAG = "EzDownloadManager";
    /**
     * Shared by both tasks and the cancel listener; it stays null unless showProgress has run, and
     * every dialog step in the tasks is then skipped.
     */
    ProgressDialog progressDialog;
    Activity activity = null;
    Handler handler = null;
	String url = null; // passed at constructor level
	String filePath = null; // passed at constructor level
	/**
	 * Only one of singleTask and multiTask is created, by whichever constructor is used; the other
	 * stays null, which startDownload and the cancel listener rely on.
	 */
	SingleFileTask singleTask = null;
	MultiFileTask multiTask = null;
	/**
	 * Both callbacks receive the outer url field, which the folder constructor leaves null.
	 */
	public interface DownloadListener {
		public void onSuccess(String uri);
		public void onError(String uri,String errorMsg);
	}
    DownloadListener listener = null; // passed as separate call
    private ArrayList<String> urls = null;
    private String folderName = null;
	public FileDownloader(Activity activity, String url, String filePath) {
        this.activity = activity;
    	this.url = url;
    	this.filePath = filePath;

        this.singleTask = new SingleFileTask(activity);
    }
	public FileDownloader(Activity activity, String folderName, ArrayList<String> urls) {
        this.activity = activity;
    	this.urls = urls;
    	this.folderName = folderName;
    	this.multiTask = new MultiFileTask(activity,urls,folderName);
    }
	/**
	 * Builds a horizontal ProgressDialog, posting the building to the handler's thread when a
	 * Handler is set and otherwise running it on the calling thread. Cancelling the dialog cancels
	 * whichever task exists; AsyncTask then calls onCancelled instead of onPostExecute, so neither
	 * the listener nor a Toast hears of it.
	 */
	public void showProgress(final boolean isCancellable,final String  msg){
		if (handler != null){
			handler.post(new Runnable() {
				public void run() {
					progressDialog = new ProgressDialog(activity);
			        progressDialog.setMessage(msg);
			        // Stays indeterminate until the first progress update switches it off.
			        progressDialog.setIndeterminate(true);
			        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			        progressDialog.setCancelable(isCancellable);
			        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			            public void onCancel(DialogInterface dialog) {
			            	if (singleTask != null)
			            		singleTask.cancel(true);
			            	if (multiTask != null)
			            		multiTask.cancel(true);
			            }
			        });
				}
			});
		}else {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(isCancellable);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            	if (singleTask != null)
            		singleTask.cancel(true);
            	if (multiTask != null)
            		multiTask.cancel(true);
            }
        });
		}
        // with a handler the dialog is created later, onPreExecute sets the max then
        if (progressDialog != null && urls != null && urls.size() > 1) {
        	progressDialog.setMax(urls.size());
        }

	}
	/**
	 * A single URL takes precedence; otherwise the folder task runs with an empty argument it
	 * ignores. An AsyncTask executes only once, so calling this a second time throws
	 * IllegalStateException, and another download needs a new FileDownloader.
	 */
	public void startDownload() {
        if (url != null && singleTask != null){
        	Log.d("executeDownload", "Starting downloadTask with url: " + url);
        	singleTask.execute(url);
        }else if (multiTask != null){
        	multiTask.execute("");
        }
	}


	private class SingleFileTask extends AsyncTask<String, Integer, String> {
		private Context context;
		

		public SingleFileTask(Context context) {
			this.context = context;
		}

		/**
		 * Runs off the UI thread and returns null on success, the HTTP status line for any non-200
		 * response, or the exception text on failure. The finally block closes the streams,
		 * disconnects and releases the wake lock on every path, including the early HTTP return.
		 */
		@Override
		protected String doInBackground(String... sUrl) {
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			// Take CPU lock to prevent CPU from going off if the user presses the power button during download
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			wakeLock.acquire();
			Log.d(TAG,"Wake_Lock acquired.");
			try {
				URL url = new URL(sUrl[0]);
				Log.d(TAG,"Initiating connection to "+ sUrl[0]);
				
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();

				// expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return "Server returned HTTP " + connection.getResponseCode() + " "
							+ connection.getResponseMessage();
				}

				// this will be useful to display download percentage might be -1: server did not report the length
				int fileLength = connection.getContentLength();
				Log.d(TAG,"Connected to download Site " + sUrl[0] + " , size: "+ fileLength);

				input = connection.getInputStream();

				try {
					File f = new File(filePath);
					// An existing file is removed first, so this task always downloads afresh,
					// whereas the folder task skips files that are already present.
					if (f.exists()){
						Log.d(TAG,filePath+" already exists, deleting it so it can be downloaded again.");
						f.delete();
					}
				}catch(Exception e){ Log.d(TAG,"Unable to delete "+ filePath); }

				output = new FileOutputStream(filePath);

				byte data[] = new byte[4096];
				long total = 0;
				int count;
				// Reads in 4096-byte chunks until end of stream; cancelling breaks out and returns
				// null, leaving the part already written on disk.
				while ((count = input.read(data)) != -1) {
					// allow canceling with back button
					if (isCancelled()) {
						break;
					}
					total += count;
					// publishing the progress....
					if (fileLength > 0) // only if total length is known
						publishProgress((int) (total * 100 / fileLength));
					output.write(data, 0, count);
				}
				return null;
			} catch (Exception e) {
				Log.d(TAG,"Exception "+ e.toString());
				return e.toString();
			} finally {
				try {
					if (output != null){
						output.close();
					}
					if (input != null){
						input.close();
					}
				} catch (IOException ignored) {
				}

				if (connection != null)
					connection.disconnect();
				wakeLock.release();
				Log.d(TAG,"WakeLock released.");
				
			}
		}

		/**
		 * Runs on the UI thread before doInBackground. urls is null for a single download, so max
		 * is 100 to match percentages; the dialog is shown directly or through the handler.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog != null) {
				if (urls != null && urls.size() > 1)
					progressDialog.setMax(urls.size());
				else
					progressDialog.setMax(100);
				
				if (handler != null){
					handler.post(new Runnable() {
						public void run() {
							progressDialog.show();
						}
					});
				}else
					progressDialog.show();				
			}
		}
		/**
		 * Each update resets max and then sets the percentage published by doInBackground.
		 */
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			if (progressDialog != null){
				// if we get here, length is known, now set indeterminate to false
				progressDialog.setIndeterminate(false);
				if (urls != null && urls.size() > 1)
					progressDialog.setMax(urls.size());
				else
					progressDialog.setMax(100);
				progressDialog.setProgress(progress[0]);
			}
		}

		/**
		 * Called on the UI thread only when the task was not cancelled.
		 */
		@Override
		protected void onPostExecute(String result) {
			if (progressDialog != null){
				progressDialog.dismiss();
				Log.d(TAG,"onPostExecute Dismissed progressBar...");
			}
			if (result != null){
				if (listener != null)
					listener.onError(url, result);
				else Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
			}else {
				if (listener != null)
					listener.onSuccess(url);
				else Toast.makeText(context, "File downloaded successfully", Toast.LENGTH_SHORT).show();
			}
		}
	}


	private class MultiFileTask extends AsyncTask<String, Integer, String> {

		private Context context;
		/**
		 * Copies of the outer urls and folderName, given through the constructor.
		 */
		ArrayList<String> urls = null;
		String folderName = null;
		public MultiFileTask(Context context,ArrayList<String> urls,String folderName) {
			this.context = context;
			this.urls = urls;
			this.folderName = folderName;
		}

		/**
		 * Downloads each URL in order into the prepared folder, publishing the count handled so
		 * far. An IOException deletes that file and moves on, so a single failing URL does not
		 * change the result. Only an error whose text contains "no space" stops the loop and
		 * becomes the returned error; a null or empty list returns null, which is reported as
		 * success.
		 */
		@Override
		protected String doInBackground(String... notused) {

			String retValue = null;

			// Take CPU lock to prevent CPU from going off if the user presses the power button during download
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			wakeLock.acquire();
			Log.d("DownloadMutiFilesTask","doInBackground Wake_Lock acquired.");
			// Checking External storage on Devices...
			AppUtils.isExternalStorageAvailable(context);
			if (urls != null && urls.size() > 0){
				final File destFolder = prepareFolder(context,folderName);
				// The wake lock is released here because this early return skips the release at
				// the end of the method.
				if (destFolder == null) {
					Log.d("DownloadMutiFilesTask","destFolder should not be Null, cannot continue.");
					wakeLock.release();
					return "Unable to create the folder " + folderName;
				}
				int doneCounter = 0;
				for (String strurl : urls) {
					// allow canceling with back button
					if (isCancelled()) {
						break;
					}
					File downloadFile = null;
					// The name is taken from the URL text after its last "/", so ".../img/a.png"
					// is saved as a.png in destFolder.
					String fName = AppUtils.substringAfterLast(strurl, "/");
					downloadFile = new File(destFolder + "/" + fName);

					Log.d("DownloadMutiFilesTask","Url: "+strurl + " file to download: "+downloadFile.getAbsolutePath());
					
					try {
						if (!downloadFile.exists()){
							try (InputStream is = AppUtils.openUrlStream(strurl);
								 FileOutputStream fos = new FileOutputStream(downloadFile)) {
								AppUtils.copyStream(is, fos);
								fos.flush();
							}
						}	
						// Files already present and newly downloaded count alike; the third URL
						// publishes 3, against a max of urls.size() when there is more than one
						// URL.
						doneCounter++;
						publishProgress(doneCounter);

					} catch (IOException e) {
						Log.d("DownloadMutiFilesTask","doInBackground IOException "+e.toString());
						// A part written before the error would be skipped as present next time.
						downloadFile.delete();
						if (e.toString().toLowerCase().contains("no space")){
							retValue = e.getMessage();
							break;
						}

					}
				}// end of for loop
			} // end of if check 
			try {
				wakeLock.release();
			} catch (Exception e){};

			return retValue;
		}
		
		/**
		 * Returns a folder in external storage when that is available and the folder exists after
		 * mkdir, otherwise one under the app's internal files dir, otherwise null. mkdir creates
		 * only the last path element, so the parent must already exist.
		 */
		public File prepareFolder(Context ctx, String folderName){
			
			// Let us check the availability of SDCard of external storage 
			if (AppUtils.isExternalStorageAvailable(ctx)){
				File destFolder = AppUtils.getExternalFolder(ctx, folderName);
				destFolder.mkdir();
				// Prefer in External Storage
				if (destFolder.exists()){
					return destFolder;
				}

			}
			
			File destFolder = new File(ctx.getFilesDir(), folderName); // last resort, internal storage
			Log.d("DownloadMutiFilesTask","doesFolderPathExists "+destFolder.getAbsolutePath());

			destFolder.mkdir();

			// Make sure the path directory exists.
			if (!destFolder.exists()) { // if not, then exit!! 
				return null;
			}
			return destFolder;				


		}

		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			if (progressDialog != null) {
				
				if (handler != null){
					handler.post(new Runnable() {
						public void run() {
							progressDialog.show();
						}
					});
				}else progressDialog.show();
				
				// With a single URL the max is 100, so a finished count of 1 shows as 1 of 100.
				if (urls != null && urls.size() > 1)
					progressDialog.setMax(urls.size());
				else
					progressDialog.setMax(100);
			} else {
				Log.d("DownloadMutiFilesTask","onPreExecute mProgressDialog is null");
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// Progress here is a count of files, not a percentage.
			if (progressDialog != null){
				// if we get here, length is known, now set indeterminate to false
				progressDialog.setIndeterminate(false);
				progressDialog.setProgress(progress[0]);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDialog != null){
				progressDialog.dismiss();
				Log.d("onPostExecute","Dismissed progressBar...");
			}
			// Same reporting as the single task, again passing the outer url field.
			if (result != null){
				if (listener != null) { listener.onError(url,result);	}
				else Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
			}else {
				if (listener != null) { listener.onSuccess(url);	}
				else Toast.makeText(context, "File downloaded successfully", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Set before showProgress and startDownload so the dialog work goes through this handler; the
	 * tasks read the field when their callbacks run.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

}
