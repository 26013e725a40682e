/*
 * Runs the project list activity's start-up clean-up through ProjectStore and holds the two
 * signals that ProjectListObserver follows: projectsData once stale rows are gone, and statusData
 * once all the work has ended.
 */
package app.core;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

/**
 * The project list activity's model. ViewAction kind 9 runs evaluate() on a worker thread when the
 * list opens and posts its result to statusData.
 */
public class ProjectListHostViewModel extends AndroidViewModel {
    /** Set once the rows of projects whose video file is gone have been removed. */
    public final MutableLiveData<Boolean> projectsData = new MutableLiveData<>();
    /** The result of evaluate(): false when the clean-up failed. */
    public final MutableLiveData<Boolean> statusData = new MutableLiveData<>();

    public ProjectListHostViewModel(Application application) {
        super(application);
    }

    /**
     * Brings the project database in line with the storage folder: drops the rows of missing
     * videos, then deletes imported soundtracks that no project uses any more.
     */
    public Boolean evaluate() {
        ProjectStore store = ProjectStore.getInstance(getApplication());
        store.removeMissingProjects();
        // Posted between the two steps, so the list can reload as soon as the rows are fixed,
        // without waiting for the file deletion. postValue is used because evaluate runs off the
        // main thread.
        projectsData.postValue(Boolean.TRUE);
        store.deleteOrphanedMedia();
        // Only reached when neither store call throws.
        return Boolean.TRUE;
    }
}
