package n38.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Clase de utilidades para tratar los XML devueltos por XLNetS
 */
public class XmlUtils {

	/**
	 * Only static helpers, so no instances.
	 */
	private XmlUtils() {
	}

	/**
	 * Crea un Document DOM a partir de un stream con XML
	 * @param stream
	 * @return Document con el XML leido
	 */
	public static Document fncCrearDoc(InputStream stream) throws ParserConfigurationException, SAXException, IOException {
		// The default factory is not namespace aware, so XPath on these documents matches
		// unprefixed names.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
	}

	/**
	 * Devuelve los nodos que selecciona una expresion XPath sobre un texto XML
	 * @param xml texto XML
	 * @param xpath expresion XPath
	 * @return NodeList con los nodos seleccionados
	 */
	public static NodeList selectNodeList(String xml, String xpath) throws TransformerException, ParserConfigurationException, SAXException, IOException {
		// Each call parses the text again, so selecting twice from the same XML parses it twice.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		return XPathAPI.selectNodeList(doc, xpath);
	}
}
