// Current-page search for the web views: marks every match of a string and reports the count
// through jsInterface.setMaxSearchIndex. Match n gets id "n", so "#n" scrolls to it.

function uiWebview_HighlightAllOccurencesOfString(keyword) {
    uiWebview_RemoveAllHighlights();
    var count = 0;
    var needle = String(keyword).toLowerCase();
    if (needle.length > 0) {
        var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);
        var nodes = [];
        while (walker.nextNode()) nodes.push(walker.currentNode);
        for (var i = 0; i < nodes.length; i++) {
            var node = nodes[i];
            if (/^(SCRIPT|STYLE)$/.test(node.parentNode.tagName)) continue;
            var index;
            while ((index = node.nodeValue.toLowerCase().indexOf(needle)) >= 0) {
                var match = node.splitText(index);
                node = match.splitText(needle.length);
                var mark = document.createElement('span');
                mark.className = 'uiWebviewHighlight';
                mark.id = String(count++);
                match.parentNode.insertBefore(mark, match);
                mark.appendChild(match);
            }
        }
    }
    jsInterface.setMaxSearchIndex(String(count));
    return count;
}

function uiWebview_RemoveAllHighlights() {
    var marks = document.querySelectorAll('span.uiWebviewHighlight');
    for (var i = 0; i < marks.length; i++) {
        var parent = marks[i].parentNode;
        while (marks[i].firstChild) parent.insertBefore(marks[i].firstChild, marks[i]);
        parent.removeChild(marks[i]);
        parent.normalize();
    }
}
