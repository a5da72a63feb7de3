/*
 * Both session operations return the same classpath XML document, parsed fresh on each call, and
 * neither uses its argument. The resource path comes from
 * N38SesionesUsuarios.getRutaXmlSesionUsuario the first time it is needed and is then cached in an
 * instance field. Any read or parse failure yields null.
 */
package n38a.exe;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import n38c.exe.N38SesionesUsuarios;

import org.w3c.dom.Document;

public class N38APISesion {
	
    // Ruta del XML con la sesion del usuario conectado
    private String rutaXmlSesionUsuario = null;
       

    //INTERFAZ
    public Document n38APISesionCrearApp(String aplicacion)
     {
        // The application name is not consulted; the result depends only on the cached path.
        return getFichero(getRutaXMLSesion());
     }

    // Carga el XML del classpath; devuelve null si no se puede leer
    private Document getFichero(String nombre)
    {
        DocumentBuilderFactory dbf = null;
        DocumentBuilder db = null;
        Document doc = null;

        try {
             dbf = DocumentBuilderFactory.newInstance();
             db = dbf.newDocumentBuilder();

             // A missing resource gives a null stream, so parse throws, the catch swallows it and
             // doc stays null.
             doc = db.parse(Thread.currentThread().
                            getContextClassLoader().getResourceAsStream(nombre)
                            );
        } catch (Exception e){
        }
        return doc;
    }


    //INTERFAZ
    public Document n38APISesionDestruir(String sesionId)
     {
        return getFichero(getRutaXMLSesion());
     }

    
    private String getRutaXMLSesion() {
    	// The lookup runs once per instance; later calls reuse the stored path.
    	if (rutaXmlSesionUsuario == null) {
    		rutaXmlSesionUsuario = N38SesionesUsuarios.getRutaXmlSesionUsuario();
    	}
        
        return rutaXmlSesionUsuario;	
    }

}
