package n38.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Clase de utilidades para llamar a Servlets de XLNetS
 */
public class XlnetsUtils {
	private static final Log log = LogFactory.getLog(XlnetsUtils.class);
	
	//Nombre de los objetos cookie que se devuelven tras abrir la sesión contra el servidor de XLNets
	private static final String COOKIE_PARAM_N38_UID_SESION = "n38UidSesion";
	private static final String COOKIE_PARAM_N38_DOMINIO_UID = "n38DominioUid";
	private static final String COOKIE_PARAM_N38_UID_SESION_GLOBAL = "n38UidSesionGlobal";
	private static final String COOKIE_PARAM_N38_UID_SISTEMAS_XLNETS = "n38UidSistemasXLNetS";
	
	//Valores de los objetos cookies
	private static final String COOKIE_VALUE_N38_UID_SESION = "n38UidSesion";
	private static final String COOKIE_VALUE_N38_DOMINIO_UID = "D0_Intranet20";
	private static final String COOKIE_VALUE_N38_UID_SESION_GLOBAL = "desarrollo-produccion-";
	private static final String COOKIE_VALUE_N38_UID_SISTEMAS_XLNETS = "desarrollo-produccion";
	
	//Nombres y valores de las propiedades de la cabecera
	private static final String PARAM_NAME_COOKIE = "Cookie";
	private static final String PARAM_NAME_HOST = "Host";
	private static final String PARAM_VALUE_HOST = "xlnets.servicios.intranet.example";
	
	/**
	 * Objeto para almacenar los tokens de aplicación para un servicio de Servlets de la APISesion de XLNetS
	 */
	private static Map tokens = Collections.synchronizedMap(new HashMap(1));
	
	/**
	 * Identificador de sesión de XLNetS
	 */
	private static String idSesion;
	
	/**
	 * XML con los datos de cada sesión de XLNetS, almacenados en un Map por las cookies de la sesión
	 */
	private static Map xmlSesion = Collections.synchronizedMap(new HashMap());
	
	/**
	 * XML con los datos de cada item de seguridad, almacenados en un Map
	 */
	private static Map xmlItemSeguridad = Collections.synchronizedMap(new HashMap());
	
	/**
	 * XML con los datos de cada grupo de puestos, almacenados en un Map
	 */
	private static Map xmlGrupoPuestos = Collections.synchronizedMap(new HashMap());
	
	/**
	 * XML con los datos de los grupos de puestos asociados a cada puesto, almacenados en un Map
	 */
	private static Map xmlPuestoGrupos = Collections.synchronizedMap(new HashMap());
	
	/**
	 * XML con el resultado de obtener los puestos, almacenados en un Map
	 */
	private static Map xmlObtenerPuestos = Collections.synchronizedMap(new HashMap());
	
	/**
	 * Private so the class is used only through its static methods and shared caches.
	 */
	private XlnetsUtils() {
	}
	
	/**
	 * Almacena el identificador de la sesion 
	 * @param id
	 */
	public static void setIdSesion(String id) {
		idSesion = id;
	}
	 

	/**
	 * Devuelve el identificador de la sesion 
	 */
	public static String getIdSesion() {
		return idSesion;
	}

	/**
	 * Devuelve el token de aplicación de un servlet de XLNets
	 * @param codAplic
	 * @return token de aplicación
	 */
	public static String getTokenAplicacion(String codAplic) {
		// A failed request leaves null, so a later call for the same codAplic asks again.
		if (tokens.get(codAplic) == null) {
			tokens.put(codAplic, obtenerTokenAplicacion(codAplic));
		}
		return (String) tokens.get(codAplic);
	}

