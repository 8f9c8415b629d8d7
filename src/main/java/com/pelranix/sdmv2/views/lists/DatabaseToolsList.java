/*
 * Shows a list of four database actions and sends each tap to a confirmation dialog or another
 * screen. Export and SQL generation run on a single-thread executor while a spinner the user
 * cannot cancel is showing. When the work finishes, a callback posted to the main thread dismisses
 * the spinner and toasts a static message from the worker class. Sending passes the upload as a
 * callback to a connectivity check. Erasing asks yes/no, wipes data through DBHandler and goes to
 * the dashboard. Back press, toolbar navigation and the return menu item all leave through
 * closeWindow to DashboardSettings.
 */
package com.pelranix.sdmv2.views.lists;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adapter.SettingsOptionsAdapter;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.repositories.SDMActivity;
import com.pelranix.sdmv2.repositories.database.DBHandler;
import com.pelranix.sdmv2.repositories.database.DatabaseUtils;
import com.pelranix.sdmv2.repositories.database.ExportDatabase;
import com.pelranix.sdmv2.repositories.database.GenerateSQLDatabase;
import com.pelranix.sdmv2.sdm.ADGCloseAndStartActivity;
import com.pelranix.sdmv2.sdm.DashboardSettings;
import com.pelranix.sdmv2.updates.dashboard_activity.DashboardActivity;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.dialog.CustomProgressBarSpinner;
import com.pelranix.sdmv2.utils.internet.Connectivity;
import com.pelranix.sdmv2.views.forms.DeleteDataFromTablesForm;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DatabaseToolsList extends SDMActivity {
    /**
     * Created enabled and registered in onCreate, so system back runs closeWindow instead of
     * simply finishing this activity.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            closeWindow();
        }
    };

    //Showing options
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Target activities, texts and icons of the settings options.
        Class<?>[] activityClasses = new Class<?>[]{
                DatabaseToolsList.class,
                DatabaseToolsList.class,
                DeleteDataFromTablesForm.class,
                DatabaseToolsList.class};

        // The options, options_details and icons arrays are parallel: entry i of each describes
        // row i. The click switch below relies on the same order: 0 export, 1 send, 2 delete from
        // tables, 3 erase all.
        String[] options = {
                this.getString(R.string.option_database_export),
                this.getString(R.string.option_database_send),
                this.getString(R.string.option_database_delete_data),
                this.getString(R.string.option_delete_all_data)
        };

        String[] options_details = {
                this.getString(R.string.option_database_export_details),
                this.getString(R.string.option_database_send_details),
                this.getString(R.string.option_database_delete_data_details),
                this.getString(R.string.option_delete_all_data)
        };

        final int[] icons = {
                R.drawable.ic_database_export,
                R.drawable.img_send_database,
                R.drawable.ic_database_delete,
                R.drawable.ic_database_default
        };

        setContentView(R.layout.view_dashboard_settings);
        // Passing this as lifecycle owner ties the callback registration to the activity's
        // lifecycle.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> closeWindow());

        ListView listView = findViewById(R.id.listViewOptionsSettings);
        SettingsOptionsAdapter settingsOptionsAdapter = new SettingsOptionsAdapter(getApplicationContext(), options, options_details, icons);
        listView.setAdapter(settingsOptionsAdapter);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            switch (position) {
                case 0:
                    showingExportDialog();
                    break;

                case 1:
                    showingSendDialog();
                    break;

                case 2:
                    // Opens DeleteDataFromTablesForm through the same helper that every navigation
                    // in this class uses.
                    new ADGCloseAndStartActivity(this, false, activityClasses[position], R.string.app_name_large);
                    break;

                case 3:
                    eraseDatabase();
                    break;
            }
        });
    }

    //Erasing database
    public void eraseDatabase() {
        // Nothing is erased here; _eraseDatabase runs only after the user confirms the dialog.
        CreateDialog.YesNo(this,
                getString(R.string.app_name_large),
                getString(R.string.dialog_cofirm_message_erase_database),
                this::_eraseDatabase);
    }

    /**
     * Builds a DatabaseManager over the shared DBHandler instance and passes both to eraseAllData.
     * It then opens DashboardActivity as soon as eraseAllData returns.
     */
    public void _eraseDatabase() {
        DBHandler dbHandler = DBHandler.getInstance(getApplicationContext());
        DatabaseManager dataBaseManager = new DatabaseManager(this, dbHandler);
        dbHandler.eraseAllData(dataBaseManager, this);
        new ADGCloseAndStartActivity(this, false, DashboardActivity.class, R.string.app_name_large);
    }

    //Closing database tools options
    private void closeWindow() {
        new ADGCloseAndStartActivity(this, false, DashboardSettings.class, R.string.app_name_large);
    }

    //region Android Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_general, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Other item ids also fall through to return true, so every item is treated as handled
        // here and none reaches super.
        if (id == R.id.item_return_app) {
            closeWindow();
        }

        return true;
    }
    //endregion

    //region Exporting
    public void showingExportDialog() {
        CreateDialog.YesNo(DatabaseToolsList.this, getString(R.string.app_name_large),
                getString(R.string.dialog_cofirm_message_export_database), () -> ExportDatabaseToSDCard(DatabaseToolsList.this));
    }

    /**
     * The spinner is made non-cancelable, so it stays up until the posted callback below dismisses
     * it.
     */
    private static void ExportDatabaseToSDCard(Activity activity) {
        CustomProgressBarSpinner customProgressBarSpinner = new CustomProgressBarSpinner(activity);
        customProgressBarSpinner.setMessage(activity.getString(
                R.string.exporting_database_to_sd));
        customProgressBarSpinner.setCancelable(false);
        customProgressBarSpinner.show();

        // A new single-thread executor is created on each call. The work is done by constructing
        // ExportDatabase, and only the static ExportDatabase._Message is read afterwards.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(() -> {
            ExportDatabase exportDatabase = new ExportDatabase(activity);
            // Dialog and toast calls must run on the UI thread, so the finish step is posted to a
            // Handler on the main looper.
            handler.post(() -> {
                customProgressBarSpinner.dismiss();
                Toast.makeText(activity, ExportDatabase._Message, Toast.LENGTH_SHORT).show();
            });
        });
    }

    /**
     * Same confirm-then-run pattern as the export dialog, running GenerateSQLToSDCard on
     * confirmation.
     */
    public void showingGenerateSQLDialog() {
        CreateDialog.YesNo(DatabaseToolsList.this, getString(R.string.app_name_large),
                getString(R.string.dialog_cofirm_message_generate_sql_database), () -> GenerateSQLToSDCard(DatabaseToolsList.this));
    }

    /**
     * Mirrors ExportDatabaseToSDCard: spinner, background construction of GenerateSQLDatabase,
     * then a main-thread dismiss and a toast of its static _Message.
     */
    private static void GenerateSQLToSDCard(Activity activity) {
        CustomProgressBarSpinner customProgressBarSpinner = new CustomProgressBarSpinner(activity);
        customProgressBarSpinner.setMessage(activity.getString(R.string.generating_database_sql_to_sd));
        customProgressBarSpinner.setCancelable(false);
        customProgressBarSpinner.show();

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(() -> {
            GenerateSQLDatabase generateSQLDatabase = new GenerateSQLDatabase();
            handler.post(() -> {
                customProgressBarSpinner.dismiss();
                Toast.makeText(activity, GenerateSQLDatabase._Message, Toast.LENGTH_SHORT).show();
            });
        });
    }
    //endregion

    //region Sending
    public void showingSendDialog() {
        // On confirmation the upload is not started directly. It is wrapped as the callback given
        // to Connectivity.isNetworkAvailable, together with the subject from getExceptionSubject.
        CreateDialog.YesNo(DatabaseToolsList.this, getString(R.string.app_name_large),
                getString(R.string.dialog_confirm_message_send_database),
                () ->
                Connectivity.isNetworkAvailable(
                        DatabaseToolsList.this,
                        true,
                        () -> new DatabaseUtils(DatabaseToolsList.this,
                                getExceptionSubject()).SendDatabase()));
    }
    //endregion
}
