/*
 * Page script of the EPUB viewer (com.norronex.epub.viewer.ViewerContainer).
 * Lays the chapter out in columns of the window width, shows one column (page) at a time and
 * reports to the app through the "feelingk" bridge: page count, selected text, image and
 * highlight taps.
 */
var feelingkPage = (function () {
	var pageCount = 1;
	var page = 0;
	var columns = 1;

	function layout() {
		var body = document.body;
		var width = window.innerWidth / columns;
		body.style.height = window.innerHeight + 'px';
		body.style.columnWidth = width + 'px';
		body.style.columnGap = '0px';
		body.style.webkitColumnWidth = width + 'px';
		body.style.webkitColumnGap = '0px';
		body.style.overflow = 'hidden';
		pageCount = Math.max(1, Math.round(body.scrollWidth / window.innerWidth));
	}

	function show(n) {
		page = Math.max(0, Math.min(n, pageCount - 1));
		window.scrollTo(page * window.innerWidth, 0);
		if (window.feelingk) feelingk.onPageInfo(page, pageCount);
		reportText();
	}

	/* text of the shown page (blocks whose start lies on it), for read-aloud */
	function reportText() {
		if (!window.feelingk || !feelingk.onPageText) return;
		var blocks = document.body.querySelectorAll('p,h1,h2,h3,h4,h5,h6,li,td,blockquote,pre');
		var parts = [];
		for (var i = 0; i < blocks.length; i++) {
			if (pageOf(blocks[i]) === page) parts.push(blocks[i].textContent);
		}
		feelingk.onPageText(parts.join('\n'));
	}

	function pageOf(element) {
		if (!element) return 0;
		return Math.floor((element.getBoundingClientRect().left + window.scrollX) / window.innerWidth);
	}

	return {
		/* start: page number, -1 = last page; anchor: element id to show, '' = none;
		   cols: columns on one page (2 = two pages side by side) */
		init: function (start, anchor, cols) {
			columns = cols || 1;
			layout();
			if (anchor) {
				show(pageOf(document.getElementById(anchor)));
			} else {
				show(start < 0 ? pageCount - 1 : start);
			}
			document.addEventListener('selectionchange', function () {
				if (window.feelingk) feelingk.onSelection(String(window.getSelection()));
			});
			document.addEventListener('click', function (e) {
				var t = e.target;
				if (t.tagName && t.tagName.toLowerCase() === 'img' && window.feelingk) {
					feelingk.onImageClick(t.src);
				}
				if (t.getAttribute && t.getAttribute('data-highlight') && window.feelingk) {
					feelingk.onHighlightClick(t.getAttribute('data-highlight'));
				}
			});
		},
		goPage: function (n) {
			show(n);
		},
		reportText: function () {
			reportText();
		},
		/* selects the sentence being read (''= clear) */
		markText: function (text) {
			window.getSelection().removeAllRanges();
			if (text) window.find(text, false, false, false);
		},
		/* shows the page of the nth (0-based) occurrence of keyword */
		findKeyword: function (keyword, nth) {
			window.getSelection().removeAllRanges();
			for (var i = 0; i <= nth; i++) {
				if (!window.find(keyword, false, false, false)) return;
			}
			var range = window.getSelection().getRangeAt(0);
			show(pageOf(range.startContainer.parentElement));
		}
	};
})();
