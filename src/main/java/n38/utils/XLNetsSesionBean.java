/*
 * Holds the cookie values of one remote session and joins them into a single Cookie header string.
 * It also publishes, as constants, the header names, servlet endpoints and request parameter names
 * and values that callers use to build requests. Three of the four cookie values start from fixed
 * defaults, and the session id comes from the constructor or its setter. jSesionId is stored with
 * its own accessors but never goes into the cookie string.
 */
package n38.utils;

/**
 * Bean para almacenar los datos necesarios de la sesion de XLNets
 */
public class XLNetsSesionBean {
	//Nombres de los objetos cookie de la sesion de XLNets
	public static final String COOKIE_PARAM_N38_UID_SESION = "n38UidSesion";
	public static final String COOKIE_PARAM_N38_DOMINIO_UID = "n38DominioUid";
	public static final String COOKIE_PARAM_N38_UID_SESION_GLOBAL = "n38UidSesionGlobal";
	public static final String COOKIE_PARAM_N38_UID_SISTEMAS_XLNETS = "n38UidSistemasXLNetS";
	//Valores por defecto de los objetos cookies
	public static final String COOKIE_VALUE_N38_DOMINIO_UID = "D0_Intranet20";
	/**
	 * The hyphen at the end is there because getSesionCokies appends the session id straight after
	 * this value.
	 */
	public static final String COOKIE_VALUE_N38_UID_SESION_GLOBAL = "desarrollo-produccion-";
	public static final String COOKIE_VALUE_N38_UID_SISTEMAS_XLNETS = "desarrollo-produccion";
	
	//Nombres de las propiedades de la cabecera
	public static final String PARAM_NAME_COOKIE = "Cookie";
	public static final String PARAM_NAME_HOST = "Host";
	//Valores de las propiedades de la cabecera
	public static final String PARAM_VALUE_HOST = "xlnets.servicios.intranet.example";
	public static final String RUTA_SERVICIOS_XLNETS_XML_SESION = "http://xlnets.servicios.intranet.example/n38a/N38servletSesionAPISesion.servPru";
	public static final String RUTA_SERVICIOS_XLNETS_ITEM_SEGURIDAD = "http://xlnets.servicios.intranet.example/n38a/N38servletSeguridad.servPru";
	public static final String RUTA_SERVICIOS_XLNETS_GRUPO_PUESTOS = "http://xlnets.servicios.intranet.example/n38a/N38servletGrupoPuestos.servPru";
	public static final String RUTA_SERVICIOS_XLNETS_PUESTO_GRUPOS = "http://xlnets.servicios.intranet.example/n38a/N38servletPuestoGrupos.servPru";
	public static final String RUTA_SERVICIOS_XLNETS_OBTENER_PUESTOS = "http://xlnets.servicios.intranet.example/n38a/N38servletPuestos.servPru";
	//Parámetros del request y sus valores para las llamadas a los servicios de XLNets
	public static final String PARAMETRO_REQUEST_OBJ_SEGURIDAD = "OBJSEGURIDAD";
	public static final String PARAMETRO_REQUEST_GRUPO_PUESTOS = "GRUPOPUESTOS";
	public static final String PARAMETRO_REQUEST_GRUPO_PUESTOS_DESCRIPCION = "GrupoPuestos";
	public static final String PARAMETRO_REQUEST_PUESTO_GRUPOS = "PUESTO";
	public static final String PARAMETRO_REQUEST_PUESTO_GRUPOS_DESCRIPCION = "Puesto";
	public static final String PARAMETRO_REQUEST_OBTENER_PUESTOS = "PUESTOS";
	public static final String PARAMETRO_REQUEST_OBTENER_PUESTOS_DESCRIPCION = "Puestos";
	/**
	 * These values already use '+' for spaces, as form encoding does, so they can be appended to a
	 * query string unchanged.
	 */
	public static final String VALOR_PARAMETRO_SEGURIDAD = "Obtener+Seguridad";
	public static final String VALOR_REQUEST_GRUPO_PUESTOS_DESCRIPCION = "Obtener+los+Puestos+del+Grupo+de+Usuarios";
	public static final String VALOR_REQUEST_PUESTO_GRUPOS_DESCRIPCION = "+Obtener+los+Grupos+a+los+que+pertenece+el+Puesto";
	public static final String VALOR_REQUEST_OBTENER_PUESTOS_DESCRIPCION = "Obtener+Puestos";	
	//Parametro del request para invocar al servicio de recuperar la seguridad de un objeto XLNets
	public static final String PARAMETRO_REQUEST_SEGURIDAD = "Seguridad";
	
	private String jSesionId;
	private String n38UidSesion;
	/**
	 * Defaults apply with either constructor, and the setters override them one by one.
	 */
	private String n38DominioUid = COOKIE_VALUE_N38_DOMINIO_UID;
	private String n38UidSesionGlobal = COOKIE_VALUE_N38_UID_SESION_GLOBAL;
	private String n38UidSistemasXLNetS = COOKIE_VALUE_N38_UID_SISTEMAS_XLNETS; 
	
	/**
	 * Constructor simple con los datos por defecto
	 */
	public XLNetsSesionBean() {
	}
	
	/**
	 * Constructor con el id de la sesión
	 * @param idSesion
	 */
	public XLNetsSesionBean(String idSesion) {
		// Only the session id is set here, and jSesionId stays null.
		n38UidSesion = idSesion;
	}

	public String getJSesionId() {
		return jSesionId;
	}

	public void setJSesionId(String sesionId) {
		this.jSesionId = sesionId;
	}

	public String getN38UidSesion() {
		return n38UidSesion;
	}

	public void setN38UidSesion(String uidSesion) {
		n38UidSesion = uidSesion;
	}

	public String getN38DominioUid() {
		return n38DominioUid;
	}

	public void setN38DominioUid(String dominioUid) {
		n38DominioUid = dominioUid;
	}

	public String getN38UidSesionGlobal() {
		return n38UidSesionGlobal;
	}

	public void setN38UidSesionGlobal(String uidSesionGlobal) {
		n38UidSesionGlobal = uidSesionGlobal;
	}

	public String getN38UidSistemasXLNetS() {
		return n38UidSistemasXLNetS;
	}

	public void setN38UidSistemasXLNetS(String uidSistemasXLNetS) {
		this.n38UidSistemasXLNetS = uidSistemasXLNetS;
	}
	
	/**
	 * Joins the pairs as "name=value" separated by "; ", in a fixed order and with nothing after
	 * the last pair. With the defaults and session id "abc" the result is "n38UidSesion=abc;
	 * n38DominioUid=D0_Intranet20; n38UidSesionGlobal=desarrollo-produccion-abc;
	 * n38UidSistemasXLNetS=desarrollo-produccion". If no session id was given, StringBuffer
	 * appends the text "null" in both places.
	 */
	public String getSesionCokies() {
		StringBuffer sbCookie = new StringBuffer();
		sbCookie.append(COOKIE_PARAM_N38_UID_SESION).append("=").append(n38UidSesion).append("; ");
		sbCookie.append(COOKIE_PARAM_N38_DOMINIO_UID).append("=").append(n38DominioUid).append("; ");
		// This value is the global prefix followed by the session id, so changing either one
		// through its setter changes this cookie.
		sbCookie.append(COOKIE_PARAM_N38_UID_SESION_GLOBAL).append("=").append(n38UidSesionGlobal).append(n38UidSesion).append("; ");
		sbCookie.append(COOKIE_PARAM_N38_UID_SISTEMAS_XLNETS).append("=").append(n38UidSistemasXLNetS);
		return sbCookie.toString();
		
	}
}
