package unnamed;

import java.net.ServerSocket;

/**
 * Starts the server stand-in of stubs/ on a free port of this machine and points the program at it.
 */
final class Server {
    static Process process;

    static void start() throws Exception {
        if (process != null) {
            return;
        }
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        process = new ProcessBuilder("python3", "stubs/server.py", String.valueOf(port)).redirectErrorStream(true).start();
        process.getInputStream().read();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                process.destroy();
            }
        });
        Protocol.serverUrl = "http://localhost:" + port + "/nav";
    }
}