	public static Document getXMLSesion(XLNetsSesionBean xlNetsSesionBean) {
		// The session XML is cached per session, keyed by the bean's cookies.
		String clave = xlNetsSesionBean.getSesionCokies();
		Object xmlCache = xmlSesion.get(clave);
		if (xmlCache instanceof Document) {
			//Devuelve el XML almacenado en la cache
			System.out.println("Devolviendo XMLSesion almacenada");
			return (Document) xmlCache;
		} else {
			System.out.println("Devolviendo XMLSesion mediante petición a XLNets");
			//Obtiene el XML invocando la URL de recuperación del XML de sesión de XLNets		
			Map mapaParametrosHeader = new HashMap();
			
			mapaParametrosHeader.put(PARAM_NAME_COOKIE, xlNetsSesionBean.getSesionCokies());
			
			Document xml = realizarPeticionURL(XLNetsSesionBean.RUTA_SERVICIOS_XLNETS_XML_SESION, mapaParametrosHeader);
			//Almacena el XML de sesión en la cache sólo cuando contenga el nodo n38
			try {
				// The XML is cached only if its root is n38. Otherwise it is still returned, so
				// callers may receive an unrecognised document or null.
				if (xml instanceof Document) {
					NodeList nodeList = XPathAPI.selectNodeList(xml, "/n38");
					if (nodeList.getLength() == 0) {
						log.error("No se ha podido recuperar el XML de sesion ");
					} else {
						xmlSesion.put(clave, xml);
					}
				} else {
					log.error("No se ha podido recuperar el XML de sesion ");				
				}
			} catch (TransformerException e) {
				log.error("No se ha podido recuperar el XML de sesion ");
				e.printStackTrace();
			}
			return xml;		
		}
	}
		
	/**
	 * Metodo para recuperar los datos del item de seguridad
	 * @param xlNetsSesionBean
	 * @param itemSeguridad
	 * @return XML del item de seguridad
	 */
	public static Document getItemSeguridad(XLNetsSesionBean xlNetsSesionBean, String itemSeguridad) {
		System.out.println("XlnetsUtils.getItemSeguridad()");
		// Cached per session and item in a static map. Failed lookups are not stored, so they are
		// requested again on the next call.
		List clave = claveCache(xlNetsSesionBean, itemSeguridad);
		Object xmlCache = xmlItemSeguridad.get(clave);
		if (xmlCache instanceof Document) {
			System.out.println(new StringBuffer("Devolviendo XML del item de seguridad ").append(itemSeguridad).append(" almacenado").toString());
			return (Document) xmlCache;
		} else {
			System.out.println(new StringBuffer("Devolviendo XML del item de seguridad ").append(itemSeguridad).append(" mediante petición a XLNets").toString());
			//Obtiene el XML invocando la URL de recuperación de la seguridad del item
			Map mapaParametrosHeader = new HashMap();
			Map mapaParametrosRequest = new HashMap();
			
			mapaParametrosHeader.put(PARAM_NAME_COOKIE, xlNetsSesionBean.getSesionCokies());
			
			mapaParametrosRequest.put(XLNetsSesionBean.PARAMETRO_REQUEST_OBJ_SEGURIDAD, itemSeguridad);
			mapaParametrosRequest.put(XLNetsSesionBean.PARAMETRO_REQUEST_SEGURIDAD, XLNetsSesionBean.VALOR_PARAMETRO_SEGURIDAD);
			
			Document xml = realizarPeticionURL(XLNetsSesionBean.RUTA_SERVICIOS_XLNETS_ITEM_SEGURIDAD, mapaParametrosHeader, mapaParametrosRequest);
			//Almacena el XML del objeto de seguridad en la cache sólo cuando contenga un contenido válido
			try {
				if (xml instanceof Document) {
					NodeList nodeList = XPathAPI.selectNodeList(xml, "/n38");
					if (nodeList.getLength() == 0) {
						log.error(new StringBuffer("No se ha podido recuperar un XML válido para el objeto de seguridad ").append(itemSeguridad).toString());
					} else {
						xmlItemSeguridad.put(clave, xml);
					}
				} else {				
					log.error(new StringBuffer("No se ha podido recuperar un XML válido para el objeto de seguridad ").append(itemSeguridad).toString());
				}
			} catch (TransformerException e) {
				log.error(new StringBuffer("No se ha podido recuperar un XML válido para el objeto de seguridad ").append(itemSeguridad).toString());
				e.printStackTrace();
			}
			return xml;			
		}
	}
	
