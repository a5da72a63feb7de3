/*
 * Supplies the classpath location of the session XML read by N38APISesion and N38API. The getter
 * builds the path from a fixed code and prints it. The setter stores a non-null path in the static
 * field and prints it.
 */
package n38c.exe;

import n38a.exe.N38APISesion;

public class N38SesionesUsuarios extends N38APISesion
{
   private static String rutaXmlSesionUsuario = "n38c/exe/sesion.xml";
    
   
	public static String getRutaXmlSesionUsuario()
   {
      String aplic = "v55";
      
      System.out.println("*************************************************");
      System.out.println("getRutaXmlSesionUsuario():XML del usuario conectado: "+aplic.toLowerCase()+ "/n38sesion"+(aplic.toUpperCase())+".xml");
      System.out.println("*************************************************");

      // The code in lowercase is the folder and in uppercase is the name suffix, so "v55" gives
      // "v55/n38sesionV55.xml".
      return aplic.toLowerCase()+ "/n38sesion"+(aplic.toUpperCase())+".xml";
   }

   public static void setRutaXmlSesionUsuario(String ruta)
   {
      // A null path is ignored and the previous value is kept.
      if(ruta==null) return;

      rutaXmlSesionUsuario = ruta;

      System.out.println("*************************************************");
      System.out.println("setRutaXmlSesionUsuario():XML del usuario conectado:" + rutaXmlSesionUsuario);
      System.out.println("*************************************************");
   }
}
