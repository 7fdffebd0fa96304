/*
 * Finds status media files on shared external storage, splits them into images and videos, and
 * copies or shares them. Each listing method builds a path under the external storage root, checks
 * that the directory exists, lists it, and filters entries by the extension test in isVideoFile.
 * It wraps each kept entry in a MediaItem and returns the list sorted newest first. Items from the
 * two .Statuses directories are flagged as saved when a file of the same name is already in the
 * StatusSaver directory, which is where saveMedia and saveMediaList copy to through AppHelper.
 */
package com.renrira.statussaverforwhatsapp.storage;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.renrira.statussaverforwhatsapp.R;
import com.renrira.statussaverforwhatsapp.data.model.MediaItem;
import com.renrira.statussaverforwhatsapp.utils.AppHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StatusLoader {

    /**
     * Held for toasts, string resources and activity launches, and handed to AppHelper copies that
     * finish after the calling method has returned.
     */
    private Context context;
    private static final String TAG = StatusLoader.class.getSimpleName();

    public StatusLoader(Context context) {
        this.context = context;
    }

    private String getStatusSaverDirectory() {
        // Root for saved copies; the PhotoEditor directory is nested inside it, so listings of
        // this root also see that folder.
        return Environment.getExternalStorageDirectory().toString() + "/StatusSaver";
    }

    public String getWhatsAppStatusesDirectory() {
        // Every path getter rebuilds its string from the current external storage root on each
        // call rather than caching it.
        return Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses";
    }

    public String getWhatsAppBusinessStatusesDirectory() {
        return Environment.getExternalStorageDirectory().toString() + "/WhatsApp Business/Media/.Statuses";
    }

    public String getPhotoEditorDirectory() {
        return Environment.getExternalStorageDirectory().toString() + "/StatusSaver/PhotoEditor";
    }

    /****************** File exist check **************/
    private boolean statusSaverDirExists() {
        File savedFile = new File(getStatusSaverDirectory());
        return savedFile.exists();
    }

    private boolean whatsAppDirExists() {
        File whatsAppFile = new File(getWhatsAppStatusesDirectory());
        return whatsAppFile.exists();
    }

    private boolean whatsAppBusinessDirExists() {
        File whatsAppBusinessFile = new File(getWhatsAppBusinessStatusesDirectory());
        return whatsAppBusinessFile.exists();
    }

    private boolean photoEditorDirExists() {
        File photoEditorFile = new File(getPhotoEditorDirectory());
        return photoEditorFile.exists();
    }


    /******************** List sorting method ***********************/

    private List<MediaItem> sortByNewest(List<MediaItem> dataList) {
        // Sorts the caller's list in place and returns that same list. Collections.sort is stable,
        // so entries with equal timestamps keep their listing order.
        Collections.sort(dataList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareMediaItems((MediaItem) o1, (MediaItem) o2);
            }

            public int compareMediaItems(MediaItem mediaItem1, MediaItem mediaItem2) {
                // Orders by descending lastModified. With times 200 and 100, the first item is
                // newer, the method returns -1, and it is placed ahead of the second.
                return mediaItem1.getLastModified() > mediaItem2.getLastModified() ? -1 : (mediaItem1.getLastModified() < mediaItem2.getLastModified() ? 1 : 0);
            }
        });
        return dataList;
    }


    /****************************** Creating Dir *************************/

    private boolean createStatusSaverDirectory() {
        // Stays true when the directory already exists. mkdir creates only the final path segment
        // and returns false on any failure, which is what makes saveMedia fall back to mkdirs.
        boolean success = true;
        File statusSaver = new File(getStatusSaverDirectory());
        if (!statusSaver.exists()) {
            if (!statusSaver.mkdir()) {
                Log.d(TAG, "setupStatusSaverDirectory: Error creating directory");
                success = false;
            }
        }
        return success;
    }


    /***************** Checking given file is saved in status saver or not ***************/

    private boolean isSavedInStatusSaver(String fileName) {
        // Matches by file name alone, so any file of that name in StatusSaver marks the status as
        // saved, whatever its contents.
        File file = new File(getStatusSaverDirectory(), fileName);
        return file.exists();
    }


    public static boolean isVideoFile(String fileName) {
        boolean isVideo = false;
        String[] parts = fileName.split("\\.");// String array, each element is text between dots here
        String endString = parts[parts.length - 1];// This will contain the last element(string) from parts array
        // Compares only the text after the last dot, case-sensitively. "status.mp4" gives "mp4"
        // and counts as video, while "photo.jpg" gives "jpg" and does not.
        switch (endString) {
            case "mp4":
                isVideo = true;
                break;
            default:
                break;
        }
        return isVideo;
    }

    /********************************** Getting data files *****************************************/

    public List<MediaItem> getWhatsAppImages() {
        List<MediaItem> imagesList = new ArrayList<>();
        if (whatsAppDirExists()) {
            File[] allFiles = new File(getWhatsAppStatusesDirectory()).listFiles();

            // Every visible entry whose extension is not mp4 is listed as an image; hidden files
            // such as the .nomedia marker are skipped. The final isVideoFile argument is therefore
            // always false in this loop.
            for (int i = 0; i < allFiles.length; i++) {
                if (!isVideoFile(allFiles[i].getName()) && !allFiles[i].isHidden()) {
                    imagesList.add(new MediaItem(allFiles[i].getName(), allFiles[i].getAbsolutePath(), allFiles[i].lastModified(), isSavedInStatusSaver(allFiles[i].getName()), isVideoFile(allFiles[i].getName())));
                }
            }
        }
        return sortByNewest(imagesList);
    }

    /**
     * Same as getWhatsAppImages but for the business directory. The saved flag checks the same
     * StatusSaver directory, so a name match from either source counts.
     */
    public List<MediaItem> getWhatsAppBusinessImages() {
        List<MediaItem> imagesList = new ArrayList<>();
        if (whatsAppBusinessDirExists()) {
            File[] allFiles = new File(getWhatsAppBusinessStatusesDirectory()).listFiles();
            for (int i = 0; i < allFiles.length; i++) {
                if (!isVideoFile(allFiles[i].getName()) && !allFiles[i].isHidden()) {
                    imagesList.add(new MediaItem(allFiles[i].getName(), allFiles[i].getAbsolutePath(), allFiles[i].lastModified(), isSavedInStatusSaver(allFiles[i].getName()), isVideoFile(allFiles[i].getName())));
                }
            }
        }
        return sortByNewest(imagesList);
    }

    public List<MediaItem> getWhatsAppVideos() {
        List<MediaItem> videosList = new ArrayList<>();
        if (whatsAppDirExists()) {
            File[] allFiles = new File(getWhatsAppStatusesDirectory()).listFiles();
            // Keeps only mp4 entries, so the isVideoFile value stored in each item is always true
            // here.
            for (int i = 0; i < allFiles.length; i++) {
                if (isVideoFile(allFiles[i].getName())) {
                    videosList.add(new MediaItem(allFiles[i].getName(), allFiles[i].getAbsolutePath(), allFiles[i].lastModified(), isSavedInStatusSaver(allFiles[i].getName()), isVideoFile(allFiles[i].getName())));
                }
            }
        }
        return sortByNewest(videosList);
    }

    /**
     * Video counterpart for the business directory, with the same mp4 filter and shared saved-flag
     * lookup.
     */
    public List<MediaItem> getWhatsAppBusinessVideos() {
        List<MediaItem> videosList = new ArrayList<>();
        if (whatsAppBusinessDirExists()) {
            File[] allFiles = new File(getWhatsAppBusinessStatusesDirectory()).listFiles();
            for (int i = 0; i < allFiles.length; i++) {
                if (isVideoFile(allFiles[i].getName())) {
                    videosList.add(new MediaItem(allFiles[i].getName(), allFiles[i].getAbsolutePath(), allFiles[i].lastModified(), isSavedInStatusSaver(allFiles[i].getName()), isVideoFile(allFiles[i].getName())));
                }
            }
        }
        return sortByNewest(videosList);
    }

    public List<MediaItem> getSavedImages() {
        List<MediaItem> savedImagesList = new ArrayList<>();
        if (statusSaverDirExists()) {
            File[] savedFiles = new File(getStatusSaverDirectory()).listFiles();
            for (int i = 0; i < savedFiles.length; i++) {
                if (!isVideoFile(savedFiles[i].getName())) {
                    // The isDirectory test keeps the PhotoEditor folder, whose name has no mp4
                    // extension, out of the saved images list.
                    if (savedFiles[i].exists() && !savedFiles[i].isDirectory() && !savedFiles[i].isHidden()) {
                        // Items listed from StatusSaver are the saved copies themselves, so the
                        // saved flag is passed as false.
                        savedImagesList.add(new MediaItem(savedFiles[i].getName(), savedFiles[i].getAbsolutePath(), savedFiles[i].lastModified(), false, isVideoFile(savedFiles[i].getName())));
                    }
                }
            }
        }
        return sortByNewest(savedImagesList);
    }

    public List<MediaItem> getSavedVideos() {
        List<MediaItem> savedVideosList = new ArrayList<>();
        if (statusSaverDirExists()) {
            File[] savedFiles = new File(getStatusSaverDirectory()).listFiles();
            for (int i = 0; i < savedFiles.length; i++) {
                // Same walk as getSavedImages, but keeps only mp4 files.
                if (isVideoFile(savedFiles[i].getName())) {
                    if (savedFiles[i].exists() && !savedFiles[i].isDirectory()) {
                        savedVideosList.add(new MediaItem(savedFiles[i].getName(), savedFiles[i].getAbsolutePath(), savedFiles[i].lastModified(), false, isVideoFile(savedFiles[i].getName())));
                    }
                }
            }
        }
        return sortByNewest(savedVideosList);
    }

    public List<MediaItem> getPhotoEditorImages() {
        List<MediaItem> photoEditorImagesList = new ArrayList<>();
        if (photoEditorDirExists()) {
            File[] photoEditorFiles = new File(getPhotoEditorDirectory()).listFiles();
            for (int i = 0; i < photoEditorFiles.length; i++) {
                // Unlike the saved listings, there is no directory filter here; every visible
                // non-mp4 entry becomes an image item.
                if (!isVideoFile(photoEditorFiles[i].getName()) && !photoEditorFiles[i].isHidden())
                    photoEditorImagesList.add(new MediaItem(photoEditorFiles[i].getName(), photoEditorFiles[i].getAbsolutePath(), photoEditorFiles[i].lastModified(), false, isVideoFile(photoEditorFiles[i].getName())));
            }
        }
        return sortByNewest(photoEditorImagesList);
    }

