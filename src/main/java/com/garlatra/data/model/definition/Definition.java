/*
 * Holds one glossary entry (term, definition text, source and link), filled either from a database
 * row by column name or from explicit values. linkDefinition rewrites HTML content so that matches
 * of the term become anchors pointing at /def/ plus the term, using a per-language regex taken
 * from Settings. createDialog builds an alert showing the term and its definition. When a link is
 * present, it adds a button that opens a confirmation dialog before launching a view intent for
 * the link, and choosing to stay rebuilds and reshows the definition dialog.
 */
package com.garlatra.data.model.definition;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.garlatra.R;
import com.garlatra.data.model.settings.Settings;
import com.garlatra.helpers.utility.CursorUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Definition {
    /**
     * Table and column names read by the Cursor constructor; DefinitionRoot queries TABLE_NAME to
     * load every entry.
     */
    public static final String TABLE_NAME = "Definitions";
    public static final String COL_ID = "_id";
    public static final String COL_TERM = "term";
    public static final String COL_DEFINITION = "definition";
    public static final String COL_SOURCE = "source";
    public static final String COL_LINK = "link";

    private String word;
    private String definition;
    private String source;
    private String link;

    /**
     * Reads each field by column name through CursorUtils, so the cursor must already sit on a
     * row; this constructor neither moves nor closes it.
     */
    public Definition(Cursor cursor) {
        word = CursorUtils.getString(cursor, COL_TERM);
        definition = CursorUtils.getString(cursor, COL_DEFINITION);
        source = CursorUtils.getString(cursor, COL_SOURCE);
        link = CursorUtils.getString(cursor, COL_LINK);
    }

    public Definition(String word, String definition, String source, String link) {
        this.word = word;
        this.definition = definition;
        this.source = source;
        this.link = link;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getWord() {
        return word;
    }

    public String getDefinition() {
        return definition;
    }

    public String getSource() {
        return source;
    }

    public String getLink() {
        return link;
    }

    /**
     * Builds the regex by putting this term into the current language's pattern with
     * String.format, so the pattern needs a %s slot. The replacement uses $1, $2 and $3, so the
     * pattern needs three capture groups, with the text to link in group 2. The term is quoted,
     * so it matches literally. Null or empty content is returned unchanged.
     */
    public String linkDefinition(String content) {
        if (content != null && !content.equals("")) {
            String pattern = Settings.getInstance().getRegexPatternForCurrentLanguage();
            // Matcher.quoteReplacement escapes any $ or backslash in the term so it lands in the
            // href as text rather than as a group reference; for the term grace the replacement
            // becomes $1<a href="/def/grace">$2</a>$3.
            content = content.replaceAll(String.format(pattern, Pattern.quote(word)), String.format("$1<a href=\"/def/%s\">$2</a>$3", Matcher.quoteReplacement(word)));
        }

        return content;
    }


    public AlertDialog createDialog(final Context context) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(word);
        dialogBuilder.setMessage(definition);
        // The More info button is added only for a non-empty link; otherwise the dialog shows just
        // the Done button.
        if (link != null && !link.equals("")) {
            // Captured so the inner listeners can read this entry's link and rebuild its dialog;
            // inside this block the local shadows the definition field.
            Definition definition = this;
            dialogBuilder.setPositiveButton(R.string.dialog_more_info, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AlertDialog.Builder moreInfoBuilder = new AlertDialog.Builder(context);
                    moreInfoBuilder.setTitle(R.string.dialog_leave_app_title);
                    moreInfoBuilder.setMessage(R.string.dialog_leave_app_content);
                    moreInfoBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(definition.link));
                            context.startActivity(intent);
                        }
                    });
                    moreInfoBuilder.setNegativeButton(R.string.dialog_stay, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Staying builds a fresh definition dialog, because the first one was
                            // dismissed when its button was pressed.
                            definition.createDialog(context).show();
                        }
                    });
                    moreInfoBuilder.create().show();
                }
            });
        }
        // A null listener makes Done only dismiss; the dialog is returned unshown, so the caller
        // must call show().
        dialogBuilder.setNegativeButton(R.string.dialog_done, null);
        return dialogBuilder.create();
    }
}
