/*
 * Shows a storage settings screen listing the space taken by the parent of the app's cache
 * directory and by the cache directory itself. It also adds a button that, after confirmation,
 * clears that parent directory and rebuilds the screen. The lifecycle hooks set up the back arrow
 * and title, bind the views, then build the list. Both the list and the button read sizes and
 * context from the MainActivity captured in onCreateView, so that field must be set before
 * onActivityCreated runs.
 */
package com.braronor.spi.ui.settings;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.InjectView;
import butterknife.Views;

import com.braronor.spi.R;
import com.braronor.spi.model.SettingsItem;
import com.braronor.spi.ui.MainActivity;
import com.braronor.spi.ui.adapter.SettingsItemAdapter;
import com.braronor.spi.util.ExceptionHandler;
import com.braronor.spi.util.FileSysUtils;
import com.braronor.spi.util.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingsDataFragment extends Fragment {

    /**
     * Captured in onCreateView; the cast throws a ClassCastException if the host activity is not a
     * MainActivity.
     */
    private MainActivity activity;

    private SettingsItemAdapter adapter;

    /**
     * Filled by Views.inject through the generated injector, so it is only usable after
     * onActivityCreated has bound it.
     */
    @InjectView(R.id.lv_settings)
    ListView lv_settings;

    /**
     * Parent layout into which addClearButton places the clear button below the list.
     */
    @InjectView(R.id.rl_settings)
    RelativeLayout rl_settings;

    public SettingsDataFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container,
                false);

        activity = (MainActivity) getActivity();

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setUpActionBar();
        activity.setActionBarTitle(getString(R.string.settings_storage));

        // Binding must come before displayList, which dereferences both lv_settings and
        // rl_settings.
        Views.inject(this, getView());
        displayList();
    }

    /**
     * Turns the custom action bar's left button into a back arrow; the custom view must contain an
     * ImageView with id leftButton, or this fails.
     */
    protected void setUpActionBar() {
        ActionBar ab = ((ActionBarActivity) getActivity()).getSupportActionBar();
        ImageView leftButton = (ImageView) ab.getCustomView().findViewById(R.id.leftButton);

        leftButton.setImageResource(R.drawable.ic_ab_back_mtrl_am_alpha);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(activity != null) activity.onBackPressed();
            }
        });
    }

    /**
     * Builds a fresh adapter on each call, so calling it again after clearing replaces the old
     * rows with recomputed sizes instead of appending to them.
     */
    private void displayList() {
        this.adapter = new SettingsItemAdapter(activity);

        // Both rows are labels with a null callable, so the click listener below does nothing for
        // them; their subtitles are the formatted sizes.
        this.adapter.add(new SettingsItem(SettingsItem.SettingsItemType.LABEL,
                this.getResources().getString(R.string.settings_storage_data), getAppDirSize(), null));

        this.adapter.add(new SettingsItem(SettingsItem.SettingsItemType.LABEL,
                this.getResources().getString(R.string.settings_storage_cache), getCacheDirSize(), null));

        lv_settings.setAdapter(this.adapter);
        // WRAP_CONTENT height lets the list end after its rows, so the button placed BELOW it sits
        // right under them.
        lv_settings.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        lv_settings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                final SettingsItem item = (SettingsItem) adapter.getItem(position);

                if (item.callable != null) {
                    try {
                        item.callable.call();
                    } catch (Exception e) {
                        ExceptionHandler.handleException(e);
                    }
                }
            }
        });

        // Each displayList call adds another button, which is why the confirm handler removes the
        // old one before rebuilding.
        addClearButton();
    }

    private void addClearButton() {
        Button clearButton = new Button(activity);
        clearButton.setText(activity.getResources().getString(R.string.settings_storage_clear));
        clearButton.setTextColor(activity.getResources().getColor(android.R.color.white));
        clearButton.setBackgroundResource(R.drawable.button_background_states);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // 15 dp converted to pixels for the current density, used for all four margins.
        int margin = (int)UIUtils.convertDpToPixel(15.0f, activity);
        lp.setMargins(margin, margin, margin, margin);
        lp.addRule(RelativeLayout.BELOW, R.id.lv_settings);
        clearButton.setLayoutParams(lp);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);

                alert.setTitle(R.string.settings_storage_clear_alert_title);
                alert.setMessage(R.string.settings_storage_clear_alert_copy);

                // On confirm, the files are cleared, this button is dropped, then the list and a
                // new button are rebuilt so the sizes are recomputed after the deletion.
                alert.setPositiveButton(R.string.settings_storage_clear_alert_cta_positivie, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        clearAppDir();
                        rl_settings.removeView(clearButton);
                        displayList();
                    }
                });

                // Cancel does nothing; the dialog dismisses itself when either button is pressed.
                alert.setNegativeButton(R.string.settings_storage_clear_alert_cta_negative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });

                alert.show();
            }
        });

        rl_settings.addView(clearButton);
    }

    /**
     * Measures the parent of the cache directory, passing the cache folder's name as the one to
     * exclude, so the cache is not counted in this row as well as the next.
     */
    private String getAppDirSize() {
        File cacheDir = activity.getCacheDir();
        File parentDir = new File( cacheDir.getParent() );

        List<String> folderToExclude = new ArrayList<String>();
        folderToExclude.add(cacheDir.getName());

        return FileSysUtils.formatSize(FileSysUtils.getFolderSize(parentDir, folderToExclude), 2);
    }

    private String getCacheDirSize() {
        File cacheDir = activity.getCacheDir();

        return FileSysUtils.formatSize(FileSysUtils.getFolderSize(cacheDir), 2);
    }

    /**
     * Hands the whole parent of the cache directory to FileSysUtils.clearFolder; that parent also
     * holds the cache folder, so both listed sizes are affected.
     */
    private void clearAppDir() {
        File cacheDir = activity.getCacheDir();
        File parentDir = new File( cacheDir.getParent() );

        FileSysUtils.clearFolder(parentDir);
    }

}
