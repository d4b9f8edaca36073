/*
 * Parses an OPF package file and copies its version, metadata, manifest, spine, guide, bindings
 * and collections into fields that are read through getters and iterators. Only the constructor
 * fills the fields, and later steps depend on its order: mapRefinements and findNavItem branch on
 * the version, and collectImageItems, findNavItem and findCoverImage walk the manifest field
 * through getManifest(). Parser, I/O and DOM failures surface as XmlPackageException, and
 * construction fails when no navigation item resolves. The remaining public methods look up
 * manifest entries by id or href and report spine linearity.
 */
package app.epub.opf;

import com.norronex.epub.parser.ocf.EpubFileSystemException;
import com.norronex.epub.parser.opf.Collection2;
import com.norronex.epub.parser.opf.DublinCoreItem;
import com.norronex.epub.parser.opf.ManifestItem;
import com.norronex.epub.parser.opf.MediaTypeBinding;
import com.norronex.epub.parser.opf.MediaTypeList;
import com.norronex.epub.parser.opf.MetaProperty;
import com.norronex.epub.parser.opf.Metadata;
import com.norronex.epub.parser.opf.ReferenceList;
import com.norronex.epub.parser.opf.SpineItemRef;
import com.norronex.epub.parser.opf.XmlPackageException;

import app.reader.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * OPF 패키지 파일의 처리 : OPF 패키지 파일의 구성요소를 파싱한다.
 */

public class PackageDocument {

	private String version;
	private String uniqueId;
	private Metadata metadata;
	/**
	 * Copied from the spine's page-progression-direction value as the constructor reads it.
	 */
	private String pageProgressionDirection;
	private String language;
	private String basePath;
	private String title;
	private ArrayList<MediaTypeBinding> mediaTypeBindings;
	private ArrayList<DublinCoreItem> identifiers;
	/**
	 * Each of these five maps keys a Dublin Core element to the values of the metas that refine it
	 * (3.0), or to empty lists (2.0). For any other version the map holds nothing; see
	 * mapRefinements.
	 */
	private LinkedHashMap<DublinCoreItem, ArrayList<String>> titlesMap;
	private LinkedHashMap<DublinCoreItem, ArrayList<String>> publishersMap;
	private LinkedHashMap<DublinCoreItem, ArrayList<String>> languagesMap;
	private LinkedHashMap<DublinCoreItem, ArrayList<String>> drmsMap;
	private LinkedHashMap<DublinCoreItem, ArrayList<String>> authorsMap;

	private ArrayList<GuideReference> guideReferences;
	private LinkedHashMap<String, ManifestItem> manifest;
	private ArrayList<SpineItemRef> spine;
	private String renditionLayout;
	private String renditionOrientation;
	private String renditionSpread;
	private String mediaActiveClass;
	private String mediaPlaybackClass;
	private ArrayList<ManifestItem> imageItems;
	/**
	 * Never null once the constructor returns, because findNavItem throws rather than returning
	 * null.
	 */
	private ManifestItem navItem;
	/**
	 * Href of the cover image, or null when neither a cover-image manifest item nor a cover meta
	 * resolves.
	 */
	private String coverImage;
	private HashMap<String, Collection2> collections;

