/*
 * Produces the HTML of a Bible chapter page for a web view, the titles and text of selected
 * verses, and the day's inspiration verse. createWebViewHeader opens the html element and emits
 * the head, and createBibleContent emits the body, reading RTL state and the language code from
 * the Settings singleton and passage HTML from DBHandler. Selected verses are link strings that
 * LinkHandler.getUrlVals splits after "actions/", with book id at index 1, chapter at 2 and verse
 * at 3. Each inspiration method re-reads the passage list from assets and picks its entry through
 * inspirationIndex, so they agree on the same day.
 */
package com.garlatra.helpers;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.garlatra.data.model.bible.BibleState;
import com.garlatra.data.model.notification.VerseNotification;
import com.garlatra.data.model.settings.Settings;
import com.garlatra.handlers.DBHandler;
import com.garlatra.handlers.LinkHandler;
import com.garlatra.helpers.utility.AndroidUtil;
import com.garlatra.helpers.utility.GarlatraUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class BibleContentHelper {

	
	/**
	 * Creates the default <head> contents that should exist for each generated chapter of Bible content.
	 *
	 * @param context
	 * @return
	 */
	public static String createWebViewHeader(Context context)
	{
		StringBuilder head = new StringBuilder();

		// The RTL stylesheet is linked after the base one, so at equal specificity its rules
		// override the base rules.
		if (Settings.getInstance().isRTL()) {
			head.append("<html dir=\"rtl\"><head>");

			head.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"Styling/styles.css\" />");
			head.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"Styling/styles.rtl.css\" />");
		}
		else
		{
			head.append("<html><head>");

			head.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"Styling/styles.css\" />");
		}

		//-- Prefer the language specific "no font" stylesheet; fall back to the regular language stylesheet
		try {
			// Only files that exist in the Styling assets are linked, so at most one language
			// stylesheet is added; for a language code fr, styles_fr_no_font.css is tried first
			// and styles_fr.css only if it is absent.
			if (!addLangSpecificStyling(context, "styles_%s_no_font.css", head)) {
				addLangSpecificStyling(context, "styles_%s.css", head);
			}
		} catch (IOException e)
		{
			// An asset lookup failure is only printed; the scripts and the closing head tag are
			// still appended, so the header is still closed.
			e.printStackTrace();
		}

		//--javascript source
		head.append("<script type=\"text/javascript\" src=\"WebView/VerseActions.js\"></script>");
		head.append("<script type=\"text/javascript\" src=\"WebView/search.js\"></script>");

		head.append("</head>");

		return head.toString();
	}

	/**
	 * The fileKey must hold one %s for the language code, and Locale.ENGLISH keeps the formatting
	 * independent of the device locale; the result is true only when the file was found and its
	 * link appended.
	 */
	public static boolean addLangSpecificStyling(Context context, String fileKey, StringBuilder stringBuilder) throws IOException {
		boolean ret = true;
		String fileName = String.format(Locale.ENGLISH, fileKey, Settings.getInstance().getCurrentLangCode());
		if (AndroidUtil.assetsContainsFile(context, "Styling", fileName)) {
			stringBuilder.append(String.format(Locale.ENGLISH, "<link rel=\"stylesheet\" type=\"text/css\" href=\"Styling/%s\" />",
					fileName));
		} else {
			ret = false;
		}

		return ret;
	}
	
	/**
	 * Generates the content for the HTML, sans <head>
	 * 
	 * @param context
	 * @param book
	 * @param chapter
	 * @return
	 */
	public static String createBibleContent(Context context, int book, int chapter)
	{
		Log.i("BibleFragment", "getContent() - Current Locale: " + Locale.getDefault());
		// Both ids are ints, so they go into the SQL filter unquoted; the filter selects every
		// Passages row of that book and chapter.
		String queryWhere = new StringBuilder("writerId = ")
				.append(book)
				.append(" AND ")
				.append("chapterId = ")
				.append(chapter)
				.toString();
		
		Cursor cursor = DBHandler.getInstance().query(context, "Passages", new String[] {"content"}, queryWhere);
		
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("<body>");
		strBuilder.append("<br />");
		// Paragraphs with ids previous-chapter and next-chapter bracket the passage text and hold
		// the neighbouring chapter titles from BibleState.
		strBuilder.append(String.format("<p id=\"previous-chapter\" style=\"text-align:center\">%s</p>", BibleState.getPreviousBookChapterTitle(context)));
		strBuilder.append("<br />");
		
		int colPosition = cursor.getColumnIndex("content");
		while (cursor.moveToNext())
		{
			String chapterText = cursor.getString(colPosition);
			strBuilder.append(chapterText);
		}
		
		cursor.close();
		
		strBuilder.append("<br />");
		strBuilder.append(String.format("<p id=\"next-chapter\" style=\"text-align:center\">%s</p>", BibleState.getNextBookChapterTitle(context)));
		strBuilder.append("<br />");
		strBuilder.append("</body>");
		
		return strBuilder.toString();
	}

	//--builds a title like "Book 3:1-4,7" from the selected verse links
	public static String createActionTitle(Context context, List<String> selectedVerses)
	{
		// A null or empty selection gives an empty string.
		if (selectedVerses != null && selectedVerses.size() != 0) {
			String[] linkVals = LinkHandler.getUrlVals(selectedVerses.get(0), "actions/");

			// Book and chapter come only from the first link, so all selected verses are taken to
			// lie in one chapter.
			String bookName = DBHandler.getInstance().getBookName(context, Integer.valueOf(linkVals[1]));

			// The book id (index 1) and the chapter (index 2) are read from the first link.
			StringBuilder strBuilder = new StringBuilder(bookName + " " + linkVals[2] + ":");

			if (selectedVerses.size() == 1) {
				linkVals = LinkHandler.getUrlVals(selectedVerses.get(0), "actions/");
				strBuilder.append(String.format("%s", linkVals[3]));
			} else if (selectedVerses.size() == 2) {
				// Exactly two verses are listed with a comma and a space, such as 5, 9, whether or
				// not they are consecutive.
				strBuilder.append(String.format("%s, %s", LinkHandler.getUrlVals(selectedVerses.get(0), "actions/")[3], LinkHandler.getUrlVals(selectedVerses.get(1), "actions/")[3]));
			} else {
				// Three or more verses are grouped into runs of consecutive numbers, each verse
				// compared only with the next in list order, so runs are found only in an
				// ascending list. For 1, 2, 3, 4, 7: indexes 0 to 2 collect 1 to 4, at 4 the next
				// is 7 so 1-4 is written and the list cleared, then 7 alone adds ,7, giving 1-4,7.
				List<Integer> listOfNumbers = new ArrayList<Integer>();
				StringBuilder strBuilderBasis = new StringBuilder();

				for (int i = 0; i < selectedVerses.size(); i++) {
					int current = Integer.valueOf(LinkHandler.getUrlVals(selectedVerses.get(i), "actions/")[3]);

					//--is this part of an interval series?
					if (i + 1 < selectedVerses.size()
							&& current + 1 == Integer.valueOf(LinkHandler.getUrlVals(selectedVerses.get(i + 1), "actions/")[3])) {
						// The next verse is added ahead of its own turn, so these checks keep it
						// from entering the list twice.
						if (!listOfNumbers.contains(current)) {
							listOfNumbers.add(current);
						}

						if (!listOfNumbers.contains(Integer.valueOf(LinkHandler.getUrlVals(selectedVerses.get(i + 1), "actions/")[3]))) {
							listOfNumbers.add(Integer.valueOf(LinkHandler.getUrlVals(selectedVerses.get(i + 1), "actions/")[3]));
						}
					} else {
						// An empty list here means the current verse is in no run and stands
						// alone.
						if (listOfNumbers.size() == 0) {
							listOfNumbers.add(current);
						}

						if (!strBuilderBasis.toString().equals("")) {
							strBuilderBasis.append(",");
						}

						if (listOfNumbers.size() > 2) {
							strBuilderBasis.append(String.format("%d-%d", listOfNumbers.get(0), listOfNumbers.get(listOfNumbers.size() - 1)));
						} else if (listOfNumbers.size() == 2) {
							// A run of exactly two is written without a space, as 5,6.
							strBuilderBasis.append(String.format("%d,%d", listOfNumbers.get(0), listOfNumbers.get(1)));
						} else {
							strBuilderBasis.append(String.format("%d", listOfNumbers.get(0)));
						}

						listOfNumbers.clear();
					}
				}

				strBuilder.append(strBuilderBasis.toString());
			}

			return strBuilder.toString();
		} else {
			return "";
		}
	}


	public static String buildTitleFromSelectedVerses(Context context, int writerId, int chapterId, List<String> selectedVerses)
	{
		int verseId;
		String title = "";
		
		// Only the first selected verse is used; the book name comes from BibleState's current
		// book rather than writerId, and a null or empty list gives an empty title.
		if (selectedVerses != null && selectedVerses.size() > 0)
		{
			String[] linkVals = LinkHandler.getUrlVals(selectedVerses.get(0), "actions/");
			verseId = Integer.valueOf(linkVals[3]);
			title = BibleState.getCurrentBookName(context) + " " + chapterId + ":" + verseId;
		}
		
		return title;
	}
	
	/**
	 * Generates the text of the selected verses
	 * 
	 * @param writerId
	 * @param chapterId
	 * @param selectedVerses
	 * @return
	 */
	public static String buildVerseTextFromSelectedVerses(Context context, int writerId, int chapterId, List<String> selectedVerses, boolean attachBookAndChapterToEnd)
	{
		int verseId;
		String body = "";
		
		// Verses are joined by a blank line, each fetched through getStrippedVerse, and with
		// attachBookAndChapterToEnd each gets a (Book chapter:verse) suffix; a null list throws
		// here.
		for (String val : selectedVerses)
		{
			if (body.length() > 0)
			{
				body += "\n\n";
			}
			
			String[] linkVals = LinkHandler.getUrlVals(val, "actions/");
			verseId = Integer.valueOf(linkVals[3]);
			body += DBHandler.getInstance().getStrippedVerse(context, writerId, chapterId, verseId);

			if (attachBookAndChapterToEnd)
			{
				body += " (" + BibleState.getCurrentBookName(context) + " " + chapterId + ":" + verseId + ")";
			}
		}
		
		return body;
	}

	public static String titleForNotification(Context context, VerseNotification verseNotification)
	{
		// Only the first verse id appears in the title, as in Book 3:16.
		return String.format("%s %d:%d", DBHandler.getInstance().getBookName(context, verseNotification.getBookId()), verseNotification.getChapterId(), verseNotification.getFirstVerseId());
	}

	public static String textForNotification(Context context, VerseNotification verseNotification)
	{
		return DBHandler.getInstance().getStrippedVerse(context, verseNotification.getBookId(), verseNotification.getChapterId(), verseNotification.getFirstVerseId());
	}

	public static void fillVerseNotificationWithTodaysInspiration(Context context, VerseNotification verseNotification)
	{
		// Sets the notification's book, chapter and verse from the same passage the other
		// inspiration methods choose on that day.
		String[] passages = GarlatraUtil.inspirationsFromAssets(context);
		int messageIndex = inspirationIndex(passages.length);

		String inspiration = passages[messageIndex];
		int[] indexes = indexesForInspiration(inspiration);
		verseNotification.setBookId(indexes[0]);
		verseNotification.setChapterId(indexes[1]);
		verseNotification.setVerseId(indexes[2]);
	}

	public static String inspirationTitleForToday(Context context)
	{
		String[] passages = GarlatraUtil.inspirationsFromAssets(context);
		int messageIndex = inspirationIndex(passages.length);

		String inspiration = passages[messageIndex];
		int[] indexes = indexesForInspiration(inspiration);
		return String.format("%s %d:%d", DBHandler.getInstance().getBookName(context, indexes[0]), indexes[1], indexes[2]);
	}


	public static String inspirationVerseForToday(Context context)
	{
		String[] passages = GarlatraUtil.inspirationsFromAssets(context);
		int messageIndex = inspirationIndex(passages.length);

		String inspiration = passages[messageIndex];
		int[] indexes = indexesForInspiration(inspiration);

		return DBHandler.getInstance().getStrippedVerse(context, indexes[0], indexes[1], indexes[2]);
	}

	public static int inspirationVerseIdForToday(Context context)
	{
		String[] passages = GarlatraUtil.inspirationsFromAssets(context);
		int messageIndex = inspirationIndex(passages.length);

		String inspiration = passages[messageIndex];
		int[] indexes = indexesForInspiration(inspiration);

		return indexes[2];
	}

	/**
	 * Whole days since the start date, truncated, pick the passage. For example, 23 days with 10
	 * passages gives 23 % 10 = 3. The index stays the same all day, so the title, text and verse id
	 * methods agree.
	 */
	private static int inspirationIndex(int numPassages)
	{
		Calendar startDate = Settings.getInstance().getDailyInspirationStartDate();
		// Integer division drops the partial day, so the index moves only after each further full
		// 24 hours since the start time; a passage count of zero makes the modulus below throw
		// ArithmeticException.
		long daysSinceStart = (GregorianCalendar.getInstance().getTimeInMillis() - startDate.getTimeInMillis()) / (1000 * 60 * 60 * 24);

		// Cycles through the passages by the number of days since the start date
		return (int) (daysSinceStart % numPassages);
	}

	private static int[] indexesForInspiration(String inspiration)
	{
		// This temporary link serves as a way of isolating the bookId, chapterId (and verseId)
		String tempLink = GarlatraUtil.makePassageLink(inspiration);

		String[] linkVals = LinkHandler.getUrlVals(tempLink, "pass/");

		// The verseId is only present when the link has more than three parts; otherwise default to verse 1
		int verseId = 1;
		if (linkVals.length > 3 && !Validation.isStringNullOrEmpty(linkVals[3])) {
			verseId = Integer.valueOf(linkVals[3]);
		}
		// Book and chapter must be numeric or Integer.valueOf throws NumberFormatException; the
		// array is always book, chapter, verse in that order.
		int[] indexes = {Integer.valueOf(linkVals[1]), Integer.valueOf(linkVals[2]), verseId};
		return indexes;
	}
}
