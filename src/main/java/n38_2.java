/**
 * Empty class whose main method does nothing.
 */
public class n38_2 {

	public n38_2() {
		super();
	}
	
	public static void main (String args[]) {	
	}
}
