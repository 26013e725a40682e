/*
 * View model that lists the apps able to receive a file through ACTION_SEND and builds the intent
 * for the one chosen. getShareTargets queries the package manager, drops block-listed packages and
 * sorts the rest. createShareIntent turns one of those ResolveInfo entries plus the file into an
 * explicit intent. Both take the MIME type from getMimeType. The in-app VideoExportActivity target
 * is handled apart: it sorts first for .avi files and is sent exportFile, which must be set
 * beforehand.
 */
package app.core;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alvomex.ui.helper.VideoExportActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kotlin.text.StringsKt;

public class ShareIntentHelper extends AndroidViewModel {

    /**
     * Matched by substring on the package name, so any package whose name contains one of these
     * strings is dropped from the share list.
     */
    public static final List<String> blockedPackages = Collections.unmodifiableList(new ArrayList<>(List.of(
            "com.quvideo.xiaoying",
            "com.google.android.apps.maps",
            "com.nexstreaming.app.kinemaster",
            "com.google.android.apps.messaging"
    )));

    /**
     * Also matched by substring. It is used only to rank targets for .avi files, not to filter
     * them.
     */
    public static final List<String> allowedPackages = Collections.unmodifiableList(new ArrayList<>(List.of(
            "com.alvomex",
            "com.google.android.apps.docs",
            "com.google.android.apps.photos",
            "com.google.android.apps.nbu.files",
            "com.google.android.youtube",
            "com.mi.android.globalFileexplorer",
            "com.xiaomi.midrop",
            "com.dropbox",
            "org.videolan.vlc"
    )));

    
    public File exportFile = null;
    public ExportTask exporter;

    
    public final MutableLiveData<List<ResolveInfo>> pendingList = new MutableLiveData<>();
    /** Input path of each successful export, from ShareListActivity's mapping. */
    public LiveData<String> exportInfo = null;

    public ShareIntentHelper(Application application) {
        super(application);
    }

    @Override
    public final void onCleared() {
    }

    public final List getShareTargets(File file) {
        String mime = getMimeType(file);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(mime);

        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which are the
        // ones an implicit ACTION_SEND could start.
        List<ResolveInfo> list = getApplication().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // The comparison is case-sensitive, so "clip.AVI" is not treated as AVI here.
        boolean isAvi = "avi".equals(StringsKt.substringAfterLast(file.getName(), '.', ""));

        // Remove unwanted targets
        var iterator = list.listIterator();
        // The explicit iterator lets entries be removed during the walk without a
        // ConcurrentModificationException. The break stops after one removal, since remove may not
        // be called twice for one element.
        while (iterator.hasNext()) {
            ResolveInfo item = iterator.next();
            for (String i : blockedPackages) {
                if (item.activityInfo.packageName.contains(i)) {
                    iterator.remove();
                    break;
                }
            }
        }

        // Sort entries
        var displayNameComparator = new ResolveInfo.DisplayNameComparator(getApplication().getPackageManager());
        if (isAvi) {
            // Booleans sort false before true, so reverseOrder puts allowed targets first.
            Comparator<ResolveInfo> isAllowed = Comparator.comparing(ShareIntentHelper::isAllowedTarget, Comparator.reverseOrder());
            // Order for AVI is VideoExportActivity first, then packages matching allowedPackages,
            // then everything else. Each group is sorted by display label.
            Comparator<ResolveInfo> compareExtensions = Comparator
                    .comparing((ResolveInfo r) -> VideoExportActivity.class.getName().equals(r.activityInfo.name),
                            Comparator.reverseOrder())
                    .thenComparing(isAllowed)
                    .thenComparing(displayNameComparator);
            list.sort(compareExtensions);
        } else {
            list.sort(displayNameComparator);
        }

        return list;
    }

    public final Intent createShareIntent(ResolveInfo info, File file) {
        String mime = getMimeType(file);
        var component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);

        Uri uri = null;
        // The export activity gets a file uri to exportFile rather than to the passed file. It
        // also receives none of the flags or extras added below.
        boolean isExportTarget = VideoExportActivity.class.getName().equals(info.activityInfo.name);
        if (isExportTarget)
            uri = Uri.fromFile(exportFile);
        else {
            boolean isMp4 = "mp4".equalsIgnoreCase(StringsKt.substringAfterLast(file.getName(), '.', ""));
            if (isMp4) { // Prefer a media store uri
                // From Android Q on, the external volume is named through
                // getContentUri(VOLUME_EXTERNAL); older versions use the fixed
                // EXTERNAL_CONTENT_URI.
                var collection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        ? MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
                        : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                uri = BitmapAllocator.findContentUri(getApplication(), collection, file.getAbsolutePath());
            }

            // This is reached for non-MP4 files and for MP4 files with no media store match.
            if (uri == null)
                uri = FileUris.forFile(getApplication(), file); // otherwise share a uri for the file itself
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setComponent(component);
        intent.setType(mime);
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        if (!isExportTarget) {
            // Grants the receiver read access to the content uri. NEW_DOCUMENT together with
            // MULTIPLE_TASK opens the receiver in a task of its own each time.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
            intent.putExtra(Intent.EXTRA_TEXT, "Created with AlvoMex");
        }

        return intent;
    }

    public static String getMimeType(File file){
        // The text after the last dot, or "" when the name has none.
        String ext = StringsKt.substringAfterLast(file.getName(), '.', "");
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mime != null)
            return mime;
        if ("avi".equals(ext))
            return "video/x-msvideo";
        if ("mp4".equals(ext))
            return "video/mp4";
        return "video/*";
    }

    public static boolean isAllowedTarget(ResolveInfo item) {
        // The export activity counts as allowed whatever its package, matched by its class name.
        if (VideoExportActivity.class.getName().equals(item.activityInfo.name))
            return true;
        for (String value : allowedPackages)
            if (item.activityInfo.packageName.contains(value))
                return true;
        return false;
    }
}
