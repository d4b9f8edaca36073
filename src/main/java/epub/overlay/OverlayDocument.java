/*
 * Loads an overlay XML file into a DOM, builds the OverlayRoot tree from its document element, and
 * flattens every par in the body into one list. All parsing happens in the constructor, so
 * getAllPars can be called straight afterwards. getAllPars takes the body's direct pars first,
 * then walks each seq depth-first through collectPars. Each seq adds its own pars before those of
 * its nested seqs.
 */
package epub.overlay;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class OverlayDocument
{
    
    private OverlayRoot root;
    
    
    /**
     * Parse errors are rethrown as unchecked exceptions, so root is never left null. Exceptions
     * from OverlayRoot propagate to the caller.
     */
    public OverlayDocument(String path)
    {
        try
        {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            // The getAttributeNodeNS lookups in Body, Seq and Par rely on namespace information,
            // which only a namespace-aware parse records.
            docFactory.setNamespaceAware(true);
            // With these features off, the parser does not load external entities or an external
            // DTD while reading the file.
            disableFeature(docFactory, "http://xml.org/sax/features/external-general-entities");
            disableFeature(docFactory, "http://xml.org/sax/features/external-parameter-entities");
            disableFeature(docFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

            org.w3c.dom.Document doc = docBuilder.parse(new File(path));
            
            org.w3c.dom.Element element = doc.getDocumentElement();
            root = new OverlayRoot(element);
        } 
        catch (ParserConfigurationException e)
        {
            throw new IllegalStateException("Cannot create XML parser", e);
        }
        catch (SAXException e)
        {
            throw new IllegalArgumentException("Overlay is not well-formed XML: " + path, e);
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException("Cannot read overlay: " + path, e);
        }       
        
    }
    
    private static void disableFeature(DocumentBuilderFactory factory, String feature)
    {
        try
        {
            factory.setFeature(feature, false);
        }
        catch (ParserConfigurationException e)
        {
            // parser does not know this feature; keep its default
        }
    }
    
    private void collectPars(Seq seq, ArrayList<Par> target)
    {
        if (seq.hasChild("par"))
            for (int i = 0; i < seq.getPars().size(); i++)
                target.add(seq.getPars().get(i));
        
        if (seq.hasChild("seq"))
            for (int i = 0; i < seq.getSeqs().size(); i++)
                collectPars(seq.getSeqs().get(i), target);
    }

    
    public ArrayList<Par> getAllPars()
    {
        ArrayList<Par> result = new ArrayList<Par>();
        
        Body body = root.getBody();
        
        // Example: a body holding par A, then seq S with par B, then par C yields A, C, B, because
        // direct pars are added before any seq's pars.
        if (body.hasChild("par"))
            for (int i = 0; i < body.getPars().size(); i++)
                result.add(body.getPars().get(i));
        
        if (body.hasChild("seq"))
            for (int i = 0; i < body.getSeqs().size(); i++)
                collectPars(body.getSeqs().get(i), result);
        
        return result;
    }
    
    
}