	/**
	 * Metodo para recuperar los datos del grupo de puestos
	 * @param xlNetsSesionBean
	 * @param param
	 * @return XML del grupo de puestos
	 */
	public static Document n38ItemGrupoPuestos(XLNetsSesionBean xlNetsSesionBean, String param) {
		log.debug("XlnetsUtils.n38ItemGrupoPuestos()");
		// Same cache pattern as getItemSeguridad, keyed by session and param. This map is not
		// cleared by destruirCacheXLNets.
		List clave = claveCache(xlNetsSesionBean, param);
		Object xmlCache = xmlGrupoPuestos.get(clave);
		if (xmlCache instanceof Document) {
			return (Document) xmlCache;
		} else {
			//Obtiene el XML invocando la URL de recuperación del grupo de puestos
			Map mapaParametrosHeader = new HashMap();
			Map mapaParametrosRequest = new HashMap();
			
			mapaParametrosHeader.put(PARAM_NAME_COOKIE, xlNetsSesionBean.getSesionCokies());
			
			mapaParametrosRequest.put(XLNetsSesionBean.PARAMETRO_REQUEST_GRUPO_PUESTOS, param);
			mapaParametrosRequest.put(XLNetsSesionBean.PARAMETRO_REQUEST_GRUPO_PUESTOS_DESCRIPCION, XLNetsSesionBean.VALOR_REQUEST_GRUPO_PUESTOS_DESCRIPCION);
			
			Document xml = realizarPeticionURL(XLNetsSesionBean.RUTA_SERVICIOS_XLNETS_GRUPO_PUESTOS, mapaParametrosHeader, mapaParametrosRequest);
			//Almacena el XML en la cache sólo cuando contenga el nodo n38
			try {
				if (xml instanceof Document) {
					NodeList nodeList = XPathAPI.selectNodeList(xml, "/n38");
					if (nodeList.getLength() == 0) {
						log.error(new StringBuffer("No se ha podido recuperar un XML válido para el grupoPuestos ").append(param).toString());
					} else {
						xmlGrupoPuestos.put(clave, xml);
					}
				} else {				
					log.error(new StringBuffer("No se ha podido recuperar un XML válido para el grupoPuestos ").append(param).toString());
				}
			} catch (TransformerException e) {
				log.error(new StringBuffer("No se ha podido recuperar un XML válido para el grupoPuestos ").append(param).toString());
				e.printStackTrace();
			}
			return xml;			
		}
	}
	