/********************************** Saving and Sharing **********************************/

    public void saveMedia(MediaItem statusMediaItem) {
        // createStatusSaverDirectory returns false when mkdir fails. mkdirs then also creates any
        // missing parent directories, and its result is not checked before copying.
        if (!createStatusSaverDirectory()) {
            File savedFile = new File(Environment.getExternalStorageDirectory().toString() + "/StatusSaver");
            savedFile.mkdirs();
        }

        String pathPreviousFile = statusMediaItem.getFilePath();
        String fileName = statusMediaItem.getFileName();
        File sourceFile = new File(pathPreviousFile);
        File destFile = new File(getStatusSaverDirectory(), fileName);
        // The copy runs in the background and this method returns at once. A file of the same name
        // in StatusSaver is overwritten, and the outcome is reported by a toast.
        AppHelper.copyFileWithToast(context, sourceFile, destFile);
    }

    public void saveMediaList(List<MediaItem> statusMediaItem) {

        if (!createStatusSaverDirectory()) {
            File savedFile = new File(Environment.getExternalStorageDirectory().toString() + "/StatusSaver");
            savedFile.mkdirs();
        }

        // Each item starts its own background copy, so copies may run in parallel and finish in
        // any order.
        for (int i = 0; i < statusMediaItem.size(); i++) {
            String pathPreviousFile = statusMediaItem.get(i).getFilePath();
            String fileName = statusMediaItem.get(i).getFileName();
            File sourceFile = new File(pathPreviousFile);
            File destFile = new File(getStatusSaverDirectory(), fileName);
            AppHelper.copyFileSilently(context, sourceFile, destFile);
        }
        // Shown as soon as all copies have been started, not when they finish. Individual failures
        // are not reported.
        Toast.makeText(context, R.string.done, Toast.LENGTH_SHORT).show();
    }


    /** The content URI that the app's FileProvider gives for a file on external storage. */
    private Uri shareUri(String filePath) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath));
    }

    public void shareMedia(MediaItem statusMediaItem) {
        // The intent grants the receiving app read access to the file's content URI.
        Uri shareImageUri = shareUri(statusMediaItem.getFilePath());
        Intent share = new Intent(Intent.ACTION_SEND);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (isVideoFile(statusMediaItem.getFileName())) {
            share.setType("video/*");
        } else {
            share.setType("image/*");
        }
        share.putExtra(Intent.EXTRA_STREAM, shareImageUri);
        context.startActivity(Intent.createChooser(share, "Share image using"));
    }

    /**
     * Requires a non-empty list, because get(0) is read below to choose the MIME type.
     */
    public void shareMediaList(List<MediaItem> statusMediaItemList) {
        ArrayList<Uri> shareImageUri = new ArrayList<>();
        for (int i = 0; i < statusMediaItemList.size(); i++) {
            shareImageUri.add(shareUri(statusMediaItemList.get(i).getFilePath()));
        }
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The first item alone decides the MIME type for the whole batch, even when images and
        // videos are mixed.
        if (isVideoFile(statusMediaItemList.get(0).getFileName())) {
            share.setType("video/*");
        } else {
            share.setType("image/*");
        }
        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareImageUri);
        context.startActivity(Intent.createChooser(share, "Share image using"));
    }


    public void shareToWhatsApp(MediaItem statusMediaItem) {
        Uri shareImageUri = shareUri(statusMediaItem.getFilePath());
        try {
            Intent whatsapp = new Intent(Intent.ACTION_SEND);
            whatsapp.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (isVideoFile(statusMediaItem.getFileName())) {
                whatsapp.setType("video/*");
            } else {
                whatsapp.setType("image/*");
            }
            whatsapp.putExtra(Intent.EXTRA_STREAM, shareImageUri);
            // setPackage limits the send to the package named in the whatsapp_package string
            // resource.
            whatsapp.setPackage(context.getString(R.string.whatsapp_package));
            context.startActivity(Intent.createChooser(whatsapp, "Choose"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.whatsapp__app_not_found, Toast.LENGTH_LONG).show();
        }


    }


}
