/*
 * Keeps an on-disk cache of ad configurations, each serialized, encrypted and stored under a file
 * name that carries a tag and an expiry time, along with downloaded media and unpacked archives.
 * initialize must run first, since it sets the shared static cacheDir that every path helper
 * reads. writeObject serializes and encrypts a config into a file, and loadObject scans the
 * directory, sorts matching files by expiry and returns the first one that readObject can decrypt
 * and that passes device, age and media checks. purgeCache trims the directory, downloadAll queues
 * downloads and tracks them with the shared pendingCount, and the hash helpers store a digest in
 * SharedPreferences to detect changed data.
 */
package com.apptracker.android.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.apptracker.android.AppStrings;
import com.apptracker.android.device.Config;
import com.apptracker.android.device.Encryptor;
import com.apptracker.android.device.FileDownloader;
import com.apptracker.android.device.Logger;
import com.apptracker.android.device.Triple;
import com.apptracker.android.text.ValueDecoder;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@SuppressLint("NewApi")
public class CacheStore
{
	/**
	 * Used by downloadAll, which calls onSuccess once every counted download has finished and been
	 * unpacked, or onFailure as soon as one download fails.
	 */
	public static interface Callback
	{
		public void onSuccess();

		public void onFailure();
	}
	
	/**
	 * Null until initialize runs, so purgeCache, loadObject and isCacheReady return early while it
	 * is null; getDirPath and getBasePath dereference it directly and so need initialize first.
	 */
	private static File cacheDir = null;
	
	// Parameters
	public static String dataFileName = "";
	public static String markerFileName = "";
	public static String cacheKey = "";

	/*
	 * Encrypts the object and writes it to file
	 */
	static boolean writeObject(File file, AdConfig config)
	{
		boolean result = false;
		
		// The config is serialized in memory first, so nothing is written to disk if serialization
		// or encryption fails; each failure returns false.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream out;
		try
		{
			out = new ObjectOutputStream(bos);
			out.writeObject(config);
			out.close();
		}
		catch (Exception e)
		{
			Logger.logError("", AppStrings.lookup("") + e);
			return result;
		}
		
		byte[] bytes;
		try
		{
			bytes = encryptDefault(bos.toByteArray());
		}
		catch (java.lang.Exception e1)
		{
			Logger.logError("", AdConfig.decode("") + e1);
			return result;
		}
		// encrypt reports its own errors by returning null rather than throwing, so this branch
		// handles the usual encryption failure.
		if (bytes == null)
		{
			Logger.logError("", AppStrings.lookup(""));
			return result;
		}

		// Create file output stream
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(file);

			fos.write(bytes);

			fos.close();
			// Success is set only after close has returned, so a failed flush still counts as a
			// failure.
			result = true;
		}
		catch (Exception e)
		{
			Logger.logError("", AdConfig.decode("") + e);
			// A partly written file is removed so that readObject never meets truncated
			// ciphertext.
			deleteFile(file);
		}
		finally
		{
			try
			{
				if (fos != null)
				{
					fos.close();
				}
			}
			catch (IOException e)
			{
			}
		}
		
