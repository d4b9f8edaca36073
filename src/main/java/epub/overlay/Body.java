/*
 * Parses a body element into its id, its epub-namespace textref and type attributes, and lists of
 * its direct par and seq children. Each child is built eagerly, so any failure in a nested Par or
 * Seq surfaces from this constructor. OverlayDocument.getAllPars reads the two lists to flatten
 * every par.
 */
package epub.overlay;

import java.util.ArrayList;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Body
{
	private Element element;

	public String id;
	public String textref;
	public String type;
	public ArrayList<Par> pars;
	public ArrayList<Seq> seqs;

	
	public Body(Node node)
	{
		if (node.getNodeType() == Node.ELEMENT_NODE)
			element = (Element)node;
		
		id = readId();
		textref = readTextRef();
		type = readType();

		// These must run before validate, which checks both lists.
		pars = readPars();
		seqs = readSeqs();

		validate();
	}

	private ArrayList<Par> readPars()
	{
		ArrayList<Par> result = new ArrayList<Par>();

		// getChildNodes gives direct children only, so pars inside a seq are left to that Seq.
		// Names match case-insensitively.
		NodeList nodeList = element.getChildNodes();

		for (int i = 0; i < nodeList.getLength(); i++)
		{
			if (nodeList.item(i).getNodeName().equalsIgnoreCase("par"))
				result.add(new Par(nodeList.item(i)));
		}

		return result;
	}

	private ArrayList<Seq> readSeqs()
	{
		ArrayList<Seq> result = new ArrayList<Seq>();

		NodeList nodeList = element.getChildNodes();

		for (int i = 0; i < nodeList.getLength(); i++)
		{
			if (nodeList.item(i).getNodeName().equalsIgnoreCase("seq"))
				result.add(new Seq(nodeList.item(i)));
		}

		return result;
	}

	private String readId()
	{
		String result = element.getAttribute("id");
		
		if (result == null)
			result = "";
		
		return result;
	}

	private String readTextRef()
	{
		// An absent textref yields an empty string here, whereas Seq rejects it.
		Attr attr = element.getAttributeNodeNS("http://www.idpf.org/2007/ops", "textref");

		if (attr == null)
			return "";

		return attr.getNodeValue();
	}

	private String readType()
	{
		Attr attr = element.getAttributeNodeNS("http://www.idpf.org/2007/ops", "type");
		
		if (attr == null)
			return "";
		
		return attr.getNodeValue();
	}
	
	private void validate()
	{
		// A body with neither a par nor a seq throws NullPointerException, so callers never see
		// both lists empty.
		boolean noChildren = (pars.size() <= 0) && (seqs.size() <= 0);
		
		if (noChildren)
			throw new NullPointerException();
	}
	
	public ArrayList<Par> getPars()
	{
	    return pars;
	}
	
	public ArrayList<Seq> getSeqs()
	{
	    return seqs;
	}
	
	/**
	 * Uses the same direct children and case-insensitive match as readPars and readSeqs, and stops
	 * at the first hit.
	 */
	public boolean hasChild(String name)
    {
        boolean result = false;

        NodeList nodeList = element.getChildNodes();

        for (int i = 0; i < nodeList.getLength(); i++)
        {
            if (nodeList.item(i).getNodeName().equalsIgnoreCase(name))
            {
                result = true;
                break;
            }
        }

        return result;
    }

}