	/**
	 * Metodo para obtener los grupos de pertenencia a un puesto
	 * @param xlNetsSesionBean
	 * @param param
	 * @return XML con los grupos del puesto
	 */
	public static Document n38ItemPuestoGrupos(XLNetsSesionBean xlNetsSesionBean, String param) {
		log.debug("XlnetsUtils.n38ItemPuestoGrupos()");
		// Cached per session and puesto in a static map that lives for the life of the class. Only
		// responses rooted at n38 are stored.
		List clave = claveCache(xlNetsSesionBean, param);
		Object xmlCache = xmlPuestoGrupos.get(clave);
		if (xmlCache instanceof Document) {
			return (Document) xmlCache;
		} else {
			//Obtiene el XML invocando la URL de recuperación de los grupos del puesto
			Map mapaParametrosHeader = new HashMap();
			Map mapaParametrosRequest = new HashMap();
			
			mapaParametrosHeader.put(PARAM_NAME_COOKIE, xlNetsSesionBean.getSesionCokies());
			
			mapaParametrosRequest.put(XLNetsSesionBean.PARAMETRO_REQUEST_PUESTO_GRUPOS, param);
			mapaParametrosRequest.put(XLNetsSesionBean.PARAMETRO_REQUEST_PUESTO_GRUPOS_DESCRIPCION, XLNetsSesionBean.VALOR_REQUEST_PUESTO_GRUPOS_DESCRIPCION);
			
			Document xml = realizarPeticionURL(XLNetsSesionBean.RUTA_SERVICIOS_XLNETS_PUESTO_GRUPOS, mapaParametrosHeader, mapaParametrosRequest);
			//Almacena el XML en la cache sólo cuando contenga el nodo n38
			try {
				if (xml instanceof Document) {
					NodeList nodeList = XPathAPI.selectNodeList(xml, "/n38");
					if (nodeList.getLength() == 0) {
						log.error(new StringBuffer("No se ha podido recuperar un XML válido para el puestoGrupos ").append(param).toString());
					} else {
						xmlPuestoGrupos.put(clave, xml);
					}
				} else {				
					log.error(new StringBuffer("No se ha podido recuperar un XML válido para el puestoGrupos ").append(param).toString());
				}
			} catch (TransformerException e) {
				log.error(new StringBuffer("No se ha podido recuperar un XML válido para el puestoGrupos ").append(param).toString());
				e.printStackTrace();
			}
			return xml;			
		}
	}
	
	/**
	 * Metodo para obtener el resultado del servlet de obtener puestos de XLNetS
	 * @param xlNetsSesionBean
	 * @param param
	 * @return XML con los puestos
	 */
	public static Document n38ItemObtenerPuestos(XLNetsSesionBean xlNetsSesionBean, String param) {
		log.debug("XlnetsUtils.n38ItemPuestoGrupos()");
		// Cached per session and param. A response that is not rooted at n38, or a failed request,
		// is returned but not stored.
		List clave = claveCache(xlNetsSesionBean, param);
		Object xmlCache = xmlObtenerPuestos.get(clave);
		if (xmlCache instanceof Document) {
			return (Document) xmlCache;
		} else {
			//Obtiene el XML invocando la URL de recuperación de los puestos
			Map mapaParametrosHeader = new HashMap();
			Map mapaParametrosRequest = new HashMap();
			
			mapaParametrosHeader.put(PARAM_NAME_COOKIE, xlNetsSesionBean.getSesionCokies());
			
			mapaParametrosRequest.put(XLNetsSesionBean.PARAMETRO_REQUEST_OBTENER_PUESTOS, param);
			mapaParametrosRequest.put(XLNetsSesionBean.PARAMETRO_REQUEST_OBTENER_PUESTOS_DESCRIPCION, XLNetsSesionBean.VALOR_REQUEST_OBTENER_PUESTOS_DESCRIPCION);
			
			Document xml = realizarPeticionURL(XLNetsSesionBean.RUTA_SERVICIOS_XLNETS_OBTENER_PUESTOS, mapaParametrosHeader, mapaParametrosRequest);
			//Almacena el XML en la cache sólo cuando contenga el nodo n38
			try {
				if (xml instanceof Document) {
					NodeList nodeList = XPathAPI.selectNodeList(xml, "/n38");
					if (nodeList.getLength() == 0) {
						log.error(new StringBuffer("No se ha podido recuperar un XML válido para el puesto ").append(param).toString());
					} else {
						xmlObtenerPuestos.put(clave, xml);
					}
				} else {				
					log.error(new StringBuffer("No se ha podido recuperar un XML válido para el puesto ").append(param).toString());
				}
			} catch (TransformerException e) {
				log.error(new StringBuffer("No se ha podido recuperar un XML válido para el puesto ").append(param).toString());
				e.printStackTrace();
			}
			return xml;			
		}
	}
		
