// Sustituto de la aplicación sbot-demo.jar que arranca el lanzador: escribe SBOT_DEMO_OUT en
// la salida estándar, SBOT_DEMO_ERR en la de error y sale con el código de SBOT_DEMO_EXIT.
public class SbotDemo {

    public static void main(String[] args) {
        String out = System.getenv("SBOT_DEMO_OUT");
        String err = System.getenv("SBOT_DEMO_ERR");
        String exit = System.getenv("SBOT_DEMO_EXIT");
        if (out != null) {
            System.out.println(out);
        }
        if (err != null) {
            System.err.println(err);
        }
        System.exit(exit == null ? 0 : Integer.parseInt(exit));
    }
}
