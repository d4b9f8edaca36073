/*
 * Opens an unpacked EPUB at a base path and exposes its package data. The constructor builds, in
 * dependency order, the OCF container, the container.xml reader, the publication directory, the
 * parsed package document and the navigation loader; each step reads what earlier steps stored, so
 * reordering them would leave fields null. Most public getters forward to the package document,
 * the container reader or the navigation loader.
 */
package com.norronex.epub.parser.ocf;

import app.epub.opf.PackageDocument;
import com.norronex.epub.parser.common.ResourceFile;
import com.norronex.epub.parser.opf.Collection2;
import com.norronex.epub.parser.opf.DublinCoreItem;
import com.norronex.epub.parser.opf.ManifestItem;
import com.norronex.epub.parser.opf.SpineItemRef;
import com.norronex.epub.parser.opf.XmlPackageException;
import com.norronex.epub.parser.ops.NavSection;
import com.norronex.epub.parser.ops.NavTreeNode;
import com.norronex.epub.parser.ops.NavigationLoader;
import com.norronex.epub.viewer.BookFiles;
import com.norronex.epub.viewer.BookHelper;
import com.norronex.epub.viewer.LogUtil2;
import com.norronex.epub.viewer.ViewerContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

	public class EpubBook {

		private OcfContainer container;
		private String basePath;
		private PackageDocument packageDocument;
		private ContainerXmlReader containerDocument;
		private String publicationPath;
		private NavigationLoader opsContent;

		public EpubBook(String basePath, ViewerContainer.ViewerOptions options) throws EpubFileSystemException, XmlContainerException, XmlPackageException {
			this.basePath = basePath;
			// The container comes first because the reader opens the path it returns; the
			// publication path needs the reader's package directory, and the package document
			// needs both that path and the package file name.
			container = openOcfContainer();
			containerDocument = openContainerDocument();
			publicationPath = readPublicationPath();
			packageDocument = loadPackageDocument();
			// Built last, since it takes the metadata and the first item id, both read from
			// packageDocument.
			opsContent = createContent(options);

		}

		private OcfContainer openOcfContainer() throws EpubFileSystemException {
			return new OcfContainer(basePath);
		}

		private NavigationLoader createContent(ViewerContainer.ViewerOptions options) throws EpubFileSystemException {
			return new NavigationLoader(publicationPath, getNavItem(), options, getFirstItemId());
		}

		private PackageDocument loadPackageDocument() throws EpubFileSystemException, XmlPackageException {

			LogUtil2.debug("TAG", "getPackageDocument() start");
			// The package file is looked up inside the publication directory by the name taken
			// from container.xml; a missing file ends construction with code 65537.
			ResourceFile file = BookFiles.findFile(publicationPath, getPackageFileName());

			if(file == null) {
				throw new EpubFileSystemException(65537, "ERROR_FILE_NOT_FOUND", "package");
			}
			return new PackageDocument(file.content);
		}

		private String readPublicationPath() throws EpubFileSystemException {
			// The directory part of container.xml's full-path is looked up under the base path; a
			// missing directory throws 65537 with "publication".
			ResourceFile dir = BookFiles.findDirectory(basePath, getPackageDirectory());
			if(dir == null) {
				throw new EpubFileSystemException(65537, "ERROR_FILE_NOT_FOUND", "publication");
			}	

			return dir.content;
		}

		private String getFirstItemId(){
			// Yields the value of the first entry from the package document's identifier iterator, or an
			// empty string when there are no entries or that value is null.
			String id = null;
			Iterator<DublinCoreItem> iterator = iterateIdentifiers();
			if(iterator.hasNext()) {
				id = iterator.next().getValue();
			}

			return id == null ? "" : id;
		}

		private ContainerXmlReader openContainerDocument() throws XmlContainerException {
			return new ContainerXmlReader(getRootFilePath());
		}

		public String getTitle() {
			// Falls back to BookHelper.defaultTitle when the package document has no title.
			return packageDocument.getTitle() != null ? packageDocument.getTitle() : BookHelper.defaultTitle;
		}

		public ArrayList<NavTreeNode> getContentItems()
		{
			return opsContent.getItems();
		}

		public HashMap<String, Collection2> getCollections()
		{
			return packageDocument.getCollections();
		}

		public String getRootFilePath()
		{
			return container.getRootFilePath();
		}

		public LinkedHashMap<DublinCoreItem, ArrayList<String>> getTitlesMap()
		{
			return packageDocument.getTitlesMap();
		}

		public Iterator<DublinCoreItem> iterateIdentifiers()
		{
			return packageDocument.iterateIdentifiers();
		}

		public LinkedHashMap<DublinCoreItem, ArrayList<String>> getPublishersMap()
		{
			return packageDocument.getPublishersMap();
		}

		public String getBasePath() {
			return basePath;
		}

		public String getIdentifier() {
			return packageDocument.getIdentifier();
		}

		public ManifestItem getNavItem() {
			return packageDocument.getNavItem();
		}

		public NavSection getNavigationDoc()
		{
			return opsContent.getNavBlock();
		}

		public String getPackageFileName()
		{
			return containerDocument.getPackageFileName();
		}


		public String getCoverHref() {
			// A missing cover href becomes an empty string, never null.
			return packageDocument.getCoverImage() != null ? packageDocument.getCoverImage() : "";
		}

		public String getPackageDirectory()
		{
			return containerDocument.getPackageDirectory();
		}

		public Iterator<ManifestItem> iterateImageItems()
		{
			return packageDocument.iterateImageItems();
		}

		public String getPublicationPath()
		{
			return publicationPath;
		}

		public LinkedHashMap<String, ManifestItem> getItemsById()
		{
			return packageDocument.getManifest();
		}

		public Iterator<SpineItemRef> getSpineItems()
		{
			return packageDocument.iterateSpine();
		}

		public String getSubject()
		{
			return packageDocument.getSubject();
		}

		public String getDescription()
		{
			return packageDocument.getDescription();
		}

		public String getRights() {
			return packageDocument.getRights();
		}

		public String resolvePath(String uri)
		{
			// Joins the publication directory and the href as resolved by the package document
			// with a single "/".
			return publicationPath + "/" + packageDocument.resolveHref(uri);
		}

		public String getPackageVersion() {
			// Returns an empty string instead of failing if no package document is held.
			if(packageDocument != null) {
				return packageDocument.getVersion();
			}
			return "";
		}

		public boolean hasManifestItem(String id) {
			return packageDocument.hasManifestItem(id);
		}

		/** The spine's page-progression-direction ("ltr", "rtl" or ""). */
		public String getPageProgressionDirection() {
			return packageDocument.getPageProgressionDirection();
		}

		/** The rendition:layout meta ("pre-paginated" for fixed layout, else ""). */
		public String getRenditionLayout() {
			return packageDocument.getRenditionLayout();
		}
}
