/*
 * Lists the articles that ArticleCategory groups into categories.
 */
package com.dalbenex.screenfilter.apiservice;

public enum Article {
	BACKGROUND,
	KEY_POINTS_ABOUT_BLUE_LIGHT,
	BLUE_LIGHT_FILTERS,
	;
}
