/*
 * Search script of the legacy reader (b2c.reader.epub.EPubViewer) in whole-book search: the text
 * of each chapter (the divs named after the chapter files) goes to JSObject.setInnerTextList.
 */
function getInnerTextList() {
	var chapters = document.querySelectorAll('body > div[id]');
	var texts = [];
	for (var i = 0; i < chapters.length; i++) texts.push(chapters[i].innerText);
	JSObject.setInnerTextList(texts);
}
