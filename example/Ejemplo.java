import java.io.StringWriter;
import java.util.Arrays;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import n38.utils.XlnetsUtils;
import n38a.exe.N38APISesion;
import n38c.exe.N38API;
import n38c.exe.N38Estructura;

import org.springframework.mock.web.MockHttpServletRequest;
import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpServer;

/**
 * Ejemplo: lo que hace una aplicacion web con la API N38, contra el sustituto de XLNetS de stubs/
 */
public class Ejemplo {

	public static void main(String[] args) throws Exception {
		HttpServer servidor = XlnetsServidor.arrancar();
		try {
			MockHttpServletRequest request = new MockHttpServletRequest();
			// This attribute is the session id that N38API reads; without it the session items
			// come back as an error element instead of data.
			request.setAttribute("XLNetsIdSesion", "sesion-ejemplo");
			N38API api = new N38API(request);
			N38Estructura estructura = new N38Estructura();
			// The "01" entry matches the "01" suffix used by the file-backed lookups below.
			estructura.setUidEntrada("01");

			imprimir("n38ItemSesion()", api.n38ItemSesion());
			// This overload returns a String array rather than a Document, so Arrays.toString
			// prints it; with no session it returns null and prints "null".
			System.out.println("n38ItemSesion(\"n38UidSesion\"): " + Arrays.toString(api.n38ItemSesion("n38UidSesion")));
			imprimir("n38ItemSeguridad", api.n38ItemSeguridad("ITEM_EJEMPLO"));
			imprimir("n38ItemGrupoPuestos", api.n38ItemGrupoPuestos("GRUPO_EJEMPLO"));
			imprimir("n38ItemPuestoGrupos", api.n38ItemPuestoGrupos("PUESTO_EJEMPLO"));
			imprimir("n38ItemObtenerPuestos", api.n38ItemObtenerPuestos("PUESTOS_EJEMPLO"));
			imprimir("n38ItemObtenerAutorizacion(\"01\")", api.n38ItemObtenerAutorizacion("01"));
			imprimir("n38ItemObtenerPersonas(\"01\")", api.n38ItemObtenerPersonas("01"));
			imprimir("n38ItemOrganizacion(01)", api.n38ItemOrganizacion(estructura));
			imprimir("n38ItemObtenerEdificios(\"01\")", api.n38ItemObtenerEdificios("01"));
			// N38APISesion needs no request; for "V55" it returns a session whose n38UidSesion is
			// "v55-sesion-app".
			imprimir("n38APISesionCrearApp", new N38APISesion().n38APISesionCrearApp("V55"));
			System.out.println("getTokenAplicacion: " + XlnetsUtils.getTokenAplicacion("V55"));
		} finally {
			// A delay of 0 closes the server without waiting for open exchanges.
			servidor.stop(0);
		}
	}

	private static void imprimir(String nombre, Document doc) throws Exception {
		StringWriter xml = new StringWriter();
		// An identity Transformer writes the DOM tree as text, with no stylesheet.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml));
		System.out.println(nombre + ": " + xml);
	}
}
