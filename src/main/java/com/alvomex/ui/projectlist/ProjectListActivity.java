/*
 * Builds the project list screen. It sets up inset handling, a toolbar with Up navigation, an
 * indeterminate progress bar shown on entry, and a host ViewModel whose projects and status
 * LiveData feed two ProjectListObserver instances. On a fresh start it launches a background
 * ViewAction on that model. It also adds the list fragment, plus the migration fragment when
 * ProjectMigrationFragment.isNeeded says so; after recreation the fragment manager restores these
 * instead. onRestart finds the list fragment by its tag and refreshes its view model.
 */
package com.alvomex.ui.projectlist;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.alvomex.R;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

import app.core.BackStackListener;
import app.core.PaddingInsetsListener;
import app.core.ProjectJsonParser;
import app.core.ProjectListFragment;
import app.core.ProjectListHostViewModel;
import app.core.ProjectListObserver;
import app.core.ProjectListViewModel;
import app.core.ProjectMigrationFragment;
import app.core.ViewAction;
import app.core.WindowInsetsListener;

public class ProjectListActivity extends AppCompatActivity {

    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_project_list);

        ViewGroup rootView = findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new WindowInsetsListener());
        ViewGroup toolbar = findViewById(R.id.toolbar);
        ProjectJsonParser.applyToolbarInsets(toolbar);
        ViewGroup fragmentContent = findViewById(R.id.fragment_container);
        // The container's padding is read before any insets arrive and is passed to the listener
        // as its starting values.
        int paddingLeft = fragmentContent.getPaddingLeft();
        int paddingTop = fragmentContent.getPaddingTop();
        int paddingRight = fragmentContent.getPaddingRight();
        int paddingBottom = fragmentContent.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(fragmentContent, new PaddingInsetsListener(paddingLeft, paddingTop, paddingRight, paddingBottom, 0));

        final LinearProgressIndicator progressIndicator = findViewById(R.id.progressIndeterminate);
        progressIndicator.show();

        // The same toolbar view is looked up again, this time typed as Toolbar, so it can become
        // the support action bar.
        final Toolbar toolbarV7 = findViewById(R.id.toolbar);
        setSupportActionBar(toolbarV7);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.show();
        }

        ViewModelStore viewModelStore = getViewModelStore();
        ViewModelProvider.Factory factory = getDefaultViewModelProviderFactory();
        CreationExtras extras = getDefaultViewModelCreationExtras();
        ViewModelProvider provider = new ViewModelProvider(viewModelStore, factory, extras);
        KClass modelClass = Reflection.getOrCreateKotlinClass(ProjectListHostViewModel.class);
        String className = modelClass.getQualifiedName();
        // Kotlin reports no qualified name for local or anonymous classes.
        if (className == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        // The key is built the same way ViewModelProvider.get(Class) builds its default key. The
        // activity and any code fetching the model by class therefore share one instance, kept in
        // this activity's store across configuration changes.
        ProjectListHostViewModel hostModel = provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), ProjectListHostViewModel.class);
        hostModel.projectsData.observe(this, new ProjectListObserver(this, 0));
        hostModel.statusData.observe(this, new ProjectListObserver(this, 1));

        // Setup fragment

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(new BackStackListener(this));

        // Runs only on first creation. After recreation the saved fragments come back by
        // themselves and the host model keeps its data, so neither the load thread nor the
        // transaction is repeated.
        if (state == null) {
            Thread th = new Thread(new ViewAction(9, hostModel));
            th.start();

            FragmentTransaction addTransaction = fragmentManager.beginTransaction();
            addTransaction.setReorderingAllowed(true);
            addTransaction.add(android.R.id.content, new ProjectListFragment(), "list_fragment");
            // Projects still kept in the old shared folders are offered to be moved first.
            if (ProjectMigrationFragment.isNeeded(this)) {
                // Added after the list fragment into the same container, so it is drawn on top of
                // it.
                addTransaction.add(android.R.id.content, new ProjectMigrationFragment(), "migration_fragment");
            }
            addTransaction.commit();
        }
    }

    public void onRestart() {
        super.onRestart();

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The tag must match the one used when the list fragment was added. A missing fragment or
        // view model simply skips the refresh.
        ProjectListFragment fragment = (ProjectListFragment)fragmentManager.findFragmentByTag("list_fragment");
        if (fragment != null) {
            ProjectListViewModel viewModel = fragment.projectListViewModel;
            if (viewModel != null) {
                viewModel.refresh();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Handle back button clicks
        onBackPressed();
        // Returning true tells the framework the Up press was handled.
        return true;
    }
}