	/**
	 * Clave de las caches de items: las cookies de la sesion y el parametro, para que cada sesion
	 * tenga sus propios XML
	 */
	private static List claveCache(XLNetsSesionBean xlNetsSesionBean, String param) {
		return Arrays.asList(new String[] {xlNetsSesionBean.getSesionCokies(), param});
	}

	/**
	 * Metodo para realizar la llamada a una URL de XLNetS y obtener el XML devuelto
	 * @param ruta
	 * @return XML de respuesta o null si falla la llamada
	 */
	private static Document realizarPeticionURL(String ruta, Map headerProperties) {
		return realizarPeticionURL(ruta, headerProperties, null);
	}


	private static Document realizarPeticionURL(String ruta, Map headerProperties, Map requestProperties) {		
		Document doc = null;
		try {
			StringBuffer rutaBuffer = new StringBuffer(ruta);
	        // Parameters are appended as key=value joined by '&', in HashMap iteration order, with
	        // no URL encoding. A null or empty map leaves the path unchanged.
	        if (requestProperties != null && !requestProperties.isEmpty()) {
	        	rutaBuffer.append("?");
	        	boolean primera = true;
	        	Set keys = requestProperties.keySet();
	            Collection values = requestProperties.values();
	            String strKey = null;
	            String strValue = null;
	            Iterator itKeys = keys.iterator();
	            Iterator itValues = values.iterator();
	            while (itKeys.hasNext()) {
	            	strKey = (String)itKeys.next();
	            	// Keys and values are walked with two iterators. This relies on a HashMap's
	            	// keySet() and values() iterating in the same order when the map is not
	            	// modified in between.
	            	strValue = (String)itValues.next();
	            	if (!primera) {
	            		rutaBuffer.append("&");
	            	} else {
	            		primera = false;
	            	}
	            	rutaBuffer.append(strKey).append("=").append(strValue);
	            }
	        }
			URL url = new URL(rutaBuffer.toString());
			URLConnection urlConn = url.openConnection();
			
			// headerProperties must not be null. Every entry becomes a request header, which here
			// is always just Cookie.
			Set keys = headerProperties.keySet();
            Collection values = headerProperties.values();
            String strKey = null;
            String strValue = null;
            Iterator itKeys = keys.iterator();
            Iterator itValues = values.iterator();
            while (itKeys.hasNext()) {
            	strKey = (String)itKeys.next();
            	strValue = (String)itValues.next();
				urlConn.setRequestProperty(strKey, strValue);
            }

			//Establece el proxy durante la conexión y restaura después la configuración anterior
			synchronized(System.getProperties()) {
				String proxySet = System.getProperties().getProperty("http.proxySet");
				String proxyHost = System.getProperties().getProperty("http.proxyHost");
				String proxyPort = System.getProperties().getProperty("http.proxyPort");
				System.getProperties().put("http.proxySet", "true");
				// The proxy is forced for the duration of connect() only. Other threads see it
				// there unless they also lock System.getProperties().
				System.getProperties().put("http.proxyHost", System.getProperty("n38.proxyHost", "172.16.0.9"));
				System.getProperties().put("http.proxyPort", System.getProperty("n38.proxyPort", "1080"));

				try {
					urlConn.connect();
				} finally {
					// Properties that were absent before are restored as "false" or "" rather than
					// removed, so they stay present after the first call.
					if (proxySet != null) {
						System.getProperties().put("http.proxySet", proxySet);
					} else {
						System.getProperties().put("http.proxySet", "false");
					}
					if (proxyHost != null) {
						System.getProperties().put("http.proxyHost", proxyHost);
					} else {
						System.getProperties().put("http.proxyHost", "");
					}
					if (proxyPort != null) {
						System.getProperties().put("http.proxyPort", proxyPort);
					} else {
						System.getProperties().put("http.proxyPort", "");
					}
				}
			}				
			
			// The response is read after the lock is released and the previous proxy settings are
			// restored. Any failure in building the URL, connecting or parsing is caught below and
			// returns null.
			doc = XmlUtils.fncCrearDoc(urlConn.getInputStream());
		} catch (Exception e) {			
	        System.err.println(e);
			e.printStackTrace(); 
        }
        return doc;
	}

