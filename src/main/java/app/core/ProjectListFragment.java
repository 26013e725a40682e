/*
 * Lists project files in a ListView and sorts them by name, last modification or size, saving the
 * choice under key_sort_by in the activity's preferences for onViewCreated to read back.
 * onViewCreated wires up the list, toolbar and back-press callback, then takes three view models
 * from this fragment's store and observes them with the view lifecycle. Per-item actions go
 * through openProject, which plays, views, exports, shares or deletes one project. Exports put the
 * selection on ProjectListViewModel and run through FileViewModel. onResume rechecks storage, and
 * onPause dismisses any storage or delete dialog still showing.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.alvomex.GarudaApplication;
import com.alvomex.R;
import com.alvomex.ui.appupdate.DefaultUpdateReadyObserver;
import com.alvomex.ui.player.PlayerActivity;
import com.alvomex.ui.settings.SettingsActivity;
import com.alvomex.ui.share.ShareListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

public class ProjectListFragment extends Fragment implements ExportActions {
    /**
     * Kept so that onPause can dismiss a dialog that is still showing. checkStorageState replaces
     * it on every resume where primary storage is unavailable.
     */
    public DialogBuilder storageDialog = null;
    /**
     * Set by openProject's delete action from the return value of showDeleteDialog, which is null
     * for an empty list.
     */
    public DialogBuilder deleteDialog = null;
    public ProjectAdapter projectAdapter;
    public ProjectListViewModel projectListViewModel;
    public FileViewModel fileViewModel;
    public ListView listView;
    public TextView emptyText;
    public ActionMode menuHost;
    /**
     * Matches the last_modified fallback that onViewCreated uses when it reads the saved order and
     * replaces this value.
     */
    public Comparator sortComparator = new LastModifiedComparator();
    public int selectedCount = 0;
    public LinearProgressIndicator progressIndicator;
    /**
     * Registered with the activity's OnBackPressedDispatcher in onViewCreated, so it must be an
     * OnBackPressedCallback. One instance lives as long as the fragment, while each new view
     * registers it again.
     */
    public final StateObserver stateObserver = new StateObserver(0, false);
    public final ProjectStore projectStore = new ProjectStore(21, this);
    public final ActivityResultLauncher<Intent> playerLauncher;
    public final ActivityResultLauncher<Intent> shareLauncher;
    public NotifyPermissionFragment notifyPermissionFragment;

    public ProjectListFragment() {
        // Registration happens in the constructor because the Activity Result API requires
        // launchers to be registered before the fragment is created. The second argument picks the
        // result handler: 0 for the player launched in openProject and 1 for the share launcher
        // below.
        playerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ProjectListCallback(this, 0));
        shareLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ProjectListCallback(this, 1));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The options menu is invalidated only when the fragment is added and visible.
        setHasOptionsMenu(true);

        // Attach the notification permission helper fragment once.
        FragmentManager fm = getChildFragmentManager();
        // After recreation the child FragmentManager restores the earlier helper, so the lookup by
        // tag finds it and no second helper is added.
        NotifyPermissionFragment fragment = (NotifyPermissionFragment) fm.findFragmentByTag("notify_perm");

        if (fragment == null) {
            fragment = new NotifyPermissionFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(fragment, "notify_perm");
            ft.commit();
        }

        // Points at the attached helper whether it was found or just added. The export path in
        // openProject still checks it for null.
        notifyPermissionFragment = fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // onPrepareOptionsMenu checks the sort item in this menu that matches the current
        // comparator.
        menuInflater.inflate(R.menu.menu_activity_projects, menu);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.project_list, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the progress indicator is released here. The other view fields keep their old views
        // until the next onViewCreated replaces them.
        progressIndicator = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // For the three sort items, choosing the order already in effect returns true without
        // resorting or saving. A new order replaces sortComparator, resorts the adapter, checks
        // the item and saves its key.
        int id = menuItem.getItemId();
        String sort;

        // Returning false leaves the up button to the activity.
        if (id == android.R.id.home) {
            return false;
        } else if (id == R.id.action_new_project) {
            Activity activity = requireActivity();
            Intent resultIntent = new Intent();
            // -1 is Activity.RESULT_OK. The extra goes back to whichever activity started this
            // one, and finish() closes this screen.
            resultIntent.putExtra("recorder_action", 112233);
            activity.setResult(-1, resultIntent);
            activity.finish();
            return true;
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(requireContext(), SettingsActivity.class));
            return true;
        } else if (id == R.id.refresh) {
            projectListViewModel.reload();
            return true;
        } else if (id == R.id.sort_by_name) {
            if (!(sortComparator instanceof NameComparator)) {
                sort = "name";
                sortComparator = new NameComparator();
            } else {
                return true;
            }
        } else if (id == R.id.sort_by_last_mod) {
            if (!(sortComparator instanceof LastModifiedComparator)) {
                sort = "last_modified";
                sortComparator = new LastModifiedComparator();
            } else {
                return true;
            }
        } else {
            // sort_by_size is the only handled id left, so any other id returns false.
            if (id != R.id.sort_by_size) return false;

            if (!(sortComparator instanceof SizeComparator)) {
                sort = "size";
                sortComparator = new SizeComparator();
            } else {
                return true;
            }
        }

        // Each branch that reaches this point has set both sort and sortComparator. Example:
        // picking size while the name order is active sorts with SizeComparator, checks that item
        // and saves "size".
        projectAdapter.sort(sortComparator);
        menuItem.setChecked(true);
        saveSortOrder(sort);
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Checks the item for the active comparator so that a restored order shows as selected. A
        // comparator of any other type leaves the menu unchanged.
        MenuItem selectedItem = null;

        if (sortComparator instanceof NameComparator) {
            selectedItem = menu.findItem(R.id.sort_by_name);
        } else if (sortComparator instanceof LastModifiedComparator) {
            selectedItem = menu.findItem(R.id.sort_by_last_mod);
        } else if (sortComparator instanceof SizeComparator) {
            selectedItem = menu.findItem(R.id.sort_by_size);
        }

        if (selectedItem != null) {
            selectedItem.setChecked(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so storage mounted or removed while the user was away updates the
        // empty text, and an unavailable primary volume shows its warning again each time.
        checkStorageState();
    }

    @Override
    public void onPause() {
        // Each dialog is dismissed before the pause so none stays attached while the fragment is
        // off screen. The fields are cleared so later code sees no dialog.
        if (storageDialog != null && storageDialog.isShowing()) {
            storageDialog.dismiss();
            storageDialog = null;
        }

        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }

        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Context appContext;
        Intent intent;

        progressIndicator = view.findViewById(R.id.progressIndeterminate);
        listView = view.findViewById(android.R.id.list);
        emptyText = view.findViewById(android.R.id.empty);
        // The list shows emptyText while the adapter has no rows; checkStorageState sets that
        // text.
        listView.setEmptyView(emptyText);
        listView.focusableViewAvailable(listView);
        listView.setOnItemClickListener(new ItemClickListener(0, this));
        // Taps go to ItemClickListener with code 0 and long presses go to
        // SelectionLongClickListener; both are given this fragment.
        listView.setOnItemLongClickListener(new SelectionLongClickListener(this));

        // Starts with an empty list; 50 is only the initial capacity. Row callbacks go to
        // ProjectListCallback with code 2.
        projectAdapter = new ProjectAdapter(this.requireContext(),
                new ArrayList<>(50), new ProjectListCallback(this, 2));

        listView.setAdapter(projectAdapter);
        // The toolbar from this layout becomes the activity's action bar, so the items from
        // onCreateOptionsMenu appear on it. The up arrow enabled below reaches
        // onOptionsItemSelected as android.R.id.home.
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) requireActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.show();
        }

        SharedPreferences prefs = requireActivity().getPreferences(Context.MODE_PRIVATE);
        // A missing key, or any value other than name or size, falls back to last_modified.
        String sort = prefs.getString("key_sort_by", "last_modified");

        switch (sort) {
            case "name":
                sortComparator = new NameComparator();
                break;
            case "size":
                sortComparator = new SizeComparator();
                break;
            case "last_modified":
            default:
                sortComparator = new LastModifiedComparator();
                break;
        }

        // Because it is tied to the view's lifecycle owner, the registration is removed when this
        // view is destroyed and made again for the next view.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), stateObserver);

        // The provider uses this fragment's own ViewModelStore, so the view model outlives
        // configuration changes while the fragment stays.
        ViewModelStore fileStore = getViewModelStore();
        ViewModelProvider.Factory fileFactory = getDefaultViewModelProviderFactory();
        CreationExtras fileExtras = getDefaultViewModelCreationExtras();
        Intrinsics.checkNotNullParameter(fileFactory, "factory");
        ViewModelProvider fileProvider = new ViewModelProvider(fileStore, fileFactory, fileExtras);
        KClass fileModelClass = Reflection.getOrCreateKotlinClass(FileViewModel.class);
        String fileModelName = fileModelClass.getQualifiedName();
        if (fileModelName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        // Kotlin gives no qualified name for local or anonymous classes, hence the check above.
        // The key is the DefaultKey prefix plus that name, the same key ViewModelProvider builds
        // for a plain class lookup, so both forms return one instance.
        fileViewModel = fileProvider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(fileModelName), FileViewModel.class);

        // Export progress and outcome reach ProjectListCallback through ObserverWrapper, with
        // codes 3 and 4.
        fileViewModel.exportState.observe(getViewLifecycleOwner(),
                new ObserverWrapper(1, new ProjectListCallback(this, 3)));

        fileViewModel.exportResult.observe(getViewLifecycleOwner(),
                new ObserverWrapper(1, new ProjectListCallback(this, 4)));

        fileViewModel.updateEvents.observe(getViewLifecycleOwner(),
                new ViewModelObserver(this, 0));

        // Uses the same store and factory as above, so all three view models share this fragment's
        // lifetime under different keys.
        ViewModelStore listStore = getViewModelStore();
        ViewModelProvider.Factory listFactory = getDefaultViewModelProviderFactory();
        CreationExtras listExtras = getDefaultViewModelCreationExtras();
        Intrinsics.checkNotNullParameter(listFactory, "factory");
        ViewModelProvider listProvider = new ViewModelProvider(listStore, listFactory, listExtras);
        KClass listModelClass = Reflection.getOrCreateKotlinClass(ProjectListViewModel.class);
        String listModelName = listModelClass.getQualifiedName();
        if (listModelName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        projectListViewModel = listProvider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(listModelName), ProjectListViewModel.class);

        // ViewModelObserver codes 1 and 2 receive the project list and the message events.
        projectListViewModel.projectsData.observe(getViewLifecycleOwner(),
                new ViewModelObserver(this, 1));

        projectListViewModel.messageEvents.observe(getViewLifecycleOwner(),
                new ViewModelObserver(this, 2));

        ViewModelStore store = getViewModelStore();
        ViewModelProvider.Factory factory = getDefaultViewModelProviderFactory();
        CreationExtras extras = getDefaultViewModelCreationExtras();
        Intrinsics.checkNotNullParameter(factory, "factory");
        ViewModelProvider provider = new ViewModelProvider(store, factory, extras);
        KClass secondaryModelClass = Reflection.getOrCreateKotlinClass(UpdateViewModel.class);
        String secondaryModelName = secondaryModelClass.getQualifiedName();
        if (secondaryModelName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        UpdateViewModel secondaryViewModel = provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(secondaryModelName), UpdateViewModel.class);

        // These use the view's lifecycle owner, so each new view registers its own and the old
        // ones stop with the old view.
        secondaryViewModel.updateEvents.observe(getViewLifecycleOwner(),
                new ViewModelObserver(secondaryViewModel, this));

        // The install state is observed only where the Play Store is installed.
        if (secondaryViewModel.hasPlayStore) {
            secondaryViewModel.installState.observe(getViewLifecycleOwner(),
                    new ShareObserver(secondaryViewModel, this, 0));
        }

        appContext = GarudaApplication.getAppContext();

        try {
            // com.android.vending is the Play Store package, and getLaunchIntentForPackage returns
            // null when that package is absent or has no launcher activity. A failure is logged,
            // and because this is the last step, the early return skips nothing else.
            intent = appContext.getPackageManager().getLaunchIntentForPackage("com.android.vending");
        } catch (Exception e) {
            Logger.logError(e);
            return;
        }

        if (intent != null) {
            // Created only when that launch intent exists; the instance is not stored here.
            new DefaultUpdateReadyObserver((AppCompatActivity) requireActivity(), -2);
        }
    }

    /**
     * Does nothing without a selected project. The source is stored on the view model before the
     * export starts. From Android Q on, the work runs on the view model's executor; below Q,
     * runExport runs on the calling thread.
     */
    @Override
    public final void startExport() {
        CachedFile project;
        File file;

        project = projectListViewModel.selectedProject;

        if (project != null) {
            file = project.file;
            // Replaces any source left from an earlier export.
            fileViewModel.source = new ResultProcessor(file);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On API 29 (Q) and later, the source just stored is also handed to ExportTask
                // directly.
                fileViewModel.executor.execute(new ExportTask(5,
                        fileViewModel, fileViewModel.source));
            } else {
                fileViewModel.runExport();
            }
        }
    }

    /**
     * Same steps as startExport. openProject calls this once ensurePermission returns true.
     */
    @Override
    public final void startExportWithNotification() {
        CachedFile project;
        File file;

        project = projectListViewModel.selectedProject;

        if (project != null) {
            file = project.file;
            fileViewModel.source = new ResultProcessor(file);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                fileViewModel.executor.execute(new ExportTask(5,
                        fileViewModel, fileViewModel.source));
            } else {
                fileViewModel.runExport();
            }
        }
    }

    /**
     * Action codes: 0 plays the file in PlayerActivity, 1 opens an external viewer, 2 exports
     * after the permission check, 3 opens ShareListActivity, and 4 deletes after confirmation. A
     * null project or any other code does nothing. Any exception, such as no activity to handle
     * the view intent, is logged and swallowed.
     */
    public void openProject(int action, CachedFile project) {
        String fileName;
        Intent intent;
        File projFile;

        if (project != null) {
            projFile = project.file;

            try {
                switch (action) {
                    case 0:
                        fileName = projFile.getAbsolutePath();
                        intent = new Intent(ProjectListFragment.this.requireContext(),
                                PlayerActivity.class);
                        intent.putExtra("fileName", fileName);
                        // The result comes back through playerLauncher to ProjectListCallback with
                        // code 0.
                        playerLauncher.launch(intent);
                        break;
                    case 1:
                        // A project exported since it last changed is opened as its MP4. A null
                        // intent means nothing is started.
                        if (ProtoEnums.isExported(projFile)) {
                            String path = ProtoEnums.toExportFile(projFile).getAbsolutePath();
                            Context ctx = requireContext();
                            intent = ProtoEnums.createViewIntent(ctx, path);
                            if (intent != null) ctx.startActivity(intent);
                        } else {
                            fileName = projFile.getAbsolutePath();
                            Context ctx = this.requireContext();
                            intent = ProtoEnums.createViewIntent(ctx, fileName);
                            if (intent != null) {
                                ctx.startActivity(intent);
                            }
                        }
                        break;
                    case 2:
                        // Stored before the permission check, because the export reads the project
                        // from the view model rather than from this argument. If the helper is
                        // absent or ensurePermission returns false, no export starts here (the
                        // permission result starts it).
                        projectListViewModel.selectedProject = project;

                        if (notifyPermissionFragment != null
                                && notifyPermissionFragment.ensurePermission(true)) {
                            startExportWithNotification();
                        }
                        break;
                    case 3:
                        fileName = projFile.getAbsolutePath();
                        intent = new Intent(this.requireContext(),
                                ShareListActivity.class);
                        intent.putExtra("fileName", fileName);
                        this.startActivity(intent);
                        break;
                    case 4:
                        DeleteClickListener listener =
                                new DeleteClickListener(this, project);

                        // Stored so that onPause can dismiss it. The listener carries this one
                        // project.
                        deleteDialog = showDeleteDialog(Collections.singletonList(project), listener);
                        break;
                }
            } catch (Exception error) {
                Logger.logError(error);
            }
        }
    }

    public void saveSortOrder(String value) {
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background. onViewCreated reads the same key from the activity's preferences.
        requireActivity().getPreferences(Context.MODE_PRIVATE).edit().putString("key_sort_by", value).apply();
    }

    public DialogBuilder showDeleteDialog(List list, DialogInterface.OnClickListener listener) {
        // An empty list returns null without showing a dialog. For one item, a version other than
        // -1 selects the project strings and -1 selects the file strings, with the item's
        // errorMessage inserted as the name. More items use the plural title with the count; for
        // example, three items give delete_projects_dlg_text formatted with 3.
        int size = list.size();

        if (size == 0) return null;

        String title;
        String message;
        if (size == 1) {
            CachedFile e = (CachedFile) list.get(0);
            String name = e.errorMessage;
            if (e.version != -1) {
                title = getString(R.string.delete_project_dlg_title);
                message = getString(R.string.delete_project_dlg_text, name);
            } else {
                title = getString(R.string.delete_project_dlg_title2);
                message = getString(R.string.delete_file_dlg_text, name);
            }
        } else {
            title = getString(R.string.delete_projects_dlg_title);
            message = getString(R.string.delete_projects_dlg_text, size);
        }

        MultiHolder builder = new MultiHolder(this.requireContext());
        TypedValue value = new TypedValue();
        ((AlertDialogParams) builder.payload).context.getTheme().resolveAttribute(android.R.attr.alertDialogIcon, value, true);
        ((AlertDialogParams) builder.payload).theme = value.resourceId;
        ((AlertDialogParams) builder.payload).title = title;
        ((AlertDialogParams) builder.payload).message = message;
        ((AlertDialogParams) builder.payload).isCancelable = false;
        // Only the Delete button reaches the caller's listener; Cancel gets none.
        builder.setPositiveButton(R.string.btn_delete, listener);
        builder.setNegativeButton(R.string.cancel, null);

        DialogBuilder dialog = builder.createDialog();
        // The dialog is already showing when it is returned, so the caller only keeps the
        // reference.
        dialog.show();
        return dialog;
    }

    public void checkStorageState() {
        // Needs emptyText, which onViewCreated sets before any onResume. The empty text depends on
        // the storage directory, and an unavailable primary directory also opens a warning that is
        // stored in storageDialog.
        StorageManager2 manager = StorageManager2.getInstance(this.requireContext());
        File dir = manager.getStorageDir();
        File defaultDir = manager.defaultDir;
        String primaryState = Environment.getExternalStorageState(defaultDir);
        String secondaryState = Environment.getExternalStorageState(dir);

        // Environment reports "mounted" or "mounted_ro" for a readable volume. Example: a storage
        // directory on a "removed" volume shows storage_location_na_text3 with dir.getParent().
        if ("mounted".equals(secondaryState) || "mounted_ro".equals(secondaryState)) {
            emptyText.setText(R.string.no_items);
        } else {
            emptyText.setText(getString(R.string.storage_location_na_text3, dir.getParent()));
        }
        // This check is independent of the one above, so both messages can apply at once.
        if (!"mounted".equals(primaryState) && !"mounted_ro".equals(primaryState)) {
            MultiHolder builder = new MultiHolder(this.requireContext());
            ((AlertDialogParams) builder.payload).title = ((AlertDialogParams) builder.payload).context.getText(R.string.primary_storage_na_dlg_title);
            ((AlertDialogParams) builder.payload).message = ((AlertDialogParams) builder.payload).context.getText(R.string.primary_storage_na_text);
            ((AlertDialogParams) builder.payload).theme = R.drawable.ic_warning_white_24dp;
            ((AlertDialogParams) builder.payload).isCancelable = true;

            builder.setPositiveButton(R.string.ok, null);
            // Replaces any earlier reference; onPause dismisses the dialog stored here.
            storageDialog = builder.createDialog();
            storageDialog.show();
        }
    }

}
