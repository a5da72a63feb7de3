package n38c.exe;

/**
 * Bean con los datos de la estructura organizativa que se consulta en n38ItemOrganizacion
 */
public class N38Estructura {

	/**
	 * Identificador de la entrada de la estructura; da nombre al XML que se devuelve
	 */
	private String uidEntrada;

	public String getUidEntrada() {
		return uidEntrada;
	}

	/**
	 * Stored as given, with no check for null or empty.
	 */
	public void setUidEntrada(String uidEntrada) {
		this.uidEntrada = uidEntrada;
	}
}