	/**
	 * Resets only the session id, the session XML and the security item cache. The tokens,
	 * grupo/puesto and puestos maps keep their entries.
	 */
	public static void destruirCacheXLNets() {
		idSesion = null;
		xmlSesion = Collections.synchronizedMap(new HashMap());
		xmlItemSeguridad = Collections.synchronizedMap(new HashMap());
	}	
	
	/**
	 * Solicita a XLNetS el token de una aplicación
	 * @param codAplic
	 * @return token de aplicación o null si no se ha podido obtener
	 */
	private static String obtenerTokenAplicacion(String codAplic) {
		// Posts APLICACION with codAplic to the application login servlet. The token is the whole
		// response body with line breaks removed, and is returned only when the status is 200.
		// Otherwise null is returned.
		System.out.println("XlnetsUtils.obtenerTokenAplicacion()");
		String tokenAplicacion = null;
		HttpClient client = new HttpClient();
		// create the post method for the login servlet
		PostMethod method = new PostMethod("http://xlnets.servicios.intranet.example/n38a/N38servletLoginAplicacion");
		NameValuePair aplic = new NameValuePair("APLICACION", codAplic);
		NameValuePair extra = new NameValuePair("Login+Aplicacion", "Login+Aplicacion");
		NameValuePair[] parametros = {aplic, extra};
		method.setRequestBody(parametros);
		
		try {
			// try the connection
			int statusCode = client.executeMethod(method);
			// if OK...
			if (HttpStatus.SC_OK == statusCode) {
				//Lee el token del cuerpo de la respuesta
				InputStream stream = method.getResponseBodyAsStream();
				InputStreamReader reader = new InputStreamReader(stream);
				BufferedReader bufferedReader = new BufferedReader(reader);
				String linea = bufferedReader.readLine();
				StringBuffer buffer = new StringBuffer();
				while (linea != null) {
					buffer.append(linea);
					linea = bufferedReader.readLine();
				}
				tokenAplicacion = buffer.toString();
				bufferedReader.close();
				reader.close();
				stream.close();
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// release the connection
			method.releaseConnection();
		}
		return tokenAplicacion;
	}

	/**
	 * Reads the n38crearsesionapp parameter of the N38Sesion element. A missing node or any
	 * exception leaves "", which parses to false. Only "true", in any case, gives true.
	 */
	private static boolean isApplicationToken(String xml) {
		String s = "";
		try {
			NodeList selectNodeList = XmlUtils.selectNodeList(xml, "//n38/elementos/elemento[@subtipo=\"N38Sesion\"]/parametro[@id=\"n38crearsesionapp\"]/valor/text()"); 
			Node node = selectNodeList.item(0);
			s = node.getNodeValue();
			System.out.println(new StringBuffer("nodeValue: ").append(s).toString());
		} catch (TransformerException e) {
		} catch (Exception e) {
		}
		return new Boolean(s).booleanValue(); 
	}

	private static String getFichero(String nombre) {
		
		Document document = null;
		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Loads the named resource from the context class loader. If that throws, it falls
			// back to the warning.xml resource, and if that also fails, document stays null.
			document = builder.parse(Thread.currentThread().getContextClassLoader().getResourceAsStream(nombre));
		} catch (Exception e) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		      try {
	      	DocumentBuilder builder = factory.newDocumentBuilder();
		      document = builder.parse(Thread.currentThread().getContextClassLoader().getResourceAsStream("/n38c/exe/warning.xml"));
		      } catch (Exception e1) {
		      }
			} 
		
		return document.getNodeValue();
	}

}
