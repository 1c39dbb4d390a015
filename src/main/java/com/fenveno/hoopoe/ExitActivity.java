/*
 * Shows an exit screen that reports back to the activity that started it. The result is RESULT_OK
 * with a "code" extra: "11" from the exit button or system back, and "12" from the llBack view.
 * When NetworkChecker reports a connection, it fills the shared Global.appList from
 * Global.database if that list is empty, then shows the list in a two-column grid. Offline, the
 * cvMoreApps card is hidden. Another view opens the developer's store page in whichever app
 * handles the link.
 */
package com.fenveno.hoopoe;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import app.res.AppConfig;
import res.MoreAppsAdapter;

import util.NetworkChecker;

public class ExitActivity extends Activity
{
    NetworkChecker networkChecker;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * Cell size passed to MoreAppsAdapter, in the units of AppConfig.screenWidth; it is set in
     * setupMoreApps.
     */
    int itemSize;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        TextView txtTitle = (AppCompatTextView) findViewById(R.id.txtTitle);
        TextView txtSubtitle = (AppCompatTextView) findViewById(R.id.txtSubtitle);

        txtTitle.setText(getResources().getString(R.string.title_exit));
        txtSubtitle.setText(getResources().getString(R.string.msg_exit));

        findViewById(R.id.llBack).setOnClickListener(v -> {onBackClick(v);});
        networkChecker = new NetworkChecker(this);
        // Offline, the list is neither loaded nor handed to an adapter; only the card is hidden.
        if (networkChecker.isConnected()) {

            if(Global.appList == null)
            {
                Global.appList = new ArrayList<>();
            }
            // An empty list is refilled from the database. The database result may itself be null
            // or empty, and then the grid setup below is skipped.
            if( Global.appList!=null && Global.appList.size()<=0)
            {
                Global.appList = Global.database.getApps();
            }
            if( Global.appList!=null && Global.appList.size()>0)
            {
                setupMoreApps();
            }

        } else {
            findViewById(R.id.cvMoreApps).setVisibility(View.GONE);
        }

        Animation fadeIn = AnimationUtils.loadAnimation(this,R.anim.fadein);
        // setAnimation only attaches the fade-in; it runs when the button is next drawn.
        findViewById(R.id.btnExit).setAnimation(fadeIn);

        findViewById(R.id.btnExit).setOnClickListener(v -> {onExitClick(v); });
        findViewById(R.id.moreapp).setOnClickListener(v -> {onMoreAppsClick(v);});

    }
    private void onBackClick(View view) {
        // The back view reports code 12, while the exit button and system back report 11.
        exitWithCode12();
    }
    private void onExitClick(View view) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("code","11");
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
        // finish comes first so the fade pair applies to this closing transition; a failure here
        // is printed and sent to Crashlytics rather than crashing.
        try {overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);}
        catch (Exception e) {e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    private void onMoreAppsClick(View view) {

        try
        {
            // The developer page is built from the account_name string resource. If no app can
            // handle the VIEW intent, startActivity throws and the exception is reported instead
            // of crashing the screen.
            String url = "https://play.google.com/store/apps/developer?id=" + getResources().getString(R.string.account_name);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
        catch (Exception e) {e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void exitWithCode12()
    {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("code","12");
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    public void setupMoreApps()
    {
        try {
        // The cast truncates the screen width divided by 2.4: a width of 1080 gives 450, so two
        // cells per row leave spare width.
        itemSize = (int) (AppConfig.screenWidth / 2.4);
        recyclerView = findViewById(R.id.recycler_view_our_apps);

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        final RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MoreAppsAdapter(Global.appList, ExitActivity.this, itemSize);
        recyclerView.setAdapter(adapter);
        }
        catch (Exception e)
        {
          // Exceptions in this setup are only printed, not sent to Crashlytics.
          e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        // System back behaves like the exit button, returning code 11 with a fade transition.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("code","11");
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
        try {overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);}
        catch (Exception e) {e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
