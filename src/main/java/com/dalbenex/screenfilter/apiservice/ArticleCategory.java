/*
 * Groups Article constants into categories; each constant fixes its articles and their order when
 * it is constructed.
 */
package com.dalbenex.screenfilter.apiservice;

import java.util.Arrays;
import java.util.List;

public enum ArticleCategory {
	
	FILTER(
			Article.BACKGROUND, 
			Article.KEY_POINTS_ABOUT_BLUE_LIGHT,
			Article.BLUE_LIGHT_FILTERS
			)
	;
	
	private List<Article> articles;
	
	ArticleCategory(Article... articles) {
		// Arrays.asList returns a fixed-size list backed by the varargs array.
		this.articles = Arrays.asList(articles);
	}
	
	public List<Article> getArticles() {
		return articles;
	}
	
}
