/*
 * Lists three search scopes: articles, the Bible and the current page.
 */
package com.garlatra.helpers.enums;

public enum SearchType {
    ARTICLES,
    BIBLE,
    CURRENT_PAGE
}
