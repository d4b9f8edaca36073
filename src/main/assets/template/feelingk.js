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

/*
 * ---- legacy reader (b2c.reader.epub.EPubViewer) ----
 * Global page functions the old page-curl reader calls through loadUrl("javascript:..."); they
 * lay the body out in columns of the page width and answer through JSObject (main view) or
 * BackViewObject (page-count view). Percentages are 0-100 (PercentageCtrl).
 */
var flkPageWidth = 1;
var flkPageCount = 1;
var flkLayoutArgs = null;

function flkLayout(width, height, wMargin, hMargin, cols, fontSize) {
	flkLayoutArgs = [width, height, wMargin, hMargin, cols];
	var s = document.body.style;
	if (fontSize) s.fontSize = fontSize;
	s.margin = '0px';
	s.padding = hMargin + 'px ' + wMargin + 'px';
	s.height = (height - hMargin * 2) + 'px';
	s.overflow = 'hidden';
	s.webkitColumnWidth = (width / cols - wMargin * 2) + 'px';
	s.webkitColumnGap = (wMargin * 2) + 'px';
	s.columnWidth = s.webkitColumnWidth;
	s.columnGap = s.webkitColumnGap;
	flkPageWidth = width;
	flkPageCount = Math.max(1, Math.round(document.body.scrollWidth / width));
	return flkPageCount;
}

function flkRelayout() {
	if (flkLayoutArgs) flkLayout.apply(null, flkLayoutArgs);
	if (window.JSObject) JSObject.setHtmlPageCount(flkPageCount);
}

function flkPageOf(e) {
	return Math.floor((e.getBoundingClientRect().left + window.scrollX) / flkPageWidth);
}

/* mode 1: one chapter -> its page count; mode 0: whole book -> pages, start % and text a chapter */
function getWindowWidth(hMargin, wMargin, height, width, rotation, pageMode, fontSize, handedness) {
	var count = flkLayout(width, height, wMargin, hMargin, 1, fontSize);
	if (pageMode != 0) {
		JSObject.setHtmlPageCount(count);
		return;
	}
	var chapters = document.querySelectorAll('body > div[id]');
	var pages = [], starts = [], texts = [];
	for (var i = 0; i < chapters.length; i++) {
		var start = flkPageOf(chapters[i]);
		var next = i + 1 < chapters.length ? flkPageOf(chapters[i + 1]) : count;
		pages.push(next - start);
		starts.push(start / count * 100);
		texts.push(chapters[i].innerText);
	}
	JSObject.totalPageLoadingData(JSON.stringify(pages), JSON.stringify(starts), JSON.stringify(texts));
}

function calculatePageChapterMode(width, height, wMargin, hMargin, pageMode, fontSize, scale, keyword) {
	JSObject.setHtmlPageCount(flkLayout(width, height, wMargin, hMargin, pageMode == 1 ? 2 : 1, fontSize));
	if (keyword) flkHighlightSearchString(keyword);
}

function calculatePageTotalMode(width, height, wMargin, hMargin, pageMode, fontSize, scale) {
	var count = flkLayout(width, height, wMargin, hMargin, pageMode == 1 ? 2 : 1, fontSize);
	BackViewObject.setHtmlPageCount(count, document.body.innerText);
}

function setPageIndex(index) {
	window.scrollTo(index * flkPageWidth, 0);
	JSObject.scrollAfter(JSON.stringify({ pos: index }));
}

function setFontSize(size) {
	document.body.style.fontSize = size;
	flkRelayout();
}

function updateBodyStyle(background, color) {
	document.body.style.backgroundColor = background;
	document.body.style.color = color;
}

function moveById(id) {
	var e = document.getElementById(id);
	JSObject.setPercentageById(e ? flkPageOf(e) / flkPageCount * 100 : 0);
}

/* 1 = image (its tag, src="..."), 2 = link (href="..."), 0 = plain text */
function findTagUnderPoint(x, y) {
	for (var e = document.elementFromPoint(x, y); e && e.tagName; e = e.parentNode) {
		var tag = e.tagName.toLowerCase();
		if (tag == 'img' || tag == 'image') return JSObject.HitTestResult(e.outerHTML, 1);
		if (tag == 'a' && e.getAttribute('href')) return JSObject.HitTestResult(e.outerHTML, 2);
	}
	JSObject.HitTestResult('', 0);
}

function changeIndent(para) { document.body.style.textIndent = para + 'em'; flkRelayout(); }
function changeLineSpace(para) { document.body.style.lineHeight = para + '%'; flkRelayout(); }
function changeLetterSpace(para) { document.body.style.letterSpacing = para + 'px'; flkRelayout(); }
function changeUnitSpace(para) { document.body.style.wordSpacing = para + 'px'; flkRelayout(); }
function changeMargin(para) {
	if (flkLayoutArgs) flkLayoutArgs[2] = para;
	flkRelayout();
}

/* marks every hit and reports its page (as %) and the sentence around it */
function flkHighlightSearchString(word) {
	var percents = [], sentences = [], nodes = [];
	var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);
	for (var n = walker.nextNode(); n; n = walker.nextNode()) nodes.push(n);
	for (var i = 0; word && i < nodes.length; i++) {
		var node = nodes[i], text = node.nodeValue, from = 0, at;
		while ((at = text.indexOf(word, from)) >= 0) {
			var hit = node.splitText(at - from);
			node = hit.splitText(word.length);
			from = at + word.length;
			var span = document.createElement('span');
			span.className = 'flk_search';
			span.style.backgroundColor = '#FFFF00';
			hit.parentNode.replaceChild(span, hit);
			span.appendChild(hit);
			percents.push(flkPageOf(span) / flkPageCount * 100);
			sentences.push(text.substring(Math.max(0, at - 20), at + word.length + 20));
		}
	}
	JSObject.searchListDisplay(percents, sentences);
}

function flkRemoveSearchHighlights() {
	var spans = document.querySelectorAll('span.flk_search');
	for (var i = 0; i < spans.length; i++) {
		var parent = spans[i].parentNode;
		parent.replaceChild(spans[i].firstChild, spans[i]);
		parent.normalize();
	}
}
