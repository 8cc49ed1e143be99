// Verse actions for the Bible chapter page that BibleContentHelper builds. BibleFragment calls the
// act_* functions, padNextChapterViewToFit and elementInViewport; the page calls back jsInterface.

function verseNumber(verseId) {
    return document.querySelector('.vn[ref="' + verseId + '"]');
}

function verseSpan(verseId) {
    return document.getElementById('verse-' + verseId);
}

// Wraps the text after each verse number, up to the next number or block element, in a
// span.verse; paragraphs marked ignoreSpanWrappingElement (headings) are left outside.
function wrapVerses() {
    var numbers = document.querySelectorAll('.vn');
    for (var i = 0; i < numbers.length; i++) {
        var vn = numbers[i];
        var ref = vn.getAttribute('ref');
        var span = document.createElement('span');
        span.className = 'verse';
        span.id = 'verse-' + ref;
        span.setAttribute('ref', ref);
        var node = vn.nextSibling;
        vn.parentNode.insertBefore(span, node);
        while (node && !(node.nodeType == 1 && (node.classList.contains('vn') || /^(P|BR|DIV|H\d|UL|DL)$/.test(node.tagName)))) {
            var next = node.nextSibling;
            span.appendChild(node);
            node = next;
        }
        vn.onclick = span.onclick = verseClicked;
    }
}

function verseClicked(event) {
    if (event.target.tagName == 'A') return; // footnote and note links open as links
    if (!jsInterface.allowVerseClicking()) return;
    var ref = this.getAttribute('ref');
    var span = verseSpan(ref);
    if (span.classList.toggle('selected')) {
        jsInterface.addVerseToActionList(ref);
    } else {
        jsInterface.removeVerseFromActionList(ref);
    }
}

function act_removeAllUnderlines() {
    var selected = document.querySelectorAll('.verse.selected');
    for (var i = 0; i < selected.length; i++) selected[i].classList.remove('selected');
}

function act_jumpToVerse(verseId) {
    var vn = verseNumber(verseId);
    if (vn) window.scrollTo(0, vn.getBoundingClientRect().top + window.pageYOffset - 10);
}

function act_manageBookmark(verseId, isBookmarked) {
    var vn = verseNumber(verseId);
    if (vn) vn.classList.toggle('bookmarked', isBookmarked);
}

function act_manageNote(bookId, chapterId, verseId, hasNote) {
    var old = document.getElementById('note-' + verseId);
    if (old) old.parentNode.removeChild(old);
    var span = verseSpan(verseId);
    if (hasNote && span) {
        var link = document.createElement('a');
        link.id = 'note-' + verseId;
        link.className = 'usernote';
        link.href = 'usernote/' + bookId + '/' + chapterId + '/' + verseId;
        link.textContent = '\u270E';
        span.parentNode.insertBefore(link, span.nextSibling);
    }
}

function act_highlightVerse(verseId, r, g, b, hasHighlight) {
    var span = verseSpan(verseId);
    if (span) span.style.backgroundColor = hasHighlight ? 'rgb(' + r + ',' + g + ',' + b + ')' : '';
}

function act_removeAllFormatting() {
    var verses = document.querySelectorAll('.verse');
    for (var i = 0; i < verses.length; i++) verses[i].style.backgroundColor = '';
    var notes = document.querySelectorAll('a.usernote');
    for (var j = 0; j < notes.length; j++) notes[j].parentNode.removeChild(notes[j]);
}

// Drops images that have no source or failed to load, so no broken-image boxes show.
function act_cleanUpImageTags() {
    var images = document.querySelectorAll('img');
    for (var i = 0; i < images.length; i++) {
        var img = images[i];
        if (!img.getAttribute('src') || (img.complete && img.naturalWidth == 0)) img.parentNode.removeChild(img);
    }
}

// Pads above the next-chapter line so that a short chapter still fills the view between the two
// navigation strips, which the fragment keeps just out of sight.
function padNextChapterViewToFit() {
    var next = document.getElementById('next-chapter');
    if (!next) return;
    var scale = jsInterface.getDeviceScale() || 1;
    var viewHeight = jsInterface.getWebViewHeight() / scale;
    var navPadding = jsInterface.getWebViewNavigationPaddingHeight() / scale;
    next.style.marginTop = '0px';
    var missing = viewHeight + 2 * navPadding - document.body.scrollHeight;
    if (missing > 0) next.style.marginTop = missing + 'px';
}

function elementInViewport(element) {
    if (!element) return false;
    var rect = element.getBoundingClientRect();
    return rect.top >= 0 && rect.bottom <= window.innerHeight;
}

document.addEventListener('DOMContentLoaded', wrapVerses);
