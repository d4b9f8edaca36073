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

	/* ids of the audio elements on the shown page, for auto-play */
	function reportAudio() {
		if (!window.feelingk || !feelingk.onPageAudio) return;
		var audios = document.body.querySelectorAll('audio[id]');
		var ids = [];
		for (var i = 0; i < audios.length; i++) {
			if (pageOf(audios[i]) === page) ids.push(audios[i].id);
		}
		feelingk.onPageAudio(ids.join(','));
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
			/* audio elements are played by the app's player */
			document.addEventListener('play', function (e) {
				var t = e.target;
				if (t.tagName && t.tagName.toLowerCase() === 'audio' && t.id && window.feelingk) {
					t.pause();
					feelingk.onAudioClick(t.id);
				}
			}, true);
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
		reportAudio: function () {
			reportAudio();
		},
		/* marks (on = true) or unmarks the audio element being played */
		markAudio: function (id, on) {
			var e = document.getElementById(id);
			if (e) e.style.outline = on ? '2px solid rgba(0,135,255,0.6)' : '';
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
