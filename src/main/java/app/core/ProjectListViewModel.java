/*
 * Builds the project list from the files in the storage folder on a single worker thread and
 * publishes it through projectsData, matching each file to a project row for its id and title. A
 * failure is logged and reported once through messageEvents, and the list gathered so far is still
 * posted. The executor is shut down when the model is cleared.
 */
package app.core;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The project list's model: the project videos found in the storage folder, each with its project
 * id (-1 when no project row names the file) and its title in errorMessage (the project name, or
 * the file name without a row).
 */
public class ProjectListViewModel extends AndroidViewModel {
    public final MutableLiveData<List<CachedFile>> projectsData = new MutableLiveData<>();
    /** EventWrapper of a message for the user. */
    public final MutableLiveData<Object> messageEvents = new MutableLiveData<>();
    /** The project the row menu acted on last (the one to export). */
    public CachedFile selectedProject;
    /**
     * One thread runs the scans in call order, so two reloads never build lists at once, and the
     * list posted last replaces the earlier one.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ProjectListViewModel(Application application) {
        super(application);
        // The first scan starts as soon as the model is made, so observers get a list without
        // asking for it.
        reload();
    }

    /** Scans the storage folder again on a worker thread. */
    public void reload() {
        executor.execute(this::loadProjects);
    }

    /** Called when the list comes back into view: the player may have changed or deleted projects. */
    public void refresh() {
        reload();
    }

    public void loadProjects() {
        // 50 is only the starting capacity; more files still fit.
        ArrayList<CachedFile> projects = new ArrayList<>(50);
        try {
            File dir = StorageManager2.getInstance(getApplication()).getStorageDir();
            // listFiles returns null when the folder is missing or unreadable, which leaves the
            // list empty.
            File[] files = dir.listFiles(new MediaFileFilter(6));
            if (files != null) {
                ProjectStore store = ProjectStore.getInstance(getApplication());
                for (File file : files) {
                    // For -1 the getProject lookup is skipped, and the file name serves as the
                    // title.
                    int projectId = store.findProjectId(file);
                    CachedFile item = new CachedFile(file, projectId);
                    MediaClip project = projectId == -1 ? null : store.getProject(projectId);
                    // A row with a null or empty label also shows the file name.
                    item.errorMessage = project != null && !TextUtils.isEmpty(project.label)
                            ? project.label : file.getName();
                    projects.add(item);
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
            messageEvents.postValue(new EventWrapper(String.valueOf(e.getMessage())));
        }
        // Posted after both success and failure, so a failed scan still replaces the list, with
        // the entries added before the exception.
        projectsData.postValue(projects);
    }

    @Override
    protected void onCleared() {
        executor.shutdown();
    }
}
