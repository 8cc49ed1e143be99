/*
 * Turns in-app link urls into actions. Most public methods find their own marker segment (book/,
 * pass/, def/, actions/, usernote/) in the url, split the decoded text from there with getUrlVals,
 * and read the fields by position from index 1. Depending on the link, a method returns an Intent
 * to open a book, an array of passage numbers or a ready-made dialog, or it launches a website
 * directly; the caller shows or starts whatever it gets back. The verse action dialog reads and
 * writes notes and highlights through BibleUserFormatting and reports user choices back through a
 * VerseActionResponseHandler. A null or empty url, or an empty url list, makes the methods return
 * null or do nothing.
 */
package com.garlatra.handlers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garlatra.R;
import com.garlatra.activities.home.BookActivity;
import com.garlatra.customViews.FontTextSizeTextView;
import com.garlatra.data.model.DataModel;
import com.garlatra.data.model.bible.BibleUserFormatting;
import com.garlatra.data.model.category.Book;
import com.garlatra.data.model.definition.Definition;
import com.garlatra.helpers.MyClipboardManager;
import com.garlatra.helpers.Validation;
import com.garlatra.helpers.utility.AndroidUtil;
import com.garlatra.helpers.utility.DMCUtility;
import com.garlatra.helpers.utility.GarlatraUtil;
import com.garlatra.interfaces.IBookLink;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Holds only static methods and no fields; any state lives in the dialogs and listeners that each
 * call creates.
 */
public class LinkHandler {

    /** BookLink **/
    public static Intent bookSelected(Context context, IBookLink activity, String url, String title) {
        // Stays null unless all inputs are present and the activity resolves the id, so callers
        // must check for null before starting it.
        Intent bookIntent = null;
        if (context != null && url != null && !url.equals("") && activity != null) {
            //parse url
            String[] urlVals = getUrlVals(url, "book/");

            // For a url containing book/abc, urlVals is [book, abc], so index 1 is the id handed
            // to the activity.
            String bookId = urlVals[1];
            Book book = activity.getBook(bookId);
            if (book != null) {
                bookIntent = new Intent(context, BookActivity.class);
                bookIntent.putExtra("QUESTION", book);
                bookIntent.putExtra("TITLE", title);
            }
        }
        return bookIntent;
    }

    /** Bible Passage Link **/
    public static int[] passageSelected(Context context, String url) {
        // The result is {writerId, chapter, verse}, or null when url is null or empty.
        int[] passageValues = null;
        if ((url != null && !url.equals(""))) {
			// split string
			String[] urlVals = getUrlVals(url, "pass/");

            // The second segment is either a numeric writer id or a writer name that must be
            // looked up.
            String writer = urlVals[1];

            // modify all references to Psalm to reference Psalms
            if (writer.trim().equalsIgnoreCase("psalm") ||
                    writer.trim().equalsIgnoreCase("salmo") ||
                    writer.trim().equalsIgnoreCase("psaume")) {
                // Only the singular spellings listed get an s appended, so Psalm becomes Psalms
                // before the lookup; other names pass through unchanged.
                writer = writer + "s";
            }
            // Falls back to writer 1 when the name is not found in the Writers table.
            int writerId = 1;

            if (!DMCUtility.isInteger(writer)) {
                // The name is embedded in a quoted filter with its single quotes doubled, so a
                // name containing an apostrophe still forms one literal.
                DBHandler dbHandler = DBHandler.getInstance();
                // look up the writer id by name
                Cursor cursorBible = dbHandler.query(context, "Writers",
                                "writerName = '" + writer.replace("'", "''") + "'");
                // Only the first matching row's writerId is used, and the cursor is closed whether
                // or not it had rows.
                if (cursorBible != null && cursorBible.getCount() > 0) {
                    cursorBible.moveToFirst();
                    writerId = cursorBible.getInt(cursorBible
                            .getColumnIndex("writerId"));
                }
                if (cursorBible != null)
                    cursorBible.close();
            } else {
                writerId = Integer.valueOf(writer);
            }
			// The chapter segment is required; a non-numeric or missing value throws
			// NumberFormatException or ArrayIndexOutOfBoundsException to the caller.
			int chapter = Integer.parseInt(urlVals[2]);
			// Verse -1 means the link names a whole chapter. For example, pass/Psalm/23 yields {id
			// of Psalms, 23, -1}, while pass/5/3/16 yields {5, 3, 16}.
			int verse = -1;
            if (urlVals.length >= 4 && !Validation.isStringNullOrEmpty(urlVals[3])) {
                verse = Integer.parseInt(urlVals[3]);
            }
			passageValues = new int[] { writerId, chapter, verse };
		}
		return passageValues;
	}

