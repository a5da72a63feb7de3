import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import n38.utils.XLNetsSesionBean;
import n38.utils.XlnetsUtils;
import n38c.exe.N38API;

import org.apache.xpath.XPathAPI;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpServer;

/**
 * Pruebas de las llamadas a XLNetS, contra el sustituto de stubs/. Las caches de XlnetsUtils son
 * estaticas: cada prueba usa su propio parametro.
 */
class N38APIXlnetsTest {

	private static HttpServer servidor;

	@BeforeAll
	static void arrancarXlnets() throws Exception {
		servidor = XlnetsServidor.arrancar();
	}

	@AfterAll
	static void pararXlnets() {
		servidor.stop(0);
	}

	/**
	 * With null the attribute stays unset, giving a request with no session.
	 */
	private static N38API crearApi(String idSesion) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		if (idSesion != null) {
			request.setAttribute("XLNetsIdSesion", idSesion);
		}
		return new N38API(request);
	}

	private static String valor(Document doc, String id) throws Exception {
		// The id is pasted into the XPath, so it must not contain a single quote.
		return XPathAPI.eval(doc, "/n38/elementos/elemento/parametro[@id='" + id + "']/valor").str();
	}

	private static String raiz(Document doc) {
		return doc.getDocumentElement().getNodeName();
	}

	@Test
	void itemSeguridadSeGuardaEnCache() throws Exception {
		N38API api = crearApi("sesion-seguridad");
		Document item = api.n38ItemSeguridad("ITEM_SEGURIDAD_1");
		assertEquals("ITEM_SEGURIDAD_1", valor(item, "OBJSEGURIDAD"));
		// assertSame proves the second call returns the cached Document object, not a new equal
		// one.
		assertSame(item, api.n38ItemSeguridad("ITEM_SEGURIDAD_1"));
		// La cache es de cada sesion: sin sesion no se devuelve el item guardado para otra
		assertEquals("error", raiz(XlnetsUtils.getItemSeguridad(new XLNetsSesionBean(), "ITEM_SEGURIDAD_1")));
	}

	@Test
	void itemsDePuestosDevuelvenSuParametro() throws Exception {
		N38API api = crearApi("sesion-puestos");
		assertEquals("GRUPO_1", valor(api.n38ItemGrupoPuestos("GRUPO_1"), "GRUPOPUESTOS"));
		assertEquals("PUESTO_1", valor(api.n38ItemPuestoGrupos("PUESTO_1"), "PUESTO"));
		assertEquals("PUESTOS_1", valor(api.n38ItemObtenerPuestos("PUESTOS_1"), "PUESTOS"));
		// Las caches de puestos son de cada sesion: sin sesion no se devuelve lo guardado para otra
		N38API sinSesion = crearApi(null);
		assertEquals("error", raiz(sinSesion.n38ItemGrupoPuestos("GRUPO_1")));
		assertEquals("error", raiz(sinSesion.n38ItemPuestoGrupos("PUESTO_1")));
		assertEquals("error", raiz(sinSesion.n38ItemObtenerPuestos("PUESTOS_1")));
	}

	@Test
	void sesionDevuelveElIdDelRequest() throws Exception {
		// One value per matching parameter, here only the request's session id.
		assertArrayEquals(new String[] {"sesion-usuario"}, crearApi("sesion-usuario").n38ItemSesion("n38UidSesion"));
		// Otro usuario con su propio bean no recibe la sesion guardada del anterior
		assertEquals("sesion-otro", valor(XlnetsUtils.getXMLSesion(new XLNetsSesionBean("sesion-otro")), "n38UidSesion"));
	}

	@Test
	void sinIdSesionNoHaySesion() {
		N38API api = crearApi(null);
		Document sesion = api.n38ItemSesion();
		assertEquals("error", sesion.getDocumentElement().getNodeName());
		// The error document is not cached: each call without a session builds a new one.
		assertNotSame(sesion, api.n38ItemSesion());
		// Without a session, asking for a parameter gives null rather than an empty array.
		assertNull(api.n38ItemSesion("n38UidSesion"));
	}

	@Test
	void tokenDeAplicacion() {
		assertEquals("n38token-APLIC1", XlnetsUtils.getTokenAplicacion("APLIC1"));
		// An empty application name gives null instead of a token.
		assertNull(XlnetsUtils.getTokenAplicacion(""));
	}

	@Test
	void servidorCaido() throws Exception {
		// Si no se puede conectar con el proxy, el proxy de XLNetS no se queda en las propiedades del sistema
		String puertoProxy = System.getProperty("n38.proxyPort");
		// Port 1 makes the connection to the proxy fail.
		System.setProperty("n38.proxyPort", "1");
		try {
			// A failed connection yields null, not an exception.
			assertNull(crearApi("sesion-caida").n38ItemSeguridad("ITEM_SEGURIDAD_2"));
		} finally {
			System.setProperty("n38.proxyPort", puertoProxy);
		}
		// http.proxyPort is JVM-wide, so checking it after the call shows the proxy setting was
		// not left behind.
		assertNotEquals("1", System.getProperty("http.proxyPort"));
		// Un login que ha fallado no se guarda: se vuelve a pedir
		servidor.stop(0);
		try {
			assertNull(XlnetsUtils.getTokenAplicacion("APLIC2"));
		} finally {
			// Restarted in finally so @AfterAll can stop it and the remaining tests still have a
			// server.
			servidor = XlnetsServidor.arrancar();
		}
		// The same application now gets its token, so the failed login was not kept in the cache.
		assertEquals("n38token-APLIC2", XlnetsUtils.getTokenAplicacion("APLIC2"));
	}
}
