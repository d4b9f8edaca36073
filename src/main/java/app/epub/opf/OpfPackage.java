package app.epub.opf;

import com.norronex.epub.parser.opf.Collection2;
import com.norronex.epub.parser.opf.Manifest;
import com.norronex.epub.parser.opf.MediaTypeList;
import com.norronex.epub.parser.opf.Metadata;
import com.norronex.epub.parser.opf.ReferenceList;
import com.norronex.epub.parser.opf.XmlPackageException;
import java.util.HashMap;
import javax.xml.XMLConstants;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The package element of an OPF file: its attributes and its child elements. metadata, manifest
 * and spine are required; guide and bindings may be missing (null).
 */
public class OpfPackage {
	private String version;
	private String uniqueIdentifier;
	private String lang;
	private String dir;
	private Metadata metadata;
	private Manifest manifest;
	private Spine spine;
	private ReferenceList guide;
	private MediaTypeList bindings;
	private HashMap<String, Collection2> collections = new HashMap<String, Collection2>();

	public OpfPackage(Element element) throws XmlPackageException {
		version = readAttribute(element, "version");
		uniqueIdentifier = readAttribute(element, "unique-identifier");
		Node langAttr = element.getAttributes().getNamedItemNS(XMLConstants.XML_NS_URI, "lang");
		lang = langAttr != null ? langAttr.getNodeValue() : readAttribute(element, "lang");
		dir = readAttribute(element, "dir");
		NodeList childNodes = element.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); ++i) {
			Node childNode = childNodes.item(i);
			if (childNode.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			String name = childNode.getLocalName();
			if (name.equals("metadata")) {
				metadata = new Metadata(childNode);
			} else if (name.equals("manifest")) {
				manifest = new Manifest(childNode);
			} else if (name.equals("spine")) {
				spine = new Spine(childNode);
			} else if (name.equals("guide")) {
				guide = new ReferenceList(childNode);
			} else if (name.equals("bindings")) {
				bindings = new MediaTypeList(childNode);
			} else if (name.equals("collection")) {
				Node role = childNode.getAttributes().getNamedItem("role");
				if (role == null || role.getNodeValue().equals("")) {
					throw new XmlPackageException(65794, "ERROR_ATTRIBUTE_NOT_FOUND", "role");
				}
				collections.put(role.getNodeValue(), new Collection2(childNode));
			}
		}
		if (metadata == null) {
			throw new XmlPackageException(65793, "ERROR_ELEMENT_NOT_FOUND", "metadata");
		}
		if (manifest == null) {
			throw new XmlPackageException(65793, "ERROR_ELEMENT_NOT_FOUND", "manifest");
		}
		if (spine == null) {
			throw new XmlPackageException(65793, "ERROR_ELEMENT_NOT_FOUND", "spine");
		}
	}

	private String readAttribute(Element element, String name) {
		Node attr = element.getAttributes().getNamedItem(name);
		return attr == null ? "" : attr.getNodeValue();
	}

	public String getVersion() {
		return version;
	}

	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}

	public String getLang() {
		return lang;
	}

	public String getDir() {
		return dir;
	}

	public Metadata getMetadata() {
		return metadata;
	}

	public Manifest getManifest() {
		return manifest;
	}

	public Spine getSpine() {
		return spine;
	}

	public ReferenceList getGuide() {
		return guide;
	}

	public MediaTypeList getBindings() {
		return bindings;
	}

	public HashMap<String, Collection2> getCollections() {
		return collections;
	}
}
