/*
 * Lists share entries for one file whose path comes from the launching intent's fileName extra. A
 * missing, empty or unreadable path, or any error reading the intent, shows a toast and closes the
 * screen. Otherwise a ShareListAdapter starts with an empty list and is fed by a retained
 * ShareIntentHelper, whose pendingList and exportInfo LiveData are watched by two
 * ShareListObserver instances. While pendingList has no value, a PreviewStartTask thread is
 * started on the file, or on its export counterpart when ProtoEnums.isExported says so.
 */
package com.alvomex.ui.share;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.alvomex.GarudaApplication;
import com.alvomex.R;
import com.alvomex.ui.appupdate.DefaultUpdateReadyObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

import app.core.ExportMapper;
import app.core.ExportSource;
import app.core.Logger;
import app.core.PreviewStartTask;
import app.core.ProtoEnums;
import app.core.ShareIntentHelper;
import app.core.ShareItemClickListener;
import app.core.ShareListAdapter;
import app.core.ShareListObserver;

public class ShareListActivity extends AppCompatActivity {
    /**
     * Stays null unless the extra names an existing regular file that can be read; every step
     * after the list setup depends on it.
     */
    public File sharedFile = null;

    public ShareIntentHelper viewModel;
    public ShareListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share2list);

        final Toolbar toolbarV7 = findViewById(R.id.toolbar);
        setSupportActionBar(toolbarV7);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.show();
            bar.setDisplayHomeAsUpEnabled(true);
        }

        String fileName = null;
        try {
            Intent intent = getIntent();
            // A null intent throws here and lands in the catch, leaving sharedFile null so the
            // screen closes.
            Objects.requireNonNull(intent);
            fileName = intent.getStringExtra("fileName");
            if (!TextUtils.isEmpty(fileName)) {
                File file = new File(fileName);
                if (file.isFile() && file.canRead()) {
                    sharedFile = file;
                }
            }
        }
        catch (Exception e) {
            Logger.logError(e);
        }

        if (sharedFile != null) {
            adapter = new ShareListAdapter(this, new ArrayList<>(), sharedFile);
            ListView listView = findViewById(android.R.id.list);
            View emptyView = findViewById(android.R.id.empty);
            listView.setEmptyView(emptyView);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new ShareItemClickListener(1, this));
        }
        else {
            Resources res = getResources();
            Context ctx = getApplicationContext();
            String text = res.getString(R.string.err_file_not_found_param, fileName);
            Toast toast = Toast.makeText(ctx, text, Toast.LENGTH_LONG);
            toast.show();
            // finish does not stop onCreate, so this return is what keeps the ViewModel and
            // loading steps from running without a file.
            this.finish();
            return;
        }

        ViewModelStore viewModelStore = getViewModelStore();
        ViewModelProvider.Factory factory = getDefaultViewModelProviderFactory();
        CreationExtras extras = getDefaultViewModelCreationExtras();
        ViewModelProvider provider = new ViewModelProvider(viewModelStore, factory, extras);
        KClass modelClass = Reflection.getOrCreateKotlinClass(ShareIntentHelper.class);
        String className = modelClass.getQualifiedName();
        if (className == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        viewModel = provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), ShareIntentHelper.class);
        viewModel.pendingList.observe(this, new ShareListObserver(this, 0));

        ShareIntentHelper model = viewModel;
        // The mapped LiveData is created once per ViewModel, so a recreated activity observes the
        // same stream instead of building a new one.
        if (model.exportInfo == null) {
            model.exportInfo = Transformations.map(new ExportSource(model.getApplication()), new ExportMapper(5));
        }
        model.exportInfo.observe(this, new ShareListObserver(this, 1));

        Context ctx = GarudaApplication.getAppContext();
        boolean storeAvailable;
        try {
            storeAvailable = ctx.getPackageManager().getLaunchIntentForPackage("com.android.vending") != null;
        }
        catch (Exception e) {
            Logger.logError(e);
            storeAvailable = false;
        }
        // The store prompt is created only when the Play Store package can be launched; a lookup
        // error counts as unavailable.
        if (storeAvailable) {
            new DefaultUpdateReadyObserver(this, -2);
        }

        // After a configuration change, the retained ViewModel already holds a value once the load
        // has posted it, so the load is not started again.
        if (viewModel.pendingList.getValue() == null) {
            // Load list
            File file = sharedFile;
            if (ProtoEnums.isExported(sharedFile)) {
                file = ProtoEnums.toExportFile(sharedFile);
            }
            // Stored on the model before the thread starts; it records the file actually loaded,
            // which may differ from sharedFile.
            viewModel.exportFile = file;
            Thread th = new Thread(new PreviewStartTask(24, viewModel, file));
            th.start();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Handle back button clicks
        this.onBackPressed();
        return false;
    }
}
