/*
 * A single Function class whose kind, fixed at construction, picks one of three mappings. This
 * lets one type serve several LiveData transformations.
 */
package app.core;

import androidx.arch.core.util.Function;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.InstallStatus;

/**
 * Maps the Play update info (a Resource of AppUpdateInfo) for UpdateViewModel. Kind 0: whether a
 * downloaded update waits to be installed. Kind 1: the finished result, or null while loading.
 * Kind 2: the result wrapped as a one-time EventWrapper.
 */
public final class UpdateMapper implements Function {
    public final int kind;

    public UpdateMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object input) {
        switch (kind) {
            case 0: {
                Resource resource = (Resource) input;
                // A null resource, or one with no data yet, counts as no waiting install, so the
                // result is false rather than null.
                return resource != null && resource.data != null
                        && ((AppUpdateInfo) resource.data).installStatus() == InstallStatus.DOWNLOADED;
            }
            case 1: {
                Resource resource = (Resource) input;
                // Loading states are held back as null, so observers see only finished resources.
                return resource == null || resource.isLoading() ? null : resource;
            }
            default:
                // Null passes through unwrapped, so an empty event is never delivered.
                return input == null ? null : new EventWrapper(input);
        }
    }
}
