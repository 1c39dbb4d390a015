/*
 * Shows the stored apps in a RecyclerView grid, with an icon forced to itemSize pixels square and
 * the app name below it. Each icon path is joined to the file base URL and loaded stretched to
 * fill the cell. A tap starts an ACTION_VIEW intent for the app's url from the activity the
 * adapter holds, and any failure in starting it is printed and reported to Crashlytics.
 */
package res;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenveno.hoopoe.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import app.media.AppEntry;
import app.media.ImageHelper;

/**
 * The more-apps grid: icon of itemSize pixels and name of each stored app. A tap opens the app's
 * url in a view intent.
 */
public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.AppViewHolder> {

    private ArrayList<AppEntry> items;
    Activity activity;
    int itemSize;

    public MoreAppsAdapter(ArrayList<AppEntry> items, Activity activity, int itemSize) {
        this.items = items;
        this.activity = activity;
        this.itemSize = itemSize;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_more_app, viewGroup, false);
        return new AppViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (items != null) ? items.size() : 0;
    }

    /**
     * The icon is a file path on the server, joined to the file base URL.
     */
    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        AppEntry app = items.get(position);
        // The size is set on the existing layout params, and requestLayout applies it to recycled
        // holders.
        holder.appIcon.getLayoutParams().width = itemSize;
        holder.appIcon.getLayoutParams().height = itemSize;
        holder.appIcon.requestLayout();
        holder.appName.setText(app.getName());
        holder.appIcon.setContentDescription(app.getName());
        ImageHelper.loadImageFitXY(activity, ImageHelper.TYPE_SQUARE, holder.appIcon, ImageHelper.buildUrl(app.getImage()));
        // The click listener is replaced on every bind. The lambda captures this bind's entry, so
        // a recycled cell opens the app it shows now.
        holder.itemView.setOnClickListener(v -> openApp(app));
    }

    private void openApp(AppEntry app) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Uri.parse does not check the url. A url that no installed app can view makes
            // startActivity throw, and that exception is caught below.
            intent.setData(Uri.parse(app.getUrl()));
            activity.startActivity(intent);
        } catch (Exception e) {
            // The exception is printed and sent to Crashlytics, and the user sees nothing.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {

        ImageView appIcon;
        TextView appName;

        public AppViewHolder(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.imgAppIcon);
            appName = itemView.findViewById(R.id.txtAppName);
        }
    }
}