    /** Definition Link **/
    public static AlertDialog definitionSelected(Context context, String url) {
        AlertDialog dialog = null;
        if (context != null && url != null && !url.equals("")) {
            // Any exception while reading the id, finding the definition or building its dialog is
            // caught here, so the caller gets null after a toast instead of the exception.
            try {
                //parse url
                String[] urlVals = getUrlVals(url, "def/");

                String id = urlVals[1];
                Definition definition = DataModel.getInstance().getDefinitions()
                        .getDefinition(id);
                dialog = definition.createDialog(context);
            } catch (Exception e) {
                Toast.makeText(context, "Definition not found.", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
        return dialog;
    }

    /** Bible Reference Link **/
	public static AlertDialog referenceSelected(Context context, String url) {
		AlertDialog dialog = null;
		if (context != null && url != null && !url.equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // Everything after ref/ is the reference text itself, not slash-separated fields, so
            // getUrlVals is not used; the text is decoded and then rendered as HTML.
            int startIndex = url.indexOf("ref/");
			String reference = url.substring(startIndex + 4);
			reference = URLDecoder.decode(reference);

			builder.setTitle(context.getResources().getString(
                    R.string.bible_dialog_reference_title));
			builder.setMessage(Html.fromHtml(reference));
			// A null listener means the Done button only dismisses the dialog.
			builder.setNegativeButton(R.string.dialog_done, null);
			dialog = builder.create();
		}
		return dialog;
	}

    /** Bible Action Link **/
	public static Dialog bibleActionSelected(final Context context,
											 final ArrayList<String> urls,
                                             final VerseActionResponseHandler handler) {
		// Only the first url drives the header, the stored note and the current highlight; the
		// full list is used for copying, sharing and highlighting.
		if (context != null && urls.size() != 0) {
			final String url = urls.get(0);
			String[] urlVars = getUrlVals(url, "actions/");

			// For actions/43/3/16, urlVars is [actions, 43, 3, 16], which gives book 43, chapter 3
			// and verse 16.
			final int book = Integer.valueOf(urlVars[1]);
			final int chapter = Integer.valueOf(urlVars[2]);
			final int verse = Integer.valueOf(urlVars[3]);

			final Dialog dialog = new Dialog(context, R.style.CustomDialogTheme);
			dialog.setContentView(R.layout.dialog_bible_verse_action);

			final ImageView deleteNoteImgView = (ImageView) dialog
					.findViewById(R.id.dialog_delete_note);
			final EditText noteEditText = (EditText) dialog
					.findViewById(R.id.dialog_verse_note_value);

			configureHighlightSwatches(context, dialog, handler, urls);

			final DBHandler dbHandler = DBHandler.getInstance();
			final String bookName = dbHandler.getBookName(context, book);
			FontTextSizeTextView header = (FontTextSizeTextView) dialog
					.findViewById(R.id.dialog_verse_title);
			// The header reads, for example, John 3:16, built from the looked-up book name.
			header.setText(String.format("%s %d:%d", bookName, chapter, verse));

			dialog.findViewById(R.id.dialog_button_close).setOnClickListener(
                    new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Closing saves the note for the first verse, passes the new text to
							// the handler, and then calls onDone before dismissing, so onDone
							// always follows onNoteUpdate.
							BibleUserFormatting.addNote(context,
                                    noteEditText.getText().toString(),
                                    book, chapter, verse);
                            handler.onNoteUpdate(verse, noteEditText.getText().toString());
                            handler.onDone();
							dialog.dismiss();
						}
					});

			deleteNoteImgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the text fires the watcher below, which hides this delete icon.
					noteEditText.setText("");
				}
			});

