/*
 * Models one writer's text and turns it into rows for two full-text tables.
 * createInsertValuesPassage splits each chapter's content into verses and yields one row per
 * verse. createInsertValuesWriter yields the writer's single row. The shared column constants keep
 * these rows in step with the CREATE statements.
 */
package com.garlatra.data.model.bible;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

public class Passage {
    public static final String TABLE_NAME_PASSAGES = "Passages";
    public static final String TABLE_NAME_VERSE_COUNTS = "VerseCounts";
    public static final String TABLE_NAME_WRITERS = "Writers";

    public static final String COL_CHAPTER_COUNT = "chapterCount";
    public static final String COL_CONTENT = "content";
    public static final String COL_CHAPTER_ID = "chapterId";
    public static final String COL_VERSE_ID = "verseId";
    public static final String COL_VERSE_COUNT = "verseCount";
    public static final String COL_WRITER_ID = "writerId";
    public static final String COL_WRITER_NAME = "writerName";

    public static final String PREFS_BOOKMARK_WRITER_ID = "BOOKMARK_WRITER_ID";
    public static final String PREFS_BOOKMARK_CHAPTER_ID = "BOOKMARK_CHAPTER_ID";

    /**
     * Rows are keyed by writer, chapter and verse together, which are the three ids that
     * createInsertValuesPassage fills.
     */
    public static String tableCreatePassages(){
        return "CREATE VIRTUAL TABLE " + TABLE_NAME_PASSAGES + " USING fts3 ("
                + COL_WRITER_ID + " INTEGER INDEX,"
                + COL_CHAPTER_ID + " INTEGER INDEX,"
                + COL_VERSE_ID + " INTEGER INDEX,"
                + COL_CONTENT + " TEXT,"
                + "PRIMARY KEY(" + COL_WRITER_ID + "," + COL_CHAPTER_ID + "," + COL_VERSE_ID + ")"
                + ");";
    }
    public static String tableCreateWriters(){
        return "CREATE VIRTUAL TABLE " + TABLE_NAME_WRITERS + " USING fts3 ("
                + COL_WRITER_NAME + " TEXT,"
                + COL_WRITER_ID + " INTEGER INDEX,"
                + "PRIMARY KEY(" + COL_WRITER_ID + ")"
                + ");";
    }
    public String tableUpdate(){
        return null;
    }

    private int writerId;
    private String title;
    private ArrayList<Chapter> chapters;

    /**
     * Verse marker. String.split treats it as a regular expression, and because it has no
     * metacharacters it matches literally.
     */
    private static final String REGEX_SPLIT_VERSE = "<span class=\"vn\"";

    public Passage(){ chapters=new ArrayList<Chapter>(); }

    public void setWriterId(int writerId){
        this.writerId=writerId;
    }

    public void setTitle(String title){
        this.title=title;
    }

    public void setChapters(ArrayList<Chapter> chapters){
        this.chapters=chapters;
    }

    public int getWriterId(){ return this.writerId; }

    public String getTitle(){ return this.title; }

    public ArrayList<Chapter> getChapters(){ return this.chapters; }

    /**
     * Chapter ids are 1-based positions in the chapters list, and verse ids run from 1 to the
     * chapter's verse count.
     */
    public List<ContentValues> createInsertValuesPassage()
    {
        List<ContentValues> values = new ArrayList<ContentValues>();
        Chapter ch;
        int ci = 0;
        for (ci = 0; ci < chapters.size(); ci++)
        {
            ch = chapters.get(ci);
            String content = ch.getContent();
            // Index 0 holds any text before the first marker, so verse n sits at index n.
            String[] verses = content.split(REGEX_SPLIT_VERSE);
            int verse = 1;
            try
            {
                for (verse = 1; verse <= ch.getVcount(); verse++)
                {
                    ContentValues value = new ContentValues();
                    value.put(COL_WRITER_ID, writerId);
                    value.put(COL_CHAPTER_ID, ci + 1);
                    value.put(COL_VERSE_ID, verse);
                    // The marker that split removed is put back, and any leading text joins verse
                    // 1. For pieces X, A and B, verse 1 becomes X + marker + A and verse 2 becomes
                    // marker + B.
                    String s = (verse == 1 ? verses[verse-1] : "");
                    value.put(COL_CONTENT, s + REGEX_SPLIT_VERSE + verses[verse]);
                    values.add(value);
                }
            }
            catch (Exception e)
            {
                // When the verse count is larger than the number of markers found, indexing past
                // the end throws. Rows already added for that chapter are kept, and the loop goes
                // on to the next chapter.
                System.out.print(e.toString());
            }
        }
        return values;
    }

    /**
     * One Writers row, which stores the title as the writer name.
     */
    public ContentValues createInsertValuesWriter()
    {
        ContentValues value = new ContentValues();
        value.put(COL_WRITER_ID, writerId);
        value.put(COL_WRITER_NAME, title);
        return value;
    }
}
