/*
 * Lists every ArticleCategory constant, in declaration order, as a tappable row with a localized
 * title. Tapping a row opens CategoryActivity with that category. Between onStart and onStop the
 * screen is reported to App Indexing as a view of a fixed "Science" title and a URI built from
 * AppItem.SCIENCE's path. The screen is tracked in onCreate and again on each resume.
 */
package com.dalbenex.screenfilter.science;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalbenex.screenfilter.BaseHidableToolbarListActivity;
import com.dalbenex.screenfilter.R;
import com.dalbenex.screenfilter.Utils.ResourceService;
import com.dalbenex.screenfilter.Utils.TypeFaceService;
import com.dalbenex.screenfilter.apiservice.AppItem;
import com.dalbenex.screenfilter.apiservice.ArticleCategory;
import com.dalbenex.screenfilter.apiservice.TrackingService;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

public class ScienceActivity extends BaseHidableToolbarListActivity {
    private LayoutInflater inflater;
    private ListView listView;
    private Typeface robotoRegular;
    private ResourceService resourceService;

    private Uri activityUri;
    private String activityTitle;
    private GoogleApiClient googleApiClient;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected int getLayoutResId() {
        return R.layout.actvity_toolbarcontrollistview;
    }

    @Override
    protected ListView createList() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView guideToolbarText = (TextView) findViewById(R.id.toolbarText);
        // The toolbar text is a fixed literal, not a localized resource.
        guideToolbarText.setText("Science");

        listView = (ListView) findViewById(R.id.list);
        progressBar = (ProgressBar) findViewById(R.id.progressBarList);
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.htSwipeToRefresh);
        // The list comes from enum constants, so there is nothing to load or refresh.
        swipeRefreshLayout.setEnabled(false);
        return listView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        robotoRegular = TypeFaceService.getInstance().getRobotoRegular();
        googleApiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        track();
    }

    @Override
    protected void onStart() {
        super.onStart();
        googleApiClient.connect();
        // Assigned here so that onStop can rebuild an identical action from the same values.
        activityTitle = "Science";
        activityUri = Uri.parse("android-app://com.dalbenex.screenfilter/screenfilter/app"
                + AppItem.SCIENCE.getPath());
        // No web URL is given (null), only the app URI.
        final Action viewAction = Action.newAction(Action.TYPE_VIEW, activityTitle, null, activityUri);

        AppIndex.AppIndexApi.start(googleApiClient, viewAction);
    }

    @Override
    protected void onStop() {
        // Rebuilt from the same title and URI as in onStart, so the end call matches the started
        // view.
        final Action viewAction = Action.newAction(Action.TYPE_VIEW, activityTitle, null, activityUri);
        AppIndex.AppIndexApi.end(googleApiClient, viewAction);
        googleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setView();
        track();
    }

    private void track() {
        TrackingService.getInstance().trackScreen(AppItem.SCIENCE);
    }

    private void setView() {
        // The number of rows equals the number of enum constants, in declaration order.
        final ArticleCategory[] categories = ArticleCategory.values();
        listView.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return categories.length;
            }

            @Override
            public Object getItem(int position) {
                return categories[position];
            }

            @Override
            public long getItemId(int position) {
                // Rows have no separate identity, so the position serves as the id.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final ArticleCategory category = categories[position];
                // A new row view is inflated on every call rather than reusing convertView.
                convertView = inflater.inflate(R.layout.science_list_item, null);
                // The category is stored on the row view so the click listener can read it back
                // from the clicked view.
                convertView.setTag(category);
                final TextView titleView = (TextView) convertView.findViewById(R.id.title);
                titleView.setTypeface(robotoRegular);

                resourceService = ResourceService.getInstance();
                // A constant NIGHT resolves through the key "science_category_night", the same
                // prefix DescriptionActivity uses for its category key.
                final String categoryKey = "science_category_" + category.name().toLowerCase();
                final String desc = resourceService.getString(categoryKey);
                titleView.setText(desc);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ArticleCategory cat = (ArticleCategory) v.getTag();
                        // The enum constant travels as a Serializable extra under "category".
                        startActivity(new Intent(ScienceActivity.this, CategoryActivity.class).putExtra("category", cat));
                    }
                });
                return convertView;
            }
        });
    }


}
