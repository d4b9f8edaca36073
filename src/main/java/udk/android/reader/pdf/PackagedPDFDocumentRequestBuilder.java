/*
 * Builds the package XML that PackagedPDFDocument parses: a root "pgkdoc" element holding one
 * "items" element, to which each add call appends an "item" with src, pageFrom and pageTo
 * attributes. Call add any number of times, then build to serialize the DOM to a string. build
 * does not reset the document, so later adds accumulate and a second build also contains the
 * earlier items.
 */
package udk.android.reader.pdf;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import udk.android.util.CloseUtil;

public class PackagedPDFDocumentRequestBuilder {
    private Document document;
    /**
     * The single parent that every add appends to.
     */
    private Element itemsElement;

    public PackagedPDFDocumentRequestBuilder() throws ParserConfigurationException {
        this.document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        this.document.setXmlVersion("1.0");
        Node pkdoc = this.document.createElement("pgkdoc");
        this.document.appendChild(pkdoc);
        this.itemsElement = this.document.createElement("items");
        pkdoc.appendChild(this.itemsElement);
    }

    public void add(String src, int pageFrom, int pageTo) throws PDFException {
        // Rejects a pageFrom below 1 and reversed ranges; a single page (pageFrom equal to pageTo)
        // is allowed, and src is not checked.
        if (pageFrom < 1 || pageTo < pageFrom) {
            throw new PDFException("Invalid Page Range");
        }

        Element itemElement = this.document.createElement("item");
        itemElement.setAttribute("src", src);
        // Written as decimal strings so that Integer.parseInt in the parser reads them back, e.g.
        // 3 becomes "3".
        itemElement.setAttribute("pageFrom", "" + pageFrom);
        itemElement.setAttribute("pageTo", "" + pageTo);
        this.itemsElement.appendChild(itemElement);
    }

    public String build() throws TransformerException {

        StringWriter writer = null;
        try {
            writer = new StringWriter();
            // The no-argument Transformer copies the DOM unchanged; the ENCODING property only
            // sets the encoding named in the XML declaration, since the StringWriter holds
            // characters.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(new DOMSource(document), new StreamResult(writer));
            writer.flush();
            return writer.toString();
        } finally {
            // The string is already taken before this runs; closing a StringWriter leaves its
            // content intact.
            CloseUtil.close(writer);
        }
    }

}
