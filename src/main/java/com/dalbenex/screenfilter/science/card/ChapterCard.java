/*
 * Binds a card view that shows one article's title and HTML description, both looked up as named
 * strings derived from the article key passed to bind. The ViewGroup constructor inflates the
 * description layout and passes it to the View constructor, which caches the two TextViews that
 * bind later fills and styles.
 */
package com.dalbenex.screenfilter.science.card;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbenex.screenfilter.R;
import com.dalbenex.screenfilter.Utils.ResourceService;
import com.dalbenex.screenfilter.Utils.TypeFaceService;
import com.dalbenex.screenfilter.componenets.AbstractCard;

public class ChapterCard extends AbstractCard {

	private TextView title;
	private TextView description;
	

	public ChapterCard(Context context, ViewGroup rootView) {
		this(context, LayoutInflater.from(context).inflate(R.layout.science_article_card_description, rootView, false));
	}

	public ChapterCard(Context context, View itemView) {
		super(itemView, context);
		title = (TextView) itemView.findViewById(R.id.title);
		description = (TextView) itemView.findViewById(R.id.description);
	}

	@Override
	public void bind(Object o) {

		String article = (String) o;
		
		ResourceService resourceService = ResourceService.getInstance();
		// Keys are built from the lowercased article: for example, "Sleep" gives
		// "science_article_sleep" for the description and "science_article_sleep_title" for the
		// title.
		String articleName = "science_article_" + article.toLowerCase();
		String articleTitleName = "science_article_" + article.toLowerCase() + "_title";
		
		String description = resourceService.getString(articleName);
		String title = resourceService.getString(articleTitleName);

		this.title.setText(title);
		this.title.setTypeface(TypeFaceService.getInstance().getRobotoBold());
		
		// The description is parsed as HTML, so markup in the string resource renders as styled
		// text.
		this.description.setText(Html.fromHtml(description));
		this.description.setTypeface(TypeFaceService.getInstance().getRobotoRegular());
		
		// An empty title or description hides its view with GONE, so the card takes no layout
		// space for it.
		if (title.equals("")) {
			this.title.setVisibility(View.GONE);
		}

		if (description.equals("")) {
			this.description.setVisibility(View.GONE);
		}
		
	}
}