			// hide the delete button when the note is empty
			noteEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
					// do nothing
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
					// do nothing
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The icon shows only while the note has text; INVISIBLE keeps its space in
					// the layout.
					if (s != null && !s.toString().equals("")) {
						deleteNoteImgView.setVisibility(View.VISIBLE);
					} else {
						deleteNoteImgView.setVisibility(View.INVISIBLE);
					}
				}
			});

			// The stored note is loaded after the watcher is attached, so setText fires it and the
			// delete icon appears. An empty or missing note leaves the field and the icon as the
			// layout defines them.
			String note = BibleUserFormatting.getNote(context, book, chapter,
					verse);
			if (note != null && !note.equals("")) {
				noteEditText.setText(note);
			}

			ImageButton copyButton = (ImageButton) dialog
					.findViewById(R.id.dialog_verse_button_copy);
			copyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Builds one entry per selected url: the text from getStrippedVerse, a
					// reference such as (John 3:16) and a blank line. Every entry uses the book
					// name of the first url.
					String verses = "";
					for (String u : urls) {
						String[] urlVars = getUrlVals(u, "actions/");

						int b = Integer.valueOf(urlVars[1]);
						int chap = Integer.valueOf(urlVars[2]);
						int vers = Integer.valueOf(urlVars[3]);

						verses += dbHandler.getStrippedVerse(
								context, b, chap, vers);
						verses += " (" + bookName + " " + chap + ":" + vers
								+ ")\n\n";
					}

					MyClipboardManager cbManager = new MyClipboardManager();
					cbManager.copyToClipboard(context, verses);
					// The OK listener does nothing; the button only closes the confirmation.
					new AlertDialog.Builder(context)
							.setMessage(R.string.dialog_copy_message)
							.setPositiveButton(R.string.dialog_ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				}
			});

			ImageButton bookmarkButton = (ImageButton) dialog
					.findViewById(R.id.dialog_verse_button_bookmark);
			bookmarkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    // The bookmark title is the header text, so it always names the first verse.
                    handler.onUserBookmark(verse, ((FontTextSizeTextView) dialog
                            .findViewById(R.id.dialog_verse_title)).getText());
				}
			});

			ImageButton shareButton = (ImageButton) dialog
					.findViewById(R.id.dialog_verse_button_share);
			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Builds the same text as the copy action and hands it to the system share
					// chooser instead of the clipboard.
					String verses = "";
					for (String u : urls) {
						String[] urlVars = getUrlVals(u, "actions/");

						int b = Integer.valueOf(urlVars[1]);
						int chap = Integer.valueOf(urlVars[2]);
						int vers = Integer.valueOf(urlVars[3]);

						verses += dbHandler.getStrippedVerse(
								context, b, chap, vers);
						verses += " (" + bookName + " " + chap + ":" + vers
								+ ")\n\n";
					}

					Intent sharingIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(Intent.EXTRA_TEXT, verses);
					context.startActivity(Intent.createChooser(
							sharingIntent, context.getResources().getString(
                                    R.string.share_using)));
				}
			});

			return dialog;
		}
		// Reached when context is null or the url list is empty.
		return null;
	}

	private static void configureHighlightSwatches(final Context context, final Dialog dialog,
                                                   final VerseActionResponseHandler handler,
                                                   final ArrayList<String> links) {
        // the current highlight is read from the first link only
		if (links.size() != 0) {
            final String link = links.get(0);
            String[] urlVars = getUrlVals(link, "actions/");

			int book = Integer.valueOf(urlVars[1]);
			int chapter = Integer.valueOf(urlVars[2]);
			int verse = Integer.valueOf(urlVars[3]);
			// The current highlight is read for the first link only.
			String highlightName = BibleUserFormatting.getHighlight(context,
                    book, chapter, verse);

			// An unset highlight is treated as none, so the none swatch gets the selected outline.
			if (highlightName == null || highlightName.equals("")) {
				highlightName = "none";
			}

			for (final String colorName : BibleUserFormatting
					.availableHighlightColors(context)) {
				// Each swatch view is found by the id name dialog_verse_highlight_ plus the
				// lowercase color name; colors without a matching view are skipped.
				int id = AndroidUtil.getIdResId("dialog_verse_highlight_"
						+ colorName.toLowerCase(Locale.ENGLISH));
				final LinearLayout swatch = (LinearLayout) dialog
						.findViewById(id);

				if (swatch != null) {
					final int color = BibleUserFormatting.getColor(context,
							colorName);
					GradientDrawable drawable = new GradientDrawable();
					drawable.setCornerRadius(15);
					drawable.setColor(color);

					// The current highlight gets an 8px blue stroke and every other swatch a 6px
					// light gray one. This comparison is case sensitive, unlike the lowercased id
					// lookup.
					if (highlightName.equals(colorName)) {
						drawable.setStroke(8,
								Color.parseColor("blue"));
					} else {
						drawable.setStroke(6, context.getResources().getColor(
								R.color.light_gray));
					}

					swatch.setBackgroundDrawable(drawable);

					// After the first layout pass the listener removes itself and sets the height
					// equal to the measured width, which makes the swatch square; without the
					// removal it would run on every layout.
					swatch.getViewTreeObserver().addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									AndroidUtil
											.supportRemoveOnGlobalLayoutListener(
													swatch, this);

									int swatchWidth = swatch.getWidth();
									ViewGroup.LayoutParams params = swatch
											.getLayoutParams();
									params.width = swatchWidth;
									params.height = swatchWidth;
									swatch.invalidate();

									swatch.requestLayout();
								}
							});

					swatch.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Splits the packed color into channels from 0 to 255, and the alpha
							// byte is dropped. For 0xFFFF8000 this gives red 255, green 128 and
							// blue 0.
							int mask = 0x0000FF;
							int red = (color >> 16) & mask;
							int green = (color >> 8) & mask;
							int blue = (color >> 0) & mask;

                            handler.onHighlightUpdate(links, red, green, blue);

                            // Choosing none stores an empty name, which the lookup above maps back
                            // to none.
                            String name = colorName;
							if (colorName.equals("none")) {
								name = "";
							}
                            // The highlight is saved for every selected verse, not only the first.
                            for (String l : links) {
                                String[] vars = getUrlVals(l, "actions/");

                                int book = Integer.valueOf(vars[1]);
                                int chap = Integer.valueOf(vars[2]);
                                int verse = Integer.valueOf(vars[3]);
                                BibleUserFormatting.addHighlight(context, name,
                                        book, chap, verse);
                            }
							// Running the setup again redraws the strokes so the new choice is
							// outlined; it also replaces each click listener and adds a fresh
							// layout listener.
							configureHighlightSwatches(context, dialog, handler, links);
						}
					});
				}
			}
		}
	}

    /** User Note Link **/
    public static AlertDialog userNoteSelected (Context context, String url) {
        AlertDialog noteDialog = null;
        if (context != null && url != null && !url.equals("")) {
            try {
                String[] urlVals = getUrlVals(url, "usernote/");

                // For usernote/1/2/3 this reads book 1, chapter 2 and verse 3. A bad number or a
                // missing segment lands in the catch and shows a toast.
                int book = Integer.valueOf(urlVals[1]);
                int chapter = Integer.valueOf(urlVals[2]);
                int verse = Integer.valueOf(urlVals[3]);

                String note = BibleUserFormatting.getNote(context, book, chapter, verse);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("User Note");
                builder.setMessage(note);
                builder.setNegativeButton(R.string.dialog_done, null);
                noteDialog = builder.create();
            } catch (Exception e) {
                Toast.makeText(context, "Note not found.", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
        return noteDialog;
    }

    /** Http Link **/
    public static void HTTPUrlSelected(Context context, String url) {
        if (context != null && url != null && !url.equals("")) {
            // The url is decoded and split on slashes from its first slash, and only the last
            // segment is opened; for a/b/c that segment is c.
            String[] urlVals = getUrlVals(url, "/");
            GarlatraUtil.launchWebsite(context, urlVals[urlVals.length-1]);
        }
    }

    /** Helper Functions **/
    public static String[] getUrlVals(String url, String linkUrlFormat) {
        // The marker is located in the url, then the decoded url is cut at that index and split on
        // slashes, so index 0 is the marker word and the fields follow. For example,
        // x/pass/John/3/16 with pass/ gives [pass, John, 3, 16]. Without the marker the index is
        // -1, and substring throws.
        int startIndex = url.indexOf(linkUrlFormat);
        return URLDecoder.decode(url).substring(startIndex).split("/");
    }
}
