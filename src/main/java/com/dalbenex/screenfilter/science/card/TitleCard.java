/*
 * Binds a card view that shows a single short heading for an article. The ViewGroup constructor
 * inflates the title layout, the View constructor caches its TextView, and bind fills that view in
 * the light typeface.
 */
package com.dalbenex.screenfilter.science.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbenex.screenfilter.R;
import com.dalbenex.screenfilter.Utils.ResourceService;
import com.dalbenex.screenfilter.Utils.TypeFaceService;
import com.dalbenex.screenfilter.componenets.AbstractCard;

public class TitleCard extends AbstractCard {

	private TextView title;
	private ResourceService resourceService;

	public TitleCard(Context context, ViewGroup rootView) {
		this(context, LayoutInflater.from(context).inflate(R.layout.science_article_card_title, rootView, false));
	}

	public TitleCard(Context context, View itemView) {
		super(itemView, context);
		title = (TextView) itemView.findViewById(R.id.title);
	}

	public void bind(Object o) {

		String article = (String) o;
		
		// Fetched again from the shared instance on every bind, rather than once in the
		// constructor.
		resourceService = ResourceService.getInstance();
		String articleName = "science_article_" + article.toLowerCase();
		// The heading uses the "_short_desc" key: for example, article "Sleep" reads
		// "science_article_sleep_short_desc".
		String title = resourceService.getString(articleName + "_short_desc");
		this.title.setText(title);
		this.title.setTypeface(TypeFaceService.getInstance().getRobotoLight());
	}
}