	public PackageDocument(String contentFilePath) throws EpubFileSystemException, XmlPackageException {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Namespace awareness lets child elements be matched by local name whatever their
			// prefix, as Spine does for itemref.
			dbf.setNamespaceAware(true);
			// This must run before newDocumentBuilder(), since the builder takes the factory's
			// feature settings when it is created.
			disableExternalEntities(dbf);
			Element packageElement = dbf.newDocumentBuilder()
					.parse(new File(contentFilePath))
					.getDocumentElement();

			OpfPackage opfPackage = new OpfPackage(packageElement);

			// Version must be read first: mapRefinements and findNavItem branch on getVersion().
			version = readVersion(opfPackage);
			// The Metadata object is kept whole so that getIdentifier, getSubject, getDescription
			// and getRights can read it after construction.
			metadata = opfPackage.getMetadata();
			uniqueId = readUniqueId(opfPackage);
			language = readLanguage(opfPackage);
			basePath = readBasePath(opfPackage);
			title = readTitle(opfPackage);
			pageProgressionDirection = opfPackage.getSpine().getPageProgressionDirection();
			mediaTypeBindings = readMediaTypeBindings(opfPackage);
			identifiers = readIdentifiers(opfPackage);
			// Each refinement map keeps the source element order because it is a LinkedHashMap.
			titlesMap = readTitlesMap(opfPackage);
			publishersMap = readPublishersMap(opfPackage);
			languagesMap = readLanguagesMap(opfPackage);
			drmsMap = readDrmsMap(opfPackage);
			authorsMap = readAuthorsMap(opfPackage);
			guideReferences = readGuideReferences(opfPackage);
			// The manifest must be set before collectImageItems, findNavItem and findCoverImage
			// below, because they read it through getManifest() rather than from opfPackage.
			manifest = readManifest(opfPackage);
			spine = readSpine(opfPackage);

			renditionLayout = readRenditionLayout(opfPackage);
			renditionOrientation = readRenditionOrientation(opfPackage);
			renditionSpread = readRenditionSpread(opfPackage);
			mediaActiveClass = readMediaActiveClass(opfPackage);
			mediaPlaybackClass = readMediaPlaybackClass(opfPackage);

			imageItems = collectImageItems();
			navItem = findNavItem(opfPackage);
			coverImage = findCoverImage(opfPackage);
			collections = readCollections(opfPackage);
			DebugLog.logBanner("TAG", "XmlPackageFile() 생성 완료");
		} catch (ParserConfigurationException e) {
			// All four parse and DOM failures are rethrown with the same code and message key,
			// keeping the original exception as the cause.
			throw new XmlPackageException(65795, e, "ERROR_PACKAGE_NAV_FILE_NAME_NOT_FOUND", "");
		} catch (SAXException e) {
			throw new XmlPackageException(65795, e, "ERROR_PACKAGE_NAV_FILE_NAME_NOT_FOUND", "");
		} catch (IOException e) {
			throw new XmlPackageException(65795, e, "ERROR_PACKAGE_NAV_FILE_NAME_NOT_FOUND", "");
		} catch (DOMException e) {
			throw new XmlPackageException(65795, e, "ERROR_PACKAGE_NAV_FILE_NAME_NOT_FOUND", "");
		}
	}

	// 외부 엔티티/DTD 로딩을 끈다. 지원하지 않는 파서에서는 무시한다.
	private static void disableExternalEntities(DocumentBuilderFactory dbf) {
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd"
		};
		// Each feature is set in its own try, so a parser that rejects one feature still gets the
		// others turned off.
		for (String feature : features) {
			try {
				dbf.setFeature(feature, false);
			} catch (ParserConfigurationException ignored) {
			}
		}
	}

	private LinkedHashMap<DublinCoreItem, ArrayList<String>> readAuthorsMap(OpfPackage opfPackage) {
		return mapRefinements(opfPackage.getMetadata().getCreators(), opfPackage);
	}

	private LinkedHashMap<DublinCoreItem, ArrayList<String>> readDrmsMap(OpfPackage opfPackage) {
		return mapRefinements(opfPackage.getMetadata().getDrms(), opfPackage);
	}

	private LinkedHashMap<DublinCoreItem, ArrayList<String>> readLanguagesMap(OpfPackage opfPackage) {
		return mapRefinements(opfPackage.getMetadata().getLanguages(), opfPackage);
	}

	private LinkedHashMap<DublinCoreItem, ArrayList<String>> readPublishersMap(OpfPackage opfPackage) {
		return mapRefinements(opfPackage.getMetadata().getPublishers(), opfPackage);
	}

	private String readTitle(OpfPackage opfPackage) {
		// The first dc:title; null when the package has none.
		ArrayList<DublinCoreItem> titles = opfPackage.getMetadata().getTitles();
		return titles.isEmpty() ? null : titles.get(0).getValue();
	}

	private String readUniqueId(OpfPackage opfPackage) {
		return opfPackage.getUniqueIdentifier();
	}

	private String readLanguage(OpfPackage opfPackage) {
		return opfPackage.getLang();
	}

	// 3.0: properties에 nav가 있는 항목(없으면 spine의 toc), 2.0: spine의 toc가 가리키는 항목
	private ManifestItem findNavItem(OpfPackage opfPackage) throws EpubFileSystemException, XmlPackageException {
		ManifestItem navItem = null;

		if (getVersion().equals("3.0")) {
			HashMap<String, ManifestItem> manifest = getManifest();
			int navItemCount = 0;

			for (String key : manifest.keySet()) {
				ManifestItem item = manifest.get(key);
				// Properties are split on single spaces, and a token counts when it contains "nav"
				// anywhere. For example, "nav scripted" matches on its first token.
				String[] properties = item.getProperties().split(" ");

				for (int j = 0; j < properties.length; j++) {
					if (properties[j].contains("nav")) {
						navItem = item;
						++navItemCount;
						// The break stops at the first matching token, so an item is counted once
						// however many of its tokens match.
						break;
					}
				}

				// The count is checked after each item, so the scan ends with an error as soon as
				// a second nav item is seen.
				if (navItemCount > 1) {
					throw new XmlPackageException(65796, "ERROR_PACKAGE_NAV_FILE_NAME_DEFINE_DUPLICATION");
				}
			}

			if (navItem == null) {
				String tocId = opfPackage.getSpine().getTocId();
				if (tocId != null && !tocId.equals(""))
					navItem = manifest.get(tocId);
				else
					throw new XmlPackageException(65794, "ERROR_ATTRIBUTE_NOT_FOUND", "toc");
			}

		} else if (getVersion().equals("2.0")) {
			HashMap<String, ManifestItem> manifest = getManifest();
			String tocId = opfPackage.getSpine().getTocId();

			if (tocId != null && !tocId.equals(""))
				navItem = manifest.get(tocId);
			else
				throw new XmlPackageException(65794, "ERROR_ATTRIBUTE_NOT_FOUND", "toc");
		}

		// navItem is still null here when the toc id names no manifest item, or when the version
		// is neither 2.0 nor 3.0; both cases become EpubFileSystemException.
		if (navItem == null) {
			throw new EpubFileSystemException(65537, "ERROR_FILE_NOT_FOUND", "navigation");
		}

		return navItem;
	}

	private String readMediaPlaybackClass(OpfPackage opfPackage) {
		// The first meta with exactly this property wins. The result is null, not "", when there
		// is none, unlike the rendition readers.
		String retval = null;
		for (MetaProperty metaElem : opfPackage.getMetadata().getMetas()) {
			if (metaElem.getProperty().equals("media:playback-active-class")) {
				retval = metaElem.getValue();
				break;
			}
		}
		return retval;
	}

	private ArrayList<ManifestItem> collectImageItems() {
		ArrayList<ManifestItem> retval = new ArrayList<ManifestItem>();
		LinkedHashMap<String, ManifestItem> manifest = getManifest();

		for (String key : manifest.keySet()) {
			ManifestItem item = manifest.get(key);

			// This is a substring match on the media type, so "image/jpeg" and "image/svg+xml"
			// both qualify. Results keep manifest order because the manifest is a LinkedHashMap.
			if (item.getMediaType().contains("image")) {
				DebugLog.logBanner("TAG", "image :" + item.getHref());
				retval.add(item);
			}
		}

		return retval;
	}

	private LinkedHashMap<String, ManifestItem> readManifest(OpfPackage opfPackage) {
		return opfPackage.getManifest().getItems();
	}

	private ArrayList<SpineItemRef> readSpine(OpfPackage opfPackage) {
		return opfPackage.getSpine().getItemRefs();
	}

	private String readRenditionLayout(OpfPackage opfPackage) {
		// Defaults to "" when no meta has the property rendition:layout; the first match is
		// returned and later duplicates are ignored. The orientation and spread readers below
		// follow the same rule.
		String valueForLayout = "";
		ArrayList<MetaProperty> metaElems = opfPackage.getMetadata().getMetas();

		for (MetaProperty metaElem : metaElems) {
			if (metaElem.getProperty().equals("rendition:layout")) {
				valueForLayout = metaElem.getValue();
				return valueForLayout;
			}
		}

		return valueForLayout;
	}

	private String readRenditionOrientation(OpfPackage opfPackage) {
		String valueForOrientation = "";

		ArrayList<MetaProperty> metaElems = opfPackage.getMetadata().getMetas();

		for (MetaProperty metaElem : metaElems) {
			if (metaElem.getProperty().equals("rendition:orientation")) {
				valueForOrientation = metaElem.getValue();
				return valueForOrientation;
			}
		}

		return valueForOrientation;
	}

	private String readRenditionSpread(OpfPackage opfPackage) {
		String spread = "";
		ArrayList<MetaProperty> metaElems = opfPackage.getMetadata().getMetas();

		for (MetaProperty metaElem : metaElems) {
			if (metaElem.getProperty().equals("rendition:spread")) {
				spread = metaElem.getValue();
				return spread;
			}
		}

		return spread;
	}

	private ArrayList<GuideReference> readGuideReferences(OpfPackage opfPackage) {
		ArrayList<GuideReference> ref = new ArrayList<GuideReference>();

		ReferenceList guide = opfPackage.getGuide();
		// A package without a guide yields an empty list rather than null.
		if (guide != null) {
			ref = guide.getReferences();
		}

		return ref;
	}

	private String readVersion(OpfPackage opfPackage) {
		return opfPackage.getVersion();
	}

	/**
	 * Builds one entry per element, in input order. The result depends on the version field, so
	 * this must be called after version is assigned.
	 */
	private LinkedHashMap<DublinCoreItem, ArrayList<String>> mapRefinements(ArrayList<DublinCoreItem> elements,
			OpfPackage opfPackage) {
		LinkedHashMap<DublinCoreItem, ArrayList<String>> map = new LinkedHashMap<DublinCoreItem, ArrayList<String>>();

		// For 2.0 every element maps to an empty list; for any other version than 2.0 or 3.0
		// the map is empty.
		if ("2.0".equals(getVersion())) {
			for (DublinCoreItem elem : elements) {
				map.put(elem, new ArrayList<String>());
			}
		} else if ("3.0".equals(getVersion())) {
			for (DublinCoreItem elem : elements) {
				ArrayList<String> refinements = new ArrayList<String>();

				// An element without an id can't be named by a refines value, so it maps to an
				// empty list. Otherwise every meta is scanned once per element.
				if (elem.getId().length() > 0) {

					for (MetaProperty metaElem : opfPackage.getMetadata().getMetas()) {

						// Refinements are the values of metas whose refines equals "#" plus the element
						// id, for example id "h1" matches refines "#h1".
						if (("#" + elem.getId()).equals(metaElem.getRefines())) {
							refinements.add(metaElem.getValue());
						}
					}
				}
				map.put(elem, refinements);
			}
		}

		return map;
	}

	private String readMediaActiveClass(OpfPackage opfPackage) {
		String retval = null;
		for (MetaProperty metaElem : opfPackage.getMetadata().getMetas()) {
			if (metaElem.getProperty().equals("media:active-class")) {
				retval = metaElem.getValue();
				break;
			}
		}
		return retval;
	}

	private String readBasePath(OpfPackage opfPackage) {
		return opfPackage.getDir();
	}

	private HashMap<String, Collection2> readCollections(OpfPackage opfPackage) {
		return opfPackage.getCollections();
	}

	private String findCoverImage(OpfPackage opfPackage) {
		String coverImage = null;
		HashMap<String, ManifestItem> manifest = getManifest();

		for (String key : manifest.keySet()) {
			ManifestItem item = manifest.get(key);

			// First pass: a manifest item whose properties equal exactly "cover-image". An item
			// whose properties hold more tokens than that is not matched here.
			if ("cover-image".equals(item.getProperties())) {
				coverImage = item.getHref();
				return coverImage;
			}
		}

		ArrayList<MetaProperty> metaElems = opfPackage.getMetadata().getMetas();

		// Second pass: a meta named "cover" in any letter case whose content is a manifest id. For
		// example, content "cover-img" resolves to that item's href; metas whose content names no
		// item are skipped.
		for (MetaProperty me : metaElems) {
			if (me.getName().equalsIgnoreCase("cover")) {
				LinkedHashMap<String, ManifestItem> manifestItems = opfPackage.getManifest().getItems();

				if (manifestItems.get(me.getContent()) != null) {
					coverImage = manifestItems.get(me.getContent()).getHref();
					break;
				}
			}
		}

		return coverImage;
	}

	private ArrayList<MediaTypeBinding> readMediaTypeBindings(OpfPackage opfPackage) {
		ArrayList<MediaTypeBinding> bindings = new ArrayList<MediaTypeBinding>();

		MediaTypeList mediaTypeList = opfPackage.getBindings();
		// As with the guide, absent bindings give an empty list, so callers can iterate without a
		// null check.
		if (mediaTypeList != null) {
			bindings = mediaTypeList.getMediaTypes();
		}

		return bindings;
	}

	private LinkedHashMap<DublinCoreItem, ArrayList<String>> readTitlesMap(OpfPackage opfPackage) {
		return mapRefinements(opfPackage.getMetadata().getTitles(), opfPackage);
	}

	private ArrayList<DublinCoreItem> readIdentifiers(OpfPackage opfPackage) {
		return opfPackage.getMetadata().getIdentifiers();
	}

	public String getMediaActiveClass() {
		return mediaActiveClass;
	}

	public HashMap<String, Collection2> getCollections() {
		return collections;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public LinkedHashMap<DublinCoreItem, ArrayList<String>> getTitlesMap() {
		return titlesMap;
	}

	/**
	 * identifiers holds the list from Metadata.getIdentifiers(), the same source that
	 * getIdentifier scans.
	 */
	public Iterator<DublinCoreItem> iterateIdentifiers() {
		return identifiers.iterator();
	}

	public LinkedHashMap<DublinCoreItem, ArrayList<String>> getPublishersMap() {
		return publishersMap;
	}

	public String getTitle() {
		return title;
	}

	public ManifestItem getNavItem() {
		return navItem;
	}

	public String getMediaPlaybackClass() {
		return mediaPlaybackClass;
	}

	public Iterator<ManifestItem> iterateImageItems() {
		return imageItems.iterator();
	}

	public LinkedHashMap<String, ManifestItem> getManifest() {

		return manifest;
	}

	/**
	 * Iterates the list held by this object, so calling remove() on the iterator changes the spine
	 * that isNonLinear later reads.
	 */
	public Iterator<SpineItemRef> iterateSpine() {
		return spine.iterator();
	}

	public String getRenditionLayout() {
		return renditionLayout;
	}

	public String getRenditionOrientation() {
		return renditionOrientation;
	}

	public String getRenditionSpread() {
		return renditionSpread;
	}

	/**
	 * Finds the first manifest item whose href is a substring of id, then returns the href of the
	 * item named by its fallback attribute. For example, id "OEBPS/img/a.svg" matches href
	 * "img/a.svg". Returns "" when no href matches.
	 */
	public String getFallbackHref(String id) {
		HashMap<String, ManifestItem> manifestItems = manifest;
		String href = "";

		for (String key : manifestItems.keySet()) {
			ManifestItem item = manifestItems.get(key);
			if (id.contains(item.getHref())) {
				ManifestItem fallback = manifestItems.get(item.getFallback());
				href = fallback.getHref();
				break;
			}
		}

		return href;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Maps an href to a manifest id, then that id to its spine itemref, and reports whether linear
	 * is "no" in any letter case. Returns false when no itemref matches.
	 */
	public boolean isNonLinear(String href) {
		boolean nonLinear = false;

		// The fragment is cut off first, so it can be found within a manifest href; for example,
		// "ch1.xhtml#p3" becomes "ch1.xhtml".
		int index = href.indexOf("#");
		if (index != -1)
			href = href.substring(0, index).replace("/", "");

		String id = "";
		for (String key : manifest.keySet()) {
			ManifestItem item = manifest.get(key);
			// The first manifest item, in manifest order, whose href contains the value wins.
			if (item.getHref().contains(href)) {
				id = item.getId();
				break;
			}
		}

		// Spine idrefs are compared ignoring case, and the first equal one decides the result.
		for (SpineItemRef item : spine) {
			if (item.getIdref().equalsIgnoreCase(id)) {

				nonLinear = item.getLinear().equalsIgnoreCase("no");
				break;
			}
		}
		return nonLinear;
	}


	/** The dc:identifier named by the package's unique-identifier, else the first one; "" if none. */
	public String getIdentifier() {
		for (DublinCoreItem item : metadata.getIdentifiers()) {
			if (item.getId().equals(uniqueId)) {
				return item.getValue();
			}
		}
		return metadata.getIdentifiers().isEmpty() ? "" : metadata.getIdentifiers().get(0).getValue();
	}

	public String getSubject() {
		return firstValue(metadata.getSubjects());
	}

	public String getDescription() {
		return firstValue(metadata.getDescriptions());
	}

	public String getRights() {
		return firstValue(metadata.getRights());
	}

	/**
	 * Takes the first element's value, or "" when the list is empty, so the single-value getters
	 * above never return null for an empty list.
	 */
	private String firstValue(ArrayList<DublinCoreItem> items) {
		return items.isEmpty() ? "" : items.get(0).getValue();
	}

	/**
	 * Tests by id, the manifest's key, not by href; resolveHref below uses the same key.
	 */
	public boolean hasManifestItem(String id) {
		return manifest.containsKey(id);
	}

	/** The href of the manifest item with this id; any other value is already an href. */
	public String resolveHref(String uri) {
		ManifestItem item = manifest.get(uri);
		return item != null ? item.getHref() : uri;
	}

	public String getPageProgressionDirection() {
		return pageProgressionDirection;
	}
}
