/*
 * One listener type attached to the Play update-info task in different roles, with kind choosing
 * the role. The start-time constructor sets kind 0, and on completion that kind only logs the
 * elapsed time. As a success or failure listener it writes a Resource into updateInfo whatever its
 * kind. As a completion listener with kind 3 it copies the install status of a successful result
 * into the repository.
 */
package app.core;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;

/**
 * Listens to the Play update-info task for UpdateRepository. Built with a start time it logs how
 * long the check took; kind 1 stores the info, kind 2 the failure, kind 3 takes the install status
 * of a successful result.
 */
public final class RepositoryListener implements OnCompleteListener, OnSuccessListener, OnFailureListener {
    public final UpdateRepository repository;
    public final int kind;
    /**
     * Zero when the kind constructor is used; it is read only when kind is 0.
     */
    public final long startTime;

    public RepositoryListener(UpdateRepository repository, long startTime) {
        this.repository = repository;
        this.kind = 0;
        this.startTime = startTime;
    }

    public RepositoryListener(UpdateRepository repository, int kind) {
        this.repository = repository;
        this.kind = kind;
        this.startTime = 0L;
    }

    @Override
    public void onComplete(Task task) {
        if (kind == 0) {
            // The elapsed time is the current time minus startTime. Example: a check started at
            // 1000 ms and finished at 1350 ms logs 350 ms.
            Log.d("UpdateRepository", "update check finished in " + (System.currentTimeMillis() - startTime) + " ms");
        } else if (kind == 3 && task.isSuccessful() && task.getResult() != null) {
            repository.status = ((AppUpdateInfo) task.getResult()).installStatus();
        }
    }

    @Override
    public void onSuccess(Object result) {
        // setValue must run on the main thread, which is where Task listeners added without an
        // executor are called.
        repository.updateInfo.setValue(Resource.success(result));
    }

    @Override
    public void onFailure(Exception e) {
        repository.updateInfo.setValue(Resource.error(e));
    }
}
