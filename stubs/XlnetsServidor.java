/*
 * Sustituto sencillo de los servidores de XLNetS para las pruebas y el ejemplo: no es el servicio
 * real. Atiende en 127.0.0.1:80 los servlets que llama n38.utils.XlnetsUtils. Las peticiones GET
 * llegan a traves de el como proxy (n38.proxyHost, n38.proxyPort) y el login de aplicacion por el
 * nombre del servidor, que stubs/hosts apunta a 127.0.0.1.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class XlnetsServidor {

	// Servlets que devuelven un elemento con los parametros de la peticion; su nombre es el subtipo
	private static final String[] SERVLETS_ITEM = {"Seguridad", "GrupoPuestos", "PuestoGrupos", "Puestos"};

	/**
	 * Arranca el sustituto en 127.0.0.1:80
	 * @return servidor arrancado, que se para con stop(0)
	 */
	public static HttpServer arrancar() throws IOException {
		HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		servidor.createContext("/n38a/N38servletSesionAPISesion.servPru",
				intercambio -> responderXml(intercambio, "N38Sesion", leerCookies(intercambio)));
		for (int i = 0; i < SERVLETS_ITEM.length; i++) {
			String subtipo = SERVLETS_ITEM[i];
			servidor.createContext("/n38a/N38servlet" + subtipo + ".servPru",
					intercambio -> responderXml(intercambio, subtipo, leerPares(intercambio.getRequestURI().getRawQuery(), "&", true)));
		}
		servidor.createContext("/n38a/N38servletLoginAplicacion", XlnetsServidor::loginAplicacion);
		servidor.start();
		return servidor;
	}

	/**
	 * Responde el XML de XLNetS con un parametro por cada entrada, o <error/> si la peticion no trae
	 * el id de sesion
	 */
	private static void responderXml(HttpExchange intercambio, String subtipo, Map parametros) throws IOException {
		String uidSesion = (String) leerCookies(intercambio).get("n38UidSesion");
		StringBuffer xml = new StringBuffer();
		if (uidSesion == null || "null".equals(uidSesion)) {
			xml.append("<error/>");
		} else {
			xml.append("<n38><elementos><elemento subtipo=\"").append(subtipo).append("\">");
			Iterator it = parametros.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry parametro = (Map.Entry) it.next();
				xml.append("<parametro id=\"").append(escapar((String) parametro.getKey())).append("\"><valor>");
				xml.append(escapar((String) parametro.getValue())).append("</valor></parametro>");
			}
			xml.append("</elemento></elementos></n38>");
		}
		responder(intercambio, 200, xml.toString());
	}

	/**
	 * Login de aplicacion: devuelve un token hecho con el parametro APLICACION, o 403 si falta
	 */
	private static void loginAplicacion(HttpExchange intercambio) throws IOException {
		String cuerpo = new String(intercambio.getRequestBody().readAllBytes(), "ISO-8859-1");
		String aplicacion = (String) leerPares(cuerpo, "&", true).get("APLICACION");
		if (aplicacion == null || aplicacion.length() == 0) {
			responder(intercambio, 403, null);
		} else {
			responder(intercambio, 200, "n38token-" + aplicacion);
		}
	}

	private static Map leerCookies(HttpExchange intercambio) throws IOException {
		return leerPares(intercambio.getRequestHeaders().getFirst("Cookie"), ";", false);
	}

	/**
	 * Lee pares nombre=valor separados por el separador, en su orden
	 */
	private static Map leerPares(String texto, String separador, boolean decodificar) throws IOException {
		Map pares = new LinkedHashMap();
		if (texto == null || texto.length() == 0) {
			return pares;
		}
		String[] trozos = texto.split(separador);
		for (int i = 0; i < trozos.length; i++) {
			String par = trozos[i].trim();
			int igual = par.indexOf('=');
			String nombre = igual < 0 ? par : par.substring(0, igual);
			String valor = igual < 0 ? "" : par.substring(igual + 1);
			if (decodificar) {
				nombre = URLDecoder.decode(nombre, "UTF-8");
				valor = URLDecoder.decode(valor, "UTF-8");
			}
			pares.put(nombre, valor);
		}
		return pares;
	}

	private static String escapar(String texto) {
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void responder(HttpExchange intercambio, int estado, String cuerpo) throws IOException {
		if (cuerpo == null) {
			intercambio.sendResponseHeaders(estado, -1);
		} else {
			byte[] bytes = cuerpo.getBytes("UTF-8");
			intercambio.sendResponseHeaders(estado, bytes.length);
			try (OutputStream salida = intercambio.getResponseBody()) {
				salida.write(bytes);
			}
		}
		intercambio.close();
	}
}
