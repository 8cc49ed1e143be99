/*
 * Holds one chapter's HTML content and verse count, exposed read-only through getters.
 */
package com.garlatra.data.model.bible;

/**
 * One chapter of a Passage: its HTML content and its verse count.
 */
public class Chapter {

    private String content;
    private int vcount;

    public String getContent(){ return this.content; }

    public int getVcount(){ return this.vcount; }
}
