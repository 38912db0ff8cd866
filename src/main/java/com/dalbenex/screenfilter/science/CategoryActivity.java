/*
 * Shows the articles of the FILTER category as a list of titles and opens DescriptionActivity for
 * the tapped article. createList sets up the toolbar and list views, and setView, run on each
 * resume, installs an adapter over category.getArticles(), so listView must already be assigned by
 * then. Between onStart and onStop the activity reports a view action to Google App Indexing. It
 * records a screen view with TrackingService in onCreate and again on each resume.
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
import com.dalbenex.screenfilter.apiservice.Article;
import com.dalbenex.screenfilter.apiservice.ArticleCategory;
import com.dalbenex.screenfilter.apiservice.TrackingService;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;

public class CategoryActivity extends BaseHidableToolbarListActivity {

    private LayoutInflater inflater;
    private ArticleCategory category;
    /**
     * Both fields are set to FILTER: category drives the list, tracking and extras, while
     * articleCategory only builds the indexing URI.
     */
    private ArticleCategory articleCategory;
    private ResourceService resourceService;
    private String desc;
    private String activityTitle;
    private GoogleApiClient googleApiClient;
    private Uri activityUri;

    private ListView listView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Typeface robotoRegular;

    @Override
    protected int getLayoutResId() {
        return R.layout.actvity_toolbarcontrollistview;
    }

    @Override
    protected ListView createList() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final TextView guideToolbarText = (TextView) findViewById(R.id.toolbarText);
        articleCategory = ArticleCategory.FILTER;
        resourceService = ResourceService.getInstance();
        // onStart later replaces this with the fixed "Science", which only affects the indexing
        // action; the toolbar keeps the resource text.
        activityTitle = getResources().getString(R.string.drawer_item_science);
        guideToolbarText.setText(activityTitle);

        listView =(ListView) findViewById(R.id.list);
        progressBar = (ProgressBar)findViewById(R.id.progressBarList);
        // The progress bar is hidden and pull-to-refresh is disabled, since setView fills the list
        // directly from the category.
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.htSwipeToRefresh);
        swipeRefreshLayout.setEnabled(false);
        return listView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        category = ArticleCategory.FILTER;
        inflater = LayoutInflater.from(this);
        robotoRegular = TypeFaceService.getInstance().getRobotoRegular();

        // Client for the AppIndex API only; it is connected in onStart and disconnected in onStop.
        googleApiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        track();
    }

    @Override
    protected void onStart() {
        super.onStart();
        googleApiClient.connect();

        activityTitle = "Science";
        // The URI ends in the lowercased category name, for example .../science/filter for FILTER.
        activityUri = Uri.parse("android-app://com.dalbenex.screenfilter/screenfilter/app/science/" + articleCategory.name().toLowerCase());
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                activityTitle,
                null,
                activityUri
        );
        AppIndex.AppIndexApi.start(googleApiClient, viewAction);
    }

    @Override
    protected void onStop() {
        // Rebuilds an action with the same title and URI as onStart so that end matches the view
        // that was started; end runs before disconnect because it uses the client.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                activityTitle,
                null,
                activityUri
        );
        AppIndex.AppIndexApi.end(googleApiClient, viewAction);
        googleApiClient.disconnect();
        super.onStop();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // A new adapter is installed on every resume, so the list reflects category.getArticles()
        // each time the screen returns.
        setView();
        track();
    }

    private void track() {
        TrackingService.getInstance().trackScreen(AppItem.SCIENCE, category.name().toLowerCase());
    }

    private void setView() {
        final List<Article> articles = category.getArticles();

        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return articles.size();
            }

            @Override
            public Object getItem(int i) {
                return articles.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                Article article = articles.get(i);
                // Each call inflates a new row without a parent and tags it with its Article so
                // the click handler can read it back.
                View rl = inflater.inflate(R.layout.science_list_item, null);
                rl.setTag(article);

                TextView title = (TextView) rl.findViewById(R.id.title);
                title.setTypeface(robotoRegular);

                resourceService = ResourceService.getInstance();
                // The title is looked up under science_article_ plus the lowercased article name
                // plus _title.
                String key = "science_article_" + article.name().toLowerCase();
                desc = resourceService.getString(key + "_title");
                title.setText(desc);

                rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(CategoryActivity.this, DescriptionActivity.class);
                        // Reads the article from the tapped view's tag and passes it, together
                        // with the category, as the extras "article" and "category".
                        i.putExtra("article", (Article) v.getTag());
                        i.putExtra("category", category);
                        startActivity(i);
                    }
                });
                return rl;
            }
        });

    }
}
