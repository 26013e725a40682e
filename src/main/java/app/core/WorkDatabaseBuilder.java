/*
 * Holds the settings for building the WorkDatabase, with defaults set in the constructor.
 * addMigrations collects schema migrations, recording each one's start and end version and
 * registering each migration in the migration container.
 */
package app.core;

import android.content.Context;

import androidx.work.impl.WorkDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.concurrent.Executor;

public final class WorkDatabaseBuilder {
  public final Context context;
  public final String name;
  public final KotlinClassRef databaseClass;
  public AudioCallback openHelperFactory;
  public final ArrayList callbacks;
  public final ArrayList openCallbacks;
  public Executor queryExecutor;
  public Executor transactionExecutor;
  public boolean allowMainThreadQueries;
  public final DbJournalMode journalMode;
  public boolean multiInstanceInvalidation;
  public boolean requireMigration;
  public boolean autoMigrationEnabled;
  public final long autoCloseTimeout;
  public final ArrayList autoMigrationSpecs;
  public final MigrationContainer migrationContainer;
  public final LinkedHashSet migrationVersions;
  public final boolean optimizeQueries;
  public final LinkedHashSet queryObservers;

  public WorkDatabaseBuilder(Context context, String name) {
    super();
    this.context = context;
    this.name = name;
    // Defaults: main-thread queries off, automatic journal mode, migration required and query
    // optimization on; autoCloseTimeout is final at -1.
    this.allowMainThreadQueries = false;
    this.journalMode = DbJournalMode.AUTOMATIC;
    this.requireMigration = true;
    this.autoCloseTimeout = (long) -1;
    this.callbacks = new ArrayList();
    this.openCallbacks = new ArrayList();
    this.autoMigrationSpecs = new ArrayList();
    this.migrationContainer = new MigrationContainer(1);
    this.queryObservers = new LinkedHashSet();
    this.optimizeQueries = true;
    this.migrationVersions = new LinkedHashSet();
    this.databaseClass = KotlinClasses.kotlinClassOf(WorkDatabase.class);
  }

  public final void addMigrations(SchemaMigration... migrations) {
    for (SchemaMigration migration : migrations) {
      // migrationVersions is a LinkedHashSet, so a version shared by several migrations is kept
      // once, in first-seen order; for example, migrations 1→2 and 2→3 give {1, 2, 3}.
      this.migrationVersions.add(migration.startVersion);
      this.migrationVersions.add(migration.endVersion);
    }

    // Registration walks a copy of the varargs array rather than the caller's array.
    SchemaMigration[] copy = Arrays.copyOf(migrations, migrations.length);
    MigrationContainer container = this.migrationContainer;
    NullChecks.checkParameter(copy, "migrations");
    for (SchemaMigration migration : copy) {
      // Each migration is handed to the container in argument order.
      container.addMigration(migration);
    }
  }
}