		return result;
	}
	
	/**
	 * Sorts entries by ascending expiry, so the earliest expiry comes first; for example, expiries
	 * 9, 3 and 5 sort as 3, 5, 9.
	 */
	static Comparator<CacheStore.Entry> expiryComparator = new Comparator<CacheStore.Entry>()
	{
		@Override
		public int compare(Entry lhs, Entry rhs)
		{
			return lhs.expiry < rhs.expiry ? -1 : (lhs.expiry > rhs.expiry ? 1 : 0);
		}
	};
	
	public static boolean deleteFile(File file)
	{
		return file.delete();
	}
	
	public static class Entry
	{
		public String fileName;
		public Long expiry;
		public String tag;

		public Entry(String fileName, long expiry, String tag)
		{
			this.fileName = fileName;
			this.expiry = expiry;
			this.tag = tag;
		}
	}

	/**
	 * Parse string into long value.
	 * 
	 * @param str
	 *            string.
	 * @param defValue
	 *            default value.
	 * @return long value.
	 */
	public static long parseLongOr(String str, long defValue)
	{
		// Long.parseLong throws NumberFormatException for null as well as for bad text, so both
		// "abc" and null give defValue.
		long result;
		try
		{
			result = Long.parseLong(str);
		}
		catch (NumberFormatException e)
		{
			result = defValue;
		}
		return result;
	}

	/*
	 * Deletes expired cache files and keeps at most the 10 files
	 * with the latest expiry
	 */
	public static void purgeCache()
	{
		// Cache not initialized
		if (cacheDir == null)
		{
			return;
		}
		
		String cachePath = getDirPath();
		File cache = new File(cachePath);
		String[] files = cache.list();
		if ((files == null) || (files.length == 0))
		{
			return;
		}
		List<Entry> fileList = new ArrayList<Entry>();
		List<String> deleteList = new ArrayList<String>();

		for (String file : files)
		{
			// A cache file name must split into exactly three parts: a tag or media id, an expiry
			// in milliseconds, and a fixed third part; names of any other shape are ignored here
			// and never deleted.
			String[] headers = file.split("");
			if (headers != null && headers.length == 3 && headers[2].equals(""))
			{
				// An unparsable expiry becomes 0, which is always in the past, so such a file is
				// deleted.
				long expiry = parseLongOr(headers[1], 0);
				if (expiry < System.currentTimeMillis())
				{
					deleteList.add(file);
				}
				else
				{
					fileList.add(new Entry(file, expiry, ""));
				}
			}
		}
		
		// Sort files by expiry, the oldest beyond the last 10 are removed
		Collections.sort(fileList, expiryComparator);
		// Entries are sorted earliest-first, so this drops all but the 10 latest; with 13 live
		// files, i runs from 0 to 2 and the 3 earliest are deleted, while 10 or fewer files delete
		// nothing.
		for (int i = 0; i < fileList.size() - 10; i++)
		{
			deleteList.add(fileList.get(i).fileName);
		}
		
		for (String name : deleteList)
		{
			File f = new File(cache, name);
			// The file may have vanished between list() and now, so its existence is checked
			// before deleting.
			if (f.exists())
			{
				Logger.logLongDebug("", AppStrings.lookup("") + f.getName() + AdConfig.decode(""));
				f.delete();
			}
		}
	}

	/*
	 * Reads the cached config for the given tag from the cache directory
	 *
	 * File names also contain expiration values; invalid or expired files are deleted
	 */
	public static AdConfig loadObject(String tag)
	{
		AdConfig result = null;
		
		// Cache not initialized
		if (cacheDir == null)
		{
			return result;
		}
		
		String cachePath = getDirPath();
		File cache = new File(cachePath);
		String[] files = cache.list();
		if ((files == null) || (files.length == 0))
		{
			return result;
		}
		List<Entry> fileList = new ArrayList<Entry>();

		// Find valid files
		for (String file : files)
		{
			String[] headers = file.split("");
			// Same name pattern as in purgeCache, but only files whose first part equals the
			// requested tag are kept.
			if (headers != null && headers.length == 3 && headers[2].equals("") && headers[0].equals(tag))
			{
				Entry entry = new Entry(file, parseLongOr(headers[1], 0), "");
				fileList.add(entry);
			}
		}
		
		if (fileList.size() == 0)
		{
			return result;
		}
		// Sort files by expiry
		Collections.sort(fileList, expiryComparator);

		// Return the first file that is still usable
		// Current time in milliseconds
		long currentTime = System.currentTimeMillis();
		// Candidates are tried earliest-expiry first and the first one that passes every check
		// wins; directories and names with the wrong suffix are skipped, while unreadable,
		// foreign, stale or media-less files are deleted.
		Iterator<Entry> iterator = fileList.iterator();
		while (iterator.hasNext())
		{
			Entry entry = iterator.next();
			File f = new File(cache, entry.fileName);
			
			// Skip if directory
			if (!f.isFile())
			{
				continue;
			}
		
			if (!hasValidSuffix(f))
			{
				continue;
			}
			
			// Age of the file in seconds since it was last modified, compared below with the
			// config's own expiry; a file written 90 000 ms ago gives 90, so a config expiry of 60
			// causes deletion.
			long plistExpiry = ((currentTime - f.lastModified()) / 1000);
		
			result = readObject(f);
			if (result == null)
			{
				// Delete invalid cache file and move on
				f.delete();
				continue;
			}
			// A config written under a different device name is treated as invalid for this
			// device.
			if (!Config.getName().equals(result.getDeviceId()))
			{
				Logger.logLongDebug("", AdConfig.decode("") + entry.fileName);
				
				// Delete mismatching cache file and move on
				f.delete();
				result = null;
				continue;
			}
			if (plistExpiry > result.getExpiry())
			{
				// Delete expired cache file and move on
				f.delete();
				result = null;
				continue;
			}
			if (result.isMediaPresent() == true)
			{
				// findCachedFile may also fill in the config's nativeUrl as a side effect, so a
				// config that passes here points at its media file.
				if (findCachedFile(result) == false)
				{
					// Delete unusable cache file and move on
					f.delete();
					result = null;
					continue;
				}
			}

			// The expiry taken from the file name becomes the timeout of the returned config, and
			// cache is reset to 0 before it is handed out.
			result.setTimeout(entry.expiry);
			result.setCache(0);
			break;
		}
		
		// Null when no candidate passes the checks.
		return result;
	}

	/**
	 * read cached object from the file.
	 * 
	 */
	static AdConfig readObject(File file)
	{
		AdConfig result = null;      

		// The whole file is read at once into a buffer sized from its length; readFully throws if
		// the file turns out shorter.
		byte[] encryptedBytes = new byte[(int) file.length()];

		DataInputStream dataIS;
		try
		{
			dataIS = new DataInputStream(new FileInputStream(file));
		}
		catch (FileNotFoundException e)
		{
			Logger.logError("", AppStrings.lookup("") + e);
			return result;
		}
		try
		{
			dataIS.readFully(encryptedBytes);
			dataIS.close();
		}
		catch (IOException e)
		{
			Logger.logError("", AdConfig.decode("") + e);
			return result;
		}

		// decrypt data read from file
		byte[] dataBytes;
		try
		{
			dataBytes = decryptDefault(encryptedBytes);
		}
		catch (Exception e)
		{
			Logger.logError("", AppStrings.lookup("") + e);
			deleteFile(file);
			return result;
		}
		// A null result is logged and the file is kept; loadObject then deletes it because
		// readObject returned null.
		if (dataBytes == null)
		{
			Logger.logError("", AdConfig.decode(""));
			return result;
		}
		
		ByteArrayInputStream bis = new ByteArrayInputStream(dataBytes);
		ObjectInputStream in = null;
		try
		{
			in = new ObjectInputStream(bis);
			result = (AdConfig) in.readObject();
		}
		catch (ClassNotFoundException e)
		{
			Logger.logError("", AdConfig.decode("") + e);
			// A file that decrypts but cannot be deserialized is deleted here.
			deleteFile(file);
		}
		catch (IOException e)
		{
			Logger.logError("", AdConfig.decode("") + e);
			deleteFile(file);
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
			}
			catch (IOException e)
			{
				Logger.logError("", AppStrings.lookup("") + e);
			}
		}
		
		return result;
	}
	
	static boolean hasValidSuffix(File f)
	{
		return f.getName().endsWith("");
	}

	public static String getDirPath()
	{
		return cacheDir.getAbsolutePath();
	}

	/**
	 * If the config already names a media file, it succeeds only when that file exists and its
	 * name starts with the media id, without searching further; otherwise it scans the cache
	 * directory for a three-part name whose first part equals the media id and stores the first
	 * match's full path into the config.
	 */
	public static boolean findCachedFile(final AdConfig config)
	{
		boolean result = false;

		if (config.getNativeUrl() != null)
		{
			File file = new File(config.getNativeUrl());
			if (file.exists() == true)
			{
				String fName = file.getName();
				if (fName.indexOf(config.getMediaId() + "") == 0)
				{
					// Found the same file
					return true;
				}
			}
		}
		else
		{
			String path = CacheStore.getDirPath();
			FilenameFilter filter = new FilenameFilter()
			{
				public boolean accept(File dir, String name)
				{
					// Matches cache files whose first name part is the media id
					String[] headers = name.split("");
					return (headers != null && headers.length == 3 && headers[2].equals("") && headers[0] != null && headers[0].equals(config.getMediaId()));
				}
			};
			File boxDir = new File(path);
			String[] list = boxDir.list(filter);
			if ((list != null) && (list.length > 0))
			{
				String fullPath = path + File.separatorChar + list[0];
				config.setNativeUrl(fullPath);
				result = true;
			}
		}

		return result;
	}
	
	public static String getBasePath()
	{
		return cacheDir.getAbsolutePath() + "";
	}

	/**
	 * Count of downloads still outstanding in downloadAll; it is static, so overlapping
	 * downloadAll calls share it, and each call resets it to 0.
	 */
	static int pendingCount = 0;
	
	/**
	 * Unpacks the archive stored at path/tag into path itself.
	 */
	public static boolean extractArchive(String path, String tag)
	{
		return unzip(path + File.separator + tag, path);
	}

	/**
	 * Returns true only if every entry is extracted; it stops at the first entry that resolves
	 * outside the target directory or whose directory cannot be created.
	 */
	public static boolean unzip(String zipFile, String location)
	{
		boolean result = true;

		int size;
		int BUFFER_SIZE = 8192;

		Logger.logLongDebug("", AppStrings.lookup("") + zipFile + AdConfig.decode("") + location);
		try
		{
			FileInputStream fis = new FileInputStream(zipFile);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
			try
			{
				// The trailing separator keeps a sibling directory such as "/a/bc" from passing
				// the prefix check for "/a/b".
				String targetPath = new File(location).getCanonicalPath() + File.separator;
				ZipEntry ze = null;
				while ((ze = zis.getNextEntry()) != null)
				{
					File file = new File(location, ze.getName());
					// Reject entries that would be written outside the target directory
					if (!file.getCanonicalPath().startsWith(targetPath))
					{
						result = false;
						break;
					}
					// A directory entry creates itself, while a file entry creates its parent
					// directory.
					File dir = ze.isDirectory() ? file : file.getParentFile();
					if (!dir.isDirectory() && !dir.mkdirs())
					{
						result = false;
						break;
					}
					if (ze.isDirectory())
						continue;
					FileOutputStream fout = new FileOutputStream(file);
					try
					{
						byte buffer[] = new byte[BUFFER_SIZE];
						while ((size = zis.read(buffer)) != -1)
						{
							fout.write(buffer, 0, size);
						}
					}
					finally
					{
						fout.close();
					}
					zis.closeEntry();
				}
			}
			finally
			{
				zis.close();
			}
		}
		catch (IOException e)
		{
			Logger.logException("", e);
			result = false;
		}
		catch (Exception e)
		{
			Logger.logException("", e);
			result = false;
		}
		return result;
	}

	/**
	 * Creates entry file based on config and file extension
	 */
	public static File entryFile(String extraTag, AdConfig config, String ext)
	{
		// The first branch names the file by extraTag and the config timeout; the second names it
		// by media id and an absolute expiry, giving the three-part shape that loadObject,
		// purgeCache and findCachedFile parse.
		StringBuffer fileName = new StringBuffer();

		if ("".equals(ext))
		{
			fileName.append(extraTag + "").append("" + config.getTimeout()).append("").append(ext);
		}
		else if ("".equals(ext))
		{
			// The media expiry is in seconds and is turned into absolute milliseconds; 3600 gives
			// now plus 3 600 000 ms, matching the currentTimeMillis comparison in purgeCache.
			long fileExpiryTime = System.currentTimeMillis() + config.getMediaExpiry() * 1000L;
			fileName.append(config.getMediaId() + "").append("" + fileExpiryTime).append("").append(ext);
		}

		String path = CacheStore.getDirPath();
		return new File(path, fileName.toString());
	}

	/**
	 * Ensures the target directory and its sub directory exist; on API 9 and
	 * above a newly created directory is made executable for everyone
	 */
	public static void ensureDir(File dir)
	{
		// mkdir creates only the last level; File.setExecutable exists only from API 9, hence the
		// version check, and passing false as the second argument grants execute to all users.
		if (!dir.exists())
		{
			dir.mkdir();
	    	if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) && dir.exists())
	    	{
	    		dir.setExecutable(true,  false);
	    	}
		}

		if (dir.exists())
		{
			File subDir = new File(dir.getAbsolutePath() + "");
			if (!subDir.exists())
			{
				subDir.mkdirs();
			}
		}
	}

	/**
	 * Initializes the cache directory
	 */
	public static void initialize(Context context)
	{
		// The external cache directory is preferred; the internal cache is used when there is no
		// external one or the checked permission is not granted.
		cacheDir = context.getExternalCacheDir();
		if (cacheDir == null || context.checkCallingOrSelfPermission(AdConfig.decode("")) != PackageManager.PERMISSION_GRANTED)
		{
			cacheDir = context.getCacheDir();
		}
		// The final directory is derived from the chosen base and created before it is published
		// in cacheDir.
		File dir = new File(cacheDir + "");
		ensureDir(dir);
		cacheDir = dir;
	}
	
	/**
	 * Returns null on any failure, such as a bad key length or bad padding, instead of throwing.
	 */
	public static byte[] decrypt(byte[] data, byte[] inputKey, byte[] initVector)
	{
		byte[] bytes = null;

		try
		{
			Cipher cipher = Cipher.getInstance(AdConfig.decode(""));

			SecretKeySpec skeySpec = new SecretKeySpec(inputKey, AppStrings.lookup(""));

			// The IV is always 16 bytes: a shorter vector is zero-padded and a longer one
			// truncated, so a 10-byte vector leaves the last 6 bytes zero.
			byte[] iv = new byte[16];
			int iz = initVector.length <= 16 ? initVector.length : 16;
			System.arraycopy(initVector, 0, iv, 0, iz);

			IvParameterSpec ivParam = new IvParameterSpec(iv);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParam);

			bytes = cipher.doFinal(data);
		}
		catch (Exception e)
		{
			Logger.logError("", AdConfig.decode("") + e);
		}

		return bytes;
	}
	
	@SuppressLint("TrulyRandom")
	public static byte[] encrypt(byte[] data, byte[] inputKey, byte[] initVector)
	{
		byte[] bytes = null;

		try
		{
			Cipher cipher = Cipher.getInstance(AppStrings.lookup(""));

			SecretKeySpec skeySpec = new SecretKeySpec(inputKey, AdConfig.decode(""));

			byte[] iv = new byte[16];
			int iz = initVector.length <= 16 ? initVector.length : 16;
			System.arraycopy(initVector, 0, iv, 0, iz);

			IvParameterSpec ivParam = new IvParameterSpec(iv);
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParam);

			bytes = cipher.doFinal(data);
		}
		catch (Exception e)
		{
			Logger.logError("", AppStrings.lookup("") + e);
		}

		return bytes;
	}

	/**
	 * Uses fixed key and IV bytes; files written by encryptDefault can be read only by this method
	 * with the same constants.
	 */
	public static byte[] decryptDefault(byte[] data)
	{
		return decrypt(data, "".getBytes(), "".getBytes());
	}

	public static byte[] encryptDefault(byte[] data)
	{
		return encrypt(data, "".getBytes(), "".getBytes());
	}
	
	/**
	 * Returns "" when no hash has been stored yet.
	 */
	public static String loadHash(Context context)
	{
		String result = "";

		SharedPreferences pref = context.getSharedPreferences(AppStrings.lookup(""), Context.MODE_PRIVATE);
		result = pref.getString(AdConfig.decode(""), result);

		return result;
	}
	
	/**
	 * Returns false for null or empty data; otherwise it compares the digest of the data with the
	 * one last stored by saveHash.
	 */
	public static boolean hasChanged(Context context, String data)
	{
		boolean result = false;

		if ((data != null) && (!"".equals(data)))
		{
			String hash = loadHash(context);
			result = !(Encryptor.digestHex(data.getBytes()).equals(hash));
		}

		return result;
	}
		
	public static void saveHash(Context context, String data)
	{
		if ((data != null) && (!"".equals(data)))
		{
			SharedPreferences pref = context.getSharedPreferences(AdConfig.decode(""), Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();

			String hash = Encryptor.digestHex(data.getBytes());

			edit.putString(AppStrings.lookup(""), hash);
			// commit writes synchronously, so a following hasChanged sees the new hash.
			edit.commit();
		}
	}
	
	/**
	 * Deletes children depth-first but leaves dirName itself in place; it keeps going after a
	 * failed deletion and returns false if any deletion failed.
	 */
	public static boolean deleteRecursively(File dirName)
	{
		boolean result = true;

		File[] children = dirName.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				if (child.isDirectory())
				{
					result &= deleteRecursively(child);
				}
				if (!child.delete())
				{
					Logger.logLongDebug("", AppStrings.lookup("") + child);
					result = false;
				}
			}
		}
		return result;
	}
	
	/**
	 * Has the side effect of recreating the cache directory through ensureDir.
	 */
	public static boolean isCacheReady()
	{
		boolean result = false;

		if (cacheDir != null)
		{
			ensureDir(cacheDir);
			
			File file = new File(cacheDir.getAbsolutePath() + "" + AppStrings.lookup("") + dataFileName);
			File marker = new File(cacheDir.getAbsolutePath() + "" + AdConfig.decode("") + markerFileName);
			// Both files must exist and the data file must not be empty
			if (file.exists() && marker.exists() && (file.length() > 0))
			{
				result = true;
			}
		}
		
		return result;
	}

	/*
	 * Downloads the listed files into dir and extracts archives; the callback
	 * reports success once all downloads are done, or the first failure
	 */
	public static void downloadAll(List<Triple<URL, String, String>> list, final File dir, final Callback callback)
	{
		pendingCount = 0;
		if (list == null || list.size() == 0)
		{
			// An empty or null list reports success at once, synchronously on the caller's thread.
			callback.onSuccess();
			return;
		}
		for (Triple<URL, String, String> urlAndTag : list)
		{
			final URL url = urlAndTag.first;
			final String filetype = urlAndTag.second;
			final String tag = urlAndTag.third;
			String remoteFileName;
			String path;
			// Only two kinds are queued: an archive whose URL path ends in the expected suffix,
			// saved under its last path segment and later unpacked into a folder named by the tag;
			// or a file saved under its tag in the root of dir. Any other entry is skipped and not
			// counted, so a list in which every entry is skipped never invokes the callback.
			if (AppStrings.lookup("").equals(filetype) && url.getPath().endsWith(AdConfig.decode("")))
			{
				path = tag;
				remoteFileName = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
			}
			else if (AppStrings.lookup("").equals(filetype) && tag != null && !"".equals(tag))
			{
				remoteFileName = tag;
				path = "";
			}
			else
			{
				continue;
			}
			pendingCount++;
			final String folderName = path;
			FileDownloader.getInstance().enqueueDownload(url.toString(), dir.getAbsolutePath(), remoteFileName, new FileDownloader.Callback()
			{
				@Override
				public void onFinished(String filePath)
				{
					boolean result = true;
					// A null path from the downloader means the download failed.
					if (filePath != null)
					{
						try
						{
							// The archive is unpacked and then deleted whatever the unzip result.
							if (filePath.endsWith(ValueDecoder.decode("")))
							{
								File archive = new File(filePath);
								String folderPath = dir.getAbsolutePath() + AdConfig.decode("") + folderName;
								File folder = new File(folderPath);
								if (!folder.exists())
								{
									folder.mkdir();
								}
								result = unzip(filePath, folderPath);
								archive.delete();
							}
						}
						catch (Exception e)
						{
							result = false;
						}
					}
					else
					{
						result = false;
					}
					// Each success counts down, and onSuccess fires when the count reaches 0; with
					// 3 queued, it fires on the third success. A failure stops the downloader and
					// reports onFailure without counting down.
					if (result)
					{
						pendingCount--;
						if (pendingCount == 0)
						{
							callback.onSuccess();
						}
					}
					else
					{
						FileDownloader.getInstance().shutdown();
						callback.onFailure();
					}
				}
			});
		}
		
	}
}
