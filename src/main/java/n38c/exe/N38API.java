/*
 * Answers security, organisation and session queries as DOM documents. The request constructor
 * reads the XLNetsIdSesion attribute, clears the XLNets cache and stores the id through
 * XlnetsUtils. The session-based methods later read that id back, wrap it in a new
 * XLNetsSesionBean and delegate to XlnetsUtils, so they depend on that id being set first. The
 * other methods load a classpath XML whose name is a fixed prefix plus a suffix, with
 * n38c/exe/warning.xml as fallback.
 */
package n38c.exe;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;

import n38.utils.XLNetsSesionBean;
import n38.utils.XlnetsUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class N38API {

	Log log = LogFactory.getLog(N38API.class);

	// Objeto request de la interfaz llamante del cliente
	private HttpServletRequest request;

	// Ruta del XML con la sesion del usuario conectado
	private String rutaXmlSesionUsuario = null;

	public N38API(HttpServletRequest req) {
		String sIdSesion;
		sIdSesion = (String) req.getAttribute("XLNetsIdSesion");
		System.out.println("ID session "+sIdSesion);

		// The cache is cleared before the new id is stored, so later calls read this request's id
		// through XlnetsUtils.getIdSesion.
		XlnetsUtils.destruirCacheXLNets();
		
		XlnetsUtils.setIdSesion(sIdSesion);
		
		request = null;
		rutaXmlSesionUsuario = null;
		request = req;

	}

	/**
	 * The argument is not stored and no session id is set, so session methods use whatever id
	 * XlnetsUtils already holds.
	 */
	public N38API(Document req) {

		request = null;
		rutaXmlSesionUsuario = null;
	}

	// INTERFAZ
	public Document n38ItemSeguridad(String parametro) {
		
		// Obtenemos XLNetsSesionBean
		System.out.println("N38API.n38ItemSeguridad()"+parametro);
		log.debug("N38API.n38ItemSeguridad()"+parametro);
		// A new bean is built from the current id on every call; nothing is kept in this object
		// between calls.
		XLNetsSesionBean xNetsSesionBean = getXLNetsSesionBean(XlnetsUtils.getIdSesion());

		return XlnetsUtils.getItemSeguridad(xNetsSesionBean, parametro);
	}

	// INTERFAZ
	public Document n38ItemGrupoPuestos(String grupoPuestos) {
		log.debug("N38API.n38ItemGrupoPuestos()" + grupoPuestos);
		// Obtenemos XLNetsSesionBean
		XLNetsSesionBean xNetsSesionBean = getXLNetsSesionBean(XlnetsUtils.getIdSesion());
		return XlnetsUtils.n38ItemGrupoPuestos(xNetsSesionBean, grupoPuestos);
	}

	// INTERFAZ
	public Document n38ItemPuestoGrupos(String puesto) {

		log.debug("N38API.n38ItemPuestoGrupos()" + puesto);
		// Obtenemos XLNetsSesionBean
		XLNetsSesionBean xNetsSesionBean = getXLNetsSesionBean(XlnetsUtils.getIdSesion());
		return XlnetsUtils.n38ItemPuestoGrupos(xNetsSesionBean, puesto);
	}

	// INTERFAZ
	public Document n38ItemObtenerAutorizacion(String sufijo) {
		// Example: sufijo "01" loads n38c/exe/obtenerAutorizacion01.xml. A null sufijo is
		// concatenated as "null", giving obtenerAutorizacionnull.xml, which falls back to
		// warning.xml if no such resource exists.
		return getFichero("n38c/exe/obtenerAutorizacion" + sufijo + ".xml");
	}

	// INTERFAZ
	public Document n38ItemObtenerPuestos(String puestos) {

		log.debug("N38API.n38ItemObtenerPuestos()" + puestos);
		// Obtenemos XLNetsSesionBean
		XLNetsSesionBean xNetsSesionBean = getXLNetsSesionBean(XlnetsUtils.getIdSesion());
		return XlnetsUtils.n38ItemObtenerPuestos(xNetsSesionBean, puestos);
	}

	// INTERFAZ
	public Document n38ItemObtenerPersonas(String sufijo) {
		return getFichero("n38c/exe/obtenerPersonas" + sufijo + ".xml");
	}

	// INTERFAZ
	public Document n38ItemOrganizacion(N38Estructura n38Estructura) {
		// The structure's entry uid is the suffix; a null n38Estructura throws
		// NullPointerException before any loading.
		return getFichero("n38c/exe/organizacion" + n38Estructura.getUidEntrada() + ".xml");
	}

	// INTERFAZ
	public Document n38ItemObtenerEdificios(String sufijo) {
		return getFichero("n38c/exe/edificios" + sufijo + ".xml");
	}

	// INTERFAZ
	public Document n38ItemSesion() {

		log.debug("N38API.n38ItemSesion()");
		System.out.println("N38API.n38ItemSesion()");
		
		// Obtenemos XLNetsSesionBean
		XLNetsSesionBean xNetsSesionBean = getXLNetsSesionBean(XlnetsUtils.getIdSesion());
		return XlnetsUtils.getXMLSesion(xNetsSesionBean);
	}

	// INTERFAZ
	// Devuelve un vector con el contenido de todos los elementos obtenidos
	public String[] n38ItemSesion(String parametro) {

		// Unlike the no-argument overload, this returns the values of one session parameter
		// instead of the whole document.
		XLNetsSesionBean xlnetsSesionBean = getXLNetsSesionBean(
				XlnetsUtils.getIdSesion());
		// se obtiene el xml con los parametros de sesion
		Document xml = XlnetsUtils.getXMLSesion(xlnetsSesionBean);
		// se genera el xpath para obtener el parametro
		StringBuffer xpathBuffer = new StringBuffer();
		// parametro is placed inside a quoted XPath literal without escaping, so a value
		// containing an apostrophe breaks the expression.
		xpathBuffer.append("/n38/elementos/elemento/parametro[normalize-space(@id)='").append(parametro).append("']");
		String[] elementos = null;
		try {
			NodeList nl = XPathAPI.selectNodeList(xml, xpathBuffer.toString());
			int numItem = nl.getLength();
			// With no match the result stays null rather than an empty array, so callers must
			// check for null.
			if (numItem != 0) {
				elementos = new String[numItem];
				for (int i = 0; i < numItem; i++) {
					Node nd = nl.item(i);
					// The value is the text two levels below each matched parametro, e.g.
					// <parametro id="x"><v>abc</v></parametro> gives "abc". A parametro without
					// that nesting causes a NullPointerException, which the TransformerException
					// catch does not handle.
					elementos[i] = nd.getFirstChild().getFirstChild().getNodeValue();
				}
			} else {
				log.error("No se ha podido obtener el par\u00e1metro " + parametro + " del XML de Sesi\u00f3n");
			}
		} catch (TransformerException e) {
			log.error("Se ha producido un error al obtener el parametro " + parametro + "del XML de Sesion");
			log.error(e);
		}
		// Null here means either no matching parameter or an XPath evaluation error.
		return elementos;
	}

	// Carga el XML del classpath; si falla, carga el XML de aviso
	private Document getFichero(String nombre) {
		DocumentBuilderFactory dbf = null;
		DocumentBuilder db = null;
		Document doc = null;

		try {
			dbf = DocumentBuilderFactory.newInstance();
			db = dbf.newDocumentBuilder();

			doc = db.parse(Thread.currentThread().getContextClassLoader()
					.getResourceAsStream(nombre));
		} catch (Exception e) {
			// Any failure, such as a missing resource or a parse error, triggers loading
			// warning.xml with a fresh factory. If that also fails, doc is null.
			dbf = DocumentBuilderFactory.newInstance();
			try {
				db = dbf.newDocumentBuilder();
				doc = db.parse(Thread.currentThread().getContextClassLoader()
						.getResourceAsStream("n38c/exe/warning.xml"));
			} catch (Exception e1) {
			}
		}
		return doc;
	}

	private XLNetsSesionBean getXLNetsSesionBean(String id)
	{
		return new XLNetsSesionBean(id);
	}

	private String getRutaXMLSesion() {
		if (rutaXmlSesionUsuario == null) {
			rutaXmlSesionUsuario = N38SesionesUsuarios.getRutaXmlSesionUsuario();
		}

		return rutaXmlSesionUsuario;
	}
}
