/*
 * Checks the items that N38API and N38APISesion read from the classpath, so no XLNetS substitute
 * is started here. Each lookup is identified by the name of the first child of its root. An
 * unknown suffix gives a warning instead of a failure.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import n38a.exe.N38APISesion;
import n38c.exe.N38API;
import n38c.exe.N38Estructura;

import org.apache.xpath.XPathAPI;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.w3c.dom.Document;

/**
 * Pruebas de los items que N38API y N38APISesion leen del classpath
 */
class N38APIFicherosTest {

	private N38API crearApi() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setAttribute("XLNetsIdSesion", "sesion-ficheros");
		return new N38API(request);
	}

	private static String primerElemento(Document doc) {
		// This takes the first child node, not the first element, so the resource XML must have no
		// whitespace between the root and its first element; otherwise the name is "#text".
		return doc.getDocumentElement().getFirstChild().getNodeName();
	}

	@Test
	void cadaItemDevuelveSuFichero() {
		N38API api = crearApi();
		N38Estructura estructura = new N38Estructura();
		estructura.setUidEntrada("01");
		assertEquals("obtenerAutorizacion", primerElemento(api.n38ItemObtenerAutorizacion("01")));
		assertEquals("obtenerPersonas", primerElemento(api.n38ItemObtenerPersonas("01")));
		assertEquals("edificios", primerElemento(api.n38ItemObtenerEdificios("01")));
		assertEquals("organizacion", primerElemento(api.n38ItemOrganizacion(estructura)));
	}

	@Test
	void sufijoSinFicheroDevuelveWarning() {
		// No file exists for suffix "99", so the result holds an "aviso" element instead of
		// throwing.
		assertEquals("aviso", primerElemento(crearApi().n38ItemObtenerPersonas("99")));
	}

	@Test
	void crearAppDevuelveSesionV55() throws Exception {
		Document sesion = new N38APISesion().n38APISesionCrearApp("V55");
		// The XPath picks the n38UidSesion value inside the element whose subtipo is N38Sesion.
		assertEquals("v55-sesion-app", XPathAPI.eval(sesion,
				"/n38/elementos/elemento[@subtipo='N38Sesion']/parametro[@id='n38UidSesion']/valor").str());
	}
}
