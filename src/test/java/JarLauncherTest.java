/*
 * Tests the launcher by running JarLauncher.main inside this JVM against a fresh distribution
 * folder built by a shell script before each test, capturing what it prints. The happy-path test
 * expects the child's echoed streams and exit code. Each other test either breaks one piece of the
 * folder (deletes the java executable, removes its execute bit, deletes the application jar, or
 * puts a directory in place of the executable) or pre-interrupts the thread. It then expects an
 * error line and no child output. The launch method fills the out and err fields, and the
 * assertions read them.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// SBOT_DEMO_* para el sustituto de sbot-demo.jar vienen del pom (environmentVariables).
class JarLauncherTest {

    /**
     * JUnit creates a new directory per test and removes it afterwards, so each test can damage
     * its own copy of the layout.
     */
    @TempDir
    Path dist;
    String out;
    String err;

    @BeforeEach
    void layOut() throws Exception {
        // inheritIO sends the script's output to the test log, and a non-zero exit fails the test
        // before the launcher runs.
        Process p = new ProcessBuilder("bash", "stubs/make-dist.sh", dist.toString()).inheritIO().start();
        assertEquals(0, p.waitFor());
    }

    // Ejecuta el lanzador en esta JVM con la carpeta de distribución como directorio de trabajo.
    void launch() {
        // The old streams and working directory are restored in the finally block, so an exception
        // from main does not leave later tests writing into these buffers or resolving paths
        // against a deleted folder.
        PrintStream oldOut = System.out;
        PrintStream oldErr = System.err;
        String oldDir = System.getProperty("user.dir");
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ByteArrayOutputStream e = new ByteArrayOutputStream();
        // Autoflush makes every println reach the buffer without an explicit flush.
        System.setOut(new PrintStream(o, true));
        System.setErr(new PrintStream(e, true));
        System.setProperty("user.dir", dist.toString());
        try {
            JarLauncher.main(new String[] {"ignorado"});
        } finally {
            System.setOut(oldOut);
            System.setErr(oldErr);
            System.setProperty("user.dir", oldDir);
        }
        out = o.toString();
        err = e.toString();
    }

    /**
     * Neither the child's stdout text nor the exit-code line may appear, which shows the child was
     * never run or never reported.
     */
    void assertNoChild() {
        assertFalse(out.contains("salida de prueba"), out);
        assertFalse(out.contains("de salida:"), out);
    }

    @Test
    void launchesTheJarAndEchoesItsStreamsAndExitCode() {
        launch();
        assertTrue(out.contains("Directorio de ejecuci\u00c3\u00b3n actual: " + dist), out);
        assertTrue(out.contains("Comando a ejecutar: " + dist.resolve("jre/bin/java.exe") + " -jar "
                + dist.resolve("sbot-demo.jar") + "\n"), out);
        assertTrue(out.contains("salida de prueba\n"), out);
        assertTrue(err.contains("error de prueba\n"), err);
        // The expected code 3 must match the exit value the stub reads from its environment.
        assertTrue(out.contains("ha terminado con c\u00c3\u00b3digo de salida: 3\n"), out);
    }

    @Test
    void missingJreIsReportedInTheHeadlessDialogLine() throws Exception {
        Files.delete(dist.resolve("jre/bin/java.exe"));
        launch();
        assertTrue(err.contains("ERROR DIALOG (Headless): Error de JRE - Error: No se encontr\u00c3\u00b3 el ejecutable de Java"), err);
        assertNoChild();
    }

    @Test
    void jreWithoutExecuteBitIsReported() throws Exception {
        // All execute bits are removed while the file still exists, which requires a POSIX file
        // system.
        Files.setPosixFilePermissions(dist.resolve("jre/bin/java.exe"), PosixFilePermissions.fromString("rw-r--r--"));
        launch();
        assertTrue(err.contains("Error: No se tienen permisos para ejecutar: " + dist.resolve("jre/bin/java.exe")), err);
        assertNoChild();
    }

    @Test
    void missingApplicationJarIsReported() throws Exception {
        Files.delete(dist.resolve("sbot-demo.jar"));
        launch();
        assertTrue(err.contains("No se encontr\u00c3\u00b3 el archivo JAR de la aplicaci\u00c3\u00b3n: " + dist.resolve("sbot-demo.jar")), err);
        assertNoChild();
    }

    @Test
    void childThatCannotStartIsAnIoError() throws Exception {
        Path java = dist.resolve("jre/bin/java.exe");
        Files.delete(java);
        // A directory at the executable's path cannot be started as a program, so the launcher's
        // I/O error and the exception's own message are expected.
        Files.createDirectory(java);
        launch();
        assertTrue(err.contains("Error de E/S al intentar ejecutar el JAR de la aplicaci\u00c3\u00b3n.\n"), err);
        assertTrue(err.contains("Cannot run program \"" + java), err);
        assertNoChild();
    }

    @Test
    void interruptedWaitIsReportedAndTheFlagKept() {
        // The flag is set before launching so the launcher's wait on the child is interrupted.
        Thread.currentThread().interrupt();
        launch();
        // Thread.interrupted both checks the flag and clears it, so it does not leak into other
        // tests.
        assertTrue(Thread.interrupted());
        assertTrue(err.contains("fue interrumpido"), err);
        // El hijo sigue en marcha: se espera a que acabe antes de borrar su carpeta.
        ProcessHandle.current().children().forEach(c -> c.onExit().join());
    }
}
