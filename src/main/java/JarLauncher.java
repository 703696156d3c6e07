import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Paths;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class JarLauncher {

    /**
     * Arguments given to the launcher are not passed on to the child process.
     */
    public static void main(String[] args) {
        try {
            // 1. Obtener el directorio de trabajo actual donde se encuentra este ejecutable
            // Esto es crucial para que la aplicación se ejecute desde la carpeta de distribución.
            String userDir = System.getProperty("user.dir");
            System.out.println("Directorio de ejecuci\u00c3\u00b3n actual: " + userDir);

            // 2. Definir la ruta al JAR de la aplicación principal
            // Asume que el JAR de la aplicación se llama "sbot-demo.jar"
            // y que está en el mismo directorio que este lanzador.
            String jarName = "sbot-demo.jar"; // Cambia esto si tu JAR tiene otro nombre.

            // 3. Construir la ruta completa al ejecutable 'java.exe'
            // La JRE se espera en la carpeta 'jre' junto a este lanzador.
            String javaExecutablePath = Paths.get(userDir, "jre", "bin", "java.exe").toString();
            // Paths are resolved against the working directory, not the folder holding the
            // launcher, so starting it from another directory makes these checks fail.
            File javaExecutable = new File(javaExecutablePath);

            // 4. Construir la ruta completa al JAR de la aplicación
            String applicationJarPath = Paths.get(userDir, jarName).toString();
            File applicationJar = new File(applicationJarPath);

            // --- Validaciones de los archivos ---

            // Verificar si el ejecutable de Java existe
            if (!javaExecutable.exists()) {
                String errorMessage = "Error: No se encontr\u00c3\u00b3 el ejecutable de Java en la ruta esperada: " +
                                      javaExecutable.getAbsolutePath() + "\n" +
                                      "Aseg\u00c3\u00barese de que la carpeta 'jre' exista en el mismo directorio que este lanzador y contenga una JRE v\u00c3\u00a1lida.";
                System.err.println(errorMessage);
                showErrorDialog("Error de JRE", errorMessage);
                // The early returns skip starting the child; the launcher ends without a failing
                // exit status.
                return; // Salir de la aplicación si el JRE no se encuentra.
            }

            // Verificar si el ejecutable de Java es realmente ejecutable (solo relevante en Unix/Linux/macOS)
            // En Windows, si existe, generalmente es ejecutable.
            if (!javaExecutable.canExecute()) {
                // This check runs only after exists() has passed, so a missing file gets the more
                // specific JRE message instead.
                String errorMessage = "Error: No se tienen permisos para ejecutar: " + javaExecutable.getAbsolutePath();
                System.err.println(errorMessage);
                showErrorDialog("Error de Permisos de JRE", errorMessage);
                return; // Salir si no hay permisos de ejecución.
            }

            // Verificar si el JAR de la aplicación existe
            if (!applicationJar.exists()) {
                String errorMessage = "Error: No se encontr\u00c3\u00b3 el archivo JAR de la aplicaci\u00c3\u00b3n: " +
                                      applicationJar.getAbsolutePath() + "\n" +
                                      "Aseg\u00c3\u00barese de que '" + jarName + "' exista en el mismo directorio que este lanzador.";
                System.err.println(errorMessage);
                showErrorDialog("Error de Aplicaci\u00c3\u00b3n", errorMessage);
                return; // Salir si el JAR principal no se encuentra.
            }

            // 5. Construir y ejecutar el comando
            // Usamos ProcessBuilder para mayor control sobre el proceso
            ProcessBuilder pb = new ProcessBuilder(
                javaExecutable.getAbsolutePath(), // Ruta al ejecutable java.exe
                "-jar",                           // Argumento para ejecutar un JAR
                applicationJar.getAbsolutePath()  // Ruta al JAR de la aplicación
            );

            // Mostrar el comando que se va a ejecutar
            System.out.println("Comando a ejecutar: " + String.join(" ", pb.command()));

            // Iniciar el proceso
            Process process = pb.start();

            // 6. Redirigir la salida y error estándar del proceso hijo a la consola de este lanzador.
            // Esto permite ver los logs/errores de tu aplicación Java.
            Thread inputReader = new Thread(() -> {
                // Both streams are drained on their own threads while main waits; if either pipe
                // filled up unread, the child could block on a write and waitFor would never
                // return.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    // The stream ends only once the child closes its output, usually when it
                    // exits; the IOException is swallowed so a closed pipe simply ends the thread.
                    while ((line = reader.readLine()) != null) {
                        System.out.println(line);
                    }
                } catch (IOException e) {
                    // Ignorar si el proceso terminó o la pipe se cerró
                }
            });
            inputReader.start();

            Thread errorReader = new Thread(() -> {
                // The error stream is echoed to System.err so the child's errors stay separate
                // from its normal output.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        System.err.println(line);
                    }
                } catch (IOException e) {
                    // Ignorar si el proceso terminó o la pipe se cerró
                }
            });
            errorReader.start();

            // 7. Esperar a que el proceso hijo termine
            int exitCode = process.waitFor();
            // The child's exit code is only printed; main returns normally whatever its value.
            System.out.println("La aplicaci\u00c3\u00b3n '" + jarName + "' ha terminado con c\u00c3\u00b3digo de salida: " + exitCode);

            // Esperar a que los hilos de lectura terminen para asegurarse de que se lea toda la salida
            inputReader.join();
            // The exit-code line can print before the child's last output lines, since the readers
            // are joined only after waitFor returns.
            errorReader.join();

        } catch (IOException e) {
            // This also catches pb.start() failing, for example when java.exe cannot be launched.
            String errorMessage = "Error de E/S al intentar ejecutar el JAR de la aplicaci\u00c3\u00b3n.\n" + e.getMessage();
            System.err.println(errorMessage);
            showErrorDialog("Error de Ejecuci\u00c3\u00b3n (E/S)", errorMessage);
        } catch (InterruptedException e) {
            String errorMessage = "El proceso de ejecuci\u00c3\u00b3n del JAR de la aplicaci\u00c3\u00b3n fue interrumpido.\n" + e.getMessage();
            System.err.println(errorMessage);
            // The interrupt flag is set again before the dialog is shown, so the dialog still
            // appears.
            Thread.currentThread().interrupt(); // Restaurar el estado de interrupción
            showErrorDialog("Error de Ejecuci\u00c3\u00b3n (Interrupci\u00c3\u00b3n)", errorMessage);
        }
    }

    /**
     * Muestra un diálogo de error al usuario si el entorno gráfico está disponible.
     * Si no hay entorno gráfico (headless), imprime el error en System.err.
     * @param title El título del diálogo.
     * @param message El mensaje de error a mostrar.
     */
    private static void showErrorDialog(String title, String message) {
        // JOptionPane cannot be used without a display, so the headless case prints to System.err
        // instead.
        if (!GraphicsEnvironment.isHeadless()) {
            try {
                // Ajustar el look and feel para que coincida con el SO
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception ignored) {
                // Si falla, usar el look and feel por defecto de Java
            }
            // With a null parent the dialog is not tied to any window; the call blocks until the
            // user closes it.
            JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
        } else {
            // Si estamos en modo headless, el error ya se imprimió en System.err
            System.err.println("ERROR DIALOG (Headless): " + title + " - " + message);
        }
    }
}
