/*
 * Search script of the legacy reader (b2c.reader.epub.EPubViewer) in chapter search: the search
 * view loads one chapter at a time and hands its text to BackViewObject.setChapterInnerText.
 */
function getChapterInnerText() {
	BackViewObject.setChapterInnerText(document.body.innerText);
}
