package com.apptracker.android.device;

import android.annotation.SuppressLint;
import android.os.Build;

import com.apptracker.android.module.AdConfig;
import com.apptracker.android.text.ValueDecoder;
import com.apptracker.android.text.codec.LabelDecoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Download a given URL to a given path specifying the filename.
 *
 */
public class FileDownloader {
	private static FileDownloader instance = new FileDownloader();
	private ExecutorService executor = Executors.newFixedThreadPool(1);

	/**
	 * Interface for when the requests finishes, result is null if there was
	 * a problem, otherwise it is the path to the file including the directory and 
	 * filename.

	 */
	public interface Callback {
		public void onFinished(String path);
	}

	/**
	 * Download a file, should be called from a background thread since it is synchronous.

	 * 
	 * @param url The URL to download.
	 * @param directory Directory to save the file in.
	 * @param filename Name of the saved file.
	 * 
	 * @return Returns the saved file, null if there was a problem.
	 */
	public File downloadFile(final String url, final String directory, final String filename) {
		URL urlObj;
        File out = null;
		try {
			urlObj = new URL(url);
		} catch (MalformedURLException murle) {
			Logger.logError("", AdConfig.decode("") + murle);
			return null;
		}
		HttpURLConnection connection;
		try {
			connection = (HttpURLConnection) urlObj.openConnection();
		} catch (IOException ioe) {
			Logger.logError("", ValueDecoder.decode("") + ioe);
			return null;
		}
		// Basic configuration
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		connection.setInstanceFollowRedirects(true);
		FileOutputStream outStream = null;
		InputStream inStream = null;
		try {
			// Download the file
            out = new File(directory, filename);
            outStream = new FileOutputStream(out);
            inStream = connection.getInputStream();
            copyStream(inStream, outStream);
            outStream.close();
		} catch (Exception e) {
			Logger.logError("", AdConfig.decode("") + e);
            if(out != null){
                out.delete();
            }
            out = null;
		} finally {
			try {
				if (inStream != null) inStream.close();
				if (outStream != null) outStream.close();
			} catch (IOException ioe) {
			}
			connection.disconnect();
		}
        return out;
	}

	private void copyStream(InputStream is, OutputStream os) throws IOException {
		final int buffer_size = 1024*2;
		byte[] bytes = new byte[buffer_size];
		while (true) {
			int count = is.read(bytes, 0, buffer_size);
			if (count == -1) {
				break;
			}
			os.write(bytes, 0, count);
		}
	}

    private FileDownloader(){}


	public void shutdown(){
		executor.shutdown();
	}

	/**
	 * This download is async, the given callback includes a return value
	 * for the path to the saved file, null if there was a problem.
	 * 
	 * @param url
	 * @param directory
	 * @param filename
	 * @param cb
	 */
    @SuppressLint("NewApi")
	public boolean enqueueDownload(final String url, final String directory, final String filename, final Callback cb){
		Runnable r = new Runnable(){
			@Override
			public void run(){
				Logger.logLongDebug("", Triple.decode("") + url + LabelDecoder.decode("") + directory + Triple.decode("") + filename);
				File f = downloadFile(url, directory, filename);

				if (f == null) {
					Logger.logError("", LabelDecoder.decode("") + url);
					cb.onFinished(null);
				} else {
					Logger.logLongDebug("", Triple.decode("") + url);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && f.exists()){
                        f.setReadable(true, false);
                    }
					cb.onFinished(f.getAbsolutePath());
				}
			}
		};

		if(executor.isShutdown()){
			//restart after a shutdown
			executor = Executors.newFixedThreadPool(1);
		}
		executor.submit(r);
		return true;
	}

    public static FileDownloader getInstance(){
        return instance;
    }
}
