/*
 * Locates the nav elements under a DOM element by their epub:type attribute in the OPS namespace
 * and wraps the toc, landmarks, page-list and loa ones as NavSection objects. The constructor runs
 * four independent searches, each rescanning every descendant nav, in a fixed order: toc first, so
 * a missing or repeated toc throws before the others are examined. Only toc is required; the other
 * three end as null when absent. Duplicates of toc, landmarks or page-list are rejected, while
 * extra loa entries are ignored.
 */
package com.norronex.epub.parser.ops;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NavContainer {
	private NavSection toc;
	private NavSection landmarks;
	private NavSection pageList;
	private NavSection loa;
	
	public NavSection getToc() { return toc; }
	public NavSection getLoa() { return loa; }
	
	/**
	 * Attributes are matched by this namespace URI plus the local name, so whatever prefix the
	 * document binds to it works.
	 */
	public static final String EPUB_OPS_NAMESPACE_URI = "http://www.idpf.org/2007/ops";
	
	
	public
	NavContainer(Node node) throws XmlNavigationException
	{
		// The cast assumes the caller passes an element node; any other node type fails here with
		// ClassCastException.
		Element e = (Element) node;
		
		toc = findToc(e);
		landmarks = findLandmarks(e);
		pageList = findPageList(e);
		loa = findLoa(e);
	}
	
	private
	NavSection findToc(Element e) throws XmlNavigationException
	{
		// getElementsByTagName returns every descendant nav in document order, not only direct
		// children.
		NodeList nodes = e.getElementsByTagName("nav");
		Node foundNode = null;

		// 찾고자 하는 nav 찾기 (Search target "nav")
		for(int i = 0 ; i < nodes.getLength() ; i++){
										// getNamedItemNS("namespace","attribute name")
			Node nType = nodes.item(i).getAttributes() == null ? null : nodes.item(i).getAttributes().getNamedItemNS(EPUB_OPS_NAMESPACE_URI, "type");
			// A nav without the namespaced type attribute is skipped, so a plain nav never matches
			// any of the four kinds.
			if( nType != null){
				String nVal = nType.getNodeValue();		// "toc" , "landmarks", "page-list", "loa"
				if(nVal.equals("toc")){
					// A second toc is an error rather than a silent override, e.g. two nav
					// elements both typed toc raise code 66308.
					if(foundNode != null)
						throw new XmlNavigationException(66308, "ERROR_NAV_TOC_DUPLICATION");
					foundNode = nodes.item(i);
				}
			}
		}
		// toc is mandatory: with zero matching nav elements the whole container construction fails
		// with 66305.
		if(foundNode == null)
			throw new XmlNavigationException(66305, "ERROR_ELEMENT_NOT_FOUND", "toc");
		
		return new NavSection(foundNode);
	}
	
	private
	NavSection findLandmarks(Element e) throws XmlNavigationException
	{
		NodeList nodes = e.getElementsByTagName("nav");
		Node foundNode = null;
		
		// 찾고자 하는 nav 찾기 (Search target "nav")
		for(int i = 0 ; i < nodes.getLength() ; i++){
								// getNamedItemNS("namespace","attribute name")
			Node nType = nodes.item(i).getAttributes() == null ? null : nodes.item(i).getAttributes().getNamedItemNS(EPUB_OPS_NAMESPACE_URI, "type");
			if( nType != null){
				String nVal = nType.getNodeValue();		// "toc" , "landmarks", "page-list", "loa"
				if(nVal.equals("landmarks")){
					if(foundNode != null)
						throw new XmlNavigationException(66309, "ERROR_NAV_LANDMARKS_DUPLICATION");
					foundNode = nodes.item(i);
				}
			}
		}
		// landmarks should not be required
		
		if(foundNode != null)	return new NavSection(foundNode);
		else					return null;
	}
	
	private
	NavSection findPageList(Element e) throws XmlNavigationException
	{
		NodeList nodes = e.getElementsByTagName("nav");
		Node foundNode = null;
		
		// 찾고자 하는 nav 찾기 (Search target "nav")
		for(int i = 0 ; i < nodes.getLength() ; i++){
								// getNamedItemNS("namespace","attribute name")
			Node nType = nodes.item(i).getAttributes() == null ? null : nodes.item(i).getAttributes().getNamedItemNS(EPUB_OPS_NAMESPACE_URI, "type");
			if( nType != null){
				String nVal = nType.getNodeValue();		// "toc" , "landmarks", "page-list", "loa"
				if(nVal.equals("page-list")){
					if(foundNode != null)
						throw new XmlNavigationException(66310, "ERROR_NAV_PAGELIST_DUPLICATION");
					foundNode = nodes.item(i);
				}
			}
		}
		// page-list should not be required
		if( foundNode != null)
			return new NavSection(foundNode);
		else
			return null;
	}
	
	private
	NavSection findLoa(Element e)  throws XmlNavigationException 
	{
		NodeList nodes = e.getElementsByTagName("nav");
		Node foundNode = null;
		
		// 찾고자 하는 nav 찾기 (Search target "nav")
		for(int i = 0 ; i < nodes.getLength() ; i++){
								// getNamedItemNS("namespace","attribute name")
			Node nType = nodes.item(i).getAttributes() == null ? null : nodes.item(i).getAttributes().getNamedItemNS(EPUB_OPS_NAMESPACE_URI, "type");
			if( nType != null){
				String nVal = nType.getNodeValue();		// "toc" , "landmarks", "page-list", "loa"
				// Unlike the other finders there is no duplicate check: the foundNode test keeps
				// the first loa in document order and ignores later ones.
				if(nVal.equals("loa") && foundNode == null){
					foundNode = nodes.item(i);
				}
			}
		}
		// loa should not be required
		if( foundNode != null )
			return new NavSection(foundNode);
		else
			return null;
	}
	
	
}
