/*
 * Models a recorded clip as a list of fragments whose start and end are in timescale units, plus
 * file and project metadata. toTimeMs converts units to milliseconds, floored. findFragmentAt does
 * the inverse, rounded up, and both scale by fps and timescale. getCacheFile and relinkPath take
 * locations from the app's storage manager. getVideoSize reads the capture size from the stored
 * project JSON.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import com.alvomex.GarudaApplication;
import com.alvomex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class MediaClip {

    /**
     * Length and lookup use the first element's start and the last element's end, so results
     * assume the fragments are in time order.
     */
    public final ArrayList fragments = new ArrayList<>(10);

    public int id;

    public String label;

    public final String fileName;

    public String filePath;

    public long timestamp;

    public int fps;

    public int timescale;

    /**
     * Parsed anew on every getVideoSize call.
     */
    public final String projectJson;

    public final String sizeKey;

    public MediaClip(int id, String label, String fileName, String filePath, long timestamp, int fps, int timescale, String projectJson, String sizeKey) {
        this.id = id;
        this.label = label;
        this.fileName = fileName;
        this.filePath = filePath;
        this.timestamp = timestamp;
        this.fps = fps;
        this.timescale = timescale;
        this.projectJson = projectJson;
        this.sizeKey = sizeKey;
    }

    public final String getFilePath() {
        // A null or empty path gives null; otherwise File normalizes separators, so "/a//b/"
        // becomes "/a/b".
        return TextUtils.isEmpty(this.filePath) ? null : new File(this.filePath).getPath();
    }

    public final File getCacheFile() {
        // Only the last name component is kept, so "x/y/clip.mp4" maps to clip.mp4 inside the
        // storage dir.
        String name = new File(this.fileName).getName();
        Context appContext = GarudaApplication.getAppContext();
        File storageDir = StorageManager2.getInstance(appContext).getStorageDir();
        return new File(storageDir, name);
    }

    public final long getLength() {
        int size = this.fragments.size() - 1;
        ArrayList arrayList = this.fragments;
        // The span is inclusive: a first start of 0 and a last end of 29 give 30 units, and with
        // fps 1 and timescale 30 that is floor(30*1*1000/30) = 1000 ms. An empty list gives 0.
        return toTimeMs(size < 0 ? 0L : ((Fragment) arrayList.get(size)).end - ((Fragment) arrayList.get(0)).start + 1L);
    }

    public final Fragment findFragmentAt(long timeMs) {
        // With fps 1 and timescale 30, 1000 ms becomes ceil(30000/1000) = 30 units; rounding up
        // avoids landing one unit early.
        long ceil = (long) Math.ceil((timeMs * this.timescale) / (this.fps * 1000.0d));
        long lastFragmentEnd = getLastFragmentEnd();
        ArrayList arrayList = this.fragments;
        // Times past the last end clamp to the last fragment; otherwise the first fragment whose
        // inclusive start..end holds the unit wins.
        if (ceil <= lastFragmentEnd) {
            int size = arrayList.size();

            for (int i = 0; i < size; i++) {
                Fragment fragment = (Fragment) arrayList.get(i);
                long range = fragment.start;
                long k = fragment.end;
                if (ceil >= range && ceil <= k) {
                    return fragment;
                }
            }
        } else {
            int size2 = arrayList.size();
            if (size2 > 0) {
                return (Fragment) this.fragments.get(size2 - 1);
            }
        }
        // Reached for an empty list, or for a unit that falls in a gap or before the first start.
        return null;
    }

    public final long getLastFragmentEnd() {
        int size = this.fragments.size();
        // An empty list reports 0, so findFragmentAt scans nothing for non-positive times and
        // returns null.
        if (size < 1) {
            return 0L;
        }
        return ((Fragment) this.fragments.get(size - 1)).end;
    }

    public final long toTimeMs(long units) {
        // Flooring drops partial milliseconds.
        return (long) Math.floor((units * this.fps * 1000.0d) / this.timescale);
    }

    public final CameraSize getVideoSize() throws JSONException {
        JSONObject jSONObject = new JSONObject(this.projectJson);
        Context appContext = GarudaApplication.getAppContext();
        String string = appContext.getString(R.string.key_project_ver);
        String string2 = appContext.getString(R.string.key_pref_video_size);
        // isNull is true when the version key is absent or JSON null; such projects store the size
        // per camera.
        boolean isNull = jSONObject.isNull(string);
        CameraSize videoSize;
        if (isNull) {
            // getBoolean and getString throw JSONException when a key is missing.
            if (jSONObject.getBoolean("key_cam_front")) {
                videoSize = CameraSize.parse(jSONObject.getString("key_cam_res_str_front"));
            } else {
                videoSize = CameraSize.parse(jSONObject.getString("key_cam_res_str_back"));
            }
        } else {
            videoSize = CameraSize.parse(jSONObject.getString(string2));
        }
        return videoSize;
    }

    /**
     * Repoints an absolute path whose parent ends in AlvoMex/ImportedMedia. The new parent is the
     * ImportedMedia folder of the first video dir starting with the first matching root prefix.
     * Otherwise filePath stays unchanged.
     */
    public final void relinkPath(ArrayList arrayList) {
        if (!TextUtils.isEmpty(this.filePath)) {
            File file = new File(this.filePath);
            if (file.isAbsolute()) {
                String parent = file.getParent();
                Iterator it = arrayList.iterator();
                Object obj = null;

                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    Object next = it.next();
                    String str = (String) next;
                    // Only the first non-null prefix that filePath starts with is used; later
                    // matches are ignored.
                    if (str != null && this.filePath.startsWith(str)) {
                        obj = next;
                        break;
                    }
                }

                String str2 = (String) obj;
                // With prefix "/old" and video dir "/old/X", the path "/old/m/ImportedMedia/a.mp4"
                // becomes "/old/X/ImportedMedia/a.mp4".
                if (obj != null && parent != null && parent.endsWith("AlvoMex/ImportedMedia")) {
                    Context appContext = GarudaApplication.getAppContext();
                    Iterator it2 = StorageManager2.getInstance(appContext).getVideoDirs().iterator();

                    while (it2.hasNext()) {
                        File file2 = (File) it2.next();
                        if (file2.getAbsolutePath().startsWith(str2)) {
                            File file3 = new File(file2, "ImportedMedia");
                            File file4 = new File(file3, file.getName());
                            // The first video dir under the prefix ends the search, whether or not
                            // the path changes.
                            if (!file.equals(file4)) {
                                this.filePath = file4.getAbsolutePath();
                                return;
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public final String toString() {
        // Calls getLength, so the text reflects the current fragments.
        return super.toString() + " {id: " + this.id + ", length: " + getLength() + ", num fragments: " + this.fragments.size() + '}';
    }


    public final ArrayList importedFiles = new ArrayList<>(10);
}
