import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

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

	private static N38API crearApi(String idSesion) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		if (idSesion != null) {
			request.setAttribute("XLNetsIdSesion", idSesion);
		}
		return new N38API(request);
	}

	private static String valor(Document doc, String id) throws Exception {
		return XPathAPI.eval(doc, "/n38/elementos/elemento/parametro[@id='" + id + "']/valor").str();
	}

	@Test
	void itemSeguridadSeGuardaEnCache() throws Exception {
		N38API api = crearApi("sesion-seguridad");
		Document item = api.n38ItemSeguridad("ITEM_SEGURIDAD_1");
		assertEquals("ITEM_SEGURIDAD_1", valor(item, "OBJSEGURIDAD"));
		assertSame(item, api.n38ItemSeguridad("ITEM_SEGURIDAD_1"));
	}

	@Test
	void itemsDePuestosDevuelvenSuParametro() throws Exception {
		N38API api = crearApi("sesion-puestos");
		assertEquals("GRUPO_1", valor(api.n38ItemGrupoPuestos("GRUPO_1"), "GRUPOPUESTOS"));
		assertEquals("PUESTO_1", valor(api.n38ItemPuestoGrupos("PUESTO_1"), "PUESTO"));
		assertEquals("PUESTOS_1", valor(api.n38ItemObtenerPuestos("PUESTOS_1"), "PUESTOS"));
	}

	@Test
	void sesionDevuelveElIdDelRequest() {
		assertArrayEquals(new String[] {"sesion-usuario"}, crearApi("sesion-usuario").n38ItemSesion("n38UidSesion"));
	}

	@Test
	void sinIdSesionNoHaySesion() {
		N38API api = crearApi(null);
		Document sesion = api.n38ItemSesion();
		assertEquals("error", sesion.getDocumentElement().getNodeName());
		assertNotSame(sesion, api.n38ItemSesion());
		assertNull(api.n38ItemSesion("n38UidSesion"));
	}

	@Test
	void tokenDeAplicacion() {
		assertEquals("n38token-APLIC1", XlnetsUtils.getTokenAplicacion("APLIC1"));
		assertNull(XlnetsUtils.getTokenAplicacion(""));
	}
}
